/*
 * Recognises content belonging to the Mine Piece mod family and reports which of its optional
 * addons are loaded. Family membership is tested by registry namespace, by class-name prefix, or
 * by scanning the current thread's stack trace for such a class. Boss entity ids are returned only
 * for addons that ModList reports as loaded.
 */
package br.com.zalrerix.opworldlike.compat;

import br.com.zalrerix.opworldlike.OmpWorld;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

public final class MinePieceAddonCompat {
    /**
     * Only these ids are checked by logLoadedAddons. The base "minepiece" id is not among them, so
     * it is never reported.
     */
    private static final List<String> OPTIONAL_ADDON_MOD_IDS = List.of(
            "hakminepiece",
            "ultimateminepiece",
            "minepieceaddon",
            "minepiece_w"
    );
    /**
     * Compared against a lowercased namespace, so matching is case-insensitive because every entry
     * is lowercase.
     */
    private static final List<String> MINEPIECE_FAMILY_NAMESPACES = List.of(
            "minepiece",
            "hakminepiece",
            "ultimateminepiece",
            "minepieceaddon",
            "minepiece_w"
    );
    /**
     * The class name is lowercased before the startsWith test, so these prefixes must stay
     * lowercase to match.
     */
    private static final List<String> MINEPIECE_FAMILY_CLASS_PREFIXES = List.of(
            "net.mcreator.minepiece.",
            "net.mcreator.hakminepiece.",
            "net.mcreator.ultimateminepiece.",
            "net.mcreator.minepieceaddon.",
            "net.mikku.minepiecew."
    );

    /**
     * Returned by optionalBossEntityIds only when hakminepiece is loaded.
     */
    private static final List<ResourceLocation> HAKMINEPIECE_BOSSES = List.of(
            id("hakminepiece", "crocodile"),
            id("hakminepiece", "crocodile_cross_guild"),
            id("hakminepiece", "gerd"),
            id("hakminepiece", "rocks"),
            id("hakminepiece", "roger_2"),
            id("hakminepiece", "strawberry"),
            id("hakminepiece", "guernika_cp_0"),
            id("hakminepiece", "luffy_film_red"),
            id("hakminepiece", "jaygarcia_saturn"),
            id("hakminepiece", "kizaru_clone")
    );

    private static final List<ResourceLocation> MINEPIECEADDON_BOSSES = List.of(
            id("minepieceaddon", "luffy_ssg"),
            id("minepieceaddon", "zoro_ssg"),
            id("minepieceaddon", "sanji_ssg")
    );

    private MinePieceAddonCompat() {
    }

    public static void logLoadedAddons() {
        List<String> loaded = OPTIONAL_ADDON_MOD_IDS.stream()
                .filter(MinePieceAddonCompat::isLoaded)
                .toList();

        if (loaded.isEmpty()) {
            OmpWorld.LOGGER.info("Mine Piece optional addons: none loaded.");
            return;
        }

        OmpWorld.LOGGER.info("Mine Piece optional addons loaded: {}.", String.join(", ", loaded));
    }

    public static boolean isLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    public static List<ResourceLocation> optionalBossEntityIds() {
        List<ResourceLocation> bosses = new ArrayList<>();
        if (isLoaded("hakminepiece")) {
            bosses.addAll(HAKMINEPIECE_BOSSES);
        }
        if (isLoaded("minepieceaddon")) {
            bosses.addAll(MINEPIECEADDON_BOSSES);
        }
        // Hakminepiece bosses come first. The result is unmodifiable and empty when neither addon
        // is loaded.
        return List.copyOf(bosses);
    }

    public static boolean isMinePieceFamily(ResourceLocation id) {
        // A null id is treated as not part of the family.
        return id != null && isMinePieceFamilyNamespace(id.m_135827_());
    }

    public static boolean isMinePieceFamilyNamespace(String namespace) {
        return namespace != null && MINEPIECE_FAMILY_NAMESPACES.contains(namespace.toLowerCase(Locale.ROOT));
    }

    public static boolean isMinePieceFamilyClass(String className) {
        if (className == null) {
            return false;
        }

        String normalized = className.toLowerCase(Locale.ROOT);
        return MINEPIECE_FAMILY_CLASS_PREFIXES.stream().anyMatch(normalized::startsWith);
    }

    public static boolean isMinePieceFamilyOnStack() {
        // Walks the whole current stack on each call, so its cost grows with call depth. It
        // returns on the first matching frame.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (isMinePieceFamilyClass(element.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static ResourceLocation id(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }
}
