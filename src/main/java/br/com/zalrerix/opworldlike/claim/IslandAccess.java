/*
 * Answers island permission questions by layering three checks. It first checks the world and the
 * claim mode, then reads the stored IslandClaim for the island id, and finally resolves the
 * player's crew through MinePieceBridge. The methods differ in their defaults. can allows action
 * on unowned claims and public flags. isOwnerOrTrusted denies unowned claims. isOwnerMember
 * ignores trust lists. canManage also requires a crew member to be the captain. The crew lookup is
 * always the last step, so it runs only when cheaper identity checks have not decided.
 */
package br.com.zalrerix.opworldlike.claim;

import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.integration.CrewInfo;
import br.com.zalrerix.opworldlike.integration.MinePieceBridge;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.OnePieceChunkGenerator;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public final class IslandAccess {
	private IslandAccess() {
	}

	public static boolean isOnePieceWorld(LevelAccessor level) {
		if (level instanceof ServerLevel serverLevel) {
			// The generator tested is that of the level obtained from the server, not of the level
			// passed in, so any dimension of that world qualifies.
			ServerLevel overworld = serverLevel.m_7654_().m_129783_();
			return overworld != null && overworld.m_7726_().m_8481_() instanceof OnePieceChunkGenerator;
		}
		// A non-server accessor never counts as a claim world.
		return false;
	}

	public static boolean claimsEnabled(LevelAccessor level) {
		return isOnePieceWorld(level) && WorldOptions.forLevel(level).claimMode();
	}

	public static Optional<IslandDefinition> islandAt(ServerLevel level, BlockPos pos) {
		// Islands are only reported in the Level.f_46428_ dimension; everywhere else the result is
		// empty, which callers treat as unclaimed ground.
		if (!claimsEnabled(level) || level.m_46472_() != Level.f_46428_) {
			return Optional.empty();
		}
		return OnePieceGeography.claimIslandAt(level.m_7328_(), pos.m_123341_(), pos.m_123343_());
	}

	public static boolean can(ServerPlayer player, IslandDefinition island, IslandFlag flag) {
		// With claims off, or on a non-claimable island, every action is allowed.
		if (!claimsEnabled(player.m_284548_()) || !island.claimable()) {
			return true;
		}
		IslandClaim claim = IslandClaimsData.get((ServerLevel) player.m_9236_()).get(island.id());
		// Four conditions grant access before trust lists are consulted: no claim, no owner, a
		// public flag for this action, or passing m_20310_(2).
		if (claim == null || !claim.hasOwner() || claim.publicAllowed(flag) || player.m_20310_(2)) {
			return true;
		}
		if (claim.trustedPlayers.contains(player.m_20148_())) {
			return true;
		}
		if (claim.isOwnerPlayer(player.m_20148_())) {
			return true;
		}
		Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
		if (crew.isEmpty()) {
			return false;
		}
		// A player in the owning crew or in any trusted crew passes; a player with no crew has
		// already been refused above.
		return claim.isOwnerCrew(crew.get().key()) || claim.trustedCrews.contains(crew.get().key());
	}

	public static boolean isOwnerOrTrusted(ServerPlayer player, IslandDefinition island) {
		// Unlike can, public flags do not grant access here, and an unowned claim refuses.
		if (!claimsEnabled(player.m_284548_()) || !island.claimable() || player.m_20310_(2)) {
			return true;
		}
		IslandClaim claim = IslandClaimsData.get((ServerLevel) player.m_9236_()).get(island.id());
		if (claim == null || !claim.hasOwner()) {
			return false;
		}
		if (claim.trustedPlayers.contains(player.m_20148_()) || claim.isOwnerPlayer(player.m_20148_())) {
			return true;
		}
		Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
		return crew.isPresent() && (claim.isOwnerCrew(crew.get().key()) || claim.trustedCrews.contains(crew.get().key()));
	}

	public static boolean isOwnerMember(ServerPlayer player, IslandDefinition island) {
		// Returns false when claims are off or the island is non-claimable. Trusted players and
		// crews never count; only the owning player or a member of the owning crew does.
		if (!claimsEnabled(player.m_284548_()) || !island.claimable()) {
			return false;
		}
		IslandClaim claim = IslandClaimsData.get((ServerLevel) player.m_9236_()).get(island.id());
		if (claim == null || !claim.hasOwner()) {
			return false;
		}
		if (claim.isOwnerPlayer(player.m_20148_())) {
			return true;
		}
		Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
		return crew.isPresent() && claim.isOwnerCrew(crew.get().key());
	}

	public static boolean canManage(ServerPlayer player, IslandDefinition island) {
		if (!claimsEnabled(player.m_284548_())) {
			return false;
		}
		// Islands that cannot be claimed are managed only by players passing m_20310_(2).
		if (!island.claimable()) {
			return player.m_20310_(2);
		}
		IslandClaim claim = IslandClaimsData.get((ServerLevel) player.m_9236_()).get(island.id());
		if (player.m_20310_(2)) {
			return true;
		}
		if (claim == null || !claim.hasOwner()) {
			return false;
		}
		if (claim.isOwnerPlayer(player.m_20148_())) {
			return true;
		}
		Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
		// A crew member may manage only as captain. If the crew reports no captain, any member of
		// the owning crew may.
		return crew.isPresent() && claim.isOwnerCrew(crew.get().key())
				&& (crew.get().captain() == null || crew.get().captain().equals(player.m_20148_()));
	}
}
