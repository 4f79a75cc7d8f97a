/*
 * Lists the per-island flags with their default values and converts between constants and
 * lowercase hyphenated ids.
 */
package br.com.zalrerix.opworldlike.claim;

import java.util.Locale;

public enum IslandFlag {
    BUILD(false),
    CONTAINERS(false),
    INTERACT(true),
    EXPLOSIONS(false),
    FIRE_SPREAD(false),
    PVP(true),
    MOB_GRIEFING(true);

    public final boolean defaultValue;

    IslandFlag(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * e.g. FIRE_SPREAD becomes fire-spread.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    /**
     * Reverses id() without regard to case, so Mob-Griefing finds MOB_GRIEFING; an unknown id
     * returns null, and a null id throws.
     */
    public static IslandFlag byId(String id) {
        String normalized = id.toUpperCase(Locale.ROOT).replace('-', '_');
        for (IslandFlag flag : values()) {
            if (flag.name().equals(normalized)) {
                return flag;
            }
        }
        return null;
    }
}
