/*
 * Picks a biome for each column from fixed map geography rather than from climate noise. The Red
 * Line and Reverse Mountain areas win first, then the calm belt, then any island at the spot, and
 * otherwise open or deep ocean depending on region. For island blocks, per-island id rules come
 * first, then the sky layer, then the island theme, with a small coordinate hash choosing between
 * variants over fixed-size cells. Results are memoised in a per-thread column cache, and island
 * placement reads the seed given through setWorldSeed.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.WorldOptions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class OnePieceBiomeSource extends BiomeSource {
    /**
     * Builds this source from two map codecs whose fields sit side by side in one object.
     * CoreBiomes holds the 16 required keys, the most a single RecordCodecBuilder group call
     * accepts. IceBiomes holds the 4 optional ice keys.
     */
    public static final Codec<OnePieceBiomeSource> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    CoreBiomes.CODEC.forGetter(OnePieceBiomeSource::coreBiomes),
                    IceBiomes.CODEC.forGetter(OnePieceBiomeSource::iceBiomes)
            ).apply(instance, OnePieceBiomeSource::new));

    private final Holder<Biome> ocean;
    private final Holder<Biome> deepOcean;
    private final Holder<Biome> redLine;
    private final Holder<Biome> plains;
    private final Holder<Biome> forest;
    private final Holder<Biome> jungle;
    private final Holder<Biome> savanna;
    private final Holder<Biome> desert;
    private final Holder<Biome> snowyPlains;
    private final Holder<Biome> snowySlopes;
    private final Holder<Biome> frozenPeaks;
    private final Holder<Biome> jaggedPeaks;
    private final Holder<Biome> iceSpikes;
    private final Holder<Biome> frozenOcean;
    private final Holder<Biome> mangroveSwamp;
    private final Holder<Biome> cherryGrove;
    private final Holder<Biome> meadow;
    private final Holder<Biome> stonyShore;
    private final Holder<Biome> stonyPeaks;
    private final Holder<Biome> calmBelt;
    /**
     * Volatile, so a seed written by setWorldSeed on one thread is seen by the generation threads
     * that read it in the biome lookup and in island placement.
     */
    private volatile long worldSeed;
    /**
     * Each thread gets its own cache, so concurrent biome lookups never share or lock one map. The
     * cost is that a column may be computed once per thread.
     */
    private final ThreadLocal<BiomeColumnCache<Holder<Biome>>> columnCache =
            ThreadLocal.withInitial(BiomeColumnCache::new);

    /**
     * Used only by CODEC: unpacks the two decoded groups into the full constructor, keeping the
     * ice holders as Optionals so that the defaults are applied there.
     */
    private OnePieceBiomeSource(CoreBiomes core, IceBiomes ice) {
        this(core.ocean(), core.deepOcean(), core.redLine(), core.plains(), core.forest(), core.jungle(),
                core.savanna(), core.desert(), core.snowyPlains(), core.snowySlopes(),
                ice.frozenPeaks(), ice.jaggedPeaks(), ice.iceSpikes(), ice.frozenOcean(),
                core.mangroveSwamp(), core.cherryGrove(), core.meadow(), core.stonyShore(), core.stonyPeaks(),
                core.calmBelt());
    }

    public OnePieceBiomeSource(Holder<Biome> ocean, Holder<Biome> deepOcean, Holder<Biome> redLine, Holder<Biome> plains,
                               Holder<Biome> forest, Holder<Biome> jungle, Holder<Biome> savanna, Holder<Biome> desert,
                               Holder<Biome> snowyPlains, Holder<Biome> snowySlopes,
                               Optional<Holder<Biome>> frozenPeaks, Optional<Holder<Biome>> jaggedPeaks,
                               Optional<Holder<Biome>> iceSpikes, Optional<Holder<Biome>> frozenOcean,
                               Holder<Biome> mangroveSwamp, Holder<Biome> cherryGrove,
                               Holder<Biome> meadow, Holder<Biome> stonyShore, Holder<Biome> stonyPeaks,
                               Holder<Biome> calmBelt) {
        this.ocean = ocean;
        this.deepOcean = deepOcean;
        this.redLine = redLine;
        this.plains = plains;
        this.forest = forest;
        this.jungle = jungle;
        this.savanna = savanna;
        this.desert = desert;
        this.snowyPlains = snowyPlains;
        this.snowySlopes = snowySlopes;
        this.frozenPeaks = frozenPeaks.orElse(snowySlopes);
        this.jaggedPeaks = jaggedPeaks.orElse(snowySlopes);
        this.iceSpikes = iceSpikes.orElse(snowyPlains);
        this.frozenOcean = frozenOcean.orElse(deepOcean);
        this.mangroveSwamp = mangroveSwamp;
        this.cherryGrove = cherryGrove;
        this.meadow = meadow;
        this.stonyShore = stonyShore;
        this.stonyPeaks = stonyPeaks;
        this.calmBelt = calmBelt;
    }

    private CoreBiomes coreBiomes() {
        return new CoreBiomes(
                ocean, deepOcean, redLine, plains, forest, jungle, savanna, desert,
                snowyPlains, snowySlopes, mangroveSwamp, cherryGrove, meadow, stonyShore, stonyPeaks, calmBelt);
    }

    /**
     * Always wraps all four in Optional.of. A source decoded without an ice key therefore
     * re-encodes that key with its fallback biome.
     */
    private IceBiomes iceBiomes() {
        return new IceBiomes(
                Optional.of(frozenPeaks),
                Optional.of(jaggedPeaks),
                Optional.of(iceSpikes),
                Optional.of(frozenOcean));
    }

    /**
     * Returns the codec registered through OmpWorld rather than the local CODEC field.
     */
    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return OmpWorld.ONE_PIECE_BIOME_SOURCE.get();
    }

    /**
     * Lists all 20 fields. When ice fallbacks were applied, the same holder appears more than
     * once, for example snowy slopes standing in for both frozen and jagged peaks.
     */
    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        return Stream.of(
                ocean,
                deepOcean,
                redLine,
                plains,
                forest,
                jungle,
                savanna,
                desert,
                snowyPlains,
                snowySlopes,
                frozenPeaks,
                jaggedPeaks,
                iceSpikes,
                frozenOcean,
                mangroveSwamp,
                cherryGrove,
                meadow,
                stonyShore,
                stonyPeaks,
                calmBelt
        );
    }

    /**
     * Ignores biomeY and the climate sampler: the biome depends only on the column and the seed,
     * which is what lets one cached value serve a whole vertical column.
     */
    @Override
    public Holder<Biome> m_203407_(int biomeX, int biomeY, int biomeZ, Climate.Sampler sampler) {
        BiomeColumnCache<Holder<Biome>> cache = columnCache.get();
        // The lookup also receives the current seed and the active WorldOptions. A null result
        // means nothing is stored, so the biome is computed and then put for this column.
        Holder<Biome> value = cache.get(worldSeed, WorldOptions.active(), biomeX, biomeZ);
        if (value == null) {
            value = uncachedNoiseBiome(biomeX, biomeZ);
            cache.put(biomeX, biomeZ, value);
        }
        return value;
    }

    /**
     * Biome coordinates are quarter-block cells, so shifting left by 2 gives the block of the
     * cell's corner: biomeX 5 gives x 20, and biomeX -3 gives x -12.
     */
    Holder<Biome> uncachedNoiseBiome(int biomeX, int biomeZ) {
        // Biome (quart) coordinates to block coordinates
        int x = biomeX << 2;
        int z = biomeZ << 2;

        RegionType region = OnePieceGeography.regionAt(x, z);
        // Red Line checks run before the calm belt and island checks, so the wall overrides
        // anything drawn under it.
        if (OnePieceGeography.isReverseMountainArea(x, z) || region == RegionType.RED_LINE) {
            return redLine;
        }
        if (OnePieceGeography.isCalmBelt(x, z)) {
            return calmBelt;
        }

        // If no island is found, Grand Line water becomes deep ocean and every other region
        // becomes plain ocean.
        return OnePieceGeography.islandAt(worldSeed, x, z)
                .map(island -> biomeForIsland(island, x, z))
                .orElse(region == RegionType.GRAND_LINE ? deepOcean : ocean);
    }

    /**
     * Must be called before generation depends on it; until then islandAt receives the field's
     * default 0.
     */
    void setWorldSeed(long worldSeed) {
        this.worldSeed = worldSeed;
    }

    /**
     * Counts only the calling thread's cache, not the entries held by other threads.
     */
    int cachedColumnCount() {
        return columnCache.get().size();
    }

    /**
     * Precedence is: lore rule by island id, then the sky layer as meadow, then the theme switch.
     * Because the switch is an expression with no default, a new theme value will not compile
     * until it is handled here.
     */
    private Holder<Biome> biomeForIsland(IslandDefinition island, int x, int z) {
        Holder<Biome> loreBiome = loreBiomeForIsland(island, x, z);
        if (loreBiome != null) return loreBiome;

        if (island.layer() == IslandLayer.SKY) return meadow;
        return switch (island.theme()) {
            case STARTER -> starterBiome(island.region());
            case NORMAL -> normalBiome(island);
            case ALABASTA -> alabastaBiome(island, x, z);
            case DRUM -> drumBiome(island, x, z);
            case SABAODY -> island.distanceRatio(x, z) > 0.72 ? mangroveSwamp : jungle;
            case WHOLE_CAKE -> variant(x, z, 5) == 0 ? forest : cherryGrove;
            case WANO -> wanoBiome(island, x, z);
            case ZOU -> ZouLayout.isBackIsland(island, x, z) ? jungle : stonyShore;
            case FISHMAN_ISLAND -> ocean;
            case SKYPIEA -> meadow;
            case MARINEFORD, MARIEJOIS, BALTIGO -> stonyShore;
            case WOLF_BRIDGE -> stonyShore;
            case NETHER_GATEWAY -> stonyPeaks;
            case END_GATEWAY -> stonyShore;
            case PUNK_HAZARD -> punkHazardBiome(island, x, z);
        };
    }

    /**
     * Returns null for ids without a rule, which tells biomeForIsland to fall through to theme
     * rules. The variant is taken over 96-block cells, so one choice covers a patch instead of
     * flickering per block.
     */
    private Holder<Biome> loreBiomeForIsland(IslandDefinition island, int x, int z) {
        double ratio = island.distanceRatio(x, z);
        int variant = variant(Math.floorDiv(x, 96), Math.floorDiv(z, 96), 8);
        return switch (island.id()) {
            case "baratie" -> ratio > 0.72 ? ocean : plains;
            case "tequila_wolf" -> stonyShore;
            // With modulo 8, values 0 and 1 give desert and 2 to 7 give savanna inside the rim.
            // For example, cell (1,0) hashes to 7, so it is savanna.
            case "alabasta" -> ratio > 0.80 ? desert : (variant <= 1 ? desert : savanna);
            case "cactus_island" -> ratio > 0.80 ? desert : (variant <= 1 ? desert : savanna);
            case "long_ring_long_land" -> meadow;
            case "water_7" -> ratio > 0.82 ? ocean : meadow;
            case "enies_lobby", "kuraigana", "hachinosu", "end_gateway" -> ratio < 0.56 ? stonyPeaks : stonyShore;
            case "thriller_bark" -> variant <= 1 ? stonyShore : forest;
            case "little_garden", "jaya", "green_bit", "amazon_lily" -> ratio > 0.84 ? mangroveSwamp : jungle;
            case "dressrosa" -> variant <= 1 ? meadow : cherryGrove;
            case "whole_cake" -> variant <= 2 ? cherryGrove : forest;
            case "wano" -> wanoBiome(island, x, z);
            case "egghead" -> ratio < 0.58 ? snowySlopes : snowyPlains;
            case "elbaph" -> variant <= 1 ? forest : jungle;
            case "lodestar" -> ratio < 0.58 ? meadow : stonyShore;
            default -> null;
        };
    }

    /**
     * Splits the island at its center x: blocks strictly west of it are frozen, and blocks at or
     * east of it are stony shore or peaks.
     */
    private Holder<Biome> punkHazardBiome(IslandDefinition island, int x, int z) {
        double ratio = island.distanceRatio(x, z);
        int variant = variant(Math.floorDiv(x, 96), Math.floorDiv(z, 96), 6);
        if (x < island.centerX()) {
            // Going inward: above 0.88 is frozen ocean, between 0.78 and 0.88 is snowy plains or
            // ice spikes, and the interior uses mountain rules.
            if (ratio > 0.88) return frozenOcean;
            if (ratio > 0.78) return variant <= 1 ? snowyPlains : iceSpikes;

            // Uses coarser 148-block cells with modulo 7: 0 or 1 gives frozen peaks, 2 gives
            // jagged peaks, 3 gives ice spikes, and 4 to 6 fall through to the finer 96-block
            // variant.
            int mountainVariant = variant(Math.floorDiv(x, 148), Math.floorDiv(z, 148), 7);
            if (mountainVariant <= 1) return frozenPeaks;
            if (mountainVariant == 2) return jaggedPeaks;
            if (mountainVariant == 3) return iceSpikes;
            return variant <= 2 ? snowySlopes : snowyPlains;
        }
        return ratio > 0.84 ? stonyShore : stonyPeaks;
    }

    /**
     * The outer band above 0.86 is always desert. Savanna needs variant 0 and a ratio below 0.68,
     * so variant 0 between 0.68 and 0.86 ends as desert.
     */
    private Holder<Biome> alabastaBiome(IslandDefinition island, int x, int z) {
        double ratio = island.distanceRatio(x, z);
        int variant = variant(Math.floorDiv(x, 128), Math.floorDiv(z, 128), 7);
        if (ratio > 0.86) return desert;
        if (variant == 0 && ratio < 0.68) return savanna;
        if (variant == 1 || variant == 2) return stonyShore;
        return desert;
    }

    /**
     * Above 0.82 is snowy plains. Inside, one 112-block cell in five (variant 0) is forest and the
     * rest are snowy slopes.
     */
    private Holder<Biome> drumBiome(IslandDefinition island, int x, int z) {
        double ratio = island.distanceRatio(x, z);
        int variant = variant(Math.floorDiv(x, 112), Math.floorDiv(z, 112), 5);
        if (ratio > 0.82) return snowyPlains;
        return variant == 0 ? forest : snowySlopes;
    }

    /**
     * Shared by the "wano" lore rule and the WANO theme, so both give the same layout: a forest
     * rim above 0.78, then about one 96-block cell in four as meadow and the rest as cherry grove.
     */
    private Holder<Biome> wanoBiome(IslandDefinition island, int x, int z) {
        double ratio = island.distanceRatio(x, z);
        if (ratio > 0.78) return forest;
        int variant = variant(Math.floorDiv(x, 96), Math.floorDiv(z, 96), 4);
        return variant == 0 ? meadow : cherryGrove;
    }

    /**
     * Any region other than the three named Blues, East Blue for example, gets plains.
     */
    private Holder<Biome> starterBiome(RegionType region) {
        return switch (region) {
            case NORTH_BLUE -> forest;
            case SOUTH_BLUE -> savanna;
            case WEST_BLUE -> jungle;
            default -> plains;
        };
    }

    private Holder<Biome> normalBiome(IslandDefinition island) {
        // Large and huge islands ignore most regional variety: South Blue keeps savanna and every
        // other region becomes jungle.
        if (island.size() == IslandSize.LARGE || island.size() == IslandSize.HUGE) {
            return island.region() == RegionType.SOUTH_BLUE ? savanna : jungle;
        }
        return switch (island.region()) {
            case NORTH_BLUE -> forest;
            case SOUTH_BLUE -> savanna;
            case WEST_BLUE -> jungle;
            case GRAND_LINE -> plains;
            default -> plains;
        };
    }

    // Deterministic hash of a cell coordinate into [0, modulo)
    private int variant(int x, int z, int modulo) {
        // floorMod keeps the result in [0, modulo) even when the products overflow to negative
        // values. For example, variant(1, 0, 8) is 73428767 mod 8, which is 7, and variant(0, 1,
        // 8) is 1.
        return Math.floorMod((x * 73428767) ^ (z * 91293481), modulo);
    }

    /**
     * The 16 required biome keys; together with IceBiomes this makes up the full set of fields
     * passed to the public constructor.
     */
    private record CoreBiomes(
            Holder<Biome> ocean,
            Holder<Biome> deepOcean,
            Holder<Biome> redLine,
            Holder<Biome> plains,
            Holder<Biome> forest,
            Holder<Biome> jungle,
            Holder<Biome> savanna,
            Holder<Biome> desert,
            Holder<Biome> snowyPlains,
            Holder<Biome> snowySlopes,
            Holder<Biome> mangroveSwamp,
            Holder<Biome> cherryGrove,
            Holder<Biome> meadow,
            Holder<Biome> stonyShore,
            Holder<Biome> stonyPeaks,
            Holder<Biome> calmBelt) {
        private static final MapCodec<CoreBiomes> CODEC = RecordCodecBuilder.mapCodec(instance ->
                instance.group(
                        Biome.f_47431_.fieldOf("ocean").forGetter(CoreBiomes::ocean),
                        Biome.f_47431_.fieldOf("deep_ocean").forGetter(CoreBiomes::deepOcean),
                        Biome.f_47431_.fieldOf("red_line").forGetter(CoreBiomes::redLine),
                        Biome.f_47431_.fieldOf("plains").forGetter(CoreBiomes::plains),
                        Biome.f_47431_.fieldOf("forest").forGetter(CoreBiomes::forest),
                        Biome.f_47431_.fieldOf("jungle").forGetter(CoreBiomes::jungle),
                        Biome.f_47431_.fieldOf("savanna").forGetter(CoreBiomes::savanna),
                        Biome.f_47431_.fieldOf("desert").forGetter(CoreBiomes::desert),
                        Biome.f_47431_.fieldOf("snowy_plains").forGetter(CoreBiomes::snowyPlains),
                        Biome.f_47431_.fieldOf("snowy_slopes").forGetter(CoreBiomes::snowySlopes),
                        Biome.f_47431_.fieldOf("mangrove_swamp").forGetter(CoreBiomes::mangroveSwamp),
                        Biome.f_47431_.fieldOf("cherry_grove").forGetter(CoreBiomes::cherryGrove),
                        Biome.f_47431_.fieldOf("meadow").forGetter(CoreBiomes::meadow),
                        Biome.f_47431_.fieldOf("stony_shore").forGetter(CoreBiomes::stonyShore),
                        Biome.f_47431_.fieldOf("stony_peaks").forGetter(CoreBiomes::stonyPeaks),
                        Biome.f_47431_.fieldOf("calm_belt").forGetter(CoreBiomes::calmBelt)
                ).apply(instance, CoreBiomes::new));
    }

    /**
     * Each key is optional in the data. Absent entries decode as empty and are replaced by
     * fallbacks in the constructor, not here.
     */
    private record IceBiomes(
            Optional<Holder<Biome>> frozenPeaks,
            Optional<Holder<Biome>> jaggedPeaks,
            Optional<Holder<Biome>> iceSpikes,
            Optional<Holder<Biome>> frozenOcean) {
        private static final MapCodec<IceBiomes> CODEC = RecordCodecBuilder.mapCodec(instance ->
                instance.group(
                        Biome.f_47431_.optionalFieldOf("frozen_peaks").forGetter(IceBiomes::frozenPeaks),
                        Biome.f_47431_.optionalFieldOf("jagged_peaks").forGetter(IceBiomes::jaggedPeaks),
                        Biome.f_47431_.optionalFieldOf("ice_spikes").forGetter(IceBiomes::iceSpikes),
                        Biome.f_47431_.optionalFieldOf("frozen_ocean").forGetter(IceBiomes::frozenOcean)
                ).apply(instance, IceBiomes::new));
    }
}
