/*
 * Replaces terrain for a fixed set of island ids: for each such island it computes a column's
 * surface height and picks its top, filler, rock and interior block states. Every public entry
 * first calls replaces(), and for other islands returns the given fallback height, null states or
 * false, so only listed ids are affected. Heights are built from a distance-based inland ramp and
 * shelf ramp, Gaussian bumps placed in radius-relative coordinates, low-frequency sine noise and
 * blocky hashed noise. Block choices mostly come from per-column hashing (variant), so a column
 * always gets the same block. A second table maps ids to a label, source coordinates and an
 * estimated diameter.
 */
package br.com.zalrerix.opworldlike.worldgen;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Static-only holder with no mutable state; both tables are keyed by island.id().
 */
final class ScopedIslandReplacementCatalog {
    /**
     * Membership gates every public method. An id listed here but absent from a method's switch
     * gets that switch's default: for example "baratie" has no height case, so surfaceHeight
     * returns its fallback, still clamped to 64..292.
     */
    private static final Set<String> REPLACED_ISLANDS = Set.of(
            "alabasta",
            "amazon_lily",
            "rare_animals",
            "conomi_islands",
            "baratie",
            "drum",
            "starter_east_blue",
            "nether_gateway",
            "jaya",
            "kuraigana",
            "little_garden",
            "polestar_islands",
            "long_ring_long_land",
            "marineford",
            "mirror_ball_island",
            "starter_west_blue",
            "organ_islands",
            "oykot_kingdom",
            "punk_hazard",
            "sabaody",
            "shells_town",
            "shimotsuki_village",
            "gecko_islands",
            "tequila_wolf",
            "thriller_bark",
            "wano",
            "water_7",
            "cactus_island"
    );

    /**
     * Holds the same 28 ids as REPLACED_ISLANDS. Map.ofEntries rejects duplicate keys when the
     * class initializes, and the map is immutable.
     */
    private static final Map<String, SourceReference> SOURCE_REFERENCES = Map.ofEntries(
            Map.entry("alabasta", ref("Alabasta", 9794, 3159, 1040)),
            Map.entry("amazon_lily", ref("Amazon Lily", 19495, 2274, 1040)),
            Map.entry("rare_animals", ref("Animal Island", 2045, -652, 1040)),
            Map.entry("conomi_islands", ref("Arlong Park", 2821, -2902, 1040)),
            Map.entry("baratie", ref("Baratie", 3348, -1160, 1040)),
            Map.entry("drum", ref("Drum", 7889, 2110, 1040)),
            Map.entry("starter_east_blue", ref("Fushia / Dawn Island", 7815, -1606, 1040)),
            Map.entry("nether_gateway", ref("Impel Down", 18760, 5304, 1040)),
            Map.entry("jaya", ref("Jaya", 10305, 2113, 1040)),
            Map.entry("kuraigana", ref("Kuraigana", 22662, 3749, 1040)),
            Map.entry("little_garden", ref("Little Garden", 4891, 2794, 1040)),
            Map.entry("polestar_islands", ref("Logue Town", 808, -1017, 1040)),
            Map.entry("long_ring_long_land", ref("Long Ring Long Land", 13103, 3990, 1040)),
            Map.entry("marineford", ref("Marineford", 21102, 4145, 1040)),
            Map.entry("mirror_ball_island", ref("Mirror Ball Island", 7687, 7, 1040)),
            Map.entry("starter_west_blue", ref("Ohara", 12747, 1162, 1040)),
            Map.entry("organ_islands", ref("Orange Town", 4736, -782, 1040)),
            Map.entry("oykot_kingdom", ref("Oykot Kingdom", 5290, -3051, 1040)),
            Map.entry("punk_hazard", ref("Punk Hazard", 27144, 1588, 112)),
            Map.entry("sabaody", ref("Sabaody", 23067, 1238, 1040)),
            Map.entry("shells_town", ref("Shells Town", 5466, -1942, 1040)),
            Map.entry("shimotsuki_village", ref("Shimotsuki", 9023, -1292, 1040)),
            Map.entry("gecko_islands", ref("Syrup", 3864, -3090, 1040)),
            Map.entry("tequila_wolf", ref("Tequila Wolf", 12357, -718, 1040)),
            Map.entry("thriller_bark", ref("Thriller Bark", 17116, 1541, 1040)),
            Map.entry("wano", ref("Wa no Kuni", 37254, 992, 112)),
            Map.entry("water_7", ref("Water 7", 14877, 3057, 1040)),
            Map.entry("cactus_island", ref("Whiskey Peak", 893, 1492, 1040))
    );

    /**
     * Blocks instantiation; all access is through static methods.
     */
    private ScopedIslandReplacementCatalog() {
    }

    /**
     * Null islands return false. island.id() must not be null, because an immutable Set.of
     * collection throws on a null lookup.
     */
    static boolean replaces(IslandDefinition island) {
        return island != null && REPLACED_ISLANDS.contains(island.id());
    }

    /**
     * Does not check replaces(); an id missing from the table yields an empty Optional instead of
     * null.
     */
    static Optional<SourceReference> sourceReference(IslandDefinition island) {
        return island == null ? Optional.empty() : Optional.ofNullable(SOURCE_REFERENCES.get(island.id()));
    }

    /**
     * Returns fallback untouched for unreplaced islands. For replaced ids it returns a height in
     * [64, 292], so even the default branch clamps the fallback.
     */
    static int surfaceHeight(long seed, IslandDefinition island, int x, int z, int fallback) {
        if (!replaces(island)) {
            return fallback;
        }

        // The clamp caps the ratio at 1.2, so the outward terms in marinefordSurface and
        // sabaodySurface stop growing far from the island.
        double ratio = clamp(island.distanceRatio(x, z), 0.0, 1.2);
        // inland is 1 at ratio ≤ 0.28 and 0 at ratio ≥ 0.90. For example, ratio 0.59 gives (0.31 /
        // 0.62) = 0.5, which smoothStep maps to 0.5.
        double inland = smoothStep(clamp((0.90 - ratio) / 0.62, 0.0, 1.0));
        // shelf ramps over a narrower band, from 1 at ratio ≤ 0.74 to 0 at ratio ≥ 0.94. Coastal
        // columns can therefore get the shelf lift while inland is already near 0.
        double shelf = smoothStep(clamp((0.94 - ratio) / 0.20, 0.0, 1.0));
        // lx and lz are offsets in units of the island radius (0.5 = half a radius east of
        // centre). The double cast avoids integer division.
        double lx = (x - island.centerX()) / (double) island.radius();
        double lz = (z - island.centerZ()) / (double) island.radius();
        // The id hash, scaled by 71, salts the seed so neighbouring islands get different noise.
        // With amplitude 3 this adds up to ±3 blocks, constant across each 19×19 cell.
        double localNoise = noise(seed + island.id().hashCode() * 71L, x, z, 3);

        double height = switch (island.id()) {
            case "starter_east_blue" -> dawnSurface(island, x, z, inland, shelf, localNoise);
            case "starter_west_blue" -> oharaSurface(island, x, z, inland, shelf, localNoise);
            case "shells_town" -> marineTownSurface(lx, lz, inland, shelf, localNoise, 22.0, 0.18);
            case "shimotsuki_village" -> villageSurface(lx, lz, inland, shelf, localNoise, 13.0, 0.26);
            case "organ_islands" -> townIslandSurface(lx, lz, inland, shelf, localNoise, 17.0);
            case "rare_animals" -> jungleAnimalSurface(seed, island, x, z, inland, shelf, localNoise);
            case "gecko_islands" -> villageSurface(lx, lz, inland, shelf, localNoise, 15.0, -0.18);
            case "conomi_islands" -> arlongParkSurface(lx, lz, inland, shelf, localNoise);
            case "oykot_kingdom" -> oykotSurface(seed, island, x, z, inland, shelf, localNoise);
            case "polestar_islands" -> logueTownSurface(lx, lz, inland, shelf, localNoise);
            case "mirror_ball_island" -> mirrorBallSurface(lx, lz, inland, shelf, localNoise);
            case "marineford" -> marinefordSurface(lx, lz, ratio, inland, shelf, localNoise);
            case "sabaody" -> sabaodySurface(seed, island, x, z, ratio, inland, shelf, localNoise);
            case "nether_gateway" -> impelDownSurface(lx, lz, ratio, inland, shelf, localNoise);
            case "punk_hazard" -> punkHazardSurface(island, x, ratio, inland, shelf, localNoise);
            default -> (double) fallback;
        };

        // Rounds before clamping, so 63.4 becomes 63 and then 64, and 300.2 becomes 292.
        return clampInt((int) Math.round(height), 64, 292);
    }

    static BlockState interiorState(IslandDefinition island, int x, int y, int z, int surface) {
        // Only the 14 blocks directly under the surface get an override; deeper blocks and
        // unreplaced islands return null.
        if (!replaces(island) || y < surface - 14) {
            return null;
        }

        double ratio = island.distanceRatio(x, z);
        double lx = (x - island.centerX()) / (double) island.radius();
        double lz = (z - island.centerZ()) / (double) island.radius();
        return switch (island.id()) {
            // Columns inside 0.62 of the radius get one block and the rim gets another, giving
            // these two ids a distinct core.
            case "shells_town", "marineford" -> ratio < 0.62 ? Blocks.f_50222_.m_49966_() : Blocks.f_50069_.m_49966_();
            case "polestar_islands" -> ratio < 0.70 ? Blocks.f_50470_.m_49966_() : Blocks.f_50069_.m_49966_();
            case "mirror_ball_island" -> ratio < 0.64 ? Blocks.f_50333_.m_49966_() : Blocks.f_152497_.m_49966_();
            case "conomi_islands" -> arlongPlatform(lx, lz) ? Blocks.f_50222_.m_49966_() : null;
            case "organ_islands" -> townCore(lx, lz) ? Blocks.f_50705_.m_49966_() : null;
            // Within ratio 0.62, one column in three takes the first block. Hashing x + y instead
            // of x also varies the choice between layers. The rim returns null.
            case "nether_gateway" -> ratio < 0.62 ? variant(x + y, z, 3) == 0 ? Blocks.f_50730_.m_49966_() : Blocks.f_50137_.m_49966_() : null;
            default -> null;
        };
    }

    /**
     * surface is read only by the punk_hazard branch. Ids without a case return null.
     */
    static BlockState topState(IslandDefinition island, int x, int z, int surface) {
        if (!replaces(island)) {
            return null;
        }

        double ratio = island.distanceRatio(x, z);
        double lx = (x - island.centerX()) / (double) island.radius();
        double lz = (z - island.centerZ()) / (double) island.radius();
        return switch (island.id()) {
            case "starter_east_blue" -> dawnTop(lx, lz, x, z);
            case "starter_west_blue" -> oharaTop(ratio, x, z);
            case "shells_town" -> marineTownTop(lx, lz, ratio, x, z);
            case "shimotsuki_village" -> shimotsukiTop(lx, lz, x, z);
            case "organ_islands" -> townCore(lx, lz) ? Blocks.f_50705_.m_49966_() : grassTownTop(x, z);
            case "rare_animals" -> jungleTop(x, z);
            case "gecko_islands" -> villageRoad(lx, lz) ? Blocks.f_50546_.m_49966_() : grassTownTop(x, z);
            case "conomi_islands" -> arlongPlatform(lx, lz) ? Blocks.f_50222_.m_49966_() : mangroveTop(x, z);
            case "oykot_kingdom" -> variant(x, z, 8) == 0 ? Blocks.f_50546_.m_49966_() : Blocks.f_50440_.m_49966_();
            case "polestar_islands" -> logueTownRoad(lx, lz) ? Blocks.f_50470_.m_49966_() : ratio < 0.68 ? Blocks.f_50222_.m_49966_() : grassTownTop(x, z);
            case "mirror_ball_island" -> mirrorPlaza(lx, lz) ? Blocks.f_50472_.m_49966_() : variant(x, z, 6) == 0 ? Blocks.f_152497_.m_49966_() : Blocks.f_50440_.m_49966_();
            case "marineford" -> marinefordTop(lx, lz, ratio, x, z);
            case "sabaody" -> sabaodyTop(lx, lz, x, z);
            case "nether_gateway" -> impelDownTop(lx, lz, ratio, x, z);
            case "punk_hazard" -> punkHazardTop(island, x, z, surface);
            default -> null;
        };
    }

    /**
     * Unlike rockState, the default branch returns a block for every replaced id rather than null.
     */
    static BlockState fillerState(IslandDefinition island, int x, int z, int surface) {
        if (!replaces(island)) {
            return null;
        }

        double lx = (x - island.centerX()) / (double) island.radius();
        double lz = (z - island.centerZ()) / (double) island.radius();
        return switch (island.id()) {
            case "starter_west_blue", "mirror_ball_island" -> variant(x, z, 5) == 0 ? Blocks.f_152497_.m_49966_() : Blocks.f_50493_.m_49966_();
            case "shells_town", "polestar_islands", "marineford" -> Blocks.f_50222_.m_49966_();
            case "conomi_islands" -> arlongPlatform(lx, lz) ? Blocks.f_50222_.m_49966_() : variant(x, z, 4) == 0 ? Blocks.f_220864_.m_49966_() : Blocks.f_50493_.m_49966_();
            case "rare_animals", "sabaody" -> variant(x, z, 4) == 0 ? Blocks.f_152549_.m_49966_() : Blocks.f_50493_.m_49966_();
            case "nether_gateway" -> variant(x, z, 4) == 0 ? Blocks.f_50730_.m_49966_() : Blocks.f_50134_.m_49966_();
            // Splits at centerX, matching the east/west split in punkHazardSurface and
            // punkHazardTop.
            case "punk_hazard" -> x < island.centerX() ? (variant(x, z, 4) == 0 ? Blocks.f_50354_.m_49966_() : Blocks.f_50493_.m_49966_()) : Blocks.f_50137_.m_49966_();
            default -> Blocks.f_50493_.m_49966_();
        };
    }

    static BlockState rockState(IslandDefinition island, int x, int z, int surface) {
        if (!replaces(island)) {
            return null;
        }

        return switch (island.id()) {
            case "shells_town", "polestar_islands", "marineford", "mirror_ball_island" -> Blocks.f_50222_.m_49966_();
            case "conomi_islands" -> variant(x, z, 4) == 0 ? Blocks.f_50079_.m_49966_() : Blocks.f_50222_.m_49966_();
            // One column in five takes the first block; the rest take the second.
            case "rare_animals", "sabaody", "starter_west_blue" -> variant(x, z, 5) == 0 ? Blocks.f_50079_.m_49966_() : Blocks.f_50069_.m_49966_();
            case "nether_gateway" -> variant(x, z, 3) == 0 ? Blocks.f_50730_.m_49966_() : Blocks.f_50137_.m_49966_();
            case "punk_hazard" -> x < island.centerX()
                    ? variant(x, z, 3) == 0 ? Blocks.f_50354_.m_49966_() : Blocks.f_50069_.m_49966_()
                    : variant(x, z, 3) == 0 ? Blocks.f_50730_.m_49966_() : Blocks.f_50137_.m_49966_();
            default -> null;
        };
    }

    /**
     * Returns true only for the eight ids listed here, and only if they are also in
     * REPLACED_ISLANDS.
     */
    static boolean noBeach(IslandDefinition island) {
        if (!replaces(island)) {
            return false;
        }

        return switch (island.id()) {
            case "baratie", "tequila_wolf", "water_7", "thriller_bark", "nether_gateway", "marineford", "polestar_islands", "mirror_ball_island" -> true;
            default -> false;
        };
    }

    /**
     * At the centre with inland = shelf = 1: the windmill bump is exp(-1.25) ≈ 0.29 and the harbor
     * term is near 0, giving 66 + 5 + 10 + 4.0 ≈ 85 plus noise.
     */
    private static double dawnSurface(IslandDefinition island, int x, int z, double inland, double shelf, double noise) {
        double lx = (x - island.centerX()) / (double) island.radius();
        double lz = (z - island.centerZ()) / (double) island.radius();
        double windmillHill = radial(lx, lz, -0.20, -0.10, 0.20);
        double harbor = radial(lx, lz, 0.46, 0.02, 0.13);
        return 66.0 + shelf * 5.0 + inland * (10.0 + windmillHill * 14.0) - harbor * 4.0 + noise;
    }

    private static double oharaSurface(IslandDefinition island, int x, int z, double inland, double shelf, double noise) {
        double lx = (x - island.centerX()) / (double) island.radius();
        double lz = (z - island.centerZ()) / (double) island.radius();
        double tree = radial(lx, lz, 0.0, 0.0, 0.24);
        // A Gaussian ring peaking at 0.36 of the radius. It falls to exp(-1) ≈ 0.37 at about 1/7
        // of a radius (0.143) on either side.
        double libraryRing = Math.exp(-Math.pow((Math.hypot(lx, lz) - 0.36) * 7.0, 2.0));
        return 67.0 + shelf * 7.0 + inland * (17.0 + tree * 35.0 + libraryRing * 6.0) + noise;
    }

    /**
     * Shared by shells_town (plateau 22, plaza shifted 0.18 in lz). The harbor bump at lx 0.42
     * lowers the east shore.
     */
    private static double marineTownSurface(double lx, double lz, double inland, double shelf, double noise, double plateauHeight, double plazaOffset) {
        double plaza = radial(lx, lz, 0.0, plazaOffset, 0.24);
        double harbor = radial(lx, lz, 0.42, 0.0, 0.16);
        return 67.0 + shelf * 6.0 + inland * (12.0 + plaza * plateauHeight) - harbor * 3.0 + noise;
    }

    /**
     * Shared by shimotsuki_village (13, 0.26) and gecko_islands (15, -0.18). roadOffset moves the
     * hill along lz; for shimotsuki it lines up with the road strip at lz 0.26 in shimotsukiTop.
     */
    private static double villageSurface(double lx, double lz, double inland, double shelf, double noise, double hillHeight, double roadOffset) {
        double dojo = radial(lx, lz, -0.12, roadOffset, 0.20);
        double cove = radial(lx, lz, 0.52, -0.10, 0.13);
        return 66.0 + shelf * 5.0 + inland * (9.0 + dojo * hillHeight) - cove * 3.0 + noise;
    }

    private static double townIslandSurface(double lx, double lz, double inland, double shelf, double noise, double townHeight) {
        double town = radial(lx, lz, 0.0, 0.0, 0.28);
        double sideHarbor = radial(lx, lz, -0.50, 0.06, 0.14);
        return 66.0 + shelf * 6.0 + inland * (10.0 + town * townHeight) - sideHarbor * 4.0 + noise;
    }

    private static double jungleAnimalSurface(long seed, IslandDefinition island, int x, int z, double inland, double shelf, double noise) {
        double lx = (x - island.centerX()) / (double) island.radius();
        double lz = (z - island.centerZ()) / (double) island.radius();
        double crown = radial(lx, lz, -0.04, 0.06, 0.30);
        // Only the positive half of the sine noise raises ground, so roughly half of the island
        // keeps the plain crown profile.
        double rough = Math.max(0.0, smoothNoise(seed + 41_233L, x, z, 130.0));
        return 68.0 + shelf * 7.0 + inland * (18.0 + crown * 28.0 + rough * 12.0) + noise;
    }

    private static double arlongParkSurface(double lx, double lz, double inland, double shelf, double noise) {
        // Inside the platform shape park is forced to 1, making the top nearly level. At full
        // inland and shelf it is 66 + 6 + 11 + 18 = 101 plus noise.
        double park = arlongPlatform(lx, lz) ? 1.0 : radial(lx, lz, 0.0, -0.04, 0.18);
        double lagoon = radial(lx, lz, 0.34, 0.16, 0.15);
        return 66.0 + shelf * 6.0 + inland * (11.0 + park * 18.0) - lagoon * 4.0 + noise;
    }

    private static double oykotSurface(long seed, IslandDefinition island, int x, int z, double inland, double shelf, double noise) {
        // Shape comes only from the low-frequency sine noise; radius-relative coordinates are not
        // used.
        double rolling = Math.max(0.0, smoothNoise(seed + 2_576L, x, z, 180.0));
        return 67.0 + shelf * 7.0 + inland * (13.0 + rolling * 13.0) + noise;
    }

    private static double logueTownSurface(double lx, double lz, double inland, double shelf, double noise) {
        double town = radial(lx, lz, 0.0, 0.0, 0.36);
        double executionPlaza = radial(lx, lz, -0.10, -0.04, 0.14);
        double harbor = radial(lx, lz, 0.54, 0.0, 0.16);
        return 68.0 + shelf * 6.0 + inland * (12.0 + town * 16.0 + executionPlaza * 8.0) - harbor * 3.0 + noise;
    }

    private static double mirrorBallSurface(double lx, double lz, double inland, double shelf, double noise) {
        double plaza = radial(lx, lz, 0.0, 0.0, 0.32);
        double stage = radial(lx, lz, 0.0, -0.12, 0.13);
        return 68.0 + shelf * 5.0 + inland * (10.0 + plaza * 12.0 + stage * 8.0) + noise;
    }

    private static double marinefordSurface(double lx, double lz, double ratio, double inland, double shelf, double noise) {
        // A ring of radius 0.42 centred 0.10 toward negative lz. Its 1/8 width makes it narrower
        // than the Ohara ring.
        double crescent = Math.exp(-Math.pow((Math.hypot(lx, lz + 0.10) - 0.42) * 8.0, 2.0));
        double fortress = radial(lx, lz, 0.0, -0.08, 0.24);
        double bay = radial(lx, lz, 0.0, 0.48, 0.22);
        // The last term lowers columns beyond ratio 0.82. At the clamped ratio of 1.2 it drops
        // (0.38 × 8) ≈ 3 blocks.
        return 70.0 + shelf * 8.0 + inland * (20.0 + crescent * 18.0 + fortress * 30.0) - bay * 11.0 - Math.max(0.0, ratio - 0.82) * 8.0 + noise;
    }

    private static double sabaodySurface(long seed, IslandDefinition island, int x, int z, double ratio, double inland, double shelf, double noise) {
        // Seven grove bumps placed on an ellipse around the island centre.
        double grove = 0.0;
        for (int i = 0; i < 7; i++) {
            // Angles are spaced 2π/7 apart, starting 0.25 rad off the x axis. The ellipse has
            // semi-axes 0.40 along x and 0.32 along z.
            double angle = i * Math.PI * 2.0 / 7.0 + 0.25;
            double px = Math.cos(angle) * 0.40;
            double pz = Math.sin(angle) * 0.32;
            // Taking the max instead of summing keeps overlapping bumps from stacking above 1.
            grove = Math.max(grove, radial((x - island.centerX()) / (double) island.radius(), (z - island.centerZ()) / (double) island.radius(), px, pz, 0.12));
        }
        double mangroveRoll = Math.max(0.0, smoothNoise(seed + 5_945_869L, x, z, 95.0));
        // The outer term drops at most (1.2 - 0.84) × 4 ≈ 1.4 blocks at the clamped edge.
        return 66.0 + shelf * 4.0 + inland * (8.0 + grove * 26.0 + mangroveRoll * 7.0) - Math.max(0.0, ratio - 0.84) * 4.0 + noise;
    }

    private static double impelDownSurface(double lx, double lz, double ratio, double inland, double shelf, double noise) {
        double prisonCore = radial(lx, lz, 0.0, 0.0, 0.20);
        double ring = Math.exp(-Math.pow((Math.hypot(lx, lz) - 0.42) * 8.0, 2.0));
        // A Gaussian dip in ratio centred at 0.78, cutting a ring-shaped moat between the raised
        // ring and the shore.
        double trench = Math.exp(-Math.pow((ratio - 0.78) * 9.0, 2.0));
        return 68.0 + shelf * 7.0 + inland * (14.0 + prisonCore * 44.0 + ring * 16.0) - trench * 8.0 + noise;
    }

    /**
     * At the centre the ridge term is about 0, so the east half (x ≥ centerX) reaches 68 + 9 + 22
     * + 52 = 151 and the west half 139, each plus noise.
     */
    private static double punkHazardSurface(IslandDefinition island, int x, double ratio, double inland, double shelf, double noise) {
        double side = x < island.centerX() ? -1.0 : 1.0;
        // core falls linearly from 1 at the centre to 0 at ratio 0.62, then stays 0.
        double core = Math.max(0.0, 1.0 - ratio / 0.62);
        double ridge = Math.exp(-Math.pow((ratio - 0.44) * 7.0, 2.0));
        double sideBoost = side > 0.0 ? core * 52.0 + ridge * 18.0 : core * 40.0 + ridge * 12.0;
        return 68.0 + shelf * 9.0 + inland * (22.0 + sideBoost) + noise;
    }

    private static BlockState dawnTop(double lx, double lz, int x, int z) {
        // A thin east-west strip along lz ≈ 0, running from lx -0.54 to 0.50.
        if (Math.abs(lz) < 0.025 && lx > -0.54 && lx < 0.50) {
            return Blocks.f_50546_.m_49966_();
        }
        return grassTownTop(x, z);
    }

    private static BlockState oharaTop(double ratio, int x, int z) {
        // Within ratio 0.24 one column in five differs; elsewhere one in eight takes a different
        // block.
        if (ratio < 0.24) {
            return variant(x, z, 5) == 0 ? Blocks.f_152544_.m_49966_() : Blocks.f_50440_.m_49966_();
        }
        return variant(x, z, 8) == 0 ? Blocks.f_152549_.m_49966_() : Blocks.f_50440_.m_49966_();
    }

    private static BlockState marineTownTop(double lx, double lz, double ratio, int x, int z) {
        // A cross of two axis strips plus a disc of ratio 0.36 share the paved mix.
        if (Math.abs(lx) < 0.10 || Math.abs(lz) < 0.08 || ratio < 0.36) {
            return variant(x, z, 5) == 0 ? Blocks.f_50470_.m_49966_() : Blocks.f_50222_.m_49966_();
        }
        return grassTownTop(x, z);
    }

    private static BlockState shimotsukiTop(double lx, double lz, int x, int z) {
        if (Math.abs(lz - 0.26) < 0.045 && Math.abs(lx) < 0.54) {
            return Blocks.f_50546_.m_49966_();
        }
        return variant(x, z, 9) == 0 ? Blocks.f_50599_.m_49966_() : Blocks.f_50440_.m_49966_();
    }

    /**
     * With 12 buckets, buckets 0 and 1 each take 1/12 of columns; the other 10/12 get the default
     * block.
     */
    private static BlockState grassTownTop(int x, int z) {
        int v = variant(x, z, 12);
        if (v == 0) {
            return Blocks.f_50546_.m_49966_();
        }
        if (v == 1) {
            return Blocks.f_152544_.m_49966_();
        }
        return Blocks.f_50440_.m_49966_();
    }

    /**
     * Buckets 0–1 (2/10) and 2–3 (2/10) give two alternatives; the remaining 6/10 get the default.
     */
    private static BlockState jungleTop(int x, int z) {
        int v = variant(x, z, 10);
        if (v <= 1) {
            return Blocks.f_50599_.m_49966_();
        }
        if (v <= 3) {
            return Blocks.f_152544_.m_49966_();
        }
        return Blocks.f_50440_.m_49966_();
    }

    /**
     * Out of 9 buckets: 2/9 take the first block, 1/9 the second and 6/9 the default.
     */
    private static BlockState mangroveTop(int x, int z) {
        int v = variant(x, z, 9);
        if (v <= 1) {
            return Blocks.f_220864_.m_49966_();
        }
        if (v == 2) {
            return Blocks.f_220833_.m_49966_();
        }
        return Blocks.f_50440_.m_49966_();
    }

    private static BlockState marinefordTop(double lx, double lz, double ratio, int x, int z) {
        // The lz strip is centred at -0.10, the same offset as the crescent ring in
        // marinefordSurface.
        if (ratio < 0.70 || Math.abs(lx) < 0.12 || Math.abs(lz + 0.10) < 0.10) {
            return variant(x, z, 6) == 0 ? Blocks.f_50470_.m_49966_() : Blocks.f_50222_.m_49966_();
        }
        return Blocks.f_50069_.m_49966_();
    }

    private static BlockState sabaodyTop(double lx, double lz, int x, int z) {
        // Distance to the nearer axis; below 0.025 within 0.74 of the centre, this traces a
        // plus-shaped line.
        double rootLine = Math.min(Math.abs(lx), Math.abs(lz));
        if (rootLine < 0.025 && Math.hypot(lx, lz) < 0.74) {
            return Blocks.f_220833_.m_49966_();
        }
        int v = variant(x, z, 9);
        if (v <= 1) {
            return Blocks.f_220864_.m_49966_();
        }
        if (v <= 3) {
            return Blocks.f_152544_.m_49966_();
        }
        return Blocks.f_50440_.m_49966_();
    }

    private static BlockState impelDownTop(double lx, double lz, double ratio, int x, int z) {
        // The ring band at 0.42 ± 0.045 lies on the raised ring from impelDownSurface.
        if (ratio < 0.52 || Math.abs(Math.hypot(lx, lz) - 0.42) < 0.045) {
            return Blocks.f_50730_.m_49966_();
        }
        return variant(x, z, 5) == 0 ? Blocks.f_50450_.m_49966_() : Blocks.f_50134_.m_49966_();
    }

    private static BlockState punkHazardTop(IslandDefinition island, int x, int z, int surface) {
        // West of centre the choice also depends on the passed surface height, with 155 as the
        // threshold.
        if (x < island.centerX()) {
            if (surface >= 155) {
                return variant(x, z, 4) == 0 ? Blocks.f_50568_.m_49966_() : Blocks.f_50354_.m_49966_();
            }
            return variant(x, z, 5) == 0 ? Blocks.f_50126_.m_49966_() : Blocks.f_50127_.m_49966_();
        }
        return variant(x, z, 6) == 0 ? Blocks.f_50450_.m_49966_() : Blocks.f_50730_.m_49966_();
    }

    /**
     * A rectangle with half-widths 0.25 in lx and 0.18 in lz. It is shared by interiorState and
     * topState so the block choices agree.
     */
    private static boolean townCore(double lx, double lz) {
        return Math.abs(lx) < 0.25 && Math.abs(lz) < 0.18;
    }

    private static boolean villageRoad(double lx, double lz) {
        // An east-west strip, plus a north-south strip offset to lx -0.16.
        return (Math.abs(lz) < 0.040 && Math.abs(lx) < 0.70) || (Math.abs(lx + 0.16) < 0.035 && Math.abs(lz) < 0.48);
    }

    private static boolean logueTownRoad(double lx, double lz) {
        // Two crossing strips of half-width 0.055 reaching 0.72 along each axis.
        return (Math.abs(lx) < 0.055 && Math.abs(lz) < 0.72) || (Math.abs(lz) < 0.055 && Math.abs(lx) < 0.72);
    }

    private static boolean mirrorPlaza(double lx, double lz) {
        // A disc of radius 0.42 plus a north-south strip out to 0.72.
        return Math.hypot(lx, lz) < 0.42 || (Math.abs(lx) < 0.06 && Math.abs(lz) < 0.72);
    }

    private static boolean arlongPlatform(double lx, double lz) {
        // The union of a rectangle centred at lz -0.04 and a disc of radius 0.18 at (0.18, -0.02).
        // It is used for surface, interior, top and filler, so the platform outline is the same in
        // every layer.
        return (Math.abs(lx) < 0.26 && Math.abs(lz + 0.04) < 0.18)
                || Math.hypot(lx - 0.18, lz + 0.02) < 0.18;
    }

    /**
     * Unnormalized Gaussian: 1 at (cx, cz) and exp(-1) ≈ 0.37 at distance width. For example,
     * width 0.20 gives about 0.02 at distance 0.40.
     */
    private static double radial(double lx, double lz, double cx, double cz, double width) {
        double dx = (lx - cx) / width;
        double dz = (lz - cz) / width;
        return Math.exp(-(dx * dx + dz * dz));
    }

    /**
     * Returns a value in [-1, 1]. Bits 0–9 and 10–19 of the seed shift the phase by up to 1023
     * blocks. The period along x is 2π × scale, for example about 817 blocks when scale is 130.
     */
    private static double smoothNoise(long seed, int x, int z, double scale) {
        return Math.sin((x + (seed & 1023L)) / scale) * 0.55
                + Math.cos((z - ((seed >>> 10) & 1023L)) / (scale * 1.27)) * 0.45;
    }

    // Blocky value noise on a 19-block grid, in [-amplitude, amplitude).
    private static double noise(long seed, int x, int z, int amplitude) {
        // floorDiv keeps negative coordinates in the correct cell, so x = -1 falls in cell -1
        // rather than sharing cell 0 with x = 0.
        return (unit(mix(seed, Math.floorDiv(x, 19), Math.floorDiv(z, 19))) * 2.0 - 1.0) * amplitude;
    }

    private static int variant(int x, int z, int modulo) {
        // Multiplication binds tighter than ^ and int overflow wraps, so the XOR can be negative.
        // floorMod still returns [0, modulo). Column (0, 0) always lands in bucket 0.
        return Math.floorMod(x * 73_428_767 ^ z * 91_293_481, modulo);
    }

    private static double smoothStep(double value) {
        // Maps 0 → 0, 0.5 → 0.5 and 1 → 1 with zero slope at both ends. Callers clamp the input to
        // [0, 1] first.
        return value * value * (3.0 - 2.0 * value);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // Avalanche hash of the seed and grid cell coordinates.
    private static long mix(long seed, int x, int z) {
        long h = seed ^ 0x9e3779b97f4a7c15L;
        // The int coordinate is widened to long before the multiply, so negative cells stay
        // distinct.
        h ^= x * 0xbf58476d1ce4e5b9L;
        h = Long.rotateLeft(h, 27);
        h ^= z * 0x94d049bb133111ebL;
        // The xor-shift and multiply rounds spread every input bit across the output, so adjacent
        // cells give unrelated values.
        h ^= h >>> 30;
        h *= 0xbf58476d1ce4e5b9L;
        h ^= h >>> 27;
        h *= 0x94d049bb133111ebL;
        h ^= h >>> 31;
        return h;
    }

    // Maps the top 53 bits to a double in [0, 1).
    private static double unit(long value) {
        // The unsigned shift leaves 53 bits, which a double holds exactly. The largest result is
        // (2^53 − 1)/2^53, just below 1.
        return (value >>> 11) * (1.0 / (1L << 53));
    }

    private static SourceReference ref(String label, int x, int z, int estimatedDiameter) {
        return new SourceReference(label, x, z, estimatedDiameter);
    }

    /**
     * Only stored and returned through sourceReference; no generation method here reads these
     * fields. estimatedDiameter is 1040 for every id except punk_hazard and wano, which have 112.
     */
    record SourceReference(String label, int sourceX, int sourceZ, int estimatedDiameter) {
    }
}
