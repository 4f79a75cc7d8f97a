/*
 * Names who earns capture score, either a crew or a single player, with a key that carries the
 * type and a prefixed label for chat messages.
 */
package br.com.zalrerix.opworldlike.claim;

import br.com.zalrerix.opworldlike.integration.CrewInfo;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public record ScoreTarget(String type, String id, String displayName, UUID playerId, UUID captainId) {
    private static final String CREW = "crew";
    private static final String PLAYER = "player";

    /**
     * The result is always present: a crew with a non-blank key wins, otherwise the player is the
     * target.
     */
    public static Optional<ScoreTarget> forPlayer(ServerPlayer player, Optional<CrewInfo> crew) {
        if (crew.isPresent() && !crew.get().key().isBlank()) {
            return Optional.of(crew(crew.get()));
        }
        return Optional.of(player(player.m_20148_(), player.m_36316_().getName()));
    }

    public static ScoreTarget crew(CrewInfo crew) {
        // Both crew factories normalize the name and use it as both id and display name, leaving
        // playerId null.
        String id = IslandClaim.normalizeCrew(crew.key());
        return new ScoreTarget(CREW, id, id, null, crew.captain());
    }

    public static ScoreTarget crew(String crewName, UUID captainId) {
        String id = IslandClaim.normalizeCrew(crewName);
        return new ScoreTarget(CREW, id, id, null, captainId);
    }

    public static ScoreTarget player(UUID uuid, String name) {
        String display = name == null || name.isBlank() ? uuid.toString() : name;
        // The id is the lowercase UUID string, and the display name falls back to the UUID when
        // the name is blank.
        return new ScoreTarget(PLAYER, uuid.toString().toLowerCase(Locale.ROOT), display, uuid, null);
    }

    public String key() {
        return type + ":" + id;
    }

    public String label() {
        return CREW.equals(type) ? "Tripulacao " + displayName : "Jogador " + displayName;
    }
}
