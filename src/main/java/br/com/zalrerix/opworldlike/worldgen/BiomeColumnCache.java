/*
 * Caches up to 16 values for one chunk, indexed by quart coordinates. get clears every slot
 * whenever the seed, layout object or enclosing chunk differs from the previous call, and put
 * writes the slot get would read. A caller should call get before put for the same column so the
 * cache is keyed to that column's chunk.
 */
package br.com.zalrerix.opworldlike.worldgen;

import java.util.Arrays;

/**
 * Holds one value per quart column of a single chunk; the cache is cleared whenever the seed,
 * layout or chunk changes.
 */
final class BiomeColumnCache<T> {

    private final Object[] values = new Object[16];
    private long seed;
    private Object layout;
    private int chunkX;
    private int chunkZ;

    @SuppressWarnings("unchecked")
    T get(long seed, Object layout, int quartX, int quartZ) {
        // Four quarts make one chunk per axis; e.g. quartX -5 gives chunk -2 here and slot column
        // 3 in index, so negative coordinates stay consistent.
        int chunkX = quartX >> 2;
        int chunkZ = quartZ >> 2;
        // layout is compared by reference, so an equal but distinct object still clears the cache;
        // a new cache starts at seed 0, null layout and chunk 0,0.
        if (this.layout != layout || this.seed != seed || this.chunkX != chunkX || this.chunkZ != chunkZ) {
            Arrays.fill(values, null);
            this.seed = seed;
            this.layout = layout;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
        }
        return (T) values[index(quartX, quartZ)];
    }

    void put(int quartX, int quartZ, T result) {
        values[index(quartX, quartZ)] = result;
    }

    int size() {
        int count = 0;
        // Counts non-null slots, so a stored null cannot be told apart from a miss.
        for (Object sample : values) if (sample != null) count++;
        return count;
    }

    private static int index(int quartX, int quartZ) {
        return (quartX & 3) | ((quartZ & 3) << 2);
    }
}
