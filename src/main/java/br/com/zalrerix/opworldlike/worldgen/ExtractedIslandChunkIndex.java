/*
 * Builds, once per active WorldOptions instance, the set of chunks covered by extracted islands
 * from a bundled CSV, shifting each row by its group's map offset. CanonicalOceanChunkNormalizer
 * asks available and contains to decide which chunks to leave alone. When imported islands are
 * off, the index is empty but available, so no chunk is protected. A failed load gives an
 * unavailable index, which disables normalization.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.WorldOptions;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.world.level.ChunkPos;

final class ExtractedIslandChunkIndex {

    private static final String RESOURCE = "data/opworldlike/extracted_islands/chunks.csv";

    /**
     * Options the cached index was built for; compared by identity, so any new options object
     * triggers a rebuild.
     */
    private static volatile WorldOptions indexedOptions;
    private static volatile Index cached;

    private ExtractedIslandChunkIndex() {
    }

    static boolean available() {
        return index().available();
    }

    static boolean contains(ChunkPos pos) {
        return index().chunks().contains(pos.m_45588_());
    }

    private static Index index() {
        WorldOptions options = WorldOptions.active();
        // Double-checked: the unlocked read avoids taking the lock on every chunk, and because
        // cached is written before indexedOptions and both are volatile, a thread that sees the
        // new options also sees their index.
        if (indexedOptions != options) {
            synchronized (ExtractedIslandChunkIndex.class) {
                if (indexedOptions != options) {
                    cached = options.importedIslands() ? load(options) : new Index(new LongOpenHashSet(), true);
                    indexedOptions = options;
                }
            }
        }
        return cached;
    }

    private static Index load(WorldOptions options) {
        // Presized for about 180,000 chunks so filling the set does not keep rehashing.
        LongOpenHashSet chunks = new LongOpenHashSet(180_000);
        try (InputStream stream = BundledWorldResources.open(RESOURCE)) {
            if (stream == null) {
                OmpWorld.LOGGER.error("Extracted-island chunk index is missing: {}. Ocean normalization is disabled.", RESOURCE);
                return new Index(chunks, false);
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String header = reader.readLine();
                // Column positions come from the header, so file column order may vary; a missing
                // header gives no columns and the IOException below.
                String[] columns = header == null ? new String[0] : header.split(",", -1);
                int groupColumn = columnIndex(columns, "group_id");
                int xColumn = columnIndex(columns, "target_chunk_x");
                int zColumn = columnIndex(columns, "target_chunk_z");
                if (groupColumn < 0 || xColumn < 0 || zColumn < 0) {
                    throw new IOException("Extracted-island chunk index lacks target coordinates");
                }
                for (String row = reader.readLine(); row != null; row = reader.readLine()) {
                    String[] fields = row.split(",", -1);
                    if (fields.length <= Math.max(xColumn, zColumn)) {
                        throw new IOException("Malformed extracted-island chunk index row: " + row);
                    }
                    // A non-integer field throws NumberFormatException, which the outer catch
                    // turns into an empty, unavailable index, so one bad row discards the whole
                    // file.
                    int fileX = Integer.parseInt(fields[xColumn]);
                    int fileZ = Integer.parseInt(fields[zColumn]);
                    // File coordinates are shifted by the map offset of the row's island group.
                    WorldMapLayout.ChunkOffset offset = WorldMapLayout.translationForGroup(
                            fields[groupColumn], options);
                    // Example: file chunk 10,-4 in a group offset by 100,0 is stored as chunk
                    // 110,-4.
                    chunks.add(ChunkPos.m_45589_(
                            fileX + offset.dxChunks(), fileZ + offset.dzChunks()));
                }
            }
        } catch (IOException | NumberFormatException ex) {
            OmpWorld.LOGGER.error("Failed to load extracted-island chunk index. Ocean normalization is disabled.", ex);
            return new Index(new LongOpenHashSet(), false);
        }
        OmpWorld.LOGGER.info("Loaded {} protected extracted-island chunks for canonical ocean normalization.", chunks.size());
        return new Index(chunks, true);
    }

    private static int columnIndex(String[] columns, String name) {
        // First match wins, so a header name that appears twice uses its leftmost column.
        for (int i = 0; i < columns.length; i++) if (name.equals(columns[i])) return i;
        return -1;
    }

    /**
     * available false means the data could not be read, and the normalizer then changes nothing.
     */
    private record Index(LongOpenHashSet chunks, boolean available) {
    }
}
