package br.com.zalrerix.opworldlike;

/**
 * Runtime feature gates for the mod's gameplay and server-rule integrations.
 */
public final class OmpFeatureGates {
    private OmpFeatureGates() {
    }

    /** One Piece generation, identity, abilities and progression remain available. */
    public static boolean worldGameplay() {
        return true;
    }

    /** PvP and PvE competitive authority (claims/crews/conquered islands). */
    public static boolean serverCompetition() {
        // Tracks the claim mode of the active save, so the result can differ between worlds in one
        // process.
        return WorldOptions.active().claimMode();
    }

    /** Mine Piece server-rule bridges share the same claim-mode setting as server competition. */
    public static boolean minePieceServerRules() {
        return WorldOptions.active().claimMode();
    }

    /** MMNM server rules are always disabled. */
    public static boolean mmnmServerRules() {
        return false;
    }

}
