/*
 * Static travel rules shared with the route graph. They decide which islands count as New World,
 * how many residence ticks an island requires, the order in which source and destination checks
 * report failure, and which heights fit each island layer.
 */
package br.com.zalrerix.opworldlike.logpose;

import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.IslandLayer;
import br.com.zalrerix.opworldlike.worldgen.RegionType;

import java.util.Set;

public final class LogPoseTravelPolicy {
    static final Set<RegionType> BLUES = Set.of(RegionType.EAST_BLUE, RegionType.NORTH_BLUE,
            RegionType.SOUTH_BLUE, RegionType.WEST_BLUE);
    /**
     * Counting 20 ticks per second, as requiredResidenceTicks does, this is five seconds, and the
     * cooldown is one minute (1200 ticks).
     */
    public static final int CHANNEL_TICKS = 100;
    public static final int COOLDOWN_TICKS = 20 * 60;

    private LogPoseTravelPolicy() {
    }

    public static boolean newWorld(IslandDefinition island) {
        // && binds tighter than ||, so fishman_island counts regardless of region, while any other
        // island needs to be in the Grand Line with a negative x.
        return "fishman_island".equals(island.id())
                || island.region() == RegionType.GRAND_LINE && island.centerX() < 0;
    }

    public static long requiredResidenceTicks(IslandDefinition island, WorldOptions options) {
        // Branches are tried in order: sky, sea floor or Calm Belt first, then Red Line or New
        // World, then the blue seas, else Paradise. For example, 10 minutes gives 10 × 1200 =
        // 12000 ticks.
        var minutes = island.layer() == IslandLayer.SKY || island.layer() == IslandLayer.SEA_FLOOR
                || island.region() == RegionType.CALM_BELT ? options.fastTravelSpecialMinutes()
                : island.region() == RegionType.RED_LINE || newWorld(island)
                ? options.fastTravelNewWorldMinutes()
                : BLUES.contains(island.region()) ? options.fastTravelBlueMinutes()
                : options.fastTravelParadiseMinutes();
        return minutes * 20L * 60L;
    }

    /**
     * Returns the reason code of the first failed check, or an empty string when the island is
     * owned, at least three quests are done and the residence time is met.
     */
    public static String sourceReason(boolean owned, int quests, long ticks, long required) {
        if (!owned) return "source_not_owned";
        if (quests < 3) return "quests_incomplete";
        if (ticks < required) return "residence_incomplete";
        return "";
    }

    public static String targetReason(boolean discovered, boolean connected,
                                      boolean safety, boolean haki) {
        // Uses the same first-failure order: discovery, connection, protection, then haki.
        if (!discovered) return "destination_undiscovered";
        if (!connected) return "destination_unconnected";
        if (!safety) return "destination_protected";
        if (!haki) return "haki_required";
        return "";
    }

    /**
     * Sea floor needs y <= -17. Sky needs 143 up to top + 64, a range that is empty when top is
     * below 79. Any other layer needs 31 up to the larger of 159 and top + 64, so top 120 allows
     * up to 184.
     */
    public static boolean matchesLayer(IslandLayer layer, int y, int top) {
        if (layer == IslandLayer.SEA_FLOOR) return y <= -17;
        if (layer == IslandLayer.SKY) return y >= 143 && y <= top + 64;
        return y >= 31 && y <= Math.max(159, top + 64);
    }
}
