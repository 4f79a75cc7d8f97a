/*
 * Checks and rewrites a fixed, archived set of poneglyph blocks and mob spawners found in imported
 * source chunks. A bundled JSON index is loaded once and verified by hash, by expected counts and
 * by decoding each entry's original NBT. Each Session groups the index entries by chunk. For every
 * chunk, apply checks the chunk's block entities against the archive, swaps poneglyph palette
 * states for chiseled stone bricks and remaps spawner mobs to vanilla or registered entities.
 * patchIdentityStage runs apply over the staged region files and appends each rewritten chunk.
 * After all chunks, requireComplete checks the totals, and writeAudit or validateAudit records or
 * compares a JSON audit of the result.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.WorldOptions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.registries.ForgeRegistries;

public final class ImportedNativeAssetAdapter {
    /**
     * Written to the audit as adapterVersion, so a validated audit must come from the same adapter
     * version.
     */
    public static final int VERSION = 1;
    public static final String AUDIT_FILE = "opworldlike-imported-native-assets.json";
    /**
     * ForgeData key under which a spawner's block entity is kept exactly as it was before
     * adaptation.
     */
    public static final String ORIGINAL_SPAWNER = "opworldlike_original_spawner";
    /**
     * ForgeData key holding copies of the adapted SpawnData and SpawnPotentials.
     */
    public static final String SELECTED_SPAWNER = "opworldlike_selected_spawner";
    private static final String RESOURCE = "data/opworldlike/extracted_islands/native-assets.json";
    /**
     * Expected lowercase hex SHA-256 of the index after it is re-serialized as compact JSON, not
     * of the raw resource bytes.
     */
    private static final String INDEX_SHA = "ecac502bde1b66b04540904adf4d43cd30ce0ad138f23897312c70f8c480b6b7";
    private static final String GLYPH = "mineminenomi:poneglyph";
    private static final String STONE = "minecraft:chiseled_stone_bricks";
    /**
     * Cached validated index; volatile so the unlocked read in index() sees a fully built object.
     */
    private static volatile Index index;

    private ImportedNativeAssetAdapter() {}

    /**
     * The default predicate treats an id as registered only if it parses to a key that the entity
     * type registry contains; an id that yields a null key counts as unregistered.
     */
    public static Session begin(WorldOptions options) throws IOException {
        return begin(options, id -> {
            ResourceLocation key = ResourceLocation.m_135820_(id);
            return key != null && ForgeRegistries.ENTITY_TYPES.containsKey(key);
        });
    }
    public static Session begin(WorldOptions options, Predicate<String> registered) throws IOException {
        return new Session(options, registered, index());
    }
    /**
     * Returns an unmodifiable copy, so callers cannot change the shared cached entry list.
     */
    public static List<Entry> sourceEntries() throws IOException {
        return List.copyOf(index().entries());
    }

    /**
     * Uses double-checked locking: a fast unlocked read, then a second check inside the class
     * lock, so concurrent first callers load and validate the archive only once.
     */
    private static Index index() throws IOException {
        Index result = index;
        if (result != null) return result;
        synchronized (ImportedNativeAssetAdapter.class) {
            if (index != null) return index;
            byte[] bytes;
            try (InputStream input = BundledWorldResources.open(RESOURCE)) {
                if (input == null) throw new IOException("Missing imported native asset archive");
                // Reads one byte past the one-million-byte cap, so an oversized resource is
                // detected by its length instead of being silently truncated.
                bytes = input.readNBytes(1_000_001);
            }
            String text = new String(bytes, StandardCharsets.UTF_8);
            // Parsing and re-serializing without HTML escaping gives a canonical compact form, so
            // the hash ignores whitespace and formatting but catches any change in content.
            String compact = new GsonBuilder().disableHtmlEscaping().create().toJson(JsonParser.parseString(text));
            if (bytes.length > 1_000_000 || !hash(compact.getBytes(StandardCharsets.UTF_8)).equals(INDEX_SHA)) {
                throw new IOException("Imported native asset archive integrity mismatch");
            }
            result = new Gson().fromJson(text, Index.class);
            // The archive must match its known shape exactly: schema 1, 145 entries, 108
            // poneglyphs, 37 spawners, 31 chunks and 10 regions. Any other archive is rejected
            // before use.
            if (result == null || result.schemaVersion != 1 || result.entries == null || result.entries.size() != 145
                    || result.poneglyphCount != 108 || result.spawnerCount != 37
                    || result.sourceChunkCount != 31 || result.sourceRegionCount != 10)
                throw new IOException("Invalid imported native asset archive counts");
            // Packed block positions already seen; a repeated position fails the add and the whole
            // archive is rejected.
            Set<Long> positions = new HashSet<>();
            for (Entry entry : result.entries) {
                byte[] original = Base64.getDecoder().decode(entry.originalNbtBase64);
                CompoundTag tag = readNbt(original);
                // Each entry must hash to its recorded SHA-256, and its decoded tag must carry the
                // same x, y, z. A poneglyph entry must have the glyph id; every other entry must
                // be kind spawner with the mob spawner id, so an unknown kind fails.
                if (!hash(original).equals(entry.originalSha256) || !positions.add(entry.key())
                        || tag.m_128451_("x") != entry.x || tag.m_128451_("y") != entry.y
                        || tag.m_128451_("z") != entry.z || !(entry.kind.equals("poneglyph")
                        ? tag.m_128461_("id").equals(GLYPH)
                        : entry.kind.equals("spawner") && tag.m_128461_("id").equals("minecraft:mob_spawner")))
                    throw new IOException("Invalid/duplicate native source archive at " + entry.x + "," + entry.z);
            }
            // Published only after every entry passes, so a failed load leaves the cache null and
            // the next call retries.
            index = result;
            return result;
        }
    }

    /**
     * One archived block entity: its position, kind, group used for the target offset, and Base64
     * NBT of the original block entity and of its block state.
     */
    public record Entry(String groupId, String kind, int x, int y, int z, String originalNbtBase64,
            String originalSha256, String blockStateNbtBase64) {
        public CompoundTag original() throws IOException {
            return readNbt(Base64.getDecoder().decode(originalNbtBase64));
        }
        public CompoundTag blockState() throws IOException {
            return readNbt(Base64.getDecoder().decode(blockStateNbtBase64));
        }
        long key() {
            return BlockPos.m_121882_(x, y, z);
        }
        /**
         * Arithmetic shift floors negative coordinates, e.g. x = -1 gives chunk -1 and x = 17
         * gives chunk 1.
         */
        long chunk() {
            return ChunkPos.m_45589_(x >> 4, z >> 4);
        }
    }

    private record Index(int schemaVersion, String sourceValidationSha256, int sourceRegionCount, int sourceChunkCount,
            int poneglyphCount, int spawnerCount, List<Entry> entries) {}

    /**
     * Mutable, single-run state. Expected entries are grouped by chunk, and the chunks and
     * positions already handled are tracked. The glyph-cell, palette and spawner counters are
     * later checked by requireComplete.
     */
    public static final class Session {
        private final WorldOptions options;
        private final Predicate<String> registered;
        private final Index source;
        /**
         * LinkedHashMap keeps archive order, so patchIdentityStage visits chunks in a stable
         * order.
         */
        private final Map<Long, List<Entry>> chunks = new LinkedHashMap<>();
        private final Set<Long> seenChunks = new HashSet<>();
        private final Set<Long> seenEntries = new HashSet<>();
        private int glyphCells;
        private int glyphPalettes;
        private int spawners;
        private Session(WorldOptions options, Predicate<String> registered, Index source) {
            this.options = options;
            this.registered = registered;
            this.source = source;
            for (Entry entry : source.entries) {
                chunks.computeIfAbsent(entry.chunk(), ignored -> new ArrayList<>()).add(entry);
            }
        }

        /**
         * Returns false, touching nothing, for chunks with no archived entries. Otherwise it
         * verifies and rewrites the chunk in place. Each archived chunk may be applied only once
         * per session.
         */
        public boolean apply(CompoundTag root, int sourceX, int sourceZ) throws IOException {
            long key = ChunkPos.m_45589_(sourceX, sourceZ);
            List<Entry> expected = chunks.get(key);
            if (expected == null) return false;
            if (!seenChunks.add(key)) throw new IOException("Duplicate native source chunk " + sourceX + "," + sourceZ);
            // Older chunk NBT nests data under Level and names the list TileEntities; newer chunks
            // keep it at the root as block_entities.
            CompoundTag level = root.m_128425_("Level", Tag.TAG_COMPOUND) ? root.m_128469_("Level") : root;
            String entityKey = level == root ? "block_entities" : "TileEntities";
            ListTag entities = level.m_128437_(entityKey, Tag.TAG_COMPOUND);
            // Indexes block entities by packed position; two block entities at one position reject
            // the chunk.
            Map<Long, CompoundTag> byPosition = new HashMap<>();
            for (int i = 0; i < entities.size(); i++) {
                CompoundTag tag = entities.m_128728_(i);
                if (byPosition.put(BlockPos.m_121882_(tag.m_128451_("x"), tag.m_128451_("y"),
                        tag.m_128451_("z")), tag) != null)
                    throw new IOException("Duplicate block entity in native source chunk");
            }
            Map<Long, Entry> glyphs = new HashMap<>();
            for (Entry entry : expected) {
                CompoundTag actual = byPosition.get(entry.key());
                // The live block entity must equal the archived original exactly; any drift in the
                // source world aborts instead of adapting unknown data.
                if (actual == null || !actual.equals(entry.original())) {
                    throw new IOException("Native source NBT differs from immutable archive at "
                            + entry.x + "," + entry.y + "," + entry.z);
                }
                if (!seenEntries.add(entry.key())) throw new IOException("Duplicate native source position");
                if (entry.kind.equals("poneglyph")) {
                    glyphs.put(entry.key(), entry);
                } else {
                    // A spawner block entity is accepted only if the block state at its position
                    // is a spawner.
                    CompoundTag sourceBlock = sourceState(level, entry.x, entry.y, entry.z);
                    if (!sourceBlock.m_128461_("Name").equals("minecraft:spawner"))
                        throw new IOException("Imported spawner block/BE mismatch");
                    // The copy is taken before adaptSpawner mutates the tag in place, so the
                    // stored original is the unmodified NBT.
                    CompoundTag original = actual.m_6426_();
                    adaptSpawner(actual, registered);
                    CompoundTag forge = actual.m_128469_("ForgeData").m_6426_();
                    forge.m_128365_(ORIGINAL_SPAWNER, original);
                    CompoundTag selected = new CompoundTag();
                    selected.m_128365_("SpawnData", actual.m_128469_("SpawnData").m_6426_());
                    selected.m_128365_("SpawnPotentials", actual.m_128437_("SpawnPotentials",
                            10).m_6426_());
                    forge.m_128365_(SELECTED_SPAWNER, selected);
                    actual.m_128365_("ForgeData", forge);
                    ++spawners;
                }
            }
            // Glyph palettes are rewritten only after every entry in the chunk passed its checks.
            replaceGlyphs(level, sourceX, sourceZ, glyphs);
            // Iterates backwards so that removing an element does not shift the indices still to
            // be visited. Every glyph block entity in the chunk must be an archived one, and all
            // of them are removed.
            for (int i = entities.size() - 1; i >= 0; --i) {
                CompoundTag tag = entities.m_128728_(i);
                if (tag.m_128461_("id").equals(GLYPH)) {
                    if (!glyphs.containsKey(BlockPos.m_121882_(tag.m_128451_("x"), tag.m_128451_("y"),
                            tag.m_128451_("z")))) throw new IOException("Unindexed native Poneglyph block entity");
                    entities.remove(i);
                }
            }
            return true;
        }

        /**
         * Rewrites poneglyph block states section by section. Each poneglyph cell must match an
         * archived entry's block state. At the end, the set of cells found must equal the set of
         * expected positions, so a glyph block entity without a glyph block, or the reverse,
         * fails.
         */
        private void replaceGlyphs(CompoundTag level, int cx, int cz, Map<Long, Entry> expected) throws IOException {
            ListTag sections = level.m_128437_(level.m_128441_("Sections") ? "Sections" : "sections",
                    10);
            Set<Long> found = new HashSet<>();
            for (int i = 0; i < sections.size(); i++) {
                CompoundTag section = sections.m_128728_(i);
                // A Palette key marks the older layout, with Palette and BlockStates stored
                // directly on the section. Newer sections nest palette and data under
                // block_states.
                boolean legacy = section.m_128441_("Palette");
                CompoundTag storage = legacy ? section : section.m_128469_("block_states");
                ListTag palette = storage.m_128437_(legacy ? "Palette" : "palette", Tag.TAG_COMPOUND);
                Set<Integer> nativeStates = new HashSet<>();
                for (int p = 0; p < palette.size(); p++)
                    if (palette.m_128728_(p).m_128461_("Name").equals(GLYPH)) nativeStates.add(p);
                if (nativeStates.isEmpty()) continue;
                long[] data = storage.m_128467_(legacy ? "BlockStates" : "data");
                // Index width is the bits needed for palette size - 1, with a minimum of 4. For
                // example, 20 entries give 5 bits, 12 per long and 342 longs (12 * 342 = 4104
                // cells of room); 5 entries give 4 bits, 16 per long and 256 longs.
                int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
                int perLong = 64 / bits;
                // A single-entry palette may have no data array. Any other length means the
                // unpadded packing or corrupt storage, which this decoder would misread.
                if (palette.size() > 1 && data.length != (4096 + perLong - 1) / perLong) {
                    throw new IOException("Unexpected native source block storage; canonical native "
                            + "chunks must use padded1.16 format");
                }
                for (int cell = 0; cell < 4096; cell++) {
                    // padded packing: each long holds perLong indices of 'bits' width, none spanning two longs
                    int p = palette.size() == 1 ? 0 : (int)(data[cell / perLong] >>> (cell % perLong * bits)
                            & ((1L << bits) - 1));
                    if (p >= palette.size()) throw new IOException("Invalid native source palette index");
                    if (nativeStates.contains(p)) {
                        // Cell index order is y, z, x: x = cell & 15, z = (cell >> 4) & 15, y =
                        // cell >> 8. For example, cell 4660 is x 4, z 3, y 18 within the section.
                        long position = BlockPos.m_121882_(cx * 16 + (cell & 15),
                                section.m_128451_("Y") * 16 + (cell >> 8), cz * 16 + (cell >> 4 & 15));
                        Entry entry = expected.get(position);
                        if (entry == null || !entry.blockState().equals(palette.m_128728_(p)) || !found.add(position))
                            throw new IOException("Unindexed/changed native Poneglyph state");
                        ++glyphCells;
                    }
                }
                // Changing the palette entry turns every cell that uses it into stone at once, so
                // the packed data needs no rewrite. The counter counts palette entries, not cells.
                for (int p : nativeStates) {
                    CompoundTag state = palette.m_128728_(p);
                    state.m_128359_("Name", STONE);
                    state.m_128473_("Properties");
                    ++glyphPalettes;
                }
            }
            if (!found.equals(expected.keySet())) throw new IOException("Native Poneglyph block/BE count mismatch");
        }

        /**
         * Totals must match the whole archive, so a run that skipped or never reached a chunk
         * fails here.
         */
        public void requireComplete() throws IOException {
            if (seenChunks.size() != 31 || seenEntries.size() != 145 || glyphCells != 108
                    || glyphPalettes != 21 || spawners != 37) {
                throw new IOException("Incomplete native asset adaptation: chunks=" + seenChunks.size()
                        + " entries=" + seenEntries.size() + " glyphs=" + glyphCells
                        + " palettes=" + glyphPalettes + " spawners=" + spawners);
            }
        }

        public void writeAudit(Path path) throws IOException {
            requireComplete();
            // CREATE_NEW makes the write fail if an audit file already exists rather than
            // overwrite it.
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(audit()) + "\n",
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        }

        /**
         * Builds the audit deterministically from the archive and options alone. validateAudit can
         * therefore rebuild it and compare it with a written file.
         */
        private JsonObject audit() throws IOException {
            JsonObject audit = new JsonObject();
            audit.addProperty("adapterVersion", VERSION);
            audit.addProperty("optionsFingerprint", options.fingerprint());
            audit.addProperty("sourceArchiveCanonicalSha256", INDEX_SHA);
            audit.addProperty("sourceValidationSha256", source.sourceValidationSha256);
            audit.addProperty("sourceChunks", 31);
            audit.addProperty("poneglyphBlocks", 108);
            audit.addProperty("spawners", 37);
            audit.addProperty("originalsArchived", 145);
            audit.addProperty("nativeQuestEmulated", false);
            audit.addProperty("policy", "New import only; Poneglyph texture/entry NBT archived with "
                    + "chiseled stone display; explicit vanilla role fallbacks and native pirate weapon "
                    + "variety without MMNM dependency, no exact swordsman-role guarantee");
            JsonArray records = new JsonArray();
            for (Entry entry : source.entries) {
                JsonObject row = new Gson().toJsonTree(entry).getAsJsonObject();
                // Target coordinates shift by the group's chunk offset in blocks; e.g. x 100 with
                // dxChunks -3 gives targetX 52.
                WorldMapLayout.ChunkOffset offset = WorldMapLayout.translationForGroup(entry.groupId, options);
                row.addProperty("targetX", entry.x + offset.dxChunks() * 16);
                row.addProperty("targetY", entry.y);
                row.addProperty("targetZ", entry.z + offset.dzChunks() * 16);
                // Recomputes the spawner's chosen entity from the archived original with the
                // session's predicate, so the result matches what adaptSpawner selected.
                row.addProperty("selectedId", entry.kind.equals("poneglyph") ? STONE
                        : replacement(entity(entry.original().m_128469_("SpawnData")).m_128461_("id"), registered));
                records.add(row);
            }
            audit.add("entries", records);
            return audit;
        }
    }

    public static void validateAudit(Path path, WorldOptions options) throws IOException {
        validateAudit(path, begin(options));
    }
    public static void validateAudit(Path path, WorldOptions options, Predicate<String> registered)
            throws IOException {
        validateAudit(path, begin(options, registered));
    }
    private static void validateAudit(Path path, Session session) throws IOException {
        // Rejects symlinks, non-files and anything over one million bytes before reading.
        if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) || Files.size(path) > 1_000_000L) {
            throw new IOException("Missing/invalid native asset adaptation audit");
        }
        JsonObject expected = session.audit();
        try {
            // Compares parsed JSON trees, so indentation and key spacing do not matter but any
            // value difference does.
            if (!JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).equals(expected)) {
                throw new IOException("Native asset adaptation audit mismatch");
            }
        } catch (RuntimeException failure) {
            throw new IOException("Invalid native asset adaptation audit", failure);
        }
    }

    /**
     * Mutates the spawner tag in place. It validates delay, count and range limits, converts the
     * SpawnData entity and rebuilds SpawnPotentials in the newer data/entity/weight form.
     */
    public static void adaptSpawner(CompoundTag spawner, Predicate<String> registered) throws IOException {
        int minimum = spawner.m_128448_("MinSpawnDelay");
        int maximum = spawner.m_128448_("MaxSpawnDelay");
        // Delay may be -1, but minimum delay must be non-negative and no larger than maximum, and
        // count, nearby limit and player range must be positive.
        if (minimum < 0 || maximum < minimum || spawner.m_128448_("SpawnCount") <= 0
                || spawner.m_128448_("MaxNearbyEntities") <= 0 || spawner.m_128448_("RequiredPlayerRange") <= 0
                || spawner.m_128448_("SpawnRange") < 0 || spawner.m_128448_("Delay") < -1)
            throw new IOException("Invalid imported spawner limits");
        CompoundTag next = spawner.m_128469_("SpawnData");
        convertEntity(entity(next), registered);
        // A bare SpawnData, already converted in place, is wrapped as an entity compound to match
        // the newer layout.
        if (!next.m_128425_("entity", Tag.TAG_COMPOUND)) {
            CompoundTag wrapped = new CompoundTag();
            wrapped.m_128365_("entity", next.m_6426_());
            spawner.m_128365_("SpawnData", wrapped);
        }
        ListTag potentials = spawner.m_128437_("SpawnPotentials", Tag.TAG_COMPOUND);
        if (potentials.isEmpty()) throw new IOException("Imported spawner has no weighted potentials");
        ListTag normalized = new ListTag();
        for (int i = 0; i < potentials.size(); i++) {
            CompoundTag entry = potentials.m_128728_(i);
            // Reads the capitalized legacy key when present, otherwise the lower-case one; a
            // missing or non-positive weight rejects the spawner.
            int weight = entry.m_128451_(entry.m_128441_("Weight") ? "Weight" : "weight");
            if (weight <= 0) throw new IOException("Invalid imported spawner potential weight");
            boolean legacy = entry.m_128425_("Entity", Tag.TAG_COMPOUND);
            CompoundTag payload = legacy ? entry.m_128469_("Entity") : entity(entry.m_128469_("data"));
            convertEntity(payload, registered);
            if (legacy) {
                // Legacy entries are rebuilt from scratch, so any key besides Entity and Weight
                // would be lost; those are refused instead.
                if (!entry.m_128431_().equals(Set.of("Entity", "Weight")))
                    throw new IOException("Unexpected legacy spawner potential fields; refusing to discard them");
                CompoundTag data = new CompoundTag();
                data.m_128365_("entity", payload.m_6426_());
                CompoundTag wrapped = new CompoundTag();
                wrapped.m_128365_("data", data);
                wrapped.m_128405_("weight", weight);
                normalized.add(wrapped);
            } else {
                normalized.add(entry.m_6426_());
            }
        }
        spawner.m_128365_("SpawnPotentials", normalized);
    }

    /**
     * Accepts both a wrapper holding an entity compound and a bare entity tag.
     */
    private static CompoundTag entity(CompoundTag data) {
        return data.m_128425_("entity", Tag.TAG_COMPOUND) ? data.m_128469_("entity") : data;
    }

    /**
     * Decodes the block state at one position by finding the section whose Y is floorDiv(y, 16)
     * and unpacking its cell. For example, x -3 becomes local 13 through floorMod.
     */
    private static CompoundTag sourceState(CompoundTag level, int x, int y, int z) throws IOException {
        ListTag sections = level.m_128437_(level.m_128441_("Sections") ? "Sections" : "sections",
                10);
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag section = sections.m_128728_(i);
            if (section.m_128451_("Y") != Math.floorDiv(y, 16)) continue;
            boolean legacy = section.m_128441_("Palette");
            CompoundTag storage = legacy ? section : section.m_128469_("block_states");
            ListTag palette = storage.m_128437_(legacy ? "Palette" : "palette", Tag.TAG_COMPOUND);
            // A one-entry palette means the whole section is that state, so the data array is not
            // read.
            if (palette.size() == 1) return palette.m_128728_(0);
            int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
            int perLong = 64 / bits;
            long[] data = storage.m_128467_(legacy ? "BlockStates" : "data");
            if (palette.isEmpty() || data.length != (4096 + perLong - 1) / perLong)
                throw new IOException("Invalid native source section");
            int cell = Math.floorMod(y, 16) * 256 + Math.floorMod(z, 16) * 16 + Math.floorMod(x, 16);
            int state = (int)(data[cell / perLong] >>> (cell % perLong * bits) & ((1L << bits) - 1));
            if (state >= palette.size()) throw new IOException("Invalid native source block index");
            return palette.m_128728_(state);
        }
        throw new IOException("Missing imported spawner source section");
    }

    /**
     * Requires the payload to be exactly an id, replaces it and, except for the registered pirate
     * entity, gives the mob a main-hand weapon matching the source role and an empty off hand.
     */
    private static void convertEntity(CompoundTag entity, Predicate<String> registered) throws IOException {
        String original = entity.m_128461_("id");
        String replacement = replacement(original, registered);
        // The chosen id must pass the registration predicate; replacement() throws for any
        // unmapped source id.
        if (!registered.test(replacement))
            throw new IOException("Unregistered imported spawner replacement: " + replacement);
        if (!entity.m_128431_().equals(Set.of("id")))
            throw new IOException("Unexpected native entity payload; preserve source rather than discard fields");
        entity.m_128359_("id", replacement);
        if (replacement.equals("minepiece:pirate")) return;
        String weapon = switch (original) {
            case "mineminenomi:humandrill" -> "minecraft:stone_sword";
            case "mineminenomi:pirate_captain" -> "minecraft:iron_axe";
            case "mineminenomi:pirate_with_gun" -> "minecraft:bow";
            case "mineminenomi:pirate_with_sword" -> "minecraft:iron_sword";
            default -> throw new IOException("Unmapped imported spawner role: " + original);
        };
        CompoundTag main = new CompoundTag();
        main.m_128359_("id", weapon);
        main.m_128344_("Count", (byte)1);
        ListTag hands = new ListTag();
        hands.add(main);
        hands.add(new CompoundTag());
        entity.m_128365_("HandItems", hands);
    }

    private static String replacement(String id, Predicate<String> registered) throws IOException {
        return switch (id) {
            case "mineminenomi:humandrill" -> "minecraft:zombie";
            case "mineminenomi:pirate_captain" -> "minecraft:vindicator";
            case "mineminenomi:pirate_with_gun" -> "minecraft:skeleton";
            // Falls back to zombie when the pirate entity is not registered; convertEntity then
            // still equips it with an iron sword.
            case "mineminenomi:pirate_with_sword" -> registered.test("minepiece:pirate")
                    ? "minepiece:pirate" : "minecraft:zombie";
            default -> throw new IOException("Unmapped imported native entity ID: " + id);
        };
    }

    /**
     * Only a real directory named region inside .opworldlike-islands-stage, with no symlink in its
     * final parts, is accepted. Each archived chunk is read from its region file, adapted through
     * session.apply and appended back.
     */
    public static void patchIdentityStage(Path directory, Session session) throws IOException {
        Path absolute = directory.toAbsolutePath().normalize();
        if (!absolute.getFileName().toString().equals("region") || absolute.getParent() == null
                || !absolute.getParent().getFileName().toString().equals(".opworldlike-islands-stage")
                || !Files.isDirectory(absolute, LinkOption.NOFOLLOW_LINKS)
                || Files.isSymbolicLink(absolute)
                || !absolute.toRealPath(LinkOption.NOFOLLOW_LINKS).equals(absolute.toRealPath())
                || !absolute.getParent().toRealPath(LinkOption.NOFOLLOW_LINKS).equals(absolute.getParent().toRealPath())) {
            throw new IOException("Native asset patch is restricted to fresh importer staging");
        }
        for (long key : session.chunks.keySet()) {
            ChunkPos pos = new ChunkPos(key);
            // Region files cover 32x32 chunks; e.g. chunk (33, -5) lives in r.1.-1.mca.
            Path path = absolute.resolve("r." + Math.floorDiv(pos.f_45578_, 32) + "."
                    + Math.floorDiv(pos.f_45579_, 32) + ".mca");
            if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
                throw new IOException("Missing native source region " + path);
            try (RandomAccessFile file = new RandomAccessFile(path.toFile(), "rw")) {
                // Location table slot is localZ * 32 + localX; for chunk (33, -5) that is 27 * 32
                // + 1 = 865, read at byte 3460.
                int slot = Math.floorMod(pos.f_45579_, 32) * 32 + Math.floorMod(pos.f_45578_, 32);
                file.seek(slot * 4L);
                int location = file.readInt();
                // The low byte is the sector count and the upper three bytes are the sector
                // offset. Offsets below sector 2 would point into the header tables.
                int sectors = location & 255;
                long start = (location >>> 8) * 4096L;
                if (start < 8192L || sectors == 0 || start + 5L > file.length())
                    throw new IOException("Invalid native MCA location");
                file.seek(start);
                int length = file.readInt();
                int compression = file.readUnsignedByte();
                // The stored length counts the compression byte plus payload and must fit inside
                // the allocated sectors and the file.
                if (length < 1 || length + 4L > sectors * 4096L || start + length + 4L > file.length())
                    throw new IOException("Invalid native MCA length");
                byte[] payload = new byte[length - 1];
                file.readFully(payload);
                CompoundTag root = decode(payload, compression);
                // Only chunks nested under Level are accepted here, and their recorded chunk
                // coordinates must match the slot that was read.
                CompoundTag level = root.m_128469_("Level");
                if (level.m_128451_("xPos") != pos.f_45578_ || level.m_128451_("zPos") != pos.f_45579_)
                    throw new IOException("Native source MCA coordinate mismatch");
                session.apply(root, pos.f_45578_, pos.f_45579_);
                byte[] rewritten = encode(root);
                // append the adapted chunk in fresh sectors at the end and repoint its location entry
                int count = (rewritten.length + 5 + 4095) / 4096;
                // Rounds up to the next sector boundary; e.g. a 20000-byte file appends at 20480.
                // The old sectors are not touched, so the location still points at the original
                // chunk until the slot is rewritten.
                long append = (file.length() + 4095L) / 4096L * 4096L;
                // The sector count must fit in one byte and the sector offset in three bytes of
                // the location entry.
                if (count > 255 || append / 4096L > 16_777_215L)
                    throw new IOException("Adapted native MCA chunk exceeds format limits");
                file.seek(append);
                file.writeInt(rewritten.length + 1);
                // Compression type 2 is zlib, matching encode's DeflaterOutputStream.
                file.writeByte(2);
                file.write(rewritten);
                file.setLength(append + count * 4096L);
                file.seek(slot * 4L);
                // The location entry is repointed last, after the chunk bytes are in place; the
                // sync then forces the changes to disk.
                file.writeInt((int)(append / 4096L) << 8 | count);
                file.getFD().sync();
            }
        }
    }

    /**
     * Uses the region compression ids 1 gzip, 2 zlib and 3 uncompressed. Any other id is rejected.
     */
    private static CompoundTag decode(byte[] payload, int compression) throws IOException {
        InputStream input = new ByteArrayInputStream(payload);
        input = switch (compression) {
            case 1 -> new GZIPInputStream(input);
            case 2 -> new InflaterInputStream(input);
            case 3 -> input;
            default -> throw new IOException("Unsupported native MCA compression");
        };
        try (DataInputStream data = new DataInputStream(input)) {
            // Each region chunk is read with a 64 MiB accounting limit.
            return NbtIo.m_128934_(data, new NbtAccounter(64L * 1024L * 1024L));
        }
    }

    private static byte[] encode(CompoundTag root) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        try (DataOutputStream data = new DataOutputStream(new DeflaterOutputStream(bytes, deflater))) {
            NbtIo.m_128941_(root, data);
        } finally {
            // A Deflater passed into DeflaterOutputStream is not ended by close, so it is released
            // here after the stream has finished writing.
            deflater.end();
        }
        return bytes.toByteArray();
    }

    private static CompoundTag readNbt(byte[] bytes) throws IOException {
        try (DataInputStream data = new DataInputStream(new ByteArrayInputStream(bytes))) {
            // Archived entries are small, so a 1 MiB accounting limit applies.
            return NbtIo.m_128934_(data, new NbtAccounter(1024L * 1024L));
        }
    }

    private static String hash(byte[] bytes) {
        try {
            // Produces lowercase hex, the same form as INDEX_SHA and the archive's per-entry
            // hashes. SHA-256 is required on every Java platform, so the catch is not expected to
            // run.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException failure) {
            throw new IllegalStateException(failure);
        }
    }
}
