/*
 * Keeps a saved per-world record of which boss ids have been spawned, with the island id, block
 * position and entity UUID of each spawn, stored as a list under the "bosses" key. Callers obtain
 * the shared instance through get. They use hasSpawned and count to skip finished bosses, and call
 * record after a spawn succeeds. record marks the data dirty so that the game writes it back
 * through the save method.
 */
package br.com.zalrerix.opworldlike.entity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class MinePieceBossSpawnData extends SavedData {
    private static final String DATA_NAME = "opworldlike_minepiece_boss_spawns";
    /**
     * Keyed by boss id, so there is one record per boss, and a later record for the same id
     * replaces the earlier one.
     */
    private final Map<String, BossRecord> records = new HashMap<>();

    /**
     * Looks the data up through the level's server rather than through the level itself, so
     * callers share one instance, loaded by load or created empty under DATA_NAME.
     */
    public static MinePieceBossSpawnData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                MinePieceBossSpawnData::load, MinePieceBossSpawnData::new, DATA_NAME);
    }

    public static MinePieceBossSpawnData load(CompoundTag tag) {
        MinePieceBossSpawnData data = new MinePieceBossSpawnData();
        ListTag list = tag.m_128437_("bosses", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            String bossId = entry.m_128461_("boss");
            // Entries without a boss id are dropped, since the id is the map key. Duplicate ids in
            // the list leave only the last entry.
            if (bossId.isBlank()) {
                continue;
            }
            // An entry saved without a uuid reads back as the zero UUID, matching how save omits
            // it.
            UUID uuid = entry.m_128403_("uuid") ? entry.m_128342_("uuid") : new UUID(0L, 0L);
            data.records.put(bossId, new BossRecord(bossId,
                    entry.m_128461_("island"),
                    new BlockPos(entry.m_128451_("x"), entry.m_128451_("y"), entry.m_128451_("z")),
                    uuid));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Sorting by boss id writes the same list order on every save for the same set of records.
        records.values().stream()
                .sorted(Comparator.comparing(BossRecord::bossId))
                .forEach(record -> {
                    CompoundTag entry = new CompoundTag();
                    entry.m_128359_("boss", record.bossId());
                    entry.m_128359_("island", record.islandId());
                    entry.m_128405_("x", record.pos().m_123341_());
                    entry.m_128405_("y", record.pos().m_123342_());
                    entry.m_128405_("z", record.pos().m_123343_());
                    // A zero UUID means the entity id is unknown, so it is not written
                    if (record.uuid().getMostSignificantBits() != 0L || record.uuid().getLeastSignificantBits() != 0L) {
                        entry.m_128362_("uuid", record.uuid());
                    }
                    list.add(entry);
                });
        tag.m_128365_("bosses", list);
        return tag;
    }

    /**
     * True for any stored record, whether or not the spawned entity still exists.
     */
    public boolean hasSpawned(String bossId) {
        return records.containsKey(bossId);
    }

    public int count() {
        return records.size();
    }

    /**
     * Replaces any previous record for the id and marks the data dirty so the change is saved.
     */
    public void record(String bossId, String islandId, BlockPos pos, UUID uuid) {
        records.put(bossId, new BossRecord(bossId, islandId, pos, uuid));
        m_77762_();
    }

    private record BossRecord(String bossId, String islandId, BlockPos pos, UUID uuid) {
    }
}
