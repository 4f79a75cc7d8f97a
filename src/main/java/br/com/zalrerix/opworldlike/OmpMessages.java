/*
 * Reads per-player settings from a properties file and keeps them in a shared Properties object,
 * reloaded only when the file's modification time changes. language builds a key prefix from the
 * player's UUID. An explicit language of en_US or pt_BR wins; otherwise the effective value
 * decides, and Portuguese is the fallback. text and component pick one of the two strings passed
 * in.
 */
package br.com.zalrerix.opworldlike;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Chooses player-facing text from the player's stored language preference. */
public final class OmpMessages {
    private static final Path PREFERENCES = Path.of("config", "opworldlike", "player-preferences.properties");
    private static final Properties PROPERTIES = new Properties();
    /**
     * Long.MIN_VALUE is also what loadIfNeeded computes when the file is absent, so with no file
     * the empty cache is kept without reloading.
     */
    private static long loadedAt = Long.MIN_VALUE;

    private OmpMessages() {
    }

    public static Component component(ServerPlayer player, String pt, String en) {
        return Component.m_237113_(text(player, pt, en));
    }

    public static String text(ServerPlayer player, String pt, String en) {
        return language(player) == Language.EN_US ? en : pt;
    }

    public static Language language(ServerPlayer player) {
        // A null player gets Portuguese without touching the file.
        if (player == null) return Language.PT_BR;
        loadIfNeeded();
        // Keys look like players.<lowercase uuid>.language and players.<lowercase uuid>.effective.
        String prefix = "players." + player.m_20148_().toString().toLowerCase(Locale.ROOT) + ".";
        String preference = PROPERTIES.getProperty(prefix + "language", "auto");
        if (preference.equalsIgnoreCase("en_US")) return Language.EN_US;
        if (preference.equalsIgnoreCase("pt_BR")) return Language.PT_BR;
        String effective = PROPERTIES.getProperty(prefix + "effective", "pt_BR");
        // Any effective value starting with "en", such as en_GB, selects English; a missing or
        // other value gives Portuguese.
        return effective.toLowerCase(Locale.ROOT).startsWith("en") ? Language.EN_US : Language.PT_BR;
    }

    private static synchronized void loadIfNeeded() {
        try {
            long modifiedAt = Files.isRegularFile(PREFERENCES)
                    ? Files.getLastModifiedTime(PREFERENCES).toMillis()
                    : Long.MIN_VALUE;
            // An unchanged timestamp reuses the cache: editing the file changes the time and
            // forces a full reload on the next lookup.
            if (modifiedAt == loadedAt) return;
            // Clearing first stops entries removed from the file from lingering.
            PROPERTIES.clear();
            // The timestamp is stored before reading, so if loading throws, whatever was read
            // stays in use until the file changes again.
            loadedAt = modifiedAt;
            if (modifiedAt == Long.MIN_VALUE) return;
            try (InputStream input = Files.newInputStream(PREFERENCES)) {
                PROPERTIES.load(input);
            }
        } catch (IOException ex) {
            OmpWorld.LOGGER.warn("Could not load player language preferences from {}", PREFERENCES, ex);
        }
    }

    public enum Language {
        PT_BR,
        EN_US
    }
}
