/*
 * Chooses the loot chance multiplier for an overworld position in a One Piece world. It returns
 * the configured New World value, the configured Grand Line value, or 1.0 for every other case,
 * including other dimensions.
 */
package br.com.zalrerix.opworldlike.loot;

import br.com.zalrerix.opworldlike.claim.IslandAccess;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.RegionType;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class RegionalLootMultipliers {
    private RegionalLootMultipliers() {}

    public static double multiplierAt(ServerLevel level, double x, double z) {
        if (level.m_46472_() != Level.f_46428_ || !IslandAccess.isOnePieceWorld(level)) return 1.0;
        // Floors the coordinates, so -0.5 maps to block -1, not 0.
        int blockX = (int) Math.floor(x), blockZ = (int) Math.floor(z);
        IslandDefinition island = OnePieceGeography.islandAt(
                level.m_7328_(), blockX, blockZ).orElse(null);
        // New World is checked first since it is a subset of the Grand Line. A Grand Line island
        // is classified by its centre alone.
        if (isNewWorldIsland(island) || !isGrandLineIsland(island) && isNewWorldZone(blockX, blockZ)) {
            return EquipmentLootConfig.newWorldLootMultiplier();
        }
        if (isGrandLineIsland(island)
                || OnePieceGeography.regionAt(blockX, blockZ) == RegionType.GRAND_LINE) {
            return EquipmentLootConfig.grandLineLootMultiplier();
        }
        return 1.0;
    }

    private static boolean isGrandLineIsland(IslandDefinition island) {
        return island != null
                && island.region() == RegionType.GRAND_LINE;
    }

    /** Trecho da Grand Line com x negativo conta como Novo Mundo. */
    private static boolean isNewWorldZone(int x, int z) {
        return OnePieceGeography.regionAt(x, z) == RegionType.GRAND_LINE && x < 0;
    }

    private static boolean isNewWorldIsland(IslandDefinition island) {
        return island != null
                && island.region() == RegionType.GRAND_LINE
                && island.centerX() < 0;
    }
}
