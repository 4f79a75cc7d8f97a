/*
 * Keeps one map from player UUID to starter island id, loaded or created under DATA_NAME by get
 * and rewritten through m_7176_. New and rerolled assignments go to the starter with the fewest
 * current holders, spreading players across starters. Lookups resolve ids through
 * UniqueIslandCatalog, and every change calls m_77762_ on the saved data.
 */
package br.com.zalrerix.opworldlike.spawn;

import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlayerSpawnData extends SavedData {

    private static final String DATA_NAME = "opworldlike_player_spawns";
    /**
     * Values are island ids as strings, so an id saved under an older catalog may no longer
     * resolve; assignIfAbsent replaces such entries.
     */
    private final Map<UUID, String> assignments = new HashMap<>();

    public static PlayerSpawnData get(ServerLevel level) {
        // load runs when saved data already exists under DATA_NAME, and the no-argument
        // constructor runs otherwise.
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(PlayerSpawnData::load, PlayerSpawnData::new, DATA_NAME);
    }

    public static PlayerSpawnData load(CompoundTag tag) {
        PlayerSpawnData data = new PlayerSpawnData();
        // Only compound entries are read; entries lacking a uuid or island are dropped silently
        // on load.
        ListTag list = tag.m_128437_("assignments", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (entry.m_128403_("uuid") && entry.m_128441_("island")) {
                data.assignments.put(entry.m_128342_("uuid"), entry.m_128461_("island"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        assignments.forEach((uuid, islandId) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("uuid", uuid);
            entry.m_128359_("island", islandId);
            list.add(entry);
        });
        tag.m_128365_("assignments", list);
        return tag;
    }

    public boolean hasAssignment(UUID uuid) {
        return assignments.containsKey(uuid);
    }

    public IslandDefinition assignIfAbsent(UUID uuid) {
        String current = assignments.get(uuid);
        // A missing entry and an id the catalog no longer knows both lead to a fresh pick, so a
        // stale save repairs itself on the next call.
        if (current == null || UniqueIslandCatalog.byId(current).isEmpty()) {
            current = chooseStarter(null);
            assignments.put(uuid, current);
            m_77762_();
        }
        return UniqueIslandCatalog.byId(current).orElse(UniqueIslandCatalog.EAST_BLUE_STARTER);
    }

    /**
     * Always replaces the entry and excludes the previous island, so the player moves unless no
     * other starter exists; the player's old entry still counts toward that island's total while
     * choosing.
     */
    public IslandDefinition reroll(UUID uuid) {
        String previous = assignments.get(uuid);
        String replacement = chooseStarter(previous);
        assignments.put(uuid, replacement);
        m_77762_();
        return UniqueIslandCatalog.byId(replacement).orElse(UniqueIslandCatalog.EAST_BLUE_STARTER);
    }

    public Optional<IslandDefinition> assignedIsland(UUID uuid) {
        return Optional.ofNullable(assignments.get(uuid))
                .flatMap(UniqueIslandCatalog::byId);
    }

    /**
     * Linear scan over every assignment; chooseStarter's comparator calls it for both sides of
     * each comparison, so cost grows with players times starters.
     */
    public int countFor(String islandId) {
        int count = 0;
        for (String assigned : assignments.values()) {
            if (assigned.equals(islandId)) count++;
        }
        return count;
    }

    /**
     * Example: starters A, B, C held by 2, 1, 1 players gives B, the first lowest count in
     * starters() order; if every starter is excluded or the list is empty, EAST_BLUE_STARTER's id
     * is returned, even when that is the excluded one.
     */
    private String chooseStarter(String excluded) {
        return UniqueIslandCatalog.starters().stream()
                .filter(island -> excluded == null || !island.id().equals(excluded))
                .min(Comparator.comparingInt(island -> countFor(island.id())))
                .orElse(UniqueIslandCatalog.EAST_BLUE_STARTER)
                .id();
    }
}
