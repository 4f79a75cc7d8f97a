/*
 * Keeps a saved map from island id to the one player who gets that island's doriki limit bonus,
 * plus timestamps that limit how often takeover alerts are sent. Reconciliation works out each
 * beneficiary from the current claims: a crew's captain or the owning player. replaceBeneficiary
 * is the only place that changes the map; it marks the data dirty and refreshes the affected
 * online players through MinePieceBridge. dorikiLimitBonus turns the map into each player's bonus,
 * and maybeAlertThreat messages online owners when a rival's score nears the required score.
 */
package br.com.zalrerix.opworldlike.claim;

import br.com.zalrerix.opworldlike.OmpMessages;
import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.integration.CrewInfo;
import br.com.zalrerix.opworldlike.integration.MinePieceBridge;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class IslandDominionBonusData extends SavedData {
    public static final int DORIKI_BONUS_PER_ISLAND = 5000;
    private static final String DATA_NAME = "opworldlike_island_dominion_bonuses";
    /**
     * Fifteen minutes in milliseconds (15 × 60 × 1000 = 900000); a repeat alert for the same
     * island, rival and stage is held back until this much time has passed.
     */
    private static final long ALERT_COOLDOWN_MS = 15L * 60L * 1000L;
    /**
     * One player can hold many islands, and bonusCount counts them.
     */
    private final Map<String, UUID> islandBeneficiaries = new HashMap<>();
    /**
     * Keys have the form islandId|rivalKey|stage and map to the epoch milliseconds of the last
     * alert sent for that key.
     */
    private final Map<String, Long> alertCooldowns = new HashMap<>();

    /**
     * Resolves the instance through the server rather than the given level, so every caller shares
     * one store under DATA_NAME, built with load when saved data exists and with the constructor
     * otherwise.
     */
    public static IslandDominionBonusData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                IslandDominionBonusData::load,
                IslandDominionBonusData::new,
                DATA_NAME
        );
    }

    public static IslandDominionBonusData load(CompoundTag tag) {
        IslandDominionBonusData data = new IslandDominionBonusData();
        ListTag beneficiaries = tag.m_128437_("beneficiaries", Tag.TAG_COMPOUND);
        for (int i = 0; i < beneficiaries.size(); i++) {
            CompoundTag entry = beneficiaries.m_128728_(i);
            // Entries missing either the island string or the beneficiary UUID are skipped instead
            // of failing the whole load.
            if (entry.m_128441_("island") && entry.m_128403_("beneficiary")) {
                data.islandBeneficiaries.put(entry.m_128461_("island"), entry.m_128342_("beneficiary"));
            }
        }
        CompoundTag alerts = tag.m_128469_("alertCooldowns");
        for (String key : alerts.m_128431_()) {
            data.alertCooldowns.put(key, alerts.m_128454_(key));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag beneficiaries = new ListTag();
        islandBeneficiaries.forEach((island, beneficiary) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("island", island);
            entry.m_128362_("beneficiary", beneficiary);
            beneficiaries.add(entry);
        });
        tag.m_128365_("beneficiaries", beneficiaries);

        CompoundTag alerts = new CompoundTag();
        alertCooldowns.forEach(alerts::m_128356_);
        tag.m_128365_("alertCooldowns", alerts);
        return tag;
    }

    /**
     * A null id yields 0.
     */
    public int bonusCount(UUID playerId) {
        if (playerId == null) {
            return 0;
        }
        int count = 0;
        for (UUID beneficiary : islandBeneficiaries.values()) {
            if (playerId.equals(beneficiary)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Example: two islands credited to the player with a dominionDoriki option of 5000 give 2 ×
     * 5000 = 10000. The product is computed as a long, so a large option value cannot overflow
     * before the cap.
     */
    public int dorikiLimitBonus(ServerLevel level, UUID playerId) {
        if (!IslandAccess.claimsEnabled(level)) {
            return 0;
        }
        long total = (long) bonusCount(playerId) * WorldOptions.forLevel(level).dominionDoriki();
        // Capped so that MinePieceBridge.effectiveDorikiLimit, which adds the base limit to this
        // bonus, stays within an int.
        return (int) Math.min(Integer.MAX_VALUE - MinePieceBridge.BASE_DORIKI_LIMIT, total);
    }

    /**
     * Expects the complete set of claims: any island still in the map but not present here as an
     * owned, claimable claim loses its beneficiary.
     */
    public void reconcileClaims(ServerLevel level, Iterable<IslandClaim> claims) {
        if (!IslandAccess.claimsEnabled(level)) {
            return;
        }
        Set<String> activeIslands = new HashSet<>();
        for (IslandClaim claim : claims) {
            if (claim == null || !claim.hasOwner() || !isClaimable(claim.islandId)) {
                continue;
            }
            activeIslands.add(claim.islandId);
            reconcileClaim(level, claim);
        }
        // Iterates over a copy because replaceBeneficiary removes keys, which would break
        // iteration over the live key set.
        for (String islandId : new ArrayList<>(islandBeneficiaries.keySet())) {
            if (!activeIslands.contains(islandId)) {
                replaceBeneficiary(level, islandId, null);
            }
        }
    }

    /**
     * A claim without an owner or on an unclaimable island clears that island's beneficiary rather
     * than being skipped, so no stale bonus remains.
     */
    public void reconcileClaim(ServerLevel level, IslandClaim claim) {
        if (!IslandAccess.claimsEnabled(level)) {
            return;
        }
        if (claim == null || !claim.hasOwner() || !isClaimable(claim.islandId)) {
            if (claim != null) {
                replaceBeneficiary(level, claim.islandId, null);
            }
            return;
        }
        replaceBeneficiary(level, claim.islandId, beneficiaryOf(claim));
    }

    /**
     * replaceBeneficiary refreshes only online players, so login calls this to pick up changes
     * made while the player was away.
     */
    public void applyPending(ServerPlayer player) {
        MinePieceBridge.refreshDominionLevel(player);
    }

    /**
     * Rivals matching the owner and scores below 70% of requiredScore are ignored. Example: 75 of
     * 100 gives stage 70, and 92 of 100 gives stage 90. The stage is part of the cooldown key, so
     * reaching 90 still alerts even just after the 70 alert.
     */
    public void maybeAlertThreat(ServerLevel level, IslandClaim claim, ScoreTarget target, double score, double requiredScore, String islandName) {
        if (!IslandAccess.claimsEnabled(level) || claim == null || !claim.hasOwner() || target == null || requiredScore <= 0.0D) {
            return;
        }
        String targetKey = IslandClaim.normalizeScoreKey(target.key());
        if (targetKey.equals(claim.ownerKey())) {
            return;
        }
        double progress = score / requiredScore;
        int stage = progress >= 0.90D ? 90 : progress >= 0.70D ? 70 : 0;
        if (stage == 0) {
            return;
        }
        String key = claim.islandId + "|" + targetKey + "|" + stage;
        long now = System.currentTimeMillis();
        if (now - alertCooldowns.getOrDefault(key, 0L) < ALERT_COOLDOWN_MS) {
            return;
        }
        alertCooldowns.put(key, now);
        notifyOwnerOnline(level, claim, stage, target.label(), islandName, score, requiredScore);
        // Marked dirty so the new cooldown is saved and lasts through a restart.
        m_77762_();
    }

    /**
     * An unchanged value returns early, with no save or refresh. Otherwise the previous and the
     * new holder, when online, are both refreshed, so one loses the bonus and the other gains it
     * at once.
     */
    private void replaceBeneficiary(ServerLevel level, String islandId, UUID next) {
        UUID previous = islandBeneficiaries.get(islandId);
        if (Objects.equals(previous, next)) {
            return;
        }
        if (next == null) {
            islandBeneficiaries.remove(islandId);
        } else {
            islandBeneficiaries.put(islandId, next);
        }
        m_77762_();
        if (previous != null) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(previous);
            if (player != null) {
                MinePieceBridge.refreshDominionLevel(player);
            }
        }
        if (next != null) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(next);
            if (player != null) {
                MinePieceBridge.refreshDominionLevel(player);
            }
        }
    }

    /**
     * A crew claim benefits its current captain from MinePieceBridge, falling back to the captain
     * stored on the claim. A player claim uses ownerPlayer, else ownerId parsed as a UUID. A
     * non-UUID ownerId gives null, which removes the island's beneficiary.
     */
    private UUID beneficiaryOf(IslandClaim claim) {
        if ("crew".equals(claim.ownerType)) {
            return MinePieceBridge.crewByName(claim.ownerId)
                    .map(CrewInfo::captain)
                    .orElse(claim.ownerCaptain);
        }
        if (claim.ownerPlayer != null) {
            return claim.ownerPlayer;
        }
        try {
            return UUID.fromString(claim.ownerId);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Islands not found in UniqueIslandCatalog count as claimable.
     */
    private boolean isClaimable(String islandId) {
        return UniqueIslandCatalog.byId(islandId).map(IslandDefinition::claimable).orElse(true);
    }

    /**
     * Shown in red at stage 90 and yellow at stage 70.
     */
    private void notifyOwnerOnline(ServerLevel level, IslandClaim claim, int stage, String rivalLabel, String islandName, double score, double requiredScore) {
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (!shouldNotify(player, claim)) {
                continue;
            }
            player.m_213846_(Component.m_237113_("[Ilhas] ")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_(OmpMessages.text(player,
                            "Alerta " + stage + "%: " + rivalLabel + " esta perto de tomar " + islandName + " (" + format(score) + "/" + format(requiredScore) + " pontos).",
                            "Alert " + stage + "%: " + rivalLabel + " is close to taking " + islandName + " (" + format(score) + "/" + format(requiredScore) + " points)."))
                    .m_130940_(stage >= 90 ? ChatFormatting.RED : ChatFormatting.YELLOW)));
        }
    }

    /**
     * Player claims match by UUID, and crew claims by the player's normalized crew key equalling
     * ownerId; any other owner type notifies nobody.
     */
    private boolean shouldNotify(ServerPlayer player, IslandClaim claim) {
        if ("player".equals(claim.ownerType)) {
            return claim.ownerPlayer != null && claim.ownerPlayer.equals(player.m_20148_());
        }
        if (!"crew".equals(claim.ownerType)) {
            return false;
        }
        return MinePieceBridge.crewOf(player)
                .map(crew -> claim.ownerId.equals(IslandClaim.normalizeCrew(crew.key())))
                .orElse(false);
    }

    /**
     * Rounds to a whole number with a fixed locale, e.g. 1234.6 becomes 1235.
     */
    private String format(double value) {
        return String.format(Locale.US, "%.0f", value);
    }

}
