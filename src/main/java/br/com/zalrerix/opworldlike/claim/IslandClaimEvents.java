/*
 * Forge event handlers that tie island claims to play in the Level.f_46428_ dimension. They award
 * claim score for presence, block placement and kills, and they cancel, trim or deny block,
 * interaction, explosion, fluid, attack and mob-griefing actions inside a claim's protected area.
 * Score goes through IslandClaimsData.addScore, using the island found by OnePieceGeography or
 * IslandAccess and a ScoreTarget built from the player's crew. Most denials share the rule in the
 * six-argument shouldDenyProtectedFlag. Per-player activity lives in one map that trackPlayerTick
 * and markActive both update, and a server-tick counter runs claims maintenance every SCORE_TICKS
 * ticks.
 */
package br.com.zalrerix.opworldlike.claim;

import br.com.zalrerix.opworldlike.OmpMessages;
import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.compat.MinePieceAddonCompat;
import br.com.zalrerix.opworldlike.integration.CrewInfo;
import br.com.zalrerix.opworldlike.integration.MinePieceBridge;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class IslandClaimEvents {
    /**
     * A player whose last recorded activity is more than 6000 ticks old earns no presence score
     * until they move or act again.
     */
    private static final int AFK_TICKS = 6000;
    /**
     * Used twice: as the minimum gap between two presence awards for one player, and as the period
     * of claims maintenance in onServerTick.
     */
    private static final int SCORE_TICKS = 1200;
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, applied per attacker and victim pair within one claim.
     */
    private static final long PLAYER_KILL_COOLDOWN_MS = 12L * 60L * 60L * 1000L;

    /**
     * Entries are created lazily by computeIfAbsent in trackPlayerTick and markActive, removed in
     * trackPlayerTick when claims are off or the player is outside the dimension, and cleared in
     * onServerStopped.
     */
    private final Map<UUID, PlayerActivity> activity = new HashMap<>();
    /**
     * Counts END-phase server ticks since maintenance last ran; it is reset to zero each time
     * maintenance runs.
     */
    private int maintenanceTicks;

    public void trackPlayerTick(ServerPlayer player) {
        // Dropping the entry means a returning player gets a fresh state seeded with the current
        // tick, so their first presence award waits a full SCORE_TICKS again.
        if (!IslandAccess.claimsEnabled(player.m_284548_()) || player.m_9236_().m_46472_() != Level.f_46428_) {
            activity.remove(player.m_20148_());
            return;
        }
        // A new state sets lastActivityTick and lastScoreTick to the current tick, so a player
        // counts as active from their first tracked tick.
        PlayerActivity state = activity.computeIfAbsent(player.m_20148_(), id -> new PlayerActivity(player.m_20183_(), player.f_8924_.m_129921_()));
        int tick = player.f_8924_.m_129921_();
        // Only a change in position where m_123331_ exceeds 4.0 counts as activity; smaller
        // changes leave lastPos in place, so slow drift builds up until the threshold is crossed.
        if (state.lastPos.m_123331_(player.m_20183_()) > 4.0D) {
            state.lastActivityTick = tick;
            state.lastPos = player.m_20183_();
        }
        // Presence points are only awarded periodically and only to players who moved recently.
        if (tick - state.lastScoreTick < SCORE_TICKS || tick - state.lastActivityTick > AFK_TICKS) {
            // Example: with lastScoreTick 1000 the player waits until tick 2200, and with
            // lastActivityTick 0 any tick past 6000 is skipped as idle.
            return;
        }
        Optional<IslandDefinition> island = OnePieceGeography.claimIslandAt(player.m_284548_().m_7328_(), player.m_146903_(), player.m_146907_());
        Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
        Optional<ScoreTarget> target = ScoreTarget.forPlayer(player, crew);
        // lastScoreTick advances only when points are actually awarded, so a player off any
        // claimable island or without a target is checked again on every later tick.
        if (island.isPresent() && island.get().claimable() && target.isPresent()) {
            double reputation = MinePieceBridge.reputationBonus(player);
            // Points are presencePoints × (1 + reputation); for example, 5 points with a 0.2 bonus
            // add 6.0.
            IslandClaimsData.get(player.m_284548_()).addScore(player.m_284548_(), island.get(), target.get(), WorldOptions.forLevel(player.m_284548_()).presencePoints() * (1.0D + reputation));
            state.lastScoreTick = tick;
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The server tick event fires in both phases, so filtering to END counts each tick once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        maintenanceTicks++;
        if (maintenanceTicks >= SCORE_TICKS) {
            maintenanceTicks = 0;
            // Maintenance always runs on the level returned by m_129783_, wherever the players
            // are.
            ServerLevel level = event.getServer().m_129783_();
            IslandClaimsData.get(level).runScheduledMaintenance(level);
        }
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // The next world opened in this game seeds presence from its own tick counter.
        activity.clear();
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Placements on the client side, outside the dimension, or with claims disabled go through
        // untouched.
        if (!(event.getLevel() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_ || !IslandAccess.claimsEnabled(level)) {
            return;
        }
        // Non-player placers (such as mobs or skill entities) are checked against skill zones (for
        // ability effects) and mob griefing rules, and never score.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            if (shouldBlockEntityGrief(level, event.getPos(), event.getEntity())) {
                event.setCanceled(true);
            }
            return;
        }
        // Placing counts as activity even when the placement is denied below.
        markActive(player);
        Optional<IslandDefinition> island = IslandAccess.islandAt(player.m_284548_(), event.getPos());
        if (island.isEmpty()) {
            return;
        }
        // The denial check comes before scoring, so blocks placed in a protected area never earn
        // points.
        if (shouldDenyBuild(player, island.get(), event.getPos())) {
            event.setCanceled(true);
            deny(player, "Esta area esta protegida pela tripulacao dominante.",
                    "This area is protected by the dominant crew.");
            return;
        }
        Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
        Optional<ScoreTarget> target = ScoreTarget.forPlayer(player, crew);
        if (island.get().claimable() && target.isPresent()) {
            IslandClaim claim = IslandClaimsData.get(player.m_284548_()).getOrCreate(island.get());
            // The position is packed into a long, and the scoredPlacedBlocks set makes each
            // position score at most once per claim. onBlockBreak does not remove it, so breaking
            // a block and placing one again at the same spot earns nothing.
            long pos = event.getPos().m_121878_();
            if (claim.scoredPlacedBlocks.add(pos)) {
                IslandClaimsData.get(player.m_284548_()).addScore(player.m_284548_(), island.get(), target.get(), WorldOptions.forLevel(player.m_284548_()).blockPlacePoints());
                IslandClaimsData.get(player.m_284548_()).m_77762_();
            }
            // Blocks placed by owner members become protected anchors, so the protected area grows
            // with what the owning crew builds.
            if (claim.hasOwner() && IslandAccess.isOwnerMember(player, island.get())) {
                claim.addProtectedAnchor(event.getPos());
                IslandClaimsData.get(player.m_284548_()).m_77762_();
            }
        }
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || player.m_9236_().m_46472_() != Level.f_46428_ || !IslandAccess.claimsEnabled(player.m_284548_())) {
            return;
        }
        markActive(player);
        Optional<IslandDefinition> island = IslandAccess.islandAt(player.m_284548_(), event.getPos());
        // Breaking uses the same build rule as placing; on an island with no claim or no owner,
        // breaking is never denied.
        if (island.isPresent() && shouldDenyBuild(player, island.get(), event.getPos())) {
            event.setCanceled(true);
            deny(player, "Esta area esta protegida pela tripulacao dominante.",
                    "This area is protected by the dominant crew.");
            return;
        }
        // This uses get rather than getOrCreate, so breaking a block never creates a claim.
        IslandClaim claim = island.map(value -> IslandClaimsData.get(player.m_284548_()).get(value.id())).orElse(null);
        if (claim != null) {
            // removeProtectedAnchor is called for every allowed break on a claimed island, whether
            // or not the position was an anchor, and m_77762_ follows each time.
            claim.removeProtectedAnchor(event.getPos());
            IslandClaimsData.get(player.m_284548_()).m_77762_();
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_46472_() != Level.f_46428_ || !IslandAccess.claimsEnabled(player.m_284548_())) {
            return;
        }
        markActive(player);
        Optional<IslandDefinition> island = IslandAccess.islandAt(player.m_284548_(), event.getPos());
        if (island.isEmpty()) {
            return;
        }
        BlockEntity blockEntity = player.m_9236_().m_7702_(event.getPos());
        // A block entity that implements Container selects the CONTAINERS flag; any other block,
        // including one with no block entity, selects INTERACT.
        IslandFlag flag = blockEntity instanceof Container ? IslandFlag.CONTAINERS : IslandFlag.INTERACT;
        if (shouldDenyProtectedFlag(player, island.get(), flag, event.getPos())) {
            event.setCanceled(true);
            // Setting FAIL along with the cancellation fixes the interaction's outcome rather than
            // leaving it to the default.
            event.setCancellationResult(InteractionResult.FAIL);
            deny(player, "Esta area esta protegida pela tripulacao dominante.",
                    "This area is protected by the dominant crew.");
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        Entity attacker = event.getSource().m_7639_();
        // Only kills credited to a ServerPlayer can score; deaths caused by mobs or the
        // environment return here.
        if (!(attacker instanceof ServerPlayer player) || player.m_9236_().m_46472_() != Level.f_46428_ || !IslandAccess.claimsEnabled(player.m_284548_())) {
            return;
        }
        // The island comes from the killer's column, not the victim's, so a kill scores for the
        // island the killer stands on.
        Optional<IslandDefinition> island = OnePieceGeography.claimIslandAt(player.m_284548_().m_7328_(), player.m_146903_(), player.m_146907_());
        Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
        Optional<ScoreTarget> target = ScoreTarget.forPlayer(player, crew);
        if (island.isEmpty() || !island.get().claimable() || target.isEmpty()) {
            return;
        }
        // The claim is created only after the island and target checks pass, so kills off
        // claimable islands never create claims.
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).getOrCreate(island.get());
        LivingEntity killed = event.getEntity();
        if (killed instanceof ServerPlayer victim) {
            // The key is ordered attacker then victim, so A killing B and B killing A have
            // separate cooldowns.
            String key = player.m_20148_() + ":" + victim.m_20148_();
            long now = System.currentTimeMillis();
            // A pair with no entry defaults to 0, so their first kill always passes; later kills
            // score only once the stored time is at least 12 hours old.
            if (now - claim.playerKillCooldowns.getOrDefault(key, 0L) >= PLAYER_KILL_COOLDOWN_MS) {
                claim.playerKillCooldowns.put(key, now);
                IslandClaimsData.get(player.m_284548_()).addScore(player.m_284548_(), island.get(), target.get(), WorldOptions.forLevel(player.m_284548_()).playerKillPoints());
                IslandClaimsData.get(player.m_284548_()).m_77762_();
            }
        } else if (killed.m_6095_().m_20674_() == MobCategory.MONSTER) {
            IslandClaimsData.get(player.m_284548_()).addScore(player.m_284548_(), island.get(), target.get(), WorldOptions.forLevel(player.m_284548_()).monsterKillPoints());
            IslandClaimsData.get(player.m_284548_()).m_77762_();
        }
    }

    @SubscribeEvent
    public void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_ || !IslandAccess.claimsEnabled(level)) {
            return;
        }
        // Removing positions through the iterator trims the affected list, so the explosion still
        // happens but spares those blocks.
        Iterator<BlockPos> iterator = event.getAffectedBlocks().iterator();
        Entity source = event.getExplosion().getExploder();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            Optional<IslandDefinition> island = IslandAccess.islandAt(level, pos);
            IslandClaim claim = island.map(value -> IslandClaimsData.get(level).get(value.id())).orElse(null);
            // The ability check applies even where no island or claim exists. In the claim check
            // the exploder is the source, and a null exploder can never be exempt as an owner or
            // trusted player.
            if (shouldDenyAbilityMutation(level, pos) || (claim != null && shouldDenyProtectedFlag(level, source, island.orElse(null), claim, IslandFlag.EXPLOSIONS, pos))) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_ || !IslandAccess.claimsEnabled(level)) {
            return;
        }
        // Only new states matching Blocks.f_50083_ or Blocks.f_49991_ are checked; every other
        // fluid placement passes.
        if (!event.getNewState().m_60713_(Blocks.f_50083_) && !event.getNewState().m_60713_(Blocks.f_49991_)) {
            return;
        }
        Optional<IslandDefinition> island = IslandAccess.islandAt(level, event.getPos());
        IslandClaim claim = island.map(value -> IslandClaimsData.get(level).get(value.id())).orElse(null);
        // The source is null here, so no player exemption applies, and a protected claim refuses
        // the change for everyone.
        if (shouldDenyAbilityMutation(level, event.getPos()) || (claim != null && shouldDenyProtectedFlag(level, null, island.orElse(null), claim, IslandFlag.FIRE_SPREAD, event.getPos()))) {
            // Restoring the original state stops the change without cancelling the event.
            event.setNewState(event.getOriginalState());
        }
    }

    /**
     * HIGHEST priority lets the cancellation happen before normal-priority listeners run. Any
     * runtime exception or linkage error during the check is logged, and the attack then proceeds
     * uncancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPvp(LivingAttackEvent event) {
        try {
            handlePvp(event);
        } catch (RuntimeException | LinkageError ex) {
            OmpWorld.LOGGER.warn("Island attack protection skipped after {}", ex.toString());
        }
    }

    private void handlePvp(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim) || victim.m_9236_().m_46472_() != Level.f_46428_ || !IslandAccess.claimsEnabled(victim.m_284548_())) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        // Skill damage inside a skill zone is cancelled whatever the attacker is, and before any
        // claim rules are checked.
        if (isSkillDamage(event.getSource()) && shouldDenySkillEffect(victim.m_284548_(), victim.m_20183_())) {
            event.setCanceled(true);
            return;
        }
        if (!(attacker instanceof ServerPlayer)) {
            return;
        }
        // Protection is judged at the victim's column and position, with the attacker as the
        // source, so owners and trusted players of the claim can still attack there.
        Optional<IslandDefinition> island = OnePieceGeography.claimIslandAt(victim.m_284548_().m_7328_(), victim.m_146903_(), victim.m_146907_());
        IslandClaim claim = island.map(value -> IslandClaimsData.get(victim.m_284548_()).get(value.id())).orElse(null);
        if (claim != null && shouldDenyProtectedFlag(victim.m_284548_(), attacker, island.orElse(null), claim, IslandFlag.PVP, victim.m_20183_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onMobGrief(EntityMobGriefingEvent event) {
        Entity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_ || !IslandAccess.claimsEnabled(level)) {
            return;
        }
        // The check uses the griefing entity's own position, not the position of any block it
        // would change.
        Optional<IslandDefinition> island = IslandAccess.islandAt(level, entity.m_20183_());
        IslandClaim claim = island.map(value -> IslandClaimsData.get(level).get(value.id())).orElse(null);
        if (claim != null && shouldDenyProtectedFlag(level, entity, island.orElse(null), claim, IslandFlag.MOB_GRIEFING, entity.m_20183_())) {
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Skill zones take priority over claim flags: an ability effect in one is always blocked.
     */
    private boolean shouldBlockEntityGrief(ServerLevel level, BlockPos pos, Entity entity) {
        if (shouldDenyAbilityMutation(level, pos)) {
            return true;
        }
        Optional<IslandDefinition> island = IslandAccess.islandAt(level, pos);
        IslandClaim claim = island.map(value -> IslandClaimsData.get(level).get(value.id())).orElse(null);
        return claim != null && shouldDenyProtectedFlag(level, entity, island.orElse(null), claim, IslandFlag.MOB_GRIEFING, pos);
    }

    /**
     * Follows the same rule as the six-argument shouldDenyProtectedFlag, applied to the BUILD flag
     * with the player as the source.
     */
    private boolean shouldDenyBuild(ServerPlayer player, IslandDefinition island, BlockPos pos) {
        if (!island.claimable()) {
            return false;
        }
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).get(island.id());
        if (claim == null || !claim.hasOwner() || claim.publicAllowed(IslandFlag.BUILD) || IslandAccess.isOwnerOrTrusted(player, island)) {
            return false;
        }
        return GriefProtectionConfig.enabled() && claim.isProtectedNear(pos, WorldOptions.forLevel(player.m_284548_()).protectionRadius());
    }

    /**
     * Looks up the claim for the island and uses the player as both the level holder and the
     * source.
     */
    private boolean shouldDenyProtectedFlag(ServerPlayer player, IslandDefinition island, IslandFlag flag, BlockPos pos) {
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).get(island.id());
        return shouldDenyProtectedFlag(player.m_284548_(), player, island, claim, flag, pos);
    }

    /**
     * Returns true only when every condition holds: the island exists and is claimable, the claim
     * exists and has an owner, the flag is not public, grief protection is enabled, a protected
     * anchor lies within protectionRadius of pos, and the source is not an owner or trusted
     * player. A non-player source never gets the exemption.
     */
    private boolean shouldDenyProtectedFlag(ServerLevel level, Entity source, IslandDefinition island, IslandClaim claim, IslandFlag flag, BlockPos pos) {
        if (island == null || !island.claimable() || claim == null || !claim.hasOwner() || claim.publicAllowed(flag)) {
            return false;
        }
        if (!GriefProtectionConfig.enabled() || !claim.isProtectedNear(pos, WorldOptions.forLevel(level).protectionRadius())) {
            return false;
        }
        if (source instanceof ServerPlayer player && IslandAccess.isOwnerOrTrusted(player, island)) {
            return false;
        }
        return true;
    }

    private boolean shouldDenySkillEffect(ServerLevel level, BlockPos pos) {
        return ProtectedSkillEffectGuard.shouldBlockSkillEffect(level, pos);
    }

    /** Block changes are refused in skill zones only when an ability addon is on the call stack. */
    private boolean shouldDenyAbilityMutation(ServerLevel level, BlockPos pos) {
        return ProtectedSkillEffectGuard.shouldBlockStackMutation(level, pos);
    }

    private boolean isSkillDamage(DamageSource source) {
        // The message id is lowercased and matched as a substring, so any id that contains one of
        // these words anywhere counts as skill damage.
        String messageId = source.m_19385_().toLowerCase(Locale.ROOT);
        if (messageId.contains("ability") || messageId.contains("minepiece") || messageId.contains("haki")
                || messageId.contains("devil") || messageId.contains("gura") || messageId.contains("mera")) {
            return true;
        }
        // If the id does not match, both entities the source exposes are checked; either one being
        // an ability entity is enough.
        return isAbilityEntity(source.m_7639_()) || isAbilityEntity(source.m_7640_());
    }

    private boolean isAbilityEntity(Entity entity) {
        if (entity == null) {
            return false;
        }
        // The registry namespace of the entity type is checked first, then the lowercased class
        // name is matched against known package prefixes.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id != null && isAbilityNamespace(id.m_135827_())) {
            return true;
        }
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        return MinePieceAddonCompat.isMinePieceFamilyClass(className)
                || className.startsWith("com.solmochi.mmnmaddon.")
                || className.startsWith("com.inovactio.awakenawakennomi.")
                || className.startsWith("com.inovactio.awakenpath.")
                || className.startsWith("com.yumixlove.blackblades.")
                || className.startsWith("me.drqonic.hakibar.");
    }

    private boolean isAbilityNamespace(String namespace) {
        return MinePieceAddonCompat.isMinePieceFamilyNamespace(namespace)
                || "solsmmnmaddon".equals(namespace)
                || "awakenawakennomi".equals(namespace)
                || "awakenpath".equals(namespace)
                || "blackblades".equals(namespace)
                || "hakibar".equals(namespace);
    }

    /**
     * Unlike trackPlayerTick, this marks activity with no distance threshold and leaves
     * lastScoreTick alone, so an action resets idleness without changing when the next award is
     * due.
     */
    private void markActive(ServerPlayer player) {
        PlayerActivity state = activity.computeIfAbsent(player.m_20148_(), id -> new PlayerActivity(player.m_20183_(), player.f_8924_.m_129921_()));
        state.lastActivityTick = player.f_8924_.m_129921_();
        state.lastPos = player.m_20183_();
    }

    private void deny(ServerPlayer player, String ptMessage, String enMessage) {
        // The component is built by OmpMessages from both the Portuguese and the English text.
        player.m_5661_(OmpMessages.component(player, ptMessage, enMessage), true);
    }

    /**
     * Ticks come from the server tick counter; the state is dropped whenever the player leaves the
     * overworld, claims are off or the server stops.
     */
    private static final class PlayerActivity {
        /**
         * The reference point for the movement test; it changes only when the threshold is crossed
         * or the player acts.
         */
        private BlockPos lastPos;
        /**
         * The tick of the last movement or action, compared against AFK_TICKS.
         */
        private int lastActivityTick;
        /**
         * The tick of the last presence award, or of state creation, compared against SCORE_TICKS.
         */
        private int lastScoreTick;

        private PlayerActivity(BlockPos lastPos, int tick) {
            this.lastPos = lastPos;
            this.lastActivityTick = tick;
            this.lastScoreTick = tick;
        }
    }
}
