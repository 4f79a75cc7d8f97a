/*
 * Persists, as SavedData under DATA_NAME, the set of consumed block positions packed into longs.
 * consume claims each position only once, and m_7176_ writes the set back together with a version
 * number.
 */
package br.com.zalrerix.opworldlike.loot;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

final class ImportedIslandChestLootData extends SavedData {
    private static final String DATA_NAME = "opworldlike_imported_chest_loot";
    private static final int DATA_VERSION = 1;

    private final Set<Long> consumedPositions = new HashSet<>();

    static ImportedIslandChestLootData get(ServerLevel level) {
        var storage = level.m_7654_().m_129783_().m_8895_();
        // Hands the storage load for existing data and the constructor for a fresh, empty
        // instance.
        return storage.m_164861_(ImportedIslandChestLootData::load, ImportedIslandChestLootData::new, DATA_NAME);
    }

    static ImportedIslandChestLootData load(CompoundTag tag) {
        var data = new ImportedIslandChestLootData();
        // Data saved with any other version is ignored, which leaves the set empty.
        if (tag.m_128451_("version") == DATA_VERSION) {
            Arrays.stream(tag.m_128467_("consumedPositions")).forEach(data.consumedPositions::add);
        }
        return data;
    }

    synchronized boolean consume(BlockPos pos) {
        // Returns false for a position that was already claimed; m_77762_ runs only when the set
        // actually grew.
        if (!consumedPositions.add(pos.m_121878_())) return false;
        m_77762_();
        return true;
    }

    @Override
    public synchronized CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("version", DATA_VERSION);
        // Sorting makes the same set always save as the same array.
        tag.m_128388_("consumedPositions", consumedPositions.stream().mapToLong(Long::longValue).sorted().toArray());
        return tag;
    }
}
