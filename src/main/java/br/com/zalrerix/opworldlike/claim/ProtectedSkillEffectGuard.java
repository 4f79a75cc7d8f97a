/*
 * Decides whether an ability effect at a block must be suppressed. The block has to be on a
 * claimable island in the overworld whose claim has an owner, grief protection must be on, and the
 * claim must report the block as protected within the configured radius. shouldBlockStackMutation
 * adds a call-stack check, so that only code from the listed ability addons is blocked.
 */
package br.com.zalrerix.opworldlike.claim;

import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.compat.MinePieceAddonCompat;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Checks whether skill effects at a position fall inside a protected, owned
 * island claim in the overworld.
 */
public final class ProtectedSkillEffectGuard {
    private ProtectedSkillEffectGuard() {
    }

    /**
     * Non-server levels, other dimensions, a null position and disabled claims all return false
     * before any claim lookup.
     */
    public static boolean shouldBlockSkillEffect(Level rawLevel, BlockPos pos) {
        if (!(rawLevel instanceof ServerLevel level)
                || !IslandAccess.claimsEnabled(level)
                || level.m_46472_() != Level.f_46428_
                || pos == null) {
            return false;
        }
        Optional<IslandDefinition> island = IslandAccess.islandAt(level, pos);
        // The claim is looked up only when the position lies on a known island; otherwise it stays
        // null and the result is false.
        IslandClaim claim = island.map(value -> IslandClaimsData.get(level).get(value.id())).orElse(null);
        return island.isPresent()
                && island.get().claimable()
                && claim != null
                && claim.hasOwner()
                && GriefProtectionConfig.enabled()
                && claim.isProtectedNear(pos, WorldOptions.forLevel(level).protectionRadius());
    }

    /**
     * Like {@link #shouldBlockSkillEffect}, but only when the current call stack
     * comes from one of the known ability addons.
     */
    public static boolean shouldBlockStackMutation(Level level, BlockPos pos) {
        // The stack scan comes second, so the costly getStackTrace call runs only for positions
        // that are already protected.
        return shouldBlockSkillEffect(level, pos) && isAbilityMutationStack();
    }

    private static boolean isAbilityMutationStack() {
        // Returns true on the first frame whose class is in MinePieceAddonCompat's family or
        // starts with one of the listed package prefixes.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String className = element.getClassName();
            if (MinePieceAddonCompat.isMinePieceFamilyClass(className)) {
                return true;
            }
            if (className.startsWith("com.inovactio.awakenawakennomi.abilities.")
                    || className.startsWith("com.inovactio.awakenawakennomi.entities.projectiles.")
                    || className.startsWith("com.inovactio.awakenawakennomi.api.abilities.")
                    || className.startsWith("com.inovactio.awakenawakennomi.effects.")
                    || className.startsWith("com.inovactio.awakenawakennomi.util.DroughtBlockMapper")
                    || className.startsWith("com.solmochi.mmnmaddon.")
                    || className.startsWith("com.yumixlove.blackblades.events.")) {
                return true;
            }
        }
        return false;
    }

}
