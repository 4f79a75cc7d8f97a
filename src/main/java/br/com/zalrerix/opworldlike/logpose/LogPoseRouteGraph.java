/*
 * Builds an undirected, immutable adjacency map between island ids for log pose travel. The
 * constructor first links each island to its three nearest same-phase neighbours. It then forces
 * the fixed story chains, a jaya–skypiea link, one entry from each blue sea to cactus_island, and
 * one surface anchor for each off-surface, Red Line or Calm Belt island. Every link goes through
 * connect, which ignores ids absent from the input, so a named route only appears when both of its
 * islands exist.
 */
package br.com.zalrerix.opworldlike.logpose;

import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.IslandLayer;
import br.com.zalrerix.opworldlike.worldgen.RegionType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LogPoseRouteGraph {
    /**
     * Story order of the first leg; chain links consecutive entries. Its last id is PARADISE's
     * first, and PARADISE's last is NEW_WORLD's first, so the three lists join into one continuous
     * path.
     */
    private static final List<String> EAST = List.of(
            "starter_east_blue", "shells_town", "organ_islands", "rare_animals", "gecko_islands",
            "baratie", "conomi_islands", "polestar_islands", "cactus_island");
    private static final List<String> PARADISE = List.of(
            "cactus_island", "little_garden", "drum", "alabasta", "jaya", "long_ring_long_land",
            "water_7", "enies_lobby", "thriller_bark", "sabaody", "fishman_island");
    private static final List<String> NEW_WORLD = List.of(
            "fishman_island", "punk_hazard", "dressrosa", "zou", "whole_cake", "wano",
            "egghead", "elbaph", "lodestar", "end_gateway");
    private final Map<String, Set<String>> edges;

    public LogPoseRouteGraph(List<IslandDefinition> islands, WorldOptions options) {
        // Every id gets an empty set up front, because connect refuses to link an id that has no
        // entry.
        var mutable = new HashMap<String, Set<String>>();
        islands.forEach(island -> mutable.put(island.id(), new LinkedHashSet<>()));
        for (var island : islands) {
            // Links each island to at most three nearest islands of the same phase, with ties
            // broken by id so the result is deterministic. Links are added both ways, so an island
            // can end with more than three neighbours when other islands pick it.
            islands.stream()
                    .filter(other -> !island.id().equals(other.id()) && samePhase(island, other))
                    .sorted(Comparator.comparingDouble((IslandDefinition other) -> distance(island, other, options))
                            .thenComparing(IslandDefinition::id))
                    .limit(3)
                    .forEach(other -> connect(mutable, island.id(), other.id()));
        }
        chain(mutable, EAST);
        chain(mutable, PARADISE);
        chain(mutable, NEW_WORLD);
        connect(mutable, "jaya", "skypiea");
        // For each blue sea, the island with the smallest absolute centerX (ties by id) is tied to
        // cactus_island. The long cast keeps Math.abs correct for Integer.MIN_VALUE.
        for (var blue : LogPoseTravelPolicy.BLUES) {
            islands.stream().filter(island -> island.region() == blue)
                    .min(Comparator.comparingLong((IslandDefinition island) -> Math.abs((long) island.centerX())).thenComparing(IslandDefinition::id))
                    .ifPresent(island -> connect(mutable, island.id(), "cactus_island"));
        }
        // Off-surface, Red Line and Calm Belt islands get linked to their closest reachable surface island
        for (var layered : islands) {
            // Plain surface islands outside the Red Line and Calm Belt are skipped here; the
            // nearest-neighbour pass already covered them.
            if (layered.layer() == IslandLayer.SURFACE && layered.region() != RegionType.RED_LINE
                    && layered.region() != RegionType.CALM_BELT) continue;
            // Candidates are surface islands in the Grand Line or in the blue sea of this island's
            // quadrant, as chosen by nearestBlue; only the closest one, ties by id, is linked.
            islands.stream()
                    .filter(island -> !island.id().equals(layered.id())
                            && island.layer() == IslandLayer.SURFACE
                            && (island.region() == RegionType.GRAND_LINE || island.region() == nearestBlue(layered, options)))
                    .sorted(Comparator.comparingDouble((IslandDefinition island) ->
                                    distance(layered, island, options))
                            .thenComparing(IslandDefinition::id))
                    .limit(1)
                    .forEach(anchor -> connect(mutable, layered.id(), anchor.id()));
        }
        // Both the sets and the map are copied into immutable collections, so callers of
        // connections cannot change the graph.
        var result = new HashMap<String, Set<String>>();
        mutable.forEach((id, values) -> result.put(id, Set.copyOf(values)));
        edges = Map.copyOf(result);
    }

    /**
     * An island is never connected to itself, and an unknown from id gives false rather than an
     * exception.
     */
    public boolean connected(String from, String to) {
        return !from.equals(to) && edges.getOrDefault(from, Set.of()).contains(to);
    }

    public Set<String> connections(String id) {
        return edges.getOrDefault(id, Set.of());
    }

    /**
     * Islands share a phase only when they are on the same layer. A blue sea island matches only
     * its own sea. Two Grand Line islands match when both are New World or neither is. Any other
     * pair needs the same region and the same New World status.
     */
    private static boolean samePhase(IslandDefinition left, IslandDefinition right) {
        if (left.layer() != right.layer()) return false;
        if (LogPoseTravelPolicy.BLUES.contains(left.region())) return left.region() == right.region();
        if (left.region() == RegionType.GRAND_LINE && right.region() == RegionType.GRAND_LINE) {
            return LogPoseTravelPolicy.newWorld(left) == LogPoseTravelPolicy.newWorld(right);
        }
        return left.region() == right.region()
                && LogPoseTravelPolicy.newWorld(left) == LogPoseTravelPolicy.newWorld(right);
    }

    /**
     * Picks a blue sea by quadrant: x >= 0 is the east side, and the north half is z < 0 when
     * northNegative is set, otherwise z >= 0. With northNegative on, (50, -10) is north and east,
     * giving EAST_BLUE; z = 0 then counts as south.
     */
    private static RegionType nearestBlue(IslandDefinition island, WorldOptions options) {
        var north = options.northNegative() ? island.centerZ() < 0 : island.centerZ() >= 0;
        if (island.centerX() >= 0) return north ? RegionType.EAST_BLUE : RegionType.SOUTH_BLUE;
        return north ? RegionType.NORTH_BLUE : RegionType.WEST_BLUE;
    }

    /**
     * Returns the squared distance, which is enough for sorting and needs no square root. Deltas
     * are taken in long and squared in double, so large coordinates cannot overflow.
     */
    private static double distance(IslandDefinition left, IslandDefinition right, WorldOptions options) {
        var dx = Math.abs((long) left.centerX() - right.centerX());
        var dz = Math.abs((long) left.centerZ() - right.centerZ());
        // With wrapping, each axis takes the shorter way round. For worldRadius 1000 and x values
        // 900 and -900, dx is 1800 and the wrap span is 2000 - 1800 = 200, so dx becomes 200.
        if (options.borderWrapping()) {
            dx = Math.min(dx, Math.max(0, options.worldRadius() * 2L - dx));
            dz = Math.min(dz, Math.max(0, options.worldHalfHeight() * 2L - dz));
        }
        return (double) dx * dx + (double) dz * dz;
    }

    private static void chain(Map<String, Set<String>> edges, List<String> ids) {
        for (var index = 1; index < ids.size(); index++) {
            connect(edges, ids.get(index - 1), ids.get(index));
        }
    }

    /**
     * Adds the edge in both directions; self-links and ids missing from the map are silently
     * ignored.
     */
    private static void connect(Map<String, Set<String>> edges, String left, String right) {
        if (left.equals(right) || !edges.containsKey(left) || !edges.containsKey(right)) return;
        edges.get(left).add(right);
        edges.get(right).add(left);
    }
}
