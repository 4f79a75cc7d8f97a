/*
 * Builds structure placements deterministically from inputs alone. islandStructures maps an
 * island's starter flag, theme and size to fixed landmarks. seaStructuresNear scatters at most one
 * ship or ruin per 1600-block sea cell from a world seed. Because each sea result is a pure hash
 * of the seed and cell, overlapping queries return identical structures without any stored state.
 * Sea candidates are dropped near the world boundary, inside the FishmanIslandLayout reserved
 * area, in claim-disabled or RED_LINE regions, or near any island.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.OmpWorld;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class OmpStructureCatalog {
    /**
     * Side of the square sea grid; each cell produces at most one candidate.
     */
    private static final int SEA_CELL_SIZE = 1_600;
    /**
     * Half-width of the square checked around a sea candidate for islands and the reserved area.
     */
    private static final int SEA_ISLAND_CLEARANCE = 384;
    /**
     * Salts XORed into the seed give the X offset, Z offset and variant rolls draws that differ
     * from the spawn roll.
     */
    private static final long SEA_X_SALT = 0x243F6A8885A308D3L;
    private static final long SEA_Z_SALT = 0x13198A2E03707344L;
    private static final long SEA_VARIANT_SALT = 0xA4093822299F31D0L;

    private static final ResourceLocation PIRATE_TREASURE = new ResourceLocation("minepiece", "chests/loot_treasure");
    private static final ResourceLocation PIRATE_SUPPLIES = new ResourceLocation("minepiece", "chests/loot_food_ship");
    private static final ResourceLocation MARINE_CAPTAIN = new ResourceLocation("minepiece", "chests/loot_weapon");
    private static final ResourceLocation MARINE_SUPPLIES = new ResourceLocation("minepiece", "chests/loot_food_village");
    private static final ResourceLocation SKY_HOUSE = new ResourceLocation("minepiece", "chests/loot_food_village");
    private static final ResourceLocation FRUIT_CACHE = OmpWorld.id("chests/fruit_cache");

    private OmpStructureCatalog() {
    }

    /**
     * Starter islands get only a dock and return early, so their theme is never consulted.
     */
    public static List<OmpStructureDefinition> islandStructures(IslandDefinition island) {
        List<OmpStructureDefinition> structures = new ArrayList<>();
        if (island.starterIsland()) {
            structures.add(new OmpStructureDefinition(
                island.id() + "_dock",
                OmpStructureKind.STARTER_DOCK,
                island.centerX() + island.radius() / 3,
                island.centerZ(),
                34,
                18,
                PIRATE_SUPPLIES,
                List.of()
            ));
            return structures;
        }

        // Themed landmarks use fixed ids that are not prefixed with the island id. Themes with no
        // case fall to default and yield an empty list.
        switch (island.theme()) {
            case PUNK_HAZARD -> structures.add(new OmpStructureDefinition(
                "punk_hazard_lab",
                OmpStructureKind.PUNK_LAB,
                island.centerX(),
                island.centerZ(),
                52,
                42,
                FRUIT_CACHE,
                pirateMobs()
            ));
            case WHOLE_CAKE -> structures.add(new OmpStructureDefinition(
                "whole_cake_castle",
                OmpStructureKind.CANDY_CASTLE,
                island.centerX(),
                island.centerZ(),
                64,
                54,
                FRUIT_CACHE,
                pirateMobs()
            ));
            // Offset 90 blocks toward -X and 40 toward -Z from the island centre.
            case ALABASTA -> structures.add(new OmpStructureDefinition(
                "alabasta_castle",
                OmpStructureKind.DESERT_CASTLE,
                island.centerX() - 90,
                island.centerZ() - 40,
                66,
                58,
                FRUIT_CACHE,
                banditMobs()
            ));
            case DRUM -> structures.add(new OmpStructureDefinition(
                "drum_snow_fort",
                OmpStructureKind.SNOW_FORT,
                island.centerX(),
                island.centerZ() + 70,
                48,
                42,
                SKY_HOUSE,
                winterMobs()
            ));
            case SABAODY -> structures.add(new OmpStructureDefinition(
                "sabaody_market",
                OmpStructureKind.BUBBLE_MARKET,
                island.centerX(),
                island.centerZ(),
                58,
                48,
                FRUIT_CACHE,
                pirateMobs()
            ));
            case SKYPIEA -> structures.add(new OmpStructureDefinition(
                "skypiea_temple",
                OmpStructureKind.SKY_TEMPLE,
                island.centerX(),
                island.centerZ(),
                48,
                48,
                SKY_HOUSE,
                skypieaMobs()
            ));
            case MARINEFORD -> structures.add(new OmpStructureDefinition(
                "marineford_fortress",
                OmpStructureKind.MARINE_FORT,
                island.centerX(),
                island.centerZ(),
                82,
                66,
                MARINE_CAPTAIN,
                marineMobs()
            ));
            case WANO -> structures.add(new OmpStructureDefinition(
                "wano_castle",
                OmpStructureKind.WANO_CASTLE,
                island.centerX(),
                island.centerZ() - 80,
                70,
                60,
                FRUIT_CACHE,
                pirateMobs()
            ));
            case NORMAL -> addNormalIslandStructures(structures, island);
            default -> {
            }
        }
        return structures;
    }

    /**
     * The cell range is widened by one on each side. Every candidate is then filtered by footprint
     * overlap with the inclusive box. For a box spanning 0..1599 on both axes, cells -1..1 are
     * scanned on each axis, nine cells in all.
     */
    public static List<OmpStructureDefinition> seaStructuresNear(long seed, int minX, int minZ, int maxX, int maxZ) {
        List<OmpStructureDefinition> structures = new ArrayList<>();
        int minCellX = Math.floorDiv(minX, SEA_CELL_SIZE) - 1;
        int maxCellX = Math.floorDiv(maxX, SEA_CELL_SIZE) + 1;
        int minCellZ = Math.floorDiv(minZ, SEA_CELL_SIZE) - 1;
        int maxCellZ = Math.floorDiv(maxZ, SEA_CELL_SIZE) + 1;
        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                var structure = seaStructureForCell(seed, cellX, cellZ);
                if (structure != null && structure.intersects(minX, minZ, maxX, maxZ)) {
                    structures.add(structure);
                }
            }
        }
        return structures;
    }

    /**
     * TINY and SMALL islands get nothing. MEDIUM and LARGE get a central pirate base. HUGE gets
     * the base and also a ruin.
     */
    private static void addNormalIslandStructures(List<OmpStructureDefinition> structures, IslandDefinition island) {
        if (island.size() == IslandSize.TINY || island.size() == IslandSize.SMALL) {
            return;
        }

        structures.add(new OmpStructureDefinition(
            island.id() + "_pirate_base",
            OmpStructureKind.PIRATE_BASE,
            island.centerX(),
            island.centerZ(),
            54,
            44,
            PIRATE_TREASURE,
            pirateMobs()
        ));
        if (island.size() == IslandSize.HUGE) {
            structures.add(new OmpStructureDefinition(
                island.id() + "_ruin",
                OmpStructureKind.DESERT_CASTLE,
                island.centerX() + island.radius() / 4,
                island.centerZ() - island.radius() / 4,
                46,
                40,
                FRUIT_CACHE,
                banditMobs()
            ));
        }
    }

    // At most one structure per sea cell, placed only in open water away from islands and the Red Line.
    private static OmpStructureDefinition seaStructureForCell(long seed, int cellX, int cellZ) {
        // Spawn roll: only cells whose hash maps to at most 0.34 try to place anything, roughly a
        // third of cells.
        long mixed = mix(seed, cellX, cellZ);
        if (unit(mixed) > 0.34D) {
            return null;
        }

        // The centre lands 220 to 1379 blocks into the cell. Even the widest sea footprint (half
        // 52) therefore stays inside its own cell. Cell 2, for example, gives x from 3420 to 4579.
        int centerX = cellX * SEA_CELL_SIZE + 220 + (int) (unit(mix(seed ^ SEA_X_SALT, cellX, cellZ)) * 1_160.0D);
        int centerZ = cellZ * SEA_CELL_SIZE + 220 + (int) (unit(mix(seed ^ SEA_Z_SALT, cellX, cellZ)) * 1_160.0D);
        // The boundary test receives 300.0 alongside the centre, and a failing candidate is
        // dropped.
        if (!RoundedWorldBoundary.contains(centerX, centerZ, 300.0D)) {
            return null;
        }
        if (FishmanIslandLayout.reservedAreaIntersects(centerX, centerZ, SEA_ISLAND_CLEARANCE)) {
            return null;
        }
        // islandsNear is queried over a 768-block square centred on the candidate, and any island
        // found vetoes the site.
        if (OnePieceGeography.claimDisabledAt(centerX, centerZ)
            || OnePieceGeography.regionAt(centerX, centerZ) == RegionType.RED_LINE
            || !OnePieceGeography.islandsNear(seed, centerX - SEA_ISLAND_CLEARANCE, centerZ - SEA_ISLAND_CLEARANCE, centerX + SEA_ISLAND_CLEARANCE, centerZ + SEA_ISLAND_CLEARANCE).isEmpty()) {
            return null;
        }

        // The variant is drawn from its own salted hash. Above 0.70 gives a marine battleship
        // (about 30%), above 0.18 a pirate ship (about 52%), and the rest a sea ruin (about 18%).
        double variant = unit(mix(seed ^ SEA_VARIANT_SALT, cellX, cellZ));
        if (variant > 0.70D) {
            return new OmpStructureDefinition(
                "sea_marine_" + cellX + "_" + cellZ,
                OmpStructureKind.MARINE_BATTLESHIP,
                centerX,
                centerZ,
                52,
                24,
                MARINE_SUPPLIES,
                marineMobs()
            );
        }
        if (variant > 0.18D) {
            return new OmpStructureDefinition(
                "sea_pirate_" + cellX + "_" + cellZ,
                OmpStructureKind.PIRATE_SHIP,
                centerX,
                centerZ,
                50,
                22,
                PIRATE_TREASURE,
                pirateMobs()
            );
        }
        return new OmpStructureDefinition(
            "sea_ruin_" + cellX + "_" + cellZ,
            OmpStructureKind.SEA_RUIN,
            centerX,
            centerZ,
            28,
            28,
            FRUIT_CACHE,
            List.of(new ResourceLocation("minepiece", "fighting_fish"))
        );
    }

    /**
     * The same id appears twice in the list. List.of returns an unmodifiable list, so callers
     * cannot append to it.
     */
    private static List<ResourceLocation> pirateMobs() {
        ResourceLocation pirate = new ResourceLocation("minepiece", "pirate");
        return List.of(pirate, pirate);
    }

    private static List<ResourceLocation> marineMobs() {
        ResourceLocation marine = new ResourceLocation("minepiece", "marine");
        return List.of(marine, marine);
    }

    private static List<ResourceLocation> banditMobs() {
        ResourceLocation bandit = new ResourceLocation("minepiece", "bandit");
        return List.of(bandit, bandit);
    }

    private static List<ResourceLocation> winterMobs() {
        ResourceLocation stray = new ResourceLocation("minecraft", "stray");
        return List.of(stray, stray);
    }

    private static List<ResourceLocation> skypieaMobs() {
        // Unlike the other mob helpers, this one lists two different ids.
        return List.of(new ResourceLocation("minecraft", "villager"), new ResourceLocation("minecraft", "wandering_trader"));
    }

    // Deterministic 64-bit hash of a seed and a 2D cell coordinate.
    private static long mix(long seed, int x, int z) {
        // The constants and shifts differ from IslandDefinition.mix, so editing either hash leaves
        // the other's output unchanged.
        long h = seed ^ 0x6A09E667F3BCC909L;
        h ^= x * 0x9E3779B97F4A7C15L;
        h = Long.rotateLeft(h, 31);
        h ^= z * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }

    // Maps the top 53 bits of a hash to [0, 1).
    private static double unit(long value) {
        // Same 53-bit mapping as in IslandDefinition, yielding values in [0, 1).
        return (value >>> 11) * (1.0D / (1L << 53));
    }
}
