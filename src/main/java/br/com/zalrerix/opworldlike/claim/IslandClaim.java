/*
 * Holds one island's claim state and its NBT save and load. That state covers the current owner,
 * competing scores keyed "player:<id>" or "crew:<normalized crew>", trust lists, public flags,
 * protected build anchors and scoring bookkeeping. Scores grow through addScore and are scaled
 * down by decayScores; setOwnerFromScore promotes a score key to owner. Keys pass through
 * normalizeScoreKey and normalizeCrew on setOwnerFromScore, scoreLabel, load and migrateCrew, so
 * keys read from storage agree when compared. The constructor is package-private, so records are
 * created here or through load within the package.
 */
package br.com.zalrerix.opworldlike.claim;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class IslandClaim {
	private static final String CREW_PREFIX = "crew:";
	private static final String PLAYER_PREFIX = "player:";

	public final String islandId;
	/**
	 * One of "player", "crew" or blank; a blank ownerType or ownerId means unowned, as hasOwner
	 * checks.
	 */
	public String ownerType = "";
	public String ownerId = "";
	public String ownerName = "";
	public UUID ownerPlayer;
	public UUID ownerCaptain;
	/**
	 * Accumulated score per score key; the three maps that follow carry a display name, player
	 * UUID and captain UUID under the same key.
	 */
	public final Map<String, Double> scores = new HashMap<>();
	public final Map<String, String> scoreNames = new HashMap<>();
	public final Map<String, UUID> scorePlayers = new HashMap<>();
	public final Map<String, UUID> scoreCaptains = new HashMap<>();
	public final Set<UUID> trustedPlayers = new HashSet<>();
	public final Set<String> trustedCrews = new HashSet<>();
	public final EnumMap<IslandFlag, Boolean> flags = new EnumMap<>(IslandFlag.class);
	public final Set<Long> scoredPlacedBlocks = new HashSet<>();
	/**
	 * Block positions packed with m_121878_ and unpacked with m_122022_ in isProtectedNear.
	 */
	public final Set<Long> protectedBuildAnchors = new HashSet<>();
	/**
	 * Cleared on every decay and saved with the claim.
	 */
	public final Map<String, Long> playerKillCooldowns = new HashMap<>();
	public String entryMessage = "";
	public String exitMessage = "";

	IslandClaim(String islandId) {
		this.islandId = islandId;
		// Filling every flag here means publicAllowed finds a stored value for every flag, and
		// load only overrides the flags that are present in the tag.
		for (IslandFlag flag : IslandFlag.values()) {
			flags.put(flag, flag.defaultValue);
		}
	}

	public boolean hasOwner() {
		return ownerType != null && !ownerType.isBlank() && ownerId != null && !ownerId.isBlank();
	}

	public String ownerKey() {
		if (!hasOwner()) {
			return "";
		}
		// For example "crew:straw_hat"; empty when unowned.
		return ownerType + ":" + ownerId;
	}

	public String ownerLabel() {
		if (!hasOwner()) {
			return "sem dono";
		}
		// Falls back to the id when no display name was stored.
		String display = ownerName != null && !ownerName.isBlank() ? ownerName : ownerId;
		if ("crew".equals(ownerType)) {
			return "Tripulacao " + display;
		}
		return "Jogador " + display;
	}

	public boolean isOwnerCrew(String crewKey) {
		// The argument is normalized first, so "Straw Hat" matches an ownerId of "straw_hat".
		return hasOwner() && "crew".equals(ownerType) && ownerId.equals(normalizeCrew(crewKey));
	}

	public boolean isOwnerPlayer(UUID playerId) {
		// Requires ownerPlayer, so a crew-owned claim never matches here, even for its captain.
		return hasOwner() && "player".equals(ownerType) && ownerPlayer != null && ownerPlayer.equals(playerId);
	}

	/**
	 * Only the owner fields change; scores and trust lists are left as they are.
	 */
	public void setOwner(ScoreTarget target) {
		ownerType = target.type();
		ownerId = target.id();
		ownerName = target.displayName();
		ownerPlayer = target.playerId();
		ownerCaptain = target.captainId();
	}

	public void setOwnerFromScore(String scoreKey) {
		String normalized = normalizeScoreKey(scoreKey);
		// Any key without the "player:" prefix becomes a crew owner. Example trace: "player:abc"
		// gives ownerId "abc". A blank key normalizes to "", indexOf returns -1 and substring(0)
		// leaves ownerId blank, so hasOwner stays false.
		ownerType = normalized.startsWith(PLAYER_PREFIX) ? "player" : "crew";
		ownerId = normalized.substring(normalized.indexOf(':') + 1);
		ownerName = scoreNames.getOrDefault(normalized, ownerId);
		ownerPlayer = scorePlayers.get(normalized);
		ownerCaptain = scoreCaptains.get(normalized);
	}

	public void clearOwner() {
		ownerType = "";
		ownerId = "";
		ownerName = "";
		ownerPlayer = null;
		ownerCaptain = null;
	}

	public double addScore(ScoreTarget target, double amount) {
		// A null target, a blank id or a non-positive amount returns 0.0 and changes nothing.
		if (target == null || target.id().isBlank() || amount <= 0.0) {
			return 0.0;
		}
		String key = target.key();
		// The name is refreshed on every call. The player and captain ids are overwritten only
		// when non-null, so earlier ids survive a later call that lacks them.
		scoreNames.put(key, target.displayName());
		if (target.playerId() != null) {
			scorePlayers.put(key, target.playerId());
		}
		if (target.captainId() != null) {
			scoreCaptains.put(key, target.captainId());
		}
		// For example, an existing 2.5 plus an amount of 1.0 stores and returns 3.5.
		double score = scores.getOrDefault(key, 0.0) + amount;
		scores.put(key, score);
		return score;
	}

	public double scoreFor(ScoreTarget target) {
		return target == null ? 0.0 : scores.getOrDefault(target.key(), 0.0);
	}

	public boolean publicAllowed(IslandFlag flag) {
		return flags.getOrDefault(flag, flag.defaultValue);
	}

	public List<Map.Entry<String, Double>> topScores() {
		List<Map.Entry<String, Double>> entries = new ArrayList<>(scores.entrySet());
		// Returns a new list sorted highest first; the order of equal scores follows HashMap
		// iteration and is unspecified.
		entries.sort(Map.Entry.comparingByValue(Comparator.reverseOrder()));
		return entries;
	}

	public String scoreLabel(String key) {
		String normalized = normalizeScoreKey(key);
		// Without a stored name, the text after the first colon is shown. For example,
		// "crew:straw_hat" yields "Tripulacao straw_hat".
		String display = scoreNames.getOrDefault(normalized, normalized.substring(normalized.indexOf(':') + 1));
		if (normalized.startsWith(PLAYER_PREFIX)) {
			return "Jogador " + display;
		}
		return "Tripulacao " + display;
	}

	public boolean isProtectedNear(BlockPos pos, int radius) {
		if (protectedBuildAnchors.isEmpty()) {
			return false;
		}
		// The cast happens before multiplying, so a large radius cannot overflow int; radius 8
		// gives a threshold of 64.0.
		double maxDistance = (double) radius * radius;
		// Linear scan over every anchor; the boundary is inclusive.
		for (long anchor : protectedBuildAnchors) {
			if (BlockPos.m_122022_(anchor).m_123331_(pos) <= maxDistance) {
				return true;
			}
		}
		return false;
	}

	public void addProtectedAnchor(BlockPos pos) {
		protectedBuildAnchors.add(pos.m_121878_());
	}

	public void removeProtectedAnchor(BlockPos pos) {
		protectedBuildAnchors.remove(pos.m_121878_());
	}

	boolean migrateCrew(String oldCrewName, String newCrewName, UUID captainId) {
		String oldCrew = normalizeCrew(oldCrewName);
		String newCrew = normalizeCrew(newCrewName);
		// A blank name, or a rename that normalizes to the same crew, returns false without
		// touching anything.
		if (oldCrew.isBlank() || newCrew.isBlank() || oldCrew.equals(newCrew)) {
			return false;
		}
		boolean changed = false;
		if ("crew".equals(ownerType) && oldCrew.equals(ownerId)) {
			ownerId = newCrew;
			// ownerName takes the raw new name, while ownerId takes the normalized one.
			ownerName = newCrewName;
			ownerCaptain = captainId;
			changed = true;
		}
		if (trustedCrews.remove(oldCrew)) {
			trustedCrews.add(newCrew);
			changed = true;
		}

		String oldScoreKey = CREW_PREFIX + oldCrew;
		String newScoreKey = CREW_PREFIX + newCrew;
		Double score = scores.remove(oldScoreKey);
		if (score != null) {
			// The old score is added to any score the new key already has. For example, old 4.0
			// plus existing 1.5 gives 5.5.
			scores.merge(newScoreKey, score, Double::sum);
			changed = true;
		}
		String scoreName = scoreNames.remove(oldScoreKey);
		// The new name is written if the old key had a name or the new key now holds a score.
		if (scoreName != null || scores.containsKey(newScoreKey)) {
			scoreNames.put(newScoreKey, newCrewName);
			changed = true;
		}
		// The player ids under the old crew key are dropped. For the captain, the passed captainId
		// wins and otherwise the old captain carries over.
		scorePlayers.remove(oldScoreKey);
		UUID captain = scoreCaptains.remove(oldScoreKey);
		UUID resolvedCaptain = captainId != null ? captainId : captain;
		if (resolvedCaptain != null) {
			scoreCaptains.put(newScoreKey, resolvedCaptain);
			changed = true;
		}
		return changed;
	}

	void decayScores(double keepRatio) {
		// For example, keepRatio 0.5 turns 10.0 into 5.0. Scores are scaled, never removed, so
		// keys persist at shrinking values.
		scores.replaceAll((key, score) -> score * keepRatio);
		// Both sets start empty after each decay.
		scoredPlacedBlocks.clear();
		playerKillCooldowns.clear();
	}

	CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("island", islandId);
		// Null strings are saved as "", so load reads them back as blank, which again means no
		// owner.
		tag.m_128359_("ownerType", ownerType == null ? "" : ownerType);
		tag.m_128359_("ownerId", ownerId == null ? "" : ownerId);
		tag.m_128359_("ownerName", ownerName == null ? "" : ownerName);
		if ("crew".equals(ownerType)) {
			// ownerCrew duplicates ownerId for crew owners; load consults it only when ownerType
			// is blank.
			tag.m_128359_("ownerCrew", ownerId == null ? "" : ownerId);
		}
		if (ownerPlayer != null) {
			tag.m_128362_("ownerPlayer", ownerPlayer);
		}
		if (ownerCaptain != null) {
			tag.m_128362_("ownerCaptain", ownerCaptain);
		}
		CompoundTag scoresTag = new CompoundTag();
		scores.forEach(scoresTag::m_128347_);
		tag.m_128365_("scores", scoresTag);
		CompoundTag scoreNamesTag = new CompoundTag();
		scoreNames.forEach(scoreNamesTag::m_128359_);
		tag.m_128365_("scoreNames", scoreNamesTag);
		CompoundTag scorePlayersTag = new CompoundTag();
		scorePlayers.forEach(scorePlayersTag::m_128362_);
		tag.m_128365_("scorePlayers", scorePlayersTag);
		CompoundTag scoreCaptainsTag = new CompoundTag();
		scoreCaptains.forEach(scoreCaptainsTag::m_128362_);
		tag.m_128365_("scoreCaptains", scoreCaptainsTag);
		CompoundTag flagsTag = new CompoundTag();
		flags.forEach((flag, value) -> flagsTag.m_128379_(flag.id(), value));
		tag.m_128365_("flags", flagsTag);
		ListTag trustedPlayerList = new ListTag();
		trustedPlayers.forEach(uuid -> trustedPlayerList.add(StringTag.m_129297_(uuid.toString())));
		tag.m_128365_("trustedPlayers", trustedPlayerList);
		ListTag trustedCrewList = new ListTag();
		trustedCrews.forEach(crew -> trustedCrewList.add(StringTag.m_129297_(crew)));
		tag.m_128365_("trustedCrews", trustedCrewList);
		tag.m_128388_("scoredPlacedBlocks", scoredPlacedBlocks.stream().mapToLong(Long::longValue).toArray());
		tag.m_128388_("protectedBuildAnchors", protectedBuildAnchors.stream().mapToLong(Long::longValue).toArray());
		tag.m_128359_("entryMessage", entryMessage == null ? "" : entryMessage);
		tag.m_128359_("exitMessage", exitMessage == null ? "" : exitMessage);
		CompoundTag cooldowns = new CompoundTag();
		playerKillCooldowns.forEach(cooldowns::m_128356_);
		tag.m_128365_("playerKillCooldowns", cooldowns);
		return tag;
	}

	static IslandClaim load(CompoundTag tag) {
		IslandClaim claim = new IslandClaim(tag.m_128461_("island"));
		// Type and id are lowercased on load, but ownerName keeps its case.
		claim.ownerType = tag.m_128461_("ownerType").toLowerCase(Locale.ROOT);
		claim.ownerId = tag.m_128461_("ownerId").toLowerCase(Locale.ROOT);
		claim.ownerName = tag.m_128461_("ownerName");
		// A record without ownerType falls back to ownerCrew, using the normalized crew id as both
		// id and name.
		if (claim.ownerType.isBlank()) {
			String oldOwnerCrew = normalizeCrew(tag.m_128461_("ownerCrew"));
			if (!oldOwnerCrew.isBlank()) {
				claim.ownerType = "crew";
				claim.ownerId = oldOwnerCrew;
				claim.ownerName = oldOwnerCrew;
			}
		}
		if (tag.m_128403_("ownerPlayer")) {
			claim.ownerPlayer = tag.m_128342_("ownerPlayer");
		}
		if (tag.m_128403_("ownerCaptain")) {
			claim.ownerCaptain = tag.m_128342_("ownerCaptain");
		}

		CompoundTag scoresTag = tag.m_128469_("scores");
		for (String key : scoresTag.m_128431_()) {
			String normalized = normalizeScoreKey(key);
			claim.scores.put(normalized, scoresTag.m_128459_(key));
			// The placeholder name from the key suffix is applied first, so the stored scoreNames
			// read next can overwrite it; reversing the loops would lose the real names.
			claim.scoreNames.putIfAbsent(normalized, normalized.substring(normalized.indexOf(':') + 1));
		}
		CompoundTag scoreNamesTag = tag.m_128469_("scoreNames");
		for (String key : scoreNamesTag.m_128431_()) {
			claim.scoreNames.put(normalizeScoreKey(key), scoreNamesTag.m_128461_(key));
		}
		CompoundTag scorePlayersTag = tag.m_128469_("scorePlayers");
		for (String key : scorePlayersTag.m_128431_()) {
			// Entries without a UUID value are skipped rather than stored as null.
			if (scorePlayersTag.m_128403_(key)) {
				claim.scorePlayers.put(normalizeScoreKey(key), scorePlayersTag.m_128342_(key));
			}
		}
		CompoundTag scoreCaptainsTag = tag.m_128469_("scoreCaptains");
		for (String key : scoreCaptainsTag.m_128431_()) {
			if (scoreCaptainsTag.m_128403_(key)) {
				claim.scoreCaptains.put(normalizeScoreKey(key), scoreCaptainsTag.m_128342_(key));
			}
		}
		CompoundTag flagsTag = tag.m_128469_("flags");
		for (IslandFlag flag : IslandFlag.values()) {
			// Flags absent from the tag keep the defaults set by the constructor.
			if (flagsTag.m_128441_(flag.id())) {
				claim.flags.put(flag, flagsTag.m_128471_(flag.id()));
			}
		}
		// Only string elements are read; an entry that is not a valid UUID makes UUID.fromString
		// throw and aborts this load.
		ListTag trustedPlayerList = tag.m_128437_("trustedPlayers", Tag.TAG_STRING);
		for (int i = 0; i < trustedPlayerList.size(); i++) {
			claim.trustedPlayers.add(UUID.fromString(trustedPlayerList.m_128778_(i)));
		}
		ListTag trustedCrewList = tag.m_128437_("trustedCrews", Tag.TAG_STRING);
		for (int i = 0; i < trustedCrewList.size(); i++) {
			claim.trustedCrews.add(normalizeCrew(trustedCrewList.m_128778_(i)));
		}
		for (long pos : tag.m_128467_("scoredPlacedBlocks")) {
			claim.scoredPlacedBlocks.add(pos);
		}
		for (long pos : tag.m_128467_("protectedBuildAnchors")) {
			claim.protectedBuildAnchors.add(pos);
		}
		claim.entryMessage = tag.m_128461_("entryMessage");
		claim.exitMessage = tag.m_128461_("exitMessage");
		CompoundTag cooldowns = tag.m_128469_("playerKillCooldowns");
		for (String key : cooldowns.m_128431_()) {
			// Cooldown keys are copied as stored, without normalization.
			claim.playerKillCooldowns.put(key, cooldowns.m_128454_(key));
		}
		return claim;
	}

	public static String normalizeCrew(String crew) {
		// Lowercases and turns spaces into underscores, so "Straw Hat" becomes "straw_hat"; null
		// becomes "".
		return crew == null ? "" : crew.toLowerCase(Locale.ROOT).replace(' ', '_');
	}

	static String normalizeScoreKey(String key) {
		if (key == null || key.isBlank()) {
			return "";
		}
		String normalized = key.toLowerCase(Locale.ROOT);
		if (normalized.startsWith(CREW_PREFIX)) {
			return CREW_PREFIX + normalizeCrew(normalized.substring(CREW_PREFIX.length()));
		}
		if (normalized.startsWith(PLAYER_PREFIX)) {
			return PLAYER_PREFIX + normalized.substring(PLAYER_PREFIX.length());
		}
		// An unprefixed key is treated as a crew name, so "Straw Hat" becomes "crew:straw_hat".
		// Player keys are only lowercased.
		return CREW_PREFIX + normalizeCrew(normalized);
	}
}
