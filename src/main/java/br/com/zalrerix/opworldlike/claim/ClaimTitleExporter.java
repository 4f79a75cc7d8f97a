/*
 * Builds per-player island title statistics from every owned claim and writes them to a properties
 * file. The flow has three steps. First, the claimable island definitions are indexed by id.
 * Second, each owned claim is credited to one player UUID: the owning player, or the captain for
 * crew claims. Third, the totals are written under "players.<uuid>." keys. An I/O failure is
 * logged rather than thrown, so a caller such as a save hook continues normally.
 */
package br.com.zalrerix.opworldlike.claim;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerLevel;

public final class ClaimTitleExporter {
	/**
	 * Relative to the server's working directory; each export overwrites the whole file.
	 */
	private static final Path EXPORT_PATH = Path.of("config", "opworldlike", "claim-title-stats.properties");

	private ClaimTitleExporter() {
	}

	public static void export(ServerLevel level) {
		IslandClaimsData data = IslandClaimsData.get(level);
		// The merge function keeps the first definition when two islands share an id; without it,
		// Collectors.toMap would throw IllegalStateException on the duplicate key.
		Map<String, IslandDefinition> islands = OnePieceGeography.allClaimIslands(level.m_7328_()).stream()
				.collect(Collectors.toMap(IslandDefinition::id, island -> island, (left, right) -> left));
		Map<UUID, PlayerTitleStats> players = new HashMap<>();
		for (IslandClaim claim : data.allClaims()) {
			if (!claim.hasOwner()) {
				continue;
			}
			// Claims whose owner type is neither "player" nor "crew", or whose UUID was never
			// recorded, yield null and are left out entirely.
			UUID target = titlePlayer(claim);
			if (target == null) {
				continue;
			}
			IslandDefinition island = islands.get(claim.islandId);
			// A claim whose island id no longer matches a definition still counts, showing its raw
			// id as the name.
			String displayName = island == null ? claim.islandId : island.displayName();
			// The name comes from the first claim seen for that UUID and is never updated; for a
			// crew claim it is the crew's ownerName rather than the captain's.
			PlayerTitleStats stats = players.computeIfAbsent(target, uuid -> new PlayerTitleStats(uuid, claim.ownerName));
			stats.islandCount++;
			// islandCount includes every owned claim, while only islands that are both unique and
			// claimable also land in the special list. For example, three claims with one unique
			// island give islandCount 3 and specialCount 1.
			if (island != null && island.unique() && island.claimable()) {
				stats.specialIslands.add(displayName);
			}
		}

		Properties properties = new Properties();
		// Epoch milliseconds at the moment of export.
		properties.setProperty("generatedAt", Long.toString(System.currentTimeMillis()));
		properties.setProperty("playerCount", Integer.toString(players.size()));
		for (PlayerTitleStats stats : players.values()) {
			// For example, "players.<lowercase uuid>.islandCount"; lowercasing keeps keys stable
			// regardless of how the UUID was created.
			String prefix = "players." + stats.uuid.toString().toLowerCase(Locale.ROOT) + ".";
			properties.setProperty(prefix + "name", stats.name == null ? "" : stats.name);
			properties.setProperty(prefix + "islandCount", Integer.toString(stats.islandCount));
			properties.setProperty(prefix + "specialCount", Integer.toString(stats.specialIslands.size()));
			// Joined with "|", or an empty string when the player has no special islands.
			properties.setProperty(prefix + "specialNames", String.join("|", stats.specialIslands));
		}

		try {
			Files.createDirectories(EXPORT_PATH.getParent());
			try (OutputStream output = Files.newOutputStream(EXPORT_PATH)) {
				// Properties.store writes ISO 8859-1 with escapes, prefixed by the comment line
				// and a timestamp line.
				properties.store(output, "ZalreRix island title export");
			}
		} catch (IOException ex) {
			OmpWorld.LOGGER.warn("Could not export island title stats to {}", EXPORT_PATH, ex);
		}
	}

	/**
	 * Maps a claim to the UUID that earns its title. This may be null when the owner type has no
	 * matching UUID field set.
	 */
	private static UUID titlePlayer(IslandClaim claim) {
		if ("player".equals(claim.ownerType)) {
			return claim.ownerPlayer;
		}
		if ("crew".equals(claim.ownerType)) {
			return claim.ownerCaptain;
		}
		return null;
	}

	/**
	 * Mutable per-UUID accumulator; it lives only for one export call.
	 */
	private static final class PlayerTitleStats {
		private final UUID uuid;
		private final String name;
		private int islandCount;
		private final List<String> specialIslands = new ArrayList<>();

		private PlayerTitleStats(UUID uuid, String name) {
			this.uuid = uuid;
			this.name = name;
		}
	}
}
