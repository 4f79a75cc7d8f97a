/*
 * Rebuilds a set of imported Anvil region files at new chunk positions inside the configured world
 * shape. relocate loads a bundled CSV that assigns each expected chunk key to a group. It then
 * reads each source region fully into memory and walks its 1024-entry location table, checking
 * each present chunk for duplicates, overlaps and boundary exits before handing its payload to
 * translate. translate decodes the NBT, shifts chunk and block-entity coordinates, strips
 * position-bound caches and recompresses with zlib, and RegionOutputs appends the result to the
 * target region file. After all files are synced and closed, every regular file in the output
 * directory is hashed for the returned Report.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.WorldOptions;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;

/** Translates imported Anvil chunks to their target positions in the world. */
public final class RegionRelocator {
    /**
     * Path of the ownership CSV opened through BundledWorldResources; its header must name the
     * group_id, target_chunk_x and target_chunk_z columns that loadOwners looks up.
     */
    private static final String INDEX = "data/opworldlike/extracted_islands/chunks.csv";
    /**
     * translate removes these keys from both the chunk container and the root; capitalized and
     * lowercase spellings are both listed so either chunk layout is cleaned.
     */
    private static final List<String> ABSOLUTE_METADATA = List.of(
            "Heightmaps", "heightmaps", "Lights", "lights", "isLightOn", "Structures", "structures",
            "TileTicks", "LiquidTicks", "block_ticks", "fluid_ticks", "ToBeTicked", "LiquidsToBeTicked",
            "PostProcessing", "post_processing", "CarvingMasks", "carving_masks", "UpgradeData", "upgrade_data",
            "blending_data", "below_zero_retrogen");

    private RegionRelocator() {
    }

    /**
     * Passes a null native-asset session, so translate skips the asset step.
     */
    public static Report relocate(List<Source> sources, Path output, WorldOptions options) throws IOException {
        return relocate(sources, output, options, null);
    }

    /**
     * Stops with an IOException at the first bad filename, header, chunk, overlap or boundary
     * exit. visited holds source keys, so a chunk found in two sources is rejected, and occupied
     * holds target keys, so two groups cannot land on the same chunk.
     */
    public static Report relocate(List<Source> sources, Path output, WorldOptions options,
                                  ImportedNativeAssetAdapter.Session nativeAssets) throws IOException {
        Map<Long, String> owners = loadOwners();
        Set<Long> visited = new HashSet<>();
        Set<Long> occupied = new HashSet<>();
        Files.createDirectories(output);
        try (RegionOutputs outputs = new RegionOutputs(output)) {
            int processedRegions = 0;
            for (Source source : sources) {
                // Source names must be exactly r.<x>.<z>.mca, and the region coordinates come from
                // the two middle parts: r.-1.2.mca gives region -1,2.
                String[] name = source.fileName().split("\\.");
                if (name.length != 4 || !"r".equals(name[0]) || !"mca".equals(name[3])) {
                    throw new IOException("Invalid source region filename: " + source.fileName());
                }
                int rx = Integer.parseInt(name[1]), rz = Integer.parseInt(name[2]);
                // Load each source region once and serve every present chunk from memory;
                // decoding and NBT translation stay per chunk.
                byte[] bytes;
                try (InputStream stream = source.input().open()) {
                    if (stream == null) {
                        throw new IOException("Missing imported region: " + source.fileName());
                    }
                    bytes = stream.readAllBytes();
                }
                // Two 4096-byte header tables, locations then timestamps, precede any chunk data,
                // so a shorter file cannot be a valid region.
                if (bytes.length < 8192) {
                    throw new IOException("Truncated MCA header: " + source.fileName());
                }
                ByteBuffer locations = ByteBuffer.wrap(bytes);
                for (int index = 0; index < 1024; index++) {
                    // Each location entry packs a 3-byte sector offset and a 1-byte sector count:
                    // 0x00000201 means one sector starting at sector 2, byte 8192. An all-zero
                    // entry marks an absent chunk.
                    int location = locations.getInt(index * 4);
                    int sector = location >>> 8, sectors = location & 0xff;
                    if (sector == 0 && sectors == 0) {
                        continue;
                    }
                    long start = sector * 4096L;
                    // Sectors 0 and 1 hold the header tables, so data must start at sector 2 or
                    // later, and at least the 4-byte length and the compression byte must lie
                    // inside the file.
                    if (sector < 2 || sectors == 0 || start + 5 > bytes.length) {
                        throw new IOException("Invalid MCA location: " + source.fileName() + ":" + index);
                    }
                    int length = locations.getInt((int) start);
                    // The stored length counts the compression byte plus the payload, so it must
                    // be positive, fit with its own 4-byte field inside the allocated sectors, and
                    // stay inside the file.
                    if (length < 1 || length + 4L > (long) sectors * 4096L || start + 4 + length > bytes.length) {
                        throw new IOException("Invalid MCA chunk length: " + source.fileName() + ":" + index);
                    }
                    // Entries run along x first within the 32x32 region: index 33 in region 1,0
                    // gives chunk 33,1.
                    int cx = rx * 32 + index % 32, cz = rz * 32 + index / 32;
                    long sourceKey = ChunkPos.m_45589_(cx, cz);
                    String owner = owners.get(sourceKey);
                    // The key must appear in the ownership index, and visited.add fails for a
                    // second copy of the same chunk from any source.
                    if (owner == null || !visited.add(sourceKey)) {
                        throw new IOException("Unmapped or duplicate source chunk: " + cx + "," + cz);
                    }
                    // Every chunk of a group moves by the same chunk offset, so a group keeps its
                    // internal layout.
                    WorldMapLayout.ChunkOffset offset = WorldMapLayout.translationForGroup(owner, options);
                    int targetX = cx + offset.dxChunks(), targetZ = cz + offset.dzChunks();
                    if (!occupied.add(ChunkPos.m_45589_(targetX, targetZ))) {
                        throw new IOException("Imported island groups overlap at chunk " + targetX + "," + targetZ);
                    }
                    // The target chunk's whole 16x16 block footprint must lie inside the rounded
                    // boundary.
                    if (!insideBoundary(targetX, targetZ, options)) {
                        throw new IOException("Imported group " + owner + " leaves the configured boundary at "
                                + targetX + "," + targetZ);
                    }
                    // The payload skips the 4-byte length and the compression byte, so it holds
                    // length minus one bytes.
                    byte[] payload = new byte[length - 1];
                    System.arraycopy(bytes, (int) start + 5, payload, 0, payload.length);
                    // The compression byte is passed on so translate can choose the matching
                    // decoder.
                    byte[] translated = translate(payload, bytes[(int) start + 4] & 0xff, cx, cz, targetX, targetZ,
                            nativeAssets);
                    outputs.write(targetX, targetZ, translated);
                }
                processedRegions++;
                // Progress is logged every 32 regions and once after the last one, with chunk
                // counts measured against the index size.
                if (processedRegions % 32 == 0 || processedRegions == sources.size()) {
                    OmpWorld.LOGGER.info("Imported island preparation: {}/{} source regions, {}/{} chunks translated.",
                            processedRegions, sources.size(), visited.size(), owners.size());
                }
            }
        }
        // Runs after the try block, so RegionOutputs has already synced and closed every file. Any
        // index chunk that no source supplied makes the counts differ here.
        if (visited.size() != owners.size()) {
            throw new IOException("Imported pack/index mismatch: copied " + visited.size() + " of " + owners.size() + " chunks");
        }
        Map<String, String> hashes = new LinkedHashMap<>();
        // Each regular file is hashed in name order and keyed by its file name, and the Report's
        // region count is the number of these files.
        try (var files = Files.list(output).filter(Files::isRegularFile).sorted()) {
            for (Path path : files.toList()) {
                hashes.put(path.getFileName().toString(), fileHash(path));
            }
        }
        return new Report(visited.size(), hashes.size(), Map.copyOf(hashes));
    }

    /**
     * Tests the four block corners of the chunk, so chunk -1 is checked at x -16 and -1. The rule
     * matches RoundedWorldBoundary.contains, but uses the passed options and integer math. With
     * radius 1000, half height 800 and corner radius 200, the corner 950,750 gives dx 150 and dz
     * 150, and 45000 > 40000 puts it outside. Long products keep the squared sums from
     * overflowing.
     */
    private static boolean insideBoundary(int cx, int cz, WorldOptions options) {
        for (int x : new int[]{cx * 16, cx * 16 + 15}) {
            for (int z : new int[]{cz * 16, cz * 16 + 15}) {
                int dx = Math.max(0, Math.abs(x) - (options.worldRadius() - options.worldCornerRadius()));
                int dz = Math.max(0, Math.abs(z) - (options.worldHalfHeight() - options.worldCornerRadius()));
                if (Math.abs(x) > options.worldRadius()
                        || Math.abs(z) > options.worldHalfHeight()
                        || (long) dx * dx + (long) dz * dz > (long) options.worldCornerRadius() * options.worldCornerRadius()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Passes a null session, so native assets are not applied.
     */
    static byte[] translate(byte[] payload, int compression, int sourceX, int sourceZ,
                            int targetX, int targetZ) throws IOException {
        return translate(payload, compression, sourceX, sourceZ, targetX, targetZ, null);
    }

    /**
     * Decodes one chunk payload, moves it from the source to the target chunk and returns zlib
     * data that is stored under compression type 2. Type 1 is gzip, 2 is zlib and 3 is
     * uncompressed; any other type fails. The NbtAccounter caps the read at 64 MiB.
     */
    static byte[] translate(byte[] payload, int compression, int sourceX, int sourceZ,
                            int targetX, int targetZ,
                            ImportedNativeAssetAdapter.Session nativeAssets) throws IOException {
        InputStream input = new ByteArrayInputStream(payload);
        input = switch (compression) {
            case 1 -> new GZIPInputStream(input);
            case 2 -> new InflaterInputStream(input);
            case 3 -> input;
            default -> throw new IOException("Unsupported MCA compression: " + compression);
        };
        CompoundTag root;
        try (DataInputStream data = new DataInputStream(input)) {
            root = NbtIo.m_128934_(data, new NbtAccounter(64L * 1024 * 1024));
        }
        // Chunks that keep their data under a Level compound are edited there; otherwise the root
        // is the container. The same choice decides the block-entity key used below.
        CompoundTag container = root.m_128425_("Level", Tag.TAG_COMPOUND)
                ? root.m_128469_("Level") : root;
        // Rejects a region entry that holds a chunk from another position, which would otherwise
        // be moved by the wrong offset.
        if (container.m_128451_("xPos") != sourceX || container.m_128451_("zPos") != sourceZ) {
            throw new IOException("Source MCA/header NBT coordinates disagree at " + sourceX + "," + sourceZ);
        }
        // Runs before any coordinate changes, so the session sees the root still at its source
        // position.
        if (nativeAssets != null) {
            nativeAssets.apply(root, sourceX, sourceZ);
        }
        // Block offsets are chunk offsets times 16: source chunk 10 moved to target 14 gives dx
        // 64.
        int dx = (targetX - sourceX) * 16;
        int dz = (targetZ - sourceZ) * 16;
        container.m_128405_("xPos", targetX);
        container.m_128405_("zPos", targetZ);
        // In the Level layout the root also gets the target coordinates, so both copies agree.
        if (container != root) {
            root.m_128405_("xPos", targetX);
            root.m_128405_("zPos", targetZ);
        }
        translateBlockEntities(container, container == root ? "block_entities" : "TileEntities", dx, dz);
        for (String key : List.of("Entities", "entities")) {
            // Imported chunks must not carry live entities.
            if (!container.m_128437_(key, Tag.TAG_COMPOUND).isEmpty()) {
                throw new IOException("Validated imported pack unexpectedly contains live entities");
            }
        }
        for (String key : ABSOLUTE_METADATA) {
            // Cached data from the source position would be inconsistent at the
            // target; removing it lets Minecraft rebuild the chunk-local caches.
            container.m_128473_(key);
            root.m_128473_(key);
        }
        // Written at BEST_SPEED. Closing the DataOutputStream finishes the deflate stream before
        // toByteArray, and the finally block ends the Deflater to free its native memory even when
        // writing fails.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        try (DataOutputStream data = new DataOutputStream(new DeflaterOutputStream(bytes, deflater))) {
            NbtIo.m_128941_(root, data);
        } finally {
            deflater.end();
        }
        return bytes.toByteArray();
    }

    /**
     * Adds dx and dz to the x and z of each listed compound and, where present, to the X and Z of
     * its ExitPortal compound; every other field stays as it is.
     */
    private static void translateBlockEntities(CompoundTag root, String key, int dx, int dz) {
        ListTag entities = root.m_128437_(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag entity = entities.m_128728_(i);
            // TAG_ANY_NUMERIC matches any numeric tag. Only coordinates that are present are shifted;
            // y is unchanged because moves are horizontal only.
            if (entity.m_128425_("x", Tag.TAG_ANY_NUMERIC)) {
                entity.m_128405_("x", entity.m_128451_("x") + dx);
            }
            if (entity.m_128425_("z", Tag.TAG_ANY_NUMERIC)) {
                entity.m_128405_("z", entity.m_128451_("z") + dz);
            }
            if (entity.m_128425_("ExitPortal", Tag.TAG_COMPOUND)) {
                CompoundTag exit = entity.m_128469_("ExitPortal");
                if (exit.m_128425_("X", Tag.TAG_ANY_NUMERIC)) exit.m_128405_("X", exit.m_128451_("X") + dx);
                if (exit.m_128425_("Z", Tag.TAG_ANY_NUMERIC)) exit.m_128405_("Z", exit.m_128451_("Z") + dz);
            }
        }
    }

    /**
     * Maps a long key built from each row's two coordinate columns to that row's group id, with
     * the map presized for the expected count. Column positions come from the header, so column
     * order in the CSV does not matter. A null resource is swapped for an empty stream only so the
     * reader can be built before the explicit missing-index error.
     */
    private static Map<Long, String> loadOwners() throws IOException {
        Map<Long, String> owners = new HashMap<>(250_000);
        Set<String> groups = new HashSet<>();
        try (InputStream stream = BundledWorldResources.open(INDEX);
             BufferedReader reader = new BufferedReader(new InputStreamReader(
                     stream == null ? InputStream.nullInputStream() : stream, StandardCharsets.UTF_8))) {
            if (stream == null) {
                throw new IOException("Missing imported chunk ownership index: " + INDEX);
            }
            String[] header = reader.readLine().split(",", -1);
            int groupColumn = column(header, "group_id"), xColumn = column(header, "target_chunk_x"),
                    zColumn = column(header, "target_chunk_z");
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.split(",", -1);
                long key = ChunkPos.m_45589_(Integer.parseInt(fields[xColumn]), Integer.parseInt(fields[zColumn]));
                // putIfAbsent returns the earlier owner, so a chunk listed twice fails.
                if (owners.putIfAbsent(key, fields[groupColumn]) != null) {
                    throw new IOException("Duplicate imported source chunk: " + line);
                }
                groups.add(fields[groupColumn]);
            }
        } catch (NumberFormatException | IndexOutOfBoundsException exception) {
            throw new IOException("Malformed imported chunk ownership index", exception);
        }
        // The index must hold exactly 187607 distinct keys across 39 distinct group ids. Any other
        // count fails before the output directory is created.
        if (owners.size() != 187_607 || groups.size() != 39) {
            throw new IOException("Expected 187607 imported chunks in 39 groups; found "
                    + owners.size() + "/" + groups.size());
        }
        return owners;
    }

    /**
     * Returns the first exact match, so a repeated header name resolves to its first column.
     */
    private static int column(String[] header, String name) throws IOException {
        for (int i = 0; i < header.length; i++) {
            if (name.equals(header[i])) return i;
        }
        throw new IOException("Imported chunk index lacks " + name);
    }

    /**
     * Streams the file through SHA-256 in 1 MiB reads and returns the digest as 64 lowercase hex
     * characters. A missing SHA-256 provider surfaces as IllegalStateException, not IOException.
     */
    public static String fileHash(Path path) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
        try (InputStream stream = Files.newInputStream(path)) {
            byte[] buffer = new byte[1 << 20];
            for (int read; (read = stream.read(buffer)) != -1; ) {
                digest.update(buffer, 0, read);
            }
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    /**
     * Opens a source region's bytes on demand; relocate treats a null stream as a missing region.
     */
    @FunctionalInterface
    public interface InputSupplier {
        InputStream open() throws IOException;
    }

    /**
     * fileName must follow the r.<x>.<z>.mca pattern, because the region coordinates are parsed
     * from it.
     */
    public record Source(String fileName, InputSupplier input) {
    }

    /**
     * chunks is the number of translated chunks, regions the number of hashed output files, and
     * sha256 maps each file name to its hex digest.
     */
    public record Report(int chunks, int regions, Map<String, String> sha256) {
    }

    /**
     * Keeps at most 32 region files open and evicts the least recently used, since the
     * LinkedHashMap runs in access order. A region reopened after eviction keeps its existing
     * header and chunks, so later chunks are appended after them.
     */
    private static final class RegionOutputs implements AutoCloseable {
        private final Path directory;
        private final LinkedHashMap<Path, RandomAccessFile> open = new LinkedHashMap<>(32, 0.75F, true);

        RegionOutputs(Path directory) {
            this.directory = directory;
        }

        /**
         * Appends one chunk at the end of its target region file, then records its location and
         * timestamp. floorDiv and floorMod handle negative chunks: chunk -1 goes to region -1 at
         * local slot 31.
         */
        void write(int cx, int cz, byte[] compressed) throws IOException {
            Path path = directory.resolve("r." + Math.floorDiv(cx, 32) + "." + Math.floorDiv(cz, 32) + ".mca");
            RandomAccessFile file = open.get(path);
            if (file == null) {
                // open.get has already moved any hit to the end, so the first key is the least
                // recently used file.
                if (open.size() >= 32) {
                    Path oldest = open.keySet().iterator().next();
                    open.remove(oldest).close();
                }
                file = new RandomAccessFile(path.toFile(), "rw");
                // A new file gets two zeroed 4096-byte header tables, so its data starts at sector
                // 2.
                if (file.length() == 0) {
                    file.setLength(8192);
                }
                open.put(path, file);
            }
            int index = Math.floorMod(cz, 32) * 32 + Math.floorMod(cx, 32);
            file.seek(index * 4L);
            // A non-zero location means this slot was already written.
            if (file.readInt() != 0) {
                throw new IOException("Duplicate target MCA location: " + path + ":" + index);
            }
            long start = file.length();
            // Rounds the 4-byte length, the compression byte and the data up to whole 4096-byte
            // sectors: 5000 bytes of data needs (5005 + 4095) / 4096 = 2 sectors.
            int sectors = (compressed.length + 5 + 4095) / 4096;
            // The sector count must fit the one-byte field and the offset the three-byte field of
            // a location entry.
            if (sectors > 255 || start / 4096 > 0xff_ff_ff) {
                throw new IOException("Target MCA chunk exceeds format limits");
            }
            file.seek(start);
            // The length counts the compression byte, and 2 marks zlib to match translate's
            // output.
            file.writeInt(compressed.length + 1);
            file.writeByte(2);
            file.write(compressed);
            // Padding to a whole sector keeps the next file.length() sector-aligned for the
            // following append.
            file.setLength(start + sectors * 4096L);
            file.seek(index * 4L);
            file.writeInt(((int) (start / 4096) << 8) | sectors);
            file.seek(4096L + index * 4L);
            // Timestamp table entry, in whole seconds.
            file.writeInt((int) (System.currentTimeMillis() / 1000));
        }

        @Override
        public void close() throws IOException {
            // Syncs each file to disk before closing it and carries on past a failure, then
            // rethrows the last IOException once the map is cleared.
            IOException problem = null;
            for (RandomAccessFile file : open.values()) {
                try {
                    file.getFD().sync();
                    file.close();
                } catch (IOException exception) {
                    problem = exception;
                }
            }
            open.clear();
            if (problem != null) {
                throw problem;
            }
        }
    }
}
