/*
 * Restores loot tables on the manifest-listed chests of imported islands as their chunks load. A
 * bundled CSV manifest is parsed once per active WorldOptions into a map from packed chunk
 * position to entries, with each position shifted by its island group's layout offset. On each
 * qualifying chunk load, each entry for that chunk must pass the level's saved migration data and
 * then a version marker in the block entity's persistent data. A chest that is empty and has no
 * usable table gets a category chosen from its manifest table and a seed built from the world
 * seed, position and table.
 */
package br.com.zalrerix.opworldlike.loot;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.worldgen.BundledWorldResources;
import br.com.zalrerix.opworldlike.worldgen.OnePieceChunkGenerator;
import br.com.zalrerix.opworldlike.worldgen.WorldMapLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Repara, uma única vez por baú, a loot table dos baús das ilhas importadas
 * listados no manifesto, quando o baú está vazio e sem tabela válida.
 */
public final class ImportedIslandChestLootEvents {
    /**
     * Resource opened through BundledWorldResources; its first line must be a header naming x, y,
     * z, island_id and loot_table columns, in any order.
     */
    private static final String RESOURCE = "data/opworldlike/extracted_islands/chests.csv";
    /**
     * The manifest must hold exactly this many rows; any other count disables repair for the whole
     * index.
     */
    private static final int EXPECTED_ENTRIES = 540;
    /**
     * Key written into a chest's persistent data once it has been examined, whether or not its
     * table was changed.
     */
    private static final String MIGRATION_MARKER = "opworldlike_imported_chest_loot_version";
    /**
     * Chests already stamped with this value or higher are skipped by migrate.
     */
    private static final int MIGRATION_VERSION = 1;

    /**
     * All four replacement tables are in the minepiece namespace, and resolve returns one of them
     * for every repaired chest.
     */
    private static final ResourceLocation SHIP_FOOD = table("chests/loot_food_ship");
    private static final ResourceLocation VILLAGE_FOOD = table("chests/loot_food_village");
    private static final ResourceLocation TREASURE = table("chests/loot_treasure");
    private static final ResourceLocation WEAPONS = table("chests/loot_weapon");

    // Ilhas povoadas: recebem a despensa de vila em vez da de navio.
    private static final Set<String> SETTLEMENT_ISLANDS =
            Set.of("alabasta", "baratie", "cactus_island", "enies_lobby",
                    "marineford", "shells_town", "skypiea", "water_7");

    /**
     * pos is already shifted by the group's layout offset; fallback is the manifest's table and
     * only steers the category chosen by resolve.
     */
    private record Entry(BlockPos pos, String islandId, ResourceLocation fallback) {}

    /**
     * Keys are packed chunk positions, built the same way as the key onChunkLoad computes from the
     * loaded chunk.
     */
    private record Index(Map<Long, List<Entry>> byChunk) {}

    /**
     * Per-instance count of repairs, used only to throttle logging.
     */
    private final AtomicInteger repaired = new AtomicInteger();

    /**
     * Options object the cached index was built for, compared by reference in index().
     */
    private static volatile WorldOptions indexedOptions;

    /**
     * Shared by all handler instances; an empty index from a failed load stays cached until the
     * options change.
     */
    private static volatile Index cached;

    /** Só age em chunks do overworld gerados pelo OnePieceChunkGenerator que
     *  contêm baús do manifesto. */
    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // The cheap type, dimension and generator checks run before index(), so the manifest is
        // parsed only once a relevant chunk loads.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!Level.f_46428_.equals(level.m_46472_())) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        if (!(level.m_7726_().m_8481_() instanceof OnePieceChunkGenerator)) return;
        if (!WorldOptions.forLevel(level).importedIslands()) return;
        // A null list means no manifest chest falls in this chunk.
        List<Entry> entries = index().byChunk().get(chunk.m_7697_().m_45588_());
        if (entries == null) return;
        // Each position must pass consume on the level's saved data before migrate runs, and
        // migrate then applies its own marker check.
        ImportedIslandChestLootData migration = ImportedIslandChestLootData.get(level);
        for (Entry entry : entries) {
            if (migration.consume(entry.pos())) migrate(level, chunk, entry);
        }
    }

    private void migrate(ServerLevel level, LevelChunk chunk, Entry entry) {
        // Any block at the position other than these two types returns without a stamp.
        if (!chunk.m_8055_(entry.pos()).m_60713_(Blocks.f_50087_)
                && !chunk.m_8055_(entry.pos()).m_60713_(Blocks.f_50325_)) return;
        BlockEntity blockEntity = chunk.m_7702_(entry.pos());
        if (!(blockEntity instanceof RandomizableContainerBlockEntity container)) return;

        CompoundTag persistent = container.getPersistentData();
        if (persistent.m_128451_(MIGRATION_MARKER) >= MIGRATION_VERSION) return;
        // Saved form of the container, read for its item list and loot table.
        CompoundTag saved = container.m_187482_();
        // A non-empty Items list means the chest already has contents, so it is stamped and kept
        // as it is.
        if (saved.m_128425_("Items", Tag.TAG_LIST) && !saved.m_128437_("Items", Tag.TAG_COMPOUND).isEmpty()) {
            mark(chunk, persistent);
            return;
        }
        String currentTable = saved.m_128461_("LootTable");
        // A malformed id parses to null and falls through to repair.
        ResourceLocation currentId = ResourceLocation.m_135820_(currentTable);
        // A table that resolves to anything other than LootTable.f_79105_ counts as usable and is
        // left alone.
        if (currentId != null && level.m_7654_().m_278653_().m_278676_(currentId) != LootTable.f_79105_) {
            mark(chunk, persistent);
            return;
        }

        ResourceLocation replacement = resolve(entry);
        // The seed depends only on the world seed, position and table, so the same chest always
        // gets the same seed.
        container.m_59626_(replacement, lootSeed(level.m_7328_(), entry.pos(), replacement));
        // Stamped after the table is set, so a later pass through migrate skips this chest.
        mark(chunk, persistent);
        int count = repaired.incrementAndGet();
        // Logs repairs 1 to 5, then 100, 200, 300 and so on.
        if (count <= 5 || count % 100 == 0) {
            OmpWorld.LOGGER.info("Repaired imported island chest {} with {} ({} this run).",
                    entry.pos().m_123344_(), replacement, count);
        }
    }

    private static void mark(LevelChunk chunk, CompoundTag persistent) {
        persistent.m_128405_(MIGRATION_MARKER, MIGRATION_VERSION);
        // Flags the chunk through m_8092_(true) after the marker is written, so the block entity
        // change is kept with the chunk.
        chunk.m_8092_(true);
    }

    /**
     * Sorts the manifest table into one of four categories by substring, weapons first. Example:
     * chests/village/village_armorer gives WEAPONS, chests/shipwreck_treasure gives TREASURE, and
     * chests/shipwreck_supply gives VILLAGE_FOOD on baratie but SHIP_FOOD on an island outside
     * SETTLEMENT_ISLANDS.
     */
    private static ResourceLocation resolve(Entry entry) {
        String path = entry.fallback().m_135815_();
        if (path.contains("weaponsmith") || path.contains("armorer"))
            return WEAPONS;
        if (path.contains("treasure") || path.contains("desert_pyramid")
                || path.contains("simple_dungeon") || path.contains("abandoned_mineshaft")
                || path.contains("underwater_ruin_big"))
            return TREASURE;
        return SETTLEMENT_ISLANDS.contains(entry.islandId()) ? VILLAGE_FOOD : SHIP_FOOD;
    }

    private static long lootSeed(long worldSeed, BlockPos pos, ResourceLocation table) {
        // The table hash is widened to long before the multiply; the two 33-bit xor-shifts around
        // a multiplication spread the bits, so neighbouring chests with the same table get
        // unrelated seeds.
        long value = worldSeed ^ pos.m_121878_() ^ (table.hashCode() * -7046029254386353131L);
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        return value;
    }

    private static ResourceLocation table(String path) {
        return new ResourceLocation("minepiece", path);
    }

    /**
     * A missing resource, bad header, short row, unparsable number, bad table id, blank island,
     * duplicate position or wrong row count each ends in an empty index, which disables repair.
     */
    private static Index loadIndex() {
        Map<Long, List<Entry>> mutable = new HashMap<>();
        Set<Long> positions = new HashSet<>();
        int loaded = 0;
        try (InputStream stream = BundledWorldResources.open(RESOURCE)) {
            if (stream == null) {
                OmpWorld.LOGGER.error("Imported island chest manifest is missing: {}. Chest repair is disabled.",
                        RESOURCE);
                return new Index(Map.of());
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String first = reader.readLine();
                // An empty file gives an empty header, so every column lookup returns -1 and the
                // header check throws.
                String[] header = first == null ? new String[0] : first.split(",", -1);
                int xColumn = column(header, "x"), yColumn = column(header, "y"), zColumn = column(header, "z");
                int islandColumn = column(header, "island_id"), lootColumn = column(header, "loot_table");
                if (xColumn < 0 || yColumn < 0 || zColumn < 0 || islandColumn < 0 || lootColumn < 0) {
                    throw new IOException("Imported chest manifest has an invalid header");
                }
                String line;
                while ((line = reader.readLine()) != null) {
                    // The -1 limit keeps trailing empty fields, so a row ending in an empty
                    // island_id has enough fields and is then rejected as blank.
                    String[] fields = line.split(",", -1);
                    int required = Math.max(Math.max(xColumn, yColumn), Math.max(zColumn, islandColumn));
                    required = Math.max(required, lootColumn);
                    // A row needs more fields than the highest column index used.
                    if (fields.length <= required) {
                        throw new IOException("Malformed imported chest row: " + line);
                    }
                    BlockPos pos = new BlockPos(Integer.parseInt(fields[xColumn]), Integer.parseInt(fields[yColumn]),
                            Integer.parseInt(fields[zColumn]));
                    ResourceLocation fallback = ResourceLocation.m_135820_(fields[lootColumn]);
                    // Duplicates are detected on the unshifted manifest position, before the
                    // layout offset is applied.
                    if (fallback == null || fields[islandColumn].isBlank() || !positions.add(pos.m_121878_())) {
                        throw new IOException("Invalid or duplicate imported chest row: " + line);
                    }
                    // Desloca a posição conforme o lugar atual do grupo da ilha no layout do mapa.
                    WorldMapLayout.ChunkOffset offset = WorldMapLayout.translationForGroup(fields[islandColumn], WorldOptions.active());
                    // Offsets are in chunks, so dx=3 and dz=-2 move a chest 48 blocks along x and
                    // -32 along z; y is unchanged.
                    pos = pos.m_7918_(offset.dxChunks()*16, 0, offset.dzChunks()*16);
                    Entry entry = new Entry(pos, fields[islandColumn], fallback);
                    // The arithmetic shift rounds toward negative infinity, so x=-1 lands in chunk
                    // -1 and x=15 in chunk 0.
                    mutable.computeIfAbsent(ChunkPos.m_45589_(pos.m_123341_()>>4, pos.m_123343_()>>4),
                            ignored -> new ArrayList<>()).add(entry);
                    loaded++;
                }
            }
            // Checked after every row is read, so a manifest with 539 or 541 rows disables repair
            // entirely.
            if (loaded != EXPECTED_ENTRIES) {
                throw new IOException("Expected " + EXPECTED_ENTRIES + " imported chests, found " + loaded);
            }
        } catch (IOException | NumberFormatException ex) {
            OmpWorld.LOGGER.error("Failed to load imported island chest manifest. Chest repair is disabled.", ex);
            return new Index(Map.of());
        }
        // Copied into unmodifiable lists and map because the cached index is shared by every
        // chunk-load call.
        Map<Long, List<Entry>> immutable = new HashMap<>();
        mutable.forEach((chunk, entries) -> immutable.put(chunk, List.copyOf(entries)));
        OmpWorld.LOGGER.info("Loaded {} exact imported chests across {} chunks for idempotent loot repair.",
                loaded, immutable.size());
        return new Index(Map.copyOf(immutable));
    }

    /**
     * Exact, case-sensitive match on header names; returns -1 when the name is absent.
     */
    private static int column(String[] header, String name) {
        for (int index = 0; index < header.length; index++) {
            if (name.equals(header[index])) return index;
        }
        return -1;
    }

    // Índice em cache, recarregado quando as opções ativas do mundo mudam.
    private static synchronized Index index() {
        WorldOptions options = WorldOptions.active();
        // Reference comparison, so any new options object forces a full reload, even one with
        // equal values; positions must be rebuilt because layout offsets are computed from the
        // active options.
        if (indexedOptions != options) {
            cached = loadIndex();
            indexedOptions = options;
        }
        return cached;
    }
}
