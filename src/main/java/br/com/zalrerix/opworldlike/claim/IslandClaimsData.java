/*
 * Keeps per-island claim scores for the level and turns them into ownership. Scoring calls feed
 * points into IslandClaim entries. The first claim can happen at once; later transfers wait for a
 * periodic review. A scheduled maintenance pass runs three steps in order: bonus reconciliation,
 * the timed loyalty review with its advance warning, and a once-a-week score decay. Results go to
 * every online player in their chosen language and are also queued as bilingual Discord embeds.
 * Review timestamps and the last decay week are saved with the claims, so the schedule carries
 * over across restarts.
 */
package br.com.zalrerix.opworldlike.claim;

import br.com.zalrerix.opworldlike.OmpDiscordAnnouncements;
import br.com.zalrerix.opworldlike.OmpMessages;
import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.integration.CrewInfo;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class IslandClaimsData extends SavedData {
    private static final String DATA_NAME = "opworldlike_island_claims";
    private static final ZoneId ZONE = ZoneId.of("America/Sao_Paulo");
    /**
     * Lead time for the pre-review warning: 5 × 60 × 1000 = 300,000 ms, or five minutes.
     */
    private static final long OWNERSHIP_REVIEW_WARNING_MS = 5L * 60L * 1000L;
    private static final int DISCORD_WARNING_COLOR = 0xF1C40F;
    private static final int DISCORD_STARTED_COLOR = 0x3498DB;
    private static final int DISCORD_COMPLETE_COLOR = 0x2ECC71;
    private static final int DISCORD_CHANGED_COLOR = 0xE67E22;
    private static final int DISCORD_DECAY_COLOR = 0x9B59B6;

    /**
     * Claims keyed by island id; only claimable islands get entries through getOrCreate.
     */
    private final Map<String, IslandClaim> claims = new HashMap<>();
    /**
     * ISO week key of the last weekly decay; an empty value never matches a real key, so the first
     * eligible Sunday always decays.
     */
    private String lastResolutionWeek = "";
    /**
     * Zero means no review has run yet, which makes the first maintenance pass review at once.
     */
    private long lastOwnershipReviewAtMillis;
    /**
     * Compared against the review time so that only one warning goes out per review cycle.
     */
    private long lastOwnershipReviewWarningAtMillis;

    /**
     * Returns the shared instance stored under DATA_NAME, loading it with load or building an
     * empty one with the constructor when none is stored.
     */
    public static IslandClaimsData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(IslandClaimsData::load, IslandClaimsData::new, DATA_NAME);
    }

    /**
     * Rebuilds state from the tag written by the save override below; claims are keyed by their
     * own islandId, so a repeated id keeps the last entry read.
     */
    public static IslandClaimsData load(CompoundTag tag) {
        IslandClaimsData data = new IslandClaimsData();
        data.lastResolutionWeek = tag.m_128461_("lastResolutionWeek");
        data.lastOwnershipReviewAtMillis = tag.m_128454_("lastOwnershipReviewAtMillis");
        data.lastOwnershipReviewWarningAtMillis = tag.m_128454_("lastOwnershipReviewWarningAtMillis");
        ListTag list = tag.m_128437_("claims", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            IslandClaim claim = IslandClaim.load(list.m_128728_(i));
            data.claims.put(claim.islandId, claim);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_("lastResolutionWeek", lastResolutionWeek);
        tag.m_128356_("lastOwnershipReviewAtMillis", lastOwnershipReviewAtMillis);
        tag.m_128356_("lastOwnershipReviewWarningAtMillis", lastOwnershipReviewWarningAtMillis);
        ListTag list = new ListTag();
        claims.values().forEach(claim -> list.add(claim.save()));
        tag.m_128365_("claims", list);
        return tag;
    }

    /**
     * A non-claimable island gets a fresh claim that is never stored, so anything written to it is
     * dropped.
     */
    public IslandClaim getOrCreate(IslandDefinition island) {
        if (!island.claimable()) return new IslandClaim(island.id());
        return claims.computeIfAbsent(island.id(), IslandClaim::new);
    }

    public IslandClaim get(String islandId) {
        return claims.get(islandId);
    }

    /**
     * Returns a copy, so callers can walk it while this object adds or removes claims.
     */
    public Collection<IslandClaim> allClaims() {
        return new ArrayList<>(claims.values());
    }

    /**
     * Renames crew references in every claim; returns how many claims changed and marks the data
     * changed only when at least one did.
     */
    public int migrateCrew(String oldCrewName, String newCrewName, UUID captainId) {
        int changed = 0;
        for (IslandClaim claim : claims.values()) {
            if (claim.migrateCrew(oldCrewName, newCrewName, captainId)) {
                changed++;
            }
        }
        if (changed > 0) {
            m_77762_();
        }
        return changed;
    }

    /**
     * Ignores a missing crew or one with a blank key before turning it into a crew score target.
     */
    public void addScore(ServerLevel level, IslandDefinition island, CrewInfo crew, double amount) {
        if (crew == null || crew.key().isBlank()) return;
        addScore(level, island, ScoreTarget.crew(crew), amount);
    }

    /**
     * Silently does nothing when claims are disabled, the island cannot be claimed, the target id
     * is blank or the amount is not positive.
     */
    public void addScore(ServerLevel level, IslandDefinition island, ScoreTarget target, double amount) {
        if (!IslandAccess.claimsEnabled(level) || !island.claimable() || target == null || target.id().isBlank() || amount <= 0) return;
        IslandClaim claim = getOrCreate(island);
        double score = claim.addScore(target, amount);
        // Owned islands never change hands here; a challenger only triggers a threat alert
        // measured against the transfer threshold, and the actual takeover waits for a review.
        if (claim.hasOwner()) {
            double requiredScore = requiredTransferScore(level, claim);
            IslandDominionBonusData.get(level).maybeAlertThreat(level, claim, target, score, requiredScore, island.displayName());
        } else if (score >= WorldOptions.forLevel(level).firstClaimPoints()) {
            claim.setOwner(target);
            broadcast(level, ChatFormatting.GOLD,
                    target.label() + " conquistou " + island.displayName() + " com " + format(score) + " pontos.",
                    englishLabel(target.label()) + " conquered " + englishIsland(island.displayName()) + " with " + format(score) + " points.");
            IslandDominionBonusData.get(level).reconcileClaim(level, claim);
        }
        m_77762_();
    }

    /**
     * Order matters: bonuses are reconciled against the current claims before a review or decay
     * can change owners or scores.
     */
    public void runScheduledMaintenance(ServerLevel level) {
        if (!IslandAccess.claimsEnabled(level)) return;
        IslandDominionBonusData.get(level).reconcileClaims(level, claims.values());
        resolveOwnershipIfDue(level);
        decayWeeklyIfDue(level);
    }

    /**
     * Runs a review now whatever the timer says and restarts the interval, so the next scheduled
     * review is a full interval away. When claims are disabled it changes nothing and returns zero
     * counts with just the stored claim total.
     */
    public ReviewSummary forceOwnershipReview(ServerLevel level) {
        if (!IslandAccess.claimsEnabled(level)) {
            return new ReviewSummary(0, 0, 0, claims.size(), List.of(), List.of());
        }
        lastOwnershipReviewAtMillis = System.currentTimeMillis();
        broadcastOwnershipReviewStart(level);
        ReviewSummary summary = resolveOwnership(level);
        broadcastReviewSummary(level, summary);
        m_77762_();
        return summary;
    }

    /**
     * Either broadcasts a pending warning or, once the interval has passed, records the start time
     * first and then runs the review. Example: with reviewMinutes 30 the interval is 1,800,000 ms,
     * so an elapsed time of 1,799,999 ms still waits.
     */
    private void resolveOwnershipIfDue(ServerLevel level) {
        long now = System.currentTimeMillis();
        if (lastOwnershipReviewAtMillis > 0L) {
            long elapsed = now - lastOwnershipReviewAtMillis;
            if (elapsed < reviewIntervalMillis(level)) {
                maybeBroadcastOwnershipReviewWarning(level, now, elapsed);
                return;
            }
        }
        lastOwnershipReviewAtMillis = now;
        broadcastOwnershipReviewStart(level);
        ReviewSummary summary = resolveOwnership(level);
        broadcastReviewSummary(level, summary);
        m_77762_();
    }

    /**
     * Fires once the remaining time drops to five minutes or less. Example: with a 30-minute
     * interval and 1,560,000 ms elapsed, 240,000 ms remain, so the warning goes out. The text
     * never promises more than five minutes, and it shows fewer when reviewMinutes itself is
     * smaller.
     */
    private void maybeBroadcastOwnershipReviewWarning(ServerLevel level, long now, long elapsed) {
        long remaining = reviewIntervalMillis(level) - elapsed;
        int warningMinutes = Math.min(5, WorldOptions.forLevel(level).reviewMinutes());
        if (remaining <= OWNERSHIP_REVIEW_WARNING_MS && lastOwnershipReviewWarningAtMillis < lastOwnershipReviewAtMillis) {
            lastOwnershipReviewWarningAtMillis = now;
            broadcast(level, ChatFormatting.YELLOW,
                    "Revisao de lealdade das ilhas em ate " + warningMinutes + " minutos. Pontuacao e donos serao avaliados.",
                    "Island loyalty review in up to " + warningMinutes + " minutes. Scores and owners will be checked.");
            queueReviewWarning(warningMinutes);
            m_77762_();
        }
    }

    /**
     * Runs only on Sundays from 03:00 on in ZONE and at most once per ISO week, tracked through
     * lastResolutionWeek. A decay percent of zero or less turns the whole step off.
     */
    private void decayWeeklyIfDue(ServerLevel level) {
        if (WorldOptions.forLevel(level).weeklyDecayPercent() <= 0) return;
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        if (now.getDayOfWeek() != DayOfWeek.SUNDAY || now.getHour() < 3) return;
        String week = weekKey(now.toLocalDate());
        if (week.equals(lastResolutionWeek)) return;
        // Drops claims whose catalog island is now non-claimable; ids the catalog does not know
        // are kept.
        claims.entrySet().removeIf(entry -> UniqueIslandCatalog.byId(entry.getKey()).map(island -> !island.claimable()).orElse(false));
        for (IslandClaim claim : claims.values()) {
            // Passes the fraction to keep: with a 20% decay each claim gets 1.0 − 20/100 = 0.8.
            claim.decayScores(1.0D - (WorldOptions.forLevel(level).weeklyDecayPercent() / 100.0D));
        }
        lastResolutionWeek = week;
        broadcast(level, ChatFormatting.LIGHT_PURPLE,
                "Decay semanal de pontuacao das ilhas aplicado: " + WorldOptions.forLevel(level).weeklyDecayPercent() + "%.",
                "Weekly island score decay applied: " + WorldOptions.forLevel(level).weeklyDecayPercent() + "%.");
        OmpDiscordAnnouncements.queueEmbed(DISCORD_DECAY_COLOR, "[Ilhas] Decay semanal | Weekly decay",
                "**PT-BR**\n- Decay semanal de pontuacao das ilhas aplicado: **" + WorldOptions.forLevel(level).weeklyDecayPercent() + "%**.\n"
                        + "- Blocos pontuados e cooldowns de abate foram limpos.\n\n"
                        + "**EN-US**\n"
                        + "- Weekly island score decay applied: **" + WorldOptions.forLevel(level).weeklyDecayPercent() + "%**.\n"
                        + "- Scored blocks and kill cooldowns were cleared.");
        m_77762_();
    }

    /**
     * Builds an id lookup from the level's claim islands and prunes claims for islands known to be
     * non-claimable. It then resolves each remaining claim, counting and announcing conquests and
     * transfers. Only claims that changed owner get bonus reconciliation.
     */
    private ReviewSummary resolveOwnership(ServerLevel level) {
        Map<String, IslandDefinition> islandsById = new HashMap<>();
        for (IslandDefinition island : OnePieceGeography.allClaimIslands(level.m_7328_())) {
            islandsById.put(island.id(), island);
        }
        claims.entrySet().removeIf(entry -> {
            IslandDefinition knownIsland = islandsById.get(entry.getKey());
            return knownIsland != null && !knownIsland.claimable();
        });

        int conquered = 0;
        int transferred = 0;
        int changed = 0;
        List<String> conqueredIslands = new ArrayList<>();
        List<String> transferredIslands = new ArrayList<>();
        for (IslandClaim claim : claims.values()) {
            OwnershipResult result = resolveOwnership(level, claim);
            if (result == OwnershipResult.NONE) continue;
            changed++;
            IslandDefinition island = islandsById.get(claim.islandId);
            // Ids missing from the geography fall back to a generic region name rather than
            // showing the raw id.
            String islandName = island == null ? maskedIslandId(claim.islandId) : island.displayName();
            if (result == OwnershipResult.CONQUERED) {
                conquered++;
                conqueredIslands.add(islandName);
                broadcast(level, ChatFormatting.GOLD, claim.ownerLabel() + " conquistou " + islandName + " na revisao de ilhas.",
                        englishLabel(claim.ownerLabel()) + " conquered " + englishIsland(islandName) + " during island review.");
            } else if (result == OwnershipResult.TRANSFERRED) {
                transferred++;
                transferredIslands.add(islandName);
                broadcast(level, ChatFormatting.RED, claim.ownerLabel() + " tomou " + islandName + " na revisao de ilhas.",
                        englishLabel(claim.ownerLabel()) + " took " + englishIsland(islandName) + " during island review.");
            }
            IslandDominionBonusData.get(level).reconcileClaim(level, claim);
        }
        return new ReviewSummary(conquered, transferred, changed, claims.size(), List.copyOf(conqueredIslands), List.copyOf(transferredIslands));
    }

    /**
     * Uses the first entry of topScores as the winner. An unowned claim goes to it once it reaches
     * firstClaimPoints. An owned claim changes hands only when the winner is someone else who also
     * clears the higher of conquestMinimumPoints and the owner's score times the advantage.
     */
    private OwnershipResult resolveOwnership(ServerLevel level, IslandClaim claim) {
        List<Map.Entry<String, Double>> top = claim.topScores();
        if (top.isEmpty()) return OwnershipResult.NONE;
        Map.Entry<String, Double> winner = top.get(0);
        if (!claim.hasOwner()) {
            if (winner.getValue() < WorldOptions.forLevel(level).firstClaimPoints()) return OwnershipResult.NONE;
            claim.setOwnerFromScore(winner.getKey());
            return OwnershipResult.CONQUERED;
        }
        // Score keys are normalized before the compare, so the owner leading under another
        // spelling of its key is not treated as a rival.
        if (claim.ownerKey().equals(IslandClaim.normalizeScoreKey(winner.getKey()))) {
            return OwnershipResult.NONE;
        }
        if (winner.getValue() < WorldOptions.forLevel(level).conquestMinimumPoints()) return OwnershipResult.NONE;
        if (winner.getValue() >= requiredTransferScore(level, claim)) {
            claim.setOwnerFromScore(winner.getKey());
            return OwnershipResult.TRANSFERRED;
        }
        return OwnershipResult.NONE;
    }

    /**
     * Maps only the region prefix of an id to a generic name; blank, null or unmatched ids become
     * "Unknown Island".
     */
    private String maskedIslandId(String islandId) {
        if (islandId == null || islandId.isBlank()) {
            return "Unknown Island";
        }
        String lower = islandId.toLowerCase(Locale.ROOT);
        if (lower.startsWith("north_blue_")) return "North Blue Island";
        if (lower.startsWith("south_blue_")) return "South Blue Island";
        if (lower.startsWith("east_blue_")) return "East Blue Island";
        if (lower.startsWith("west_blue_")) return "West Blue Island";
        if (lower.startsWith("grand_line_")) return "Grand Line Island";
        return "Unknown Island";
    }

    /**
     * Example: with conquestMinimumPoints 100, an owner score of 80 and an advantage of 1.5, the
     * result is max(100, 120) = 120. An owner with no score entry counts as 0, so the minimum
     * alone applies.
     */
    private double requiredTransferScore(ServerLevel level, IslandClaim claim) {
        double currentOwnerScore = claim.scores.getOrDefault(claim.ownerKey(), 0.0D);
        WorldOptions options = WorldOptions.forLevel(level);
        return Math.max(options.conquestMinimumPoints(), currentOwnerScore * options.conquestAdvantage());
    }

    private long reviewIntervalMillis(ServerLevel level) {
        // A reviewMinutes of zero or below is clamped to one minute (60,000 ms), which keeps the
        // interval positive.
        return Math.max(1, WorldOptions.forLevel(level).reviewMinutes()) * 60_000L;
    }

    /**
     * Uses the ISO week-based year so that days near New Year still share one key; the week number
     * is not zero-padded, so week 7 gives a key ending in "-W7".
     */
    private String weekKey(LocalDate date) {
        WeekFields fields = WeekFields.ISO;
        return date.get(fields.weekBasedYear()) + "-W" + date.get(fields.weekOfWeekBasedYear());
    }

    /**
     * Gold in chat and the changed color on Discord flag a review that moved at least one owner;
     * otherwise green and the complete color are used.
     */
    private void broadcastReviewSummary(ServerLevel level, ReviewSummary summary) {
        ChatFormatting color = summary.changedClaims > 0 ? ChatFormatting.GOLD : ChatFormatting.GREEN;
        broadcast(level, color,
                "Revisao de ilhas concluida: " + summary.conquered + " conquistas, " + summary.transferred
                        + " transferencias, " + summary.changedClaims + " mudancas, " + summary.totalClaims
                        + " claims monitorados.",
                "Island review complete: " + summary.conquered + " conquests, " + summary.transferred
                        + " transfers, " + summary.changedClaims + " changes, " + summary.totalClaims + " tracked claims.");
        queueReviewSummary(level, summary);
    }

    /**
     * Called just before resolveOwnership in both review paths, so the start notice always comes
     * before any conquest messages.
     */
    private void broadcastOwnershipReviewStart(ServerLevel level) {
        broadcast(level, ChatFormatting.AQUA,
                "Revisao de lealdade das ilhas iniciada. Pontuacao e donos serao avaliados agora.",
                "Island loyalty review started. Scores and owners are being checked now.");
        OmpDiscordAnnouncements.queueEmbed(DISCORD_STARTED_COLOR, "[Ilhas] Analise iniciada | Island review started",
                "**PT-BR**\n"
                        + "- A analise automatica de lealdade das ilhas comecou agora.\n"
                        + "- Pontuacao de dominio, donos atuais e possiveis transferencias serao avaliados.\n\n"
                        + "**EN-US**\n"
                        + "- The automatic island loyalty review has started.\n"
                        + "- Control scores, current owners and possible transfers will be checked.");
    }

    /**
     * Default color is yellow.
     */
    private void broadcast(ServerLevel level, String pt, String en) {
        broadcast(level, ChatFormatting.YELLOW, pt, en);
    }

    /**
     * Each online player gets a component built separately, because OmpMessages.text picks the
     * Portuguese or English text per player.
     */
    private void broadcast(ServerLevel level, ChatFormatting color, String pt, String en) {
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            player.m_213846_(islandComponent(player, color, pt, en));
        }
    }

    /**
     * A bold gold "[Ilhas] " prefix followed by the chosen text in the given color.
     */
    private Component islandComponent(ServerPlayer player, ChatFormatting color, String pt, String en) {
        return Component.m_237113_("[Ilhas] ").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(OmpMessages.text(player, pt, en)).m_130940_(color));
    }

    /**
     * The same minute count appears in the title and in both language sections of the embed.
     */
    private void queueReviewWarning(int minutes) {
        OmpDiscordAnnouncements.queueEmbed(DISCORD_WARNING_COLOR,
                "[Ilhas] Analise em " + minutes + " min | Island review in " + minutes + " min",
                "**PT-BR**\n"
                        + "- A revisao de lealdade das ilhas comeca em ate **" + minutes + " minutos**.\n"
                        + "- Pontuacao de dominio e donos serao conferidos.\n"
                        + "- Prepare sua tripulacao se estiver disputando territorio.\n\n"
                        + "**EN-US**\n"
                        + "- The island loyalty review starts within **" + minutes + " minutes**.\n"
                        + "- Control scores and owners will be checked.\n"
                        + "- Prepare your crew if you are contesting territory.");
    }

    /**
     * Lists the counts and up to five island names per category in each language, and uses
     * reviewMinutes as the promised time until the next review.
     */
    private void queueReviewSummary(ServerLevel level, ReviewSummary summary) {
        int color = summary.changedClaims > 0 ? DISCORD_CHANGED_COLOR : DISCORD_COMPLETE_COLOR;
        OmpDiscordAnnouncements.queueEmbed(color, "[Ilhas] Status da analise | Island review status",
                "**PT-BR**\n"
                        + "- Status: analise automatica de " + WorldOptions.forLevel(level).reviewMinutes() + " min concluida.\n"
                        + "- Claims monitorados: **" + summary.totalClaims + "**\n"
                        + "- Ilhas com mudanca de dono: **" + summary.changedClaims + "**\n"
                        + "- Novas conquistas: **" + summary.conquered + "** "
                        + formatIslandList(summary.conqueredIslands, false) + "\n"
                        + "- Transferencias: **" + summary.transferred + "** "
                        + formatIslandList(summary.transferredIslands, false) + "\n"
                        + "- Proxima analise: em aproximadamente **" + WorldOptions.forLevel(level).reviewMinutes() + " min**.\n\n"
                        + "**EN-US**\n"
                        + "- Status: automatic " + WorldOptions.forLevel(level).reviewMinutes() + " min review complete.\n"
                        + "- Tracked claims: **" + summary.totalClaims + "**\n"
                        + "- Islands with owner changes: **" + summary.changedClaims + "**\n"
                        + "- New conquests: **" + summary.conquered + "** "
                        + formatIslandList(summary.conqueredIslands, true) + "\n"
                        + "- Transfers: **" + summary.transferred + "** "
                        + formatIslandList(summary.transferredIslands, true) + "\n"
                        + "- Next review: in about **" + WorldOptions.forLevel(level).reviewMinutes() + " min**.");
    }

    /**
     * Shows at most five names and adds a remainder count: seven islands give the first five
     * followed by " +2". In English mode names starting with "Ilha " are translated.
     */
    private String formatIslandList(List<String> islands, boolean english) {
        if (islands.isEmpty()) {
            return english ? "(none)" : "(nenhuma)";
        }
        int limit = Math.min(5, islands.size());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < limit; i++) {
            String name = islands.get(i);
            names.add(english ? englishIsland(name) : name);
        }
        String suffix = islands.size() > limit ? " +" + (islands.size() - limit) : "";
        return "(" + String.join(", ", names) + suffix + ")";
    }

    /**
     * Translates the Portuguese crew and player prefixes and maps null, blank or "sem dono" (any
     * case) to "Unclaimed"; other labels pass through as they are.
     */
    private String englishLabel(String label) {
        if (label == null || label.isBlank() || "sem dono".equalsIgnoreCase(label)) return "Unclaimed";
        if (label.startsWith("Tripulacao ")) {
            return "Crew " + label.substring("Tripulacao ".length());
        }
        if (label.startsWith("Jogador ")) {
            return "Player " + label.substring("Jogador ".length());
        }
        return label;
    }

    /**
     * Only the leading "Ilha " word is translated; null and other names are returned unchanged.
     */
    private String englishIsland(String name) {
        if (name != null && name.startsWith("Ilha ")) {
            return "Island " + name.substring("Ilha ".length());
        }
        return name;
    }

    /**
     * Always two decimals with a dot separator whatever the server locale, so 3.5 prints as
     * "3.50".
     */
    private String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * totalClaims counts claims still stored after pruning; changedClaims is the sum of conquests
     * and transfers.
     */
    public record ReviewSummary(int conquered, int transferred, int changedClaims, int totalClaims,
                                List<String> conqueredIslands, List<String> transferredIslands) {
    }

    /**
     * Outcome of resolving one claim; NONE covers every case that leaves the owner unchanged.
     */
    private enum OwnershipResult {
        NONE,
        CONQUERED,
        TRANSFERRED
    }
}
