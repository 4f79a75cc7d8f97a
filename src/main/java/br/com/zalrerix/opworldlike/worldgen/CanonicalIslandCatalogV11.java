/*
 * Holds a fixed, ordered table of island definitions plus three world-extent constants, all built
 * once when the class is first initialized. Each row of the table is passed through the private
 * island factory, which hands its fourteen arguments unchanged to the IslandDefinition
 * constructor. The finished list is exposed read-only through islands(), so every caller sees the
 * same instance in the same order. Nothing here changes after initialization, and the class cannot
 * be instantiated, so no call order is needed beyond touching the class.
 */
package br.com.zalrerix.opworldlike.worldgen;

import java.util.List;

/**
 * Static catalog of the canonical One Piece islands.
 */
public final class CanonicalIslandCatalogV11 {
    /**
     * This class never reads this value; it is published for other code. Every centerX in the
     * table lies between -63050 (mariejois) and 60636 (the wolf bridges), which is inside ±64000.
     * Because it is a public static final int constant, Java compiles its value into the callers'
     * class files. A change here only reaches those callers once they are recompiled.
     */
    public static final int WORLD_HALF_WIDTH = 64000;
    /**
     * Also unused inside this class and likewise inlined into callers at compile time. Every
     * centerZ in the table lies between -45399 (soja_island) and 45389 (micqueot_island,
     * spider_miles), which is inside ±48000. Check a new row's center against this value and
     * WORLD_HALF_WIDTH when adding it, since nothing here enforces the bound.
     */
    public static final int WORLD_HALF_HEIGHT = 48000;
    /**
     * Exposed for other code and not referenced anywhere in this class; like the two constants
     * above, its value is inlined into callers when they are compiled.
     */
    public static final int WORLD_CORNER_RADIUS = 12000;

    /**
     * Each row is positional, in the order id, displayName, theme, centerX, centerZ, radius, size,
     * region, claimable, starterIsland, extracted, biomeProfile, kind, layer. Reading baratie that
     * way gives center (30827, 21791), radius 400, SMALL, claimable true, starterIsland false and
     * extracted true. The three adjacent booleans and the three adjacent ints will still compile
     * if two of them are swapped, so match a new row against that order. Rows are kept in
     * ascending id order, with digits before letters and '_' before 'a'. That is why g_9_island
     * sorts before gartel_island.
     */
    private static final List<IslandDefinition> ISLANDS = List.of(
            island("16th_branch_island", "16th Branch's Island", IslandTheme.NORMAL, 23552, 37580, 460, IslandSize.MEDIUM, RegionType.EAST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("80th_branch_island", "80th Branch's Island", IslandTheme.NORMAL, -34347, -45289, 460, IslandSize.MEDIUM, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("alabasta", "Alabasta", IslandTheme.ALABASTA, 23318, 840, 1950, IslandSize.HUGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.DESERT, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("amazon_lily", "Amazon Lily", IslandTheme.NORMAL, 50772, 5200, 1300, IslandSize.HUGE, RegionType.CALM_BELT, true, false, true, BiomeProfile.JUNGLE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("aoi_kingdom_island", "Aoi's Kingdom Island", IslandTheme.NORMAL, 32587, 2700, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("applenine_island", "Applenine Island", IslandTheme.NORMAL, -51466, 1716, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("asshina_gainone_kingdom_island", "Asshina Gainone's Kingdom island", IslandTheme.NORMAL, 54730, 2822, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("ballon_terminal", "Ballon Terminal", IslandTheme.NORMAL, -52692, 2520, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SKY),
            island("ballywood_kingdom", "Ballywood Kingdom", IslandTheme.NORMAL, -23787, -33164, 420, IslandSize.MEDIUM, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("baltigo", "Baltigo", IslandTheme.BALTIGO, -37621, -1936, 650, IslandSize.LARGE, RegionType.GRAND_LINE, true, false, false, BiomeProfile.STONE, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("banaro_island", "Banaro Island", IslandTheme.NORMAL, 38784, 1806, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("baratie", "Baratie", IslandTheme.NORMAL, 30827, 21791, 400, IslandSize.SMALL, RegionType.EAST_BLUE, true, false, true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("beef_kingdom_island", "Beef's Kingdom Island", IslandTheme.NORMAL, -22614, 26539, 460, IslandSize.MEDIUM, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("bestland_kingdom_island", "Bestland's Kingdom Island", IslandTheme.NORMAL, -17921, 34599, 460, IslandSize.MEDIUM, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("birka", "Birka", IslandTheme.NORMAL, 35115, 42, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SKY),
            island("boin_archipelago", "Boin Archipelago", IslandTheme.NORMAL, 10774, -1478, 620, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.JUNGLE, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("bourbon_wolf", "Bourbon Wolf", IslandTheme.WOLF_BRIDGE, -60636, -15497, 1700, IslandSize.HUGE, RegionType.WEST_BLUE, true, false, true, BiomeProfile.STONE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("bourgeois_kingdom_island", "Bourgeois' Kingdom Island", IslandTheme.NORMAL, 17334, -2658, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("briss_kingdom", "Briss Kingdom", IslandTheme.NORMAL, 21440, -36476, 420, IslandSize.MEDIUM, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("broc_coli_island", "Broc Coli Island", IslandTheme.NORMAL, -41301, -2606, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("bunt_kingdom_island", "Bunt's Kingdom Island", IslandTheme.NORMAL, -43893, -2706, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("cactus_island", "Cactus Island", IslandTheme.NORMAL, 10348, 1008, 1100, IslandSize.LARGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("cameron_kingdom_island", "Cameron's Kingdom Island", IslandTheme.NORMAL, -48426, 29851, 460, IslandSize.MEDIUM, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("centaurea", "Centaurea", IslandTheme.NORMAL, 39040, -45319, 430, IslandSize.MEDIUM, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("conomi_islands", "Conomi Islands", IslandTheme.NORMAL, 20267, 32060, 1400, IslandSize.HUGE, RegionType.EAST_BLUE, true, false, true, BiomeProfile.MANGROVE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("cozia", "Cozia", IslandTheme.NORMAL, 14401, 39789, 350, IslandSize.SMALL, RegionType.EAST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("czacho_kingdom_island", "Czacho's Kingdom Island", IslandTheme.NORMAL, -46079, -45289, 460, IslandSize.MEDIUM, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("deul_kingdom", "Deul Kingdom", IslandTheme.NORMAL, -23787, 18810, 430, IslandSize.MEDIUM, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("doerena_kingdom_island", "Doerena's Kingdom Island", IslandTheme.NORMAL, -23787, -1680, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("downs", "Downs", IslandTheme.NORMAL, -43733, 27753, 340, IslandSize.SMALL, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("dressrosa", "Dressrosa", IslandTheme.NORMAL, -47253, 0, 1750, IslandSize.HUGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.CHERRY, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("drum", "Drum Island", IslandTheme.DRUM, 18433, 840, 1050, IslandSize.HUGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.DRUM, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("egghead", "Egghead", IslandTheme.NORMAL, -25782, -1512, 600, IslandSize.LARGE, RegionType.GRAND_LINE, true, false, false, BiomeProfile.STONE, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("eigis_kingdom_island", "Eigis' Kingdom Island", IslandTheme.NORMAL, 26955, 2310, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("elbaph", "Elbaph", IslandTheme.NORMAL, -20267, -840, 700, IslandSize.LARGE, RegionType.GRAND_LINE, true, false, false, BiomeProfile.JUNGLE, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("end_gateway", "Laugh Tale", IslandTheme.END_GATEWAY, -13228, 420, 450, IslandSize.MEDIUM, RegionType.GRAND_LINE, false, false, false, BiomeProfile.END, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("enies_lobby", "Enies Lobby", IslandTheme.NORMAL, 52863, -1444, 850, IslandSize.LARGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.FORTRESS, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("enishi_island", "Enishi Island", IslandTheme.NORMAL, -24608, 420, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("esperia_kingdom", "Esperia Kingdom", IslandTheme.NORMAL, -21558, -41224, 470, IslandSize.MEDIUM, RegionType.WEST_BLUE, true, false, false, BiomeProfile.STONE, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("euro_peninsula_island", "Euro Peninsula's Island", IslandTheme.NORMAL, -48426, -45389, 360, IslandSize.SMALL, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("evil_black_drum_kingdom", "Evil Black Drum Kingdom", IslandTheme.NORMAL, 26134, -27643, 450, IslandSize.MEDIUM, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.DRUM, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("flevance", "Flevance", IslandTheme.NORMAL, -44906, 35372, 440, IslandSize.MEDIUM, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.SNOW, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("foodvalten", "Foodvalten", IslandTheme.NORMAL, -25547, 1890, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("foolshout_island", "Foolshout Island", IslandTheme.NORMAL, 26390, -1638, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("foot_colony_island", "Foot Colony's Island", IslandTheme.NORMAL, -33120, 774, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("frauce_kingdom", "Frauce Kingdom", IslandTheme.NORMAL, 23787, 43101, 420, IslandSize.MEDIUM, RegionType.EAST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("g_11_island", "G-11's Island", IslandTheme.NORMAL, -49983, 924, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("g_14_island", "G-14's Island", IslandTheme.NORMAL, -27190, 172, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("g_2_island", "G-2's Island", IslandTheme.NORMAL, 56234, 2692, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("g_3_island", "G-3's Island", IslandTheme.NORMAL, 42464, 2100, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("g_4_island", "G-4's Island", IslandTheme.NORMAL, 57738, 1932, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("g_5_island", "G-5's Island", IslandTheme.NORMAL, -54527, -1512, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("g_9_island", "G-9's Island", IslandTheme.NORMAL, -48661, -2868, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("gartel_island", "Gartel Island", IslandTheme.NORMAL, -51380, 3006, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("gecko_islands", "Gecko Islands", IslandTheme.NORMAL, 28597, 30624, 900, IslandSize.MEDIUM, RegionType.EAST_BLUE, true, false, true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("germa_kingdom", "Germa Kingdom", IslandTheme.NORMAL, -42560, -2724, 480, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.FORTRESS, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("gingapore_kingdom_island", "Gingapore's Kingdom Island", IslandTheme.NORMAL, 26134, -45289, 460, IslandSize.MEDIUM, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("goat_island", "Goat Island", IslandTheme.NORMAL, 44138, 41997, 320, IslandSize.SMALL, RegionType.EAST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("god_valley", "God Valley", IslandTheme.NORMAL, -38688, -44095, 500, IslandSize.MEDIUM, RegionType.WEST_BLUE, true, false, false, BiomeProfile.JUNGLE, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("green_bit", "Green Bit", IslandTheme.NORMAL, -48191, 2724, 300, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.JUNGLE, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("guanhao", "Guanhao", IslandTheme.NORMAL, 35520, 1974, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("hachinosu", "Hachinosu", IslandTheme.NORMAL, -33280, 2184, 600, IslandSize.LARGE, RegionType.GRAND_LINE, true, false, false, BiomeProfile.BASALT, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("ilisia_kingdom", "Ilisia Kingdom", IslandTheme.NORMAL, -46079, -38684, 420, IslandSize.MEDIUM, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("jambalaya_kingdom_island", "Jambalaya's Kingdom Island", IslandTheme.NORMAL, 16982, -31507, 460, IslandSize.MEDIUM, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("jaya", "Jaya", IslandTheme.NORMAL, 28907, -420, 1300, IslandSize.LARGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.JUNGLE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("jewel_ice_sheet_island", "Jewel Ice Sheet's Island", IslandTheme.NORMAL, -45269, -2796, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("kamigata", "Kamigata", IslandTheme.NORMAL, -16161, -45389, 360, IslandSize.SMALL, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("kano_country", "Kano Country", IslandTheme.NORMAL, -22614, -45249, 500, IslandSize.MEDIUM, RegionType.WEST_BLUE, true, false, false, BiomeProfile.CHERRY, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("karai_bari_island", "Karai Bari Island", IslandTheme.NORMAL, -35051, -1804, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("karakuri_island", "Karakuri Island", IslandTheme.NORMAL, 47253, 2356, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.SNOW, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("karate_island", "Karate Island", IslandTheme.NORMAL, 33408, -45369, 380, IslandSize.SMALL, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("kenzan_island", "Kenzan Island", IslandTheme.NORMAL, 32000, -2658, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("kuen_village", "Kuen Village", IslandTheme.NORMAL, -39040, 44205, 340, IslandSize.SMALL, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("kumate_island", "Kumate Island", IslandTheme.NORMAL, 42560, 28195, 350, IslandSize.SMALL, RegionType.EAST_BLUE, true, false, false, BiomeProfile.JUNGLE, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("kuraigana", "Kuraigana Island", IslandTheme.NORMAL, 39040, -1386, 1300, IslandSize.LARGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.STONE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("kutsukku_island", "Kutsukku Island", IslandTheme.NORMAL, 26134, -36366, 360, IslandSize.SMALL, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("kyuka_island", "Kyuka Island", IslandTheme.NORMAL, 15574, -2316, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("land_of_ice_island", "Land of Ice's Island", IslandTheme.NORMAL, -45845, 43653, 360, IslandSize.SMALL, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("las_camp", "Las Camp", IslandTheme.NORMAL, -36693, -45329, 420, IslandSize.MEDIUM, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("little_garden", "Little Garden", IslandTheme.NORMAL, 14401, 958, 2400, IslandSize.HUGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.JUNGLE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("lodestar", "Lodestar Island", IslandTheme.NORMAL, -14657, 420, 350, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("long_ring_long_land", "Long Ring Long Land", IslandTheme.NORMAL, 40682, 1200, 700, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("lulusia_kingdom_island", "Lulusia's Kingdom Island", IslandTheme.NORMAL, 50260, 302, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("majiatsuka_kingdom_island", "Majiatsuka's Kingdom Island", IslandTheme.NORMAL, -50111, 2448, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("mariejois", "Mariejois", IslandTheme.MARIEJOIS, -63050, 0, 1060, IslandSize.HUGE, RegionType.RED_LINE, true, false, false, BiomeProfile.FORTRESS, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("marine_gs_general_hospital_island", "Marine GS General Hospital's Island", IslandTheme.NORMAL, -51487, 466, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("marineford", "Marineford", IslandTheme.MARINEFORD, 57994, -420, 800, IslandSize.LARGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.FORTRESS, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("merveille", "Merveille", IslandTheme.NORMAL, 50772, -1344, 620, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SKY),
            island("micqueot_island", "Micqueot's Island", IslandTheme.NORMAL, 44554, 45389, 360, IslandSize.SMALL, RegionType.EAST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("minion_island", "Minion Island", IslandTheme.NORMAL, -38218, 40341, 360, IslandSize.SMALL, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("mirror_ball_island", "Mirror Ball Island", IslandTheme.NORMAL, 27307, 39457, 500, IslandSize.MEDIUM, RegionType.EAST_BLUE, true, false, true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("mogaro_kingdom_island", "Mogaro's Kingdom Island", IslandTheme.NORMAL, -34421, -420, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("momoiro_island", "Momoiro Island", IslandTheme.NORMAL, 43967, 630, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.CHERRY, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("mt_kintoki_island", "Mt. Kintoki's Island", IslandTheme.NORMAL, 22166, -2192, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("mt_mauri_island", "Mt. Mauri's Island", IslandTheme.NORMAL, -30357, -2172, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("mystoria_island", "Mystoria Island", IslandTheme.NORMAL, -54527, -294, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("nagagutsu_kingdom", "Nagagutsu Kingdom", IslandTheme.NORMAL, 39626, 40893, 420, IslandSize.MEDIUM, RegionType.EAST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("namakura_island", "Namakura Island", IslandTheme.NORMAL, 36309, -210, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("nanimonai_island", "Nanimonai Island", IslandTheme.NORMAL, 19094, -1280, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("nether_gateway", "Impel Down", IslandTheme.NETHER_GATEWAY, 55466, -5200, 500, IslandSize.LARGE, RegionType.CALM_BELT, false, false, true, BiomeProfile.NETHER, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("new_marineford", "New Marineford", IslandTheme.NORMAL, -57812, 0, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("notice", "Notice", IslandTheme.NORMAL, -37632, 21570, 340, IslandSize.SMALL, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("organ_islands", "Organ Islands", IslandTheme.NORMAL, 32000, 34268, 900, IslandSize.MEDIUM, RegionType.EAST_BLUE, true, false, true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("oykot_kingdom", "Oykot Kingdom", IslandTheme.NORMAL, 23787, 15497, 1050, IslandSize.LARGE, RegionType.EAST_BLUE, true, false, true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("pepe_kingdom_island", "Pepe's Kingdom Island", IslandTheme.NORMAL, 35520, -1890, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("polestar_islands", "Polestar Islands", IslandTheme.NORMAL, 13228, 14393, 900, IslandSize.MEDIUM, RegionType.EAST_BLUE, true, false, true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("porco_kingdom_island", "Porco's Kingdom Island", IslandTheme.NORMAL, 20854, -2286, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("port_chibaralta_island", "Port Chibaralta Island", IslandTheme.NORMAL, -46570, -2750, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("prodence_kingdom_island", "Prodence's Kingdom Island", IslandTheme.NORMAL, -45023, 2900, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("pucci", "Pucci", IslandTheme.NORMAL, 44906, -688, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("punk_hazard", "Punk Hazard", IslandTheme.PUNK_HAZARD, -51946, -1890, 1150, IslandSize.HUGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.BASALT, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("raijin_island", "Raijin Island", IslandTheme.NORMAL, -52692, 420, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("rakesh", "Rakesh", IslandTheme.NORMAL, -37280, 29299, 330, IslandSize.SMALL, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("rare_animals", "Island of Rare Animals", IslandTheme.NORMAL, 33173, 30624, 600, IslandSize.MEDIUM, RegionType.EAST_BLUE, true, false, true, BiomeProfile.JUNGLE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("renaisse", "Renaisse", IslandTheme.NORMAL, 14219, -2426, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("ringo_kingdom_island", "Ringo's Kingdom Island", IslandTheme.NORMAL, 53706, -45130, 460, IslandSize.MEDIUM, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("risky_red_island", "Risky Red Island", IslandTheme.NORMAL, -54175, 1050, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("rommel_kingdom_island", "Rommel's Kingdom Island", IslandTheme.NORMAL, 19094, -2612, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("roshwan_kingdom", "Roshwan Kingdom", IslandTheme.NORMAL, 49013, -30072, 430, IslandSize.MEDIUM, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.SNOW, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("rubeck_island", "Rubeck Island", IslandTheme.NORMAL, -43733, 41445, 340, IslandSize.SMALL, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("rum_wolf", "Rum Wolf", IslandTheme.WOLF_BRIDGE, -60636, 15497, 1700, IslandSize.HUGE, RegionType.NORTH_BLUE, true, false, true, BiomeProfile.STONE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("rusukaina", "Rusukaina", IslandTheme.NORMAL, 47487, 5200, 460, IslandSize.MEDIUM, RegionType.CALM_BELT, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("sabaody", "Sabaody Archipelago", IslandTheme.SABAODY, 55466, 462, 1200, IslandSize.HUGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.MANGROVE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("samba_kingdom", "Samba Kingdom", IslandTheme.NORMAL, 37162, -31728, 430, IslandSize.MEDIUM, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.JUNGLE, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("samuwanai_island", "Samuwanai Island", IslandTheme.NORMAL, 41386, -28526, 360, IslandSize.SMALL, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("san_faldo", "San Faldo", IslandTheme.NORMAL, 45119, -1902, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("sankan_kingdom_island", "Sankan's Kingdom Island", IslandTheme.NORMAL, -16161, -44160, 460, IslandSize.MEDIUM, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("satsuruzo_kingdom", "Satsuruzo Kingdom", IslandTheme.NORMAL, 46666, 45309, 420, IslandSize.MEDIUM, RegionType.EAST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("scrap_island", "Scrap Island", IslandTheme.NORMAL, 48586, 2124, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("shade_port_island", "Shade's Port Island", IslandTheme.NORMAL, 17771, 2784, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("shells_town", "Yotsuba Island", IslandTheme.NORMAL, 41973, 42549, 750, IslandSize.MEDIUM, RegionType.EAST_BLUE, true, false, true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("shimotsuki_village", "Shimotsuki Village", IslandTheme.NORMAL, 47839, 23226, 1150, IslandSize.LARGE, RegionType.EAST_BLUE, true, false, true, BiomeProfile.CHERRY, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("shishano_kingdom_island", "Shishano's Kingdom Island", IslandTheme.NORMAL, -50772, -32060, 460, IslandSize.MEDIUM, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("sixis", "Sixis", IslandTheme.NORMAL, 42560, 16601, 600, IslandSize.MEDIUM, RegionType.EAST_BLUE, true, false, true, BiomeProfile.BASALT, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("skypiea", "Skypiea", IslandTheme.SKYPIEA, 32469, 0, 1600, IslandSize.HUGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.SKY, IslandKind.CANONICAL_IMPORTED, IslandLayer.SKY),
            island("soja_island", "Soja Island", IslandTheme.NORMAL, -32000, -45399, 350, IslandSize.SMALL, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("sorbet_kingdom", "Sorbet Kingdom", IslandTheme.NORMAL, 44319, -40893, 470, IslandSize.MEDIUM, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("south_fire_kingdom_island", "South Fire's Kingdom Island", IslandTheme.NORMAL, -40800, -45289, 460, IslandSize.MEDIUM, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("sphinx", "Sphinx", IslandTheme.NORMAL, -33173, -656, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("spider_miles", "Spider Miles", IslandTheme.NORMAL, -36693, 45389, 360, IslandSize.SMALL, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.STONE, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("st_poplar", "St. Poplar", IslandTheme.NORMAL, 47253, -2276, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("standing_kingdom_island", "Standing's Kingdom Island", IslandTheme.NORMAL, 42560, -2100, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("starter_east_blue", "Dawn Island", IslandTheme.STARTER, 47253, 39789, 2050, IslandSize.LARGE, RegionType.EAST_BLUE, true, true, true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("starter_north_blue", "Lvneel Kingdom", IslandTheme.STARTER, -30827, 32060, 900, IslandSize.LARGE, RegionType.NORTH_BLUE, true, true, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("starter_south_blue", "Baterilla", IslandTheme.STARTER, 33173, -39237, 900, IslandSize.LARGE, RegionType.SOUTH_BLUE, true, true, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("starter_west_blue", "Ohara", IslandTheme.STARTER, -32000, -37801, 800, IslandSize.LARGE, RegionType.WEST_BLUE, true, true, true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("swallow_island", "Swallow Island", IslandTheme.NORMAL, -40213, 36476, 360, IslandSize.SMALL, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("tajine_kingdom_island", "Tajine's Kingdom Island", IslandTheme.NORMAL, -39626, -34268, 460, IslandSize.MEDIUM, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("taya_kingdom", "Taya Kingdom", IslandTheme.NORMAL, 30827, -32060, 430, IslandSize.MEDIUM, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("tequila_wolf", "Tequila Wolf", IslandTheme.WOLF_BRIDGE, 60636, 15497, 1700, IslandSize.HUGE, RegionType.EAST_BLUE, true, false, true, BiomeProfile.STONE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("thriller_bark", "Thriller Bark", IslandTheme.NORMAL, 52426, 1050, 1100, IslandSize.HUGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.NETHER, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("torino_kingdom", "Torino Kingdom", IslandTheme.NORMAL, 48778, -34599, 600, IslandSize.MEDIUM, RegionType.SOUTH_BLUE, true, false, true, BiomeProfile.JUNGLE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("toroa", "Toroa", IslandTheme.NORMAL, -25430, -41445, 360, IslandSize.SMALL, RegionType.WEST_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("tumi", "Tumi", IslandTheme.NORMAL, 38922, -43874, 360, IslandSize.SMALL, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("ukkari_hot_spring_island", "Ukkari Hot-Spring Island", IslandTheme.NORMAL, 31157, 2544, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("vespa_kingdom", "Vespa Kingdom", IslandTheme.NORMAL, 48426, -45319, 430, IslandSize.MEDIUM, RegionType.SOUTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("vira_island", "Vira's Island", IslandTheme.NORMAL, 24139, -2242, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("vodka_kingdom_island", "Vodka's Kingdom Island", IslandTheme.NORMAL, -33760, -1930, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("vodka_wolf", "Vodka Wolf", IslandTheme.WOLF_BRIDGE, 60636, -15497, 1700, IslandSize.HUGE, RegionType.SOUTH_BLUE, true, false, true, BiomeProfile.STONE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("wano", "Wano Country", IslandTheme.WANO, -30357, 630, 1800, IslandSize.HUGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.CHERRY, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("water_7", "Water 7", IslandTheme.NORMAL, 47253, -42, 1200, IslandSize.HUGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("weatheria", "Weatheria", IslandTheme.NORMAL, 50175, 2184, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SKY),
            island("whiteland_kingdom", "Whiteland Kingdom", IslandTheme.NORMAL, -23787, 45299, 450, IslandSize.MEDIUM, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.SNOW, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("whole_cake", "Whole Cake Island", IslandTheme.WHOLE_CAKE, -36917, 756, 1400, IslandSize.HUGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.CHERRY, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE),
            island("winner_island", "Winner Island", IslandTheme.NORMAL, -27307, 1974, 460, IslandSize.MEDIUM, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("yano_country_island", "Yano Country's Island", IslandTheme.NORMAL, -23787, 34599, 460, IslandSize.MEDIUM, RegionType.NORTH_BLUE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("yukiryu_island", "Yukiryu Island", IslandTheme.NORMAL, -46282, 2868, 360, IslandSize.SMALL, RegionType.GRAND_LINE, true, false, false, BiomeProfile.NORMAL, IslandKind.CANONICAL_GENERATED, IslandLayer.SURFACE),
            island("zou", "Zou", IslandTheme.ZOU, -41386, 816, 2400, IslandSize.HUGE, RegionType.GRAND_LINE, true, false, true, BiomeProfile.JUNGLE, IslandKind.CANONICAL_IMPORTED, IslandLayer.SURFACE));

    /**
     * Private and empty so the class cannot be instantiated from outside. Together with the final
     * modifier on the class, this keeps all access going through the static members.
     */
    private CanonicalIslandCatalogV11() {
    }

    /**
     * Returns the list built at class initialization rather than building a new one. Repeated
     * calls therefore return the identical instance with the same ordering, and they cost nothing
     * beyond the first initialization.
     */
    public static List<IslandDefinition> islands() {
        // No copy is made because the list from List.of is already unmodifiable. A caller's add,
        // remove or set throws UnsupportedOperationException instead of altering the catalog that
        // every other caller shares. Callers that need to reorder or filter must copy it into
        // their own list first.
        return ISLANDS;
    }

    /**
     * A short static factory used only by the ISLANDS initializer, so each row reads as a single
     * call. It applies no defaults, checks or conversions; the parameters are listed in the same
     * order the rows use.
     */
    private static IslandDefinition island(
            String id, String displayName, IslandTheme theme, int centerX, int centerZ, int radius,
            IslandSize size, RegionType region, boolean claimable, boolean starterIsland,
            boolean extracted, BiomeProfile biomeProfile, IslandKind kind, IslandLayer layer
    ) {
        // Forwards all fourteen parameters to the IslandDefinition constructor in exactly the
        // order they were received. If that constructor's parameter order changes, this call must
        // change with it. Otherwise same-typed neighbours, such as centerX and centerZ or the
        // three booleans, would silently land in the wrong fields while still compiling.
        return new IslandDefinition(id, displayName, theme, centerX, centerZ, radius, size, region, claimable,
                starterIsland, extracted, biomeProfile, kind, layer);
    }
}
