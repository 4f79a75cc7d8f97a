/*
 * Applies the One Piece world's rules to Forge server, tick, login, logout, respawn and
 * entity-interaction events, and mostly does nothing unless IslandAccess reports a One Piece
 * world. Server start activates world options, checks the island catalog, and sets the border and
 * spawn. After that, each server-side player tick runs staged resyncs, starter-trip retries, edge
 * wrapping or clamping, the Fishman and Skypiea currents, optional Red Line and Calm Belt hazards,
 * island announcements and the mob spawners. Maps and a set keyed by UUID carry last-seen islands,
 * warning times, cooldowns and boat exposure from tick to tick, and logout drops the player's
 * entries. Crew persistence, claim title export, territory messages and claim tracking run only
 * when serverCompetition() is true, which needs a non-null IslandClaimEvents.
 */
package br.com.zalrerix.opworldlike;

import br.com.zalrerix.opworldlike.claim.ClaimTitleExporter;
import br.com.zalrerix.opworldlike.claim.GriefProtectionConfig;
import br.com.zalrerix.opworldlike.claim.IslandAccess;
import br.com.zalrerix.opworldlike.claim.IslandClaim;
import br.com.zalrerix.opworldlike.claim.IslandClaimEvents;
import br.com.zalrerix.opworldlike.claim.IslandClaimsData;
import br.com.zalrerix.opworldlike.crew.CrewPersistenceStore;
import br.com.zalrerix.opworldlike.entity.CalmBeltMobSpawner;
import br.com.zalrerix.opworldlike.entity.MariejoisMobSpawner;
import br.com.zalrerix.opworldlike.entity.MinePieceIslandBossSpawner;
import br.com.zalrerix.opworldlike.entity.ReverseMountainMobSpawner;
import br.com.zalrerix.opworldlike.entity.WeakFactionMobSpawner;
import br.com.zalrerix.opworldlike.integration.MinePieceBridge;
import br.com.zalrerix.opworldlike.logpose.LogPoseService;
import br.com.zalrerix.opworldlike.spawn.PlayerSpawnData;
import br.com.zalrerix.opworldlike.worldgen.FishmanIslandLayout;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.RoundedWorldBoundary;
import br.com.zalrerix.opworldlike.worldgen.SkypieaLayout;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;
import br.com.zalrerix.opworldlike.worldgen.WorldSeamLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class OmpWorldEvents {
    /**
     * May be null; claim-mode work goes through serverCompetition(), and ownerLabel also treats
     * null as "sem dono".
     */
    private final IslandClaimEvents claimEvents;
    private final CalmBeltMobSpawner calmBeltMobSpawner = new CalmBeltMobSpawner();
    private final MariejoisMobSpawner mariejoisMobSpawner = new MariejoisMobSpawner();
    private final ReverseMountainMobSpawner reverseMountainMobSpawner = new ReverseMountainMobSpawner();
    private final WeakFactionMobSpawner weakFactionMobSpawner = new WeakFactionMobSpawner();
    /**
     * Not final because onServerStopped replaces it with a fresh instance.
     */
    private MinePieceIslandBossSpawner minePieceIslandBossSpawner = new MinePieceIslandBossSpawner();
    /**
     * Last island id each player stood on, with "" for open sea; the island banner shows only when
     * this changes to a non-blank id.
     */
    private final Map<UUID, String> lastIslandByPlayer = new HashMap<>();
    /**
     * Absent after login, so the first tick compares against null: an entry message shows if the
     * player starts inside a territory, and nothing shows otherwise.
     */
    private final Map<UUID, String> lastProtectedTerritoryByPlayer = new HashMap<>();
    /**
     * Game time of each player's last Red Line warning, so warnings are at least 80 ticks apart.
     */
    private final Map<UUID, Long> lastRedLineWarningByPlayer = new HashMap<>();
    /**
     * Ticks each uncoated boat has spent in the Calm Belt, keyed by the boat's UUID; reaching 60
     * destroys the boat.
     */
    private final Map<UUID, Integer> calmBeltBoatExposureTicks = new HashMap<>();
    /**
     * Game time of each player's last Calm Belt boat warning, so warnings are at least 100 ticks
     * apart.
     */
    private final Map<UUID, Long> lastCalmBeltWarningByPlayer = new HashMap<>();
    /**
     * Game time before which the Fishman route ignores an entity; the key is the UUID of whatever
     * is moved, which may be the ridden entity rather than the player.
     */
    private final Map<UUID, Long> fishmanRouteCooldownByEntity = new HashMap<>();
    /**
     * Same as the Fishman cooldown but for the Skypiea stream, which waits 120 ticks instead of
     * 80.
     */
    private final Map<UUID, Long> skypieaStreamCooldownByEntity = new HashMap<>();
    /**
     * Set.add returning true here is what triggers the Calm Belt entry message, so it shows once
     * per entry.
     */
    private final Set<UUID> playersInsideCalmBelt = new HashSet<>();
    /**
     * Staged resync schedule per player; runPendingCharacterResync advances it and removes it
     * after the third run.
     */
    private final Map<UUID, CharacterResync> pendingCharacterResyncs = new HashMap<>();
    /**
     * Counts claim-mode server ticks; an export runs and the count resets at 1200.
     */
    private int claimExportTicks;
    /**
     * Counts claim-mode server ticks; a crew reconcile runs and the count resets at 1200.
     */
    private int crewReconcileTicks;

    public OmpWorldEvents(IslandClaimEvents claimEvents) {
        this.claimEvents = claimEvents;
    }

    /**
     * WorldOptions.activate must come before the serverCompetition() call below, since that call
     * reads WorldOptions.active(). The border gets 0,0 and a width of twice worldRadius(), so a
     * radius of 1000 gives 2000. The spawn is the East Blue starter's safe spawn with the offset
     * of 48, at angle 0.
     */
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.m_129783_();

        if (!IslandAccess.isOnePieceWorld(overworld)) {
            return;
        }

        WorldOptions.activate(WorldOptions.forLevel(overworld));
        WorldOptionsData.initialize(overworld);
        WorldGameplayData.initialize(overworld);
        // Runs before the border and spawn are set, so a bad catalog throws and this handler does
        // none of the setup that follows.
        validatePlayableCatalog(overworld);
        overworld.m_6857_().m_61949_(0.0, 0.0);
        overworld.m_6857_().m_61917_(OmpWorld.worldRadius() * 2.0);
        overworld.m_8733_(
                OnePieceGeography.safeSpawnFor(overworld.m_7328_(), UniqueIslandCatalog.EAST_BLUE_STARTER).m_6630_(48),
                0.0F
        );
        // Claim mode only: puts back missing crews, saves them, exports claim titles at once
        // rather than waiting 1200 ticks, and logs possible grief sources.
        if (serverCompetition()) {
            CrewPersistenceStore.restoreMissingCrews();
            CrewPersistenceStore.saveCurrent("server started");
            ClaimTitleExporter.export(overworld);
            MinePieceBridge.logPotentialGriefSources();
        }

        OmpWorld.LOGGER.info(
                "One Piece overworld boundary configured at {}x{} with {}-block rounded corners; starter spawn set at {}.",
                OmpWorld.worldRadius() * 2,
                OmpWorld.worldHalfHeight() * 2,
                OmpWorld.worldCornerRadius(),
                overworld.m_220360_()
        );
    }

    /**
     * An island fails if claimIslandAt at its own center finds nothing, or finds a different
     * island that wins the lookup there. Every failing id is gathered into a single
     * IllegalStateException message.
     */
    private void validatePlayableCatalog(ServerLevel level) {
        List<String> undetectable = OnePieceGeography.allClaimIslands(level.m_7328_()).stream()
                .filter(island -> !OnePieceGeography.claimIslandAt(level.m_7328_(), island.centerX(), island.centerZ())
                        .map(detected -> detected.id().equals(island.id()))
                        .orElse(false))
                .map(IslandDefinition::id)
                .toList();
        if (!undetectable.isEmpty()) {
            throw new IllegalStateException("One Piece catalog contains undetectable islands: " + undetectable);
        }
        OmpWorld.LOGGER.info("Validated that every One Piece route island is detectable at its center.");
    }

    /**
     * Saves crews while the server is still running, in claim mode only.
     */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        if (serverCompetition()) {
            CrewPersistenceStore.saveCurrent("server stopping");
        }
    }

    /**
     * Clears the active options so the next world opened activates its own on start.
     */
    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        WorldOptions.resetActive();
        // The next world opened in this game counts its boss interval from its own game time.
        minePieceIslandBossSpawner = new MinePieceIslandBossSpawner();
    }

    /**
     * Acts once per server tick, in the END phase. The boss spawner ticks in any One Piece world,
     * while both counters advance only in claim mode. At 20 ticks per second, 1200 ticks is one
     * run about every minute.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!IslandAccess.isOnePieceWorld(event.getServer().m_129783_())) {
            return;
        }
        minePieceIslandBossSpawner.tick(event.getServer());
        if (!serverCompetition()) {
            return;
        }

        crewReconcileTicks++;
        if (crewReconcileTicks >= 1200) {
            crewReconcileTicks = 0;
            // A null focus makes reconcileCrews resync every online player if any crew was put
            // back.
            reconcileCrews(event.getServer(), null);
        }

        claimExportTicks++;
        if (claimExportTicks >= 1200) {
            claimExportTicks = 0;
            ClaimTitleExporter.export(event.getServer().m_129783_());
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || event.player.m_9236_().f_46443_
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Runs before the dimension check below, so a scheduled resync still fires while the
        // player is in another dimension.
        runPendingCharacterResync(player);

        if (player.m_9236_().m_46472_() != Level.f_46428_ || !IslandAccess.isOnePieceWorld(player.m_284548_())) {
            return;
        }

        // Every 20 ticks, while OpwlStarterPending is set and LogPoseService has nothing pending
        // for the player, the starter trip is asked for again; teleportToStarter sets the flag
        // again each time.
        if (player.f_19797_ % 20 == 0 && player.getPersistentData().m_128471_("OpwlStarterPending")
                && !LogPoseService.isPending(player.m_20148_())) {
            teleportToStarter(player, PlayerSpawnData.get(player.m_284548_()).assignIfAbsent(player.m_20148_()),
                    "Preparando ilha inicial...");
        }

        // Wrapping runs first, so the currents and hazards that follow read the position after any
        // wrap.
        wrapIfNeeded(player);
        assistReverseMountainBoat(player);
        handleFishmanRoute(player);
        handleSkypieaKnockUpStream(player);
        // Only the Red Line and Calm Belt hazards depend on hazardsEnabled; the currents,
        // announcements and spawners run either way.
        if (WorldOptions.forLevel(player.m_284548_()).hazardsEnabled()) {
            touchNearbyRedLineItems(player);
            enforceRedLineHakiGate(player);
            applyCalmBeltHazards(player);
        }
        announceIslandIfChanged(player);
        if (serverCompetition()) {
            announceProtectedTerritoryIfChanged(player);
        }
        calmBeltMobSpawner.tick(player);
        mariejoisMobSpawner.tick(player);
        reverseMountainMobSpawner.tick(player);
        weakFactionMobSpawner.tick(player);
        if (serverCompetition()) {
            claimEvents.trackPlayerTick(player);
        }
    }

    /**
     * A player gets a starter island and is sent there on the first login in this dimension. A
     * player whose OpwlStarterPending flag is still set is sent again.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !IslandAccess.isOnePieceWorld(player.m_284548_())) {
            return;
        }

        if (player.m_9236_().m_46472_() == Level.f_46428_) {
            PlayerSpawnData spawnData = PlayerSpawnData.get(player.m_284548_());
            // Must be read before assignIfAbsent, so it reflects whether this login is the one
            // that made the assignment.
            boolean firstAssignment = !spawnData.hasAssignment(player.m_20148_());
            IslandDefinition island = spawnData.assignIfAbsent(player.m_20148_());

            if (firstAssignment || player.getPersistentData().m_128471_("OpwlStarterPending")) {
                teleportToStarter(player, island, "Spawn inicial definido em " + island.displayName() + ".");
            }
        }

        // reconcileCrews may already have set a schedule for this player; scheduleCharacterResync
        // then replaces it, so the player always gets the three staged resyncs.
        if (serverCompetition()) {
            reconcileCrews(player.f_8924_, player);
            scheduleCharacterResync(player);
        }
    }

    /**
     * Removes the player's UUID from the tracking maps and the Calm Belt set, and tells two
     * spawners to forget the player, so a rejoin starts with no announcement, warning or cooldown
     * state.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        lastIslandByPlayer.remove(event.getEntity().m_20148_());
        lastProtectedTerritoryByPlayer.remove(event.getEntity().m_20148_());
        lastRedLineWarningByPlayer.remove(event.getEntity().m_20148_());
        lastCalmBeltWarningByPlayer.remove(event.getEntity().m_20148_());
        fishmanRouteCooldownByEntity.remove(event.getEntity().m_20148_());
        skypieaStreamCooldownByEntity.remove(event.getEntity().m_20148_());
        playersInsideCalmBelt.remove(event.getEntity().m_20148_());
        pendingCharacterResyncs.remove(event.getEntity().m_20148_());
        mariejoisMobSpawner.forget(event.getEntity().m_20148_());
        reverseMountainMobSpawner.forget(event.getEntity().m_20148_());
    }

    /**
     * Runs at LOWEST priority and acts only when dense kairoseki is used on a supported boat. A
     * boat with a native coating only shows progress and the event stays uncancelled. Otherwise
     * the fallback coating is tried, and only if it succeeds is the event cancelled with SUCCESS.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().f_46443_) {
            return;
        }
        Entity target = event.getTarget();
        ItemStack stack = event.getItemStack();
        if (!KairosekiBoatHelper.isSupportedBoat(target) || !KairosekiBoatHelper.isDenseKairoseki(stack)) {
            return;
        }
        if (KairosekiBoatHelper.hasNativeCoating(target)) {
            KairosekiBoatHelper.sendProgress(player, target);
            return;
        }
        boolean coated = KairosekiBoatHelper.applyFallbackCoating(player, target, stack);
        if (coated) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().m_46472_() != Level.f_46428_
                || !IslandAccess.isOnePieceWorld(player.m_284548_())) {
            return;
        }

        // A player with a respawn point such as a bed keeps the vanilla respawn, and one leaving the
        // End is left to DimensionGatewayEvents. Only other players without one are sent back to
        // their starter island.
        if (player.m_8961_() != null || event.isEndConquered()) {
            return;
        }

        // assignIfAbsent also covers a player who reaches this point without an assignment yet.
        IslandDefinition island = PlayerSpawnData.get(player.m_284548_()).assignIfAbsent(player.m_20148_());
        teleportToStarter(player, island, "Voce renasceu em " + island.displayName() + ".");
    }

    /**
     * Moves the player, or the entity the code names teleportTarget, when the player crosses an
     * edge. With wrapping on, WorldSeamLayout decides each axis on its own. With wrapping off, the
     * seam result is dropped and the position is clamped 20 blocks inside RoundedWorldBoundary.
     */
    private void wrapIfNeeded(ServerPlayer player) {
        double x = player.m_20185_();
        double z = player.m_20189_();
        double targetX = x;
        double targetZ = z;

        if (WorldSeamLayout.shouldWrapX(x, z)) {
            targetX = WorldSeamLayout.wrappedX(x, z);
        }

        if (WorldSeamLayout.shouldWrapZ(x, z)) {
            targetZ = WorldSeamLayout.wrappedZ(x, z);
        }

        if (!WorldOptions.forLevel(player.m_284548_()).borderWrapping()) {
            // For example, if maxXAt(z) is 1000 then maxX is 980, and x = 1005 becomes 980. maxZ
            // is then taken at that clamped x, so the rounded corner uses the final column.
            // Math.max(0, …) keeps the limit from going negative.
            double maxX = Math.max(0.0, RoundedWorldBoundary.maxXAt(z) - 20.0);
            targetX = Math.max(-maxX, Math.min(maxX, x));
            double maxZ = Math.max(0.0, RoundedWorldBoundary.maxZAt(targetX) - 20.0);
            targetZ = Math.max(-maxZ, Math.min(maxZ, z));
        }

        // Only a real change of either coordinate leads to the move and the message.
        if (targetX == x && targetZ == z) {
            return;
        }

        Entity teleportTarget = player.m_20201_();
        // The target column is passed to m_46865_ before the move. The entity keeps its y and is
        // given its current velocity again.
        player.m_284548_().m_46865_(new BlockPos((int) Math.floor(targetX), player.m_146904_(), (int) Math.floor(targetZ)));
        teleportTarget.m_6021_(targetX, teleportTarget.m_20186_(), targetZ);
        teleportTarget.m_20256_(teleportTarget.m_20184_());
        player.m_5661_(Component.m_237113_("Voce cruzou a borda do mundo."), true);
    }

    /**
     * Checked every 5 ticks. Creative, spectator and level-2 operator players are exempt. The
     * horizontal push is 1.9 times the unit vector with a fixed 0.55 upward kick.
     */
    private void enforceRedLineHakiGate(ServerPlayer player) {
        if (player.f_19797_ % 5 != 0 || player.m_7500_() || player.m_5833_() || player.m_20310_(2)) {
            return;
        }

        if (!OnePieceGeography.isHighRedLine(player.m_146903_(), player.m_146907_(), player.m_146904_())) {
            return;
        }

        if (MinePieceBridge.hasAdeptBusoshoku(player)) {
            return;
        }

        // redLinePushVector returns a unit vector, so the horizontal push always has length 1.9.
        Vec3 push = redLinePushVector(player);
        player.m_5997_(push.f_82479_ * 1.9, 0.55, push.f_82481_ * 1.9);
        player.f_19864_ = true;

        long now = player.m_284548_().m_46467_();
        // The default of -200 lets the first warning through at any game time of -120 or more.
        // After that the push repeats every 5 ticks, but the message shows at most every 80.
        long previous = lastRedLineWarningByPlayer.getOrDefault(player.m_20148_(), -200L);
        if (now - previous >= 80L) {
            lastRedLineWarningByPlayer.put(player.m_20148_(), now);
            player.m_5661_(Component.m_237113_("A Red Line repele quem nao domina Busoshoku Haki Adept."), true);
        }
    }

    /**
     * Acts every tick, unlike the haki gate. It covers items in the player's box grown by 1.0,
     * 0.75 and 1.0 that pass m_6084_ and are also in the high Red Line; each one is handed the
     * player through m_6123_.
     */
    private void touchNearbyRedLineItems(ServerPlayer player) {
        if (player.m_5833_() || !OnePieceGeography.isHighRedLine(player.m_146903_(), player.m_146907_(), player.m_146904_())) {
            return;
        }

        List<ItemEntity> items = player.m_284548_().m_6443_(
                ItemEntity.class,
                player.m_20191_().m_82377_(1.0, 0.75, 1.0),
                item -> item.m_6084_()
                        && OnePieceGeography.isHighRedLine(item.m_146903_(), item.m_146907_(), item.m_146904_())
        );
        for (ItemEntity item : items) {
            item.m_6123_(player);
        }
    }

    /**
     * Raises a boat in the Reverse Mountain channel toward 0.08 above the channel's water level.
     * The upward speed is the gap times 0.08, clamped to between 0.08 and 0.24: a gap of 1 block
     * gives 0.08, 2 blocks give 0.16, and 5 blocks give 0.24. An upward speed already larger than
     * that is kept.
     */
    private void assistReverseMountainBoat(ServerPlayer player) {
        if (!(player.m_20202_() instanceof Boat boat)) {
            return;
        }

        int x = boat.m_146903_();
        int z = boat.m_146907_();
        if (!OnePieceGeography.isReverseMountainChannel(x, z)) {
            return;
        }

        int waterLevel = OnePieceGeography.reverseChannelWaterLevel(player.m_284548_().m_7328_(), x, z);
        double targetY = waterLevel + 0.08;
        if (boat.m_20186_() >= targetY) {
            return;
        }

        Vec3 movement = boat.m_20184_();
        double lift = Math.min(0.24, Math.max(0.08, (targetY - boat.m_20186_()) * 0.08));
        boat.m_20334_(movement.f_82479_, Math.max(movement.f_82480_, lift), movement.f_82481_);
    }

    /**
     * Three stages, each on the entity the player rides or the player itself. A portal trigger
     * sends it to the entry and starts an 80-tick cooldown. The approach route damps its motion
     * and adds an assist, but does not return, so the hot-stream stage can act in the same tick.
     * In the hot stream it is pushed upward until it reaches the top, and is then sent to the
     * ocean exit with the same cooldown.
     */
    private void handleFishmanRoute(ServerPlayer player) {
        Entity target = player.m_20201_();
        long now = player.m_284548_().m_46467_();
        if (now < fishmanRouteCooldownByEntity.getOrDefault(target.m_20148_(), 0L)) {
            return;
        }

        if (FishmanIslandLayout.isPortalTrigger(target)) {
            BlockPos entry = FishmanIslandLayout.entryPos(player.m_284548_().m_7328_());
            teleportRouteTarget(player, target, entry, new Vec3(0.16, 0.02, -0.02), "Corrente submarina: Ilha dos Homens-Peixe.");
            fishmanRouteCooldownByEntity.put(target.m_20148_(), now + 80L);
            return;
        }

        if (FishmanIslandLayout.isInApproachRoute(target)) {
            Vec3 movement = target.m_20184_();
            Vec3 assist = FishmanIslandLayout.routeAssistVector(target);
            // Boats keep more of their own speed than other entities: 0.88 and 0.72 against 0.72
            // and 0.55. A horizontal speed of 0.5 becomes 0.44 for a boat and 0.36 otherwise,
            // before the assist is added.
            if (KairosekiBoatHelper.isSupportedBoat(target)) {
                target.m_20334_(
                        movement.f_82479_ * 0.88 + assist.f_82479_,
                        movement.f_82480_ * 0.72 + assist.f_82480_,
                        movement.f_82481_ * 0.88 + assist.f_82481_
                );
            } else {
                target.m_20334_(
                        movement.f_82479_ * 0.72 + assist.f_82479_,
                        movement.f_82480_ * 0.55 + assist.f_82480_,
                        movement.f_82481_ * 0.72 + assist.f_82481_
                );
            }
            target.f_19864_ = true;
        }

        if (!FishmanIslandLayout.isInHotStream(target, player.m_284548_().m_7328_())) {
            return;
        }

        if (FishmanIslandLayout.reachedHotStreamTop(target)) {
            BlockPos exit = FishmanIslandLayout.oceanExitPos();
            teleportRouteTarget(player, target, exit, new Vec3(0.0, 0.26, 0.0), "Hot stream: retorno ao oceano.");
            fishmanRouteCooldownByEntity.put(target.m_20148_(), now + 80L);
            return;
        }

        Vec3 movement = target.m_20184_();
        // Horizontal speed shrinks to 0.82 of itself each tick, and the vertical speed is at least
        // 0.31.
        target.m_20334_(movement.f_82479_ * 0.82, Math.max(movement.f_82480_, 0.31), movement.f_82481_ * 0.82);
        target.f_19864_ = true;
    }

    /**
     * A seed-placed stream lifts the entity each tick until reachedSkyTop, then sends it to the
     * Skypiea landing spot with a 120-tick cooldown. Vertical speed never falls below the assist's
     * y.
     */
    private void handleSkypieaKnockUpStream(ServerPlayer player) {
        Entity target = player.m_20201_();
        long now = player.m_284548_().m_46467_();
        if (now < skypieaStreamCooldownByEntity.getOrDefault(target.m_20148_(), 0L)) {
            return;
        }

        long seed = player.m_284548_().m_7328_();
        if (!SkypieaLayout.isInKnockUpStream(target, seed)) {
            return;
        }

        if (SkypieaLayout.reachedSkyTop(target, seed)) {
            BlockPos landing = SkypieaLayout.landingPos(seed);
            teleportRouteTarget(player, target, landing, new Vec3(0.22, 0.08, 0.0), "Knock Up Stream: Skypiea.");
            skypieaStreamCooldownByEntity.put(target.m_20148_(), now + 120L);
            return;
        }

        Vec3 movement = target.m_20184_();
        Vec3 assist = SkypieaLayout.streamAssistVector(target, seed);
        // Boats are damped harder here, at 0.58 against 0.68: a horizontal speed of 0.5 becomes
        // 0.29 for a boat and 0.34 otherwise, before the assist.
        double horizontalDamping = KairosekiBoatHelper.isSupportedBoat(target) ? 0.58 : 0.68;
        target.m_20334_(
                movement.f_82479_ * horizontalDamping + assist.f_82479_,
                Math.max(movement.f_82480_, assist.f_82480_),
                movement.f_82481_ * horizontalDamping + assist.f_82481_
        );
        target.f_19864_ = true;
        // Only when the moved entity is the player itself. The effect lasts 40 ticks at amplifier
        // 1 with both flags false, and is given again every tick the player stays in the stream.
        if (target == player) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 40, 1, false, false));
        }
    }

    /**
     * Shared by both routes. The entity lands at the middle of the block (+0.5 on x and z) with a
     * fixed starting velocity, and the message goes to the player even if the moved entity is what
     * the player rides.
     */
    private void teleportRouteTarget(ServerPlayer player, Entity target, BlockPos pos, Vec3 movement, String message) {
        player.m_284548_().m_46865_(pos);
        target.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        target.m_20256_(movement);
        target.f_19864_ = true;
        player.m_5661_(Component.m_237113_(message), true);
    }

    /**
     * Runs every tick. Being outside the belt, inside the Reverse Mountain channel, or in creative
     * or spectator mode clears the player's belt state and the exposure count of what they ride.
     */
    private void applyCalmBeltHazards(ServerPlayer player) {
        boolean inDanger = OnePieceGeography.isCalmBelt(player.m_146903_(), player.m_146907_())
                && !OnePieceGeography.isReverseMountainChannel(player.m_146903_(), player.m_146907_());

        Entity vehicle = player.m_20202_();
        if (!inDanger || player.m_7500_() || player.m_5833_()) {
            leaveCalmBelt(player, vehicle);
            return;
        }

        if (playersInsideCalmBelt.add(player.m_20148_())) {
            player.m_5661_(OmpMessages.component(player, "Voce entrou no Calm Belt.", "You entered the Calm Belt."), true);
        }

        // The negative-x half is harsher: amplifier 1 and 6 damage there, against amplifier 0 and
        // 3. The 60-tick effect is given again each tick, so it runs on for up to 60 ticks after
        // leaving.
        boolean leftSide = player.m_146903_() < 0;
        int slownessAmplifier = leftSide ? 1 : 0;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, slownessAmplifier, true, true));

        boolean vehicleIsBoat = KairosekiBoatHelper.isSupportedBoat(vehicle);
        // A fully coated boat clears its count and skips everything below, including the water
        // damage.
        if (vehicleIsBoat && KairosekiBoatHelper.isFullyCoated(vehicle)) {
            calmBeltBoatExposureTicks.remove(vehicle.m_20148_());
            return;
        }

        if (vehicleIsBoat) {
            warnCalmBelt(player, "Barcos comuns nao atravessam o Calm Belt. Revestimento de kairoseki necessario.", "Common boats cannot cross the Calm Belt. Kairoseki coating required.");
            // Adds one per tick for each boat. On the 60th tick, about 3 seconds, the boat gets
            // m_20153_, takes 100 damage, and is removed through m_146870_ if m_213877_ is still
            // false.
            int ticks = calmBeltBoatExposureTicks.merge(vehicle.m_20148_(), 1, Integer::sum);
            if (ticks >= 60) {
                vehicle.m_20153_();
                vehicle.m_6469_(vehicle.m_269291_().m_269264_(), 100.0F);
                if (!vehicle.m_213877_()) {
                    vehicle.m_146870_();
                }
                calmBeltBoatExposureTicks.remove(vehicle.m_20148_());
            }
            return;
        }

        // Damage lands only on every 20th tick of the player, so 6 or 3 per second rather than per
        // tick.
        if (player.m_20072_()) {
            float damage = leftSide ? 6.0F : 3.0F;
            if (player.f_19797_ % 20 == 0) {
                player.m_6469_(player.m_269291_().m_269425_(), damage);
            }
            return;
        }

        // Only players not riding anything and not m_20096_ are pulled down.
        if (vehicle == null && !player.m_20096_()) {
            pullFlyingPlayerDown(player);
        }
    }

    private void leaveCalmBelt(ServerPlayer player, Entity vehicle) {
        playersInsideCalmBelt.remove(player.m_20148_());
        if (vehicle != null) {
            calmBeltBoatExposureTicks.remove(vehicle.m_20148_());
        }
    }

    /**
     * OmpMessages picks the Portuguese or English text for the player. The -200 default lets the
     * first warning through at once, and later ones need at least 100 ticks between them.
     */
    private void warnCalmBelt(ServerPlayer player, String pt, String en) {
        long now = player.m_284548_().m_46467_();
        long previous = lastCalmBeltWarningByPlayer.getOrDefault(player.m_20148_(), -200L);
        if (now - previous >= 100L) {
            lastCalmBeltWarningByPlayer.put(player.m_20148_(), now);
            player.m_5661_(OmpMessages.component(player, pt, en), true);
        }
    }

    /**
     * Lowers vertical speed by 0.015 each tick but never below -0.08, and leaves speeds already at
     * -0.08 or lower alone: 0.1 becomes 0.085, and -0.07 becomes -0.08.
     */
    private void pullFlyingPlayerDown(ServerPlayer player) {
        Vec3 movement = player.m_20184_();
        if (movement.f_82480_ <= -0.08) {
            return;
        }

        player.m_20334_(movement.f_82479_, Math.max(-0.08, movement.f_82480_ - 0.015), movement.f_82481_);
        player.f_19864_ = true;
    }

    /**
     * Returns a unit horizontal direction away from the Red Line. In the Reverse Mountain area it
     * is mostly along x, with z weighted 0.08. Elsewhere x is measured from 0, or beyond 75% of
     * the radius from the ±radius edge, and z is weighted 0.12. Example: radius 1000, x 900, z 50
     * gives coreX 1000, dx -100, dz 6, length ≈100.18, result ≈(-0.998, 0, 0.060). A length under
     * 0.001 falls back to ±1 on x.
     */
    private Vec3 redLinePushVector(ServerPlayer player) {
        double x = player.m_20185_();
        double z = player.m_20189_();
        double dx;
        double dz;

        if (OnePieceGeography.isReverseMountainArea(player.m_146903_(), player.m_146907_())) {
            dx = x;
            dz = z * 0.08;
        } else {
            int radius = OmpWorld.worldRadius();
            double coreX = Math.abs(x) > radius * 0.75 ? Math.copySign(radius, x) : 0.0;
            dx = x - coreX;
            dz = z * 0.12;
        }

        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 0.001) {
            dx = x >= 0.0 ? 1.0 : -1.0;
            dz = 0.0;
            length = 1.0;
        }
        return new Vec3(dx / length, 0.0, dz / length);
    }

    /**
     * Dismounts the player, sets the flag that makes onPlayerTick ask again every 20 ticks, then
     * asks LogPoseService for the trip. Nothing in this class clears the flag.
     */
    private void teleportToStarter(ServerPlayer player, IslandDefinition island, String message) {
        if (player.m_20202_() != null) {
            player.m_8127_();
        }
        player.getPersistentData().m_128379_("OpwlStarterPending", true);
        LogPoseService.requestStarterTravel(player, island.id());
        player.m_5661_(Component.m_237113_(message), true);
    }

    /**
     * Puts attempt 0 at 20 ticks from now, replacing any schedule already pending.
     */
    private void scheduleCharacterResync(ServerPlayer player) {
        long now = player.m_284548_().m_46467_();
        pendingCharacterResyncs.put(player.m_20148_(), new CharacterResync(now + 20L, 0));
    }

    /**
     * Each due run calls resyncCharacterData, then waits 40 ticks after the first run and 60 after
     * the second, and removes the entry after the third. Scheduled at time T, the runs fall at
     * T+20, T+60 and T+120.
     */
    private void runPendingCharacterResync(ServerPlayer player) {
        CharacterResync state = pendingCharacterResyncs.get(player.m_20148_());
        if (state == null) {
            return;
        }

        long now = player.m_284548_().m_46467_();
        if (now < state.nextTick) {
            return;
        }

        MinePieceBridge.resyncCharacterData(player);
        int nextAttempt = state.attempt + 1;
        if (nextAttempt >= 3) {
            pendingCharacterResyncs.remove(player.m_20148_());
            return;
        }

        long delay = nextAttempt == 1 ? 40L : 60L;
        pendingCharacterResyncs.put(player.m_20148_(), new CharacterResync(now + delay, nextAttempt));
    }

    /**
     * Saves and resyncs only when restoreMissingCrews puts back at least one crew. With a focus
     * player, only that player is resynced at once and given a schedule. With a null focus, every
     * player in the server's player list is.
     */
    private void reconcileCrews(MinecraftServer server, ServerPlayer focus) {
        if (!serverCompetition()) {
            return;
        }

        int restored = CrewPersistenceStore.restoreMissingCrews();
        if (restored <= 0) {
            return;
        }

        CrewPersistenceStore.saveCurrent("crew reconcile");
        if (focus != null) {
            MinePieceBridge.resyncCharacterData(focus);
            scheduleCharacterResync(focus);
            return;
        }

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            MinePieceBridge.resyncCharacterData(player);
            scheduleCharacterResync(player);
        }
    }

    private void announceIslandIfChanged(ServerPlayer player) {
        String currentIslandId = OnePieceGeography.claimIslandAt(
                player.m_284548_().m_7328_(),
                player.m_146903_(),
                player.m_146907_()
        ).map(IslandDefinition::id).orElse("");

        // put runs before the comparison, so the map always holds the latest id. Walking from an
        // island into open sea updates it without a message.
        String previousIslandId = lastIslandByPlayer.put(player.m_20148_(), currentIslandId);
        if (currentIslandId.equals(previousIslandId) || currentIslandId.isBlank()) {
            return;
        }

        OnePieceGeography.claimIslandAt(player.m_284548_().m_7328_(), player.m_146903_(), player.m_146907_())
                .ifPresent(island -> {
                    String message = "Ilha: " + island.displayName() + " | Tamanho: " + sizeLabel(island);
                    if (serverCompetition()) {
                        message += " | Dono: " + ownerLabel(player.m_284548_(), island);
                    }
                    player.m_5661_(Component.m_237113_(message), true);
                });
    }

    /**
     * The territory id is "" when outside any protected area. A change to a non-blank id shows the
     * entry message. A change to "" from a non-blank id shows the exit message. The territory text
     * prefers the claim's own message.
     */
    private void announceProtectedTerritoryIfChanged(ServerPlayer player) {
        String current = protectedTerritoryId(player);
        String previous = lastProtectedTerritoryByPlayer.put(player.m_20148_(), current);
        if (Objects.equals(current, previous)) {
            return;
        }

        if (!current.isBlank()) {
            IslandDefinition island = islandById(player.m_284548_(), current);
            IslandClaim claim = island == null ? null : IslandClaimsData.get(player.m_284548_()).get(island.id());
            if (island != null && claim != null) {
                showTerritoryMessage(
                        player,
                        claim.entryMessage,
                        "Territorio protegido: " + island.displayName() + " | Dono: " + claim.ownerLabel(),
                        "Protected territory: " + englishIsland(island.displayName()) + " | Owner: " + englishOwner(claim.ownerLabel()),
                        island,
                        claim
                );
            }
            return;
        }

        // The island may no longer resolve by id, and then maskedIslandId gives a region label
        // built from the id's prefix.
        if (previous != null && !previous.isBlank()) {
            IslandDefinition island = islandById(player.m_284548_(), previous);
            IslandClaim claim = island == null ? null : IslandClaimsData.get(player.m_284548_()).get(island.id());
            String islandName = island == null ? maskedIslandId(previous) : island.displayName();
            showTerritoryMessage(
                    player,
                    claim == null ? "" : claim.exitMessage,
                    "Saiu do territorio protegido: " + islandName,
                    "Left protected territory: " + englishIsland(islandName),
                    island,
                    claim
            );
        }
    }

    /**
     * Gives an island id only in claim mode with grief protection on, on a claimable island whose
     * claim has an owner, and within the world's protectionRadius as judged by isProtectedNear;
     * otherwise it gives "".
     */
    private String protectedTerritoryId(ServerPlayer player) {
        if (!serverCompetition() || !GriefProtectionConfig.enabled()) {
            return "";
        }
        IslandDefinition island = OnePieceGeography.claimIslandAt(
                player.m_284548_().m_7328_(),
                player.m_146903_(),
                player.m_146907_()
        ).orElse(null);
        if (island == null || !island.claimable()) {
            return "";
        }
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).get(island.id());
        if (claim == null || !claim.hasOwner()) {
            return "";
        }
        return claim.isProtectedNear(player.m_20183_(), WorldOptions.forLevel(player.m_284548_()).protectionRadius())
                ? island.id()
                : "";
    }

    /**
     * Looks in the fixed catalog first, then among the seed-placed claim islands; blank or unknown
     * ids give null.
     */
    private IslandDefinition islandById(ServerLevel level, String islandId) {
        if (islandId == null || islandId.isBlank()) {
            return null;
        }
        return UniqueIslandCatalog.byId(islandId)
                .or(() -> OnePieceGeography.allClaimIslands(level.m_7328_()).stream()
                        .filter(island -> islandId.equals(island.id()))
                        .findFirst())
                .orElse(null);
    }

    /**
     * The match ignores case: "GRAND_LINE_7" and "grand_line_7" both give "Grand Line Island".
     */
    private String maskedIslandId(String islandId) {
        if (islandId == null || islandId.isBlank()) {
            return "Unknown Island";
        }
        String lower = islandId.toLowerCase(Locale.ROOT);
        if (lower.startsWith("north_blue_")) {
            return "North Blue Island";
        }
        if (lower.startsWith("south_blue_")) {
            return "South Blue Island";
        }
        if (lower.startsWith("east_blue_")) {
            return "East Blue Island";
        }
        if (lower.startsWith("west_blue_")) {
            return "West Blue Island";
        }
        if (lower.startsWith("grand_line_")) {
            return "Grand Line Island";
        }
        return "Unknown Island";
    }

    /**
     * A non-blank custom message wins and is sent as written, after its placeholders are filled.
     * Otherwise the Portuguese or English fallback is chosen through OmpMessages.
     */
    private void showTerritoryMessage(ServerPlayer player, String custom, String fallbackPt, String fallbackEn, IslandDefinition island, IslandClaim claim) {
        if (custom != null && !custom.isBlank()) {
            player.m_5661_(Component.m_237113_(renderTerritoryMessage(custom, island, claim)), true);
        } else {
            player.m_5661_(OmpMessages.component(player, fallbackPt, fallbackEn), true);
        }
    }

    private String renderTerritoryMessage(String message, IslandDefinition island, IslandClaim claim) {
        String islandName = island == null ? "" : island.displayName();
        String owner = claim == null ? "" : claim.ownerLabel();
        // Replaces every <island> and <owner>; a missing island or claim fills in an empty string.
        return message
                .replace("<island>", islandName)
                .replace("<owner>", owner);
    }

    private String sizeLabel(IslandDefinition island) {
        // The switch has no default, so any new size constant needs its own case here.
        return switch (island.size()) {
            case TINY -> "muito pequena";
            case SMALL -> "pequena";
            case MEDIUM -> "media";
            case LARGE -> "grande";
            case HUGE -> "enorme";
        };
    }

    private String ownerLabel(ServerLevel level, IslandDefinition island) {
        // Unclaimable islands report "sem claim" before any claim lookup.
        if (!island.claimable()) {
            return "sem claim";
        }
        if (claimEvents == null) {
            return "sem dono";
        }

        IslandClaim claim = IslandClaimsData.get(level).get(island.id());
        return claim != null && claim.hasOwner() ? claim.ownerLabel() : "sem dono";
    }

    private String englishIsland(String name) {
        // "Ilha Foo" becomes "Island Foo"; other names pass through unchanged.
        if (name != null && name.startsWith("Ilha ")) {
            return "Island " + name.substring("Ilha ".length());
        }
        return name;
    }

    private String englishOwner(String label) {
        // Blank, null or "sem dono" in any case becomes "Unclaimed"; the "Tripulacao " and
        // "Jogador " prefixes become "Crew " and "Player ".
        if (label == null || label.isBlank() || "sem dono".equalsIgnoreCase(label)) {
            return "Unclaimed";
        }
        if (label.startsWith("Tripulacao ")) {
            return "Crew " + label.substring("Tripulacao ".length());
        }
        if (label.startsWith("Jogador ")) {
            return "Player " + label.substring("Jogador ".length());
        }
        return label;
    }

    private boolean serverCompetition() {
        return claimEvents != null && WorldOptions.active().claimMode();
    }

    /**
     * nextTick is the game time of the next run, and attempt is how many runs have already
     * happened, from 0 to 2.
     */
    private record CharacterResync(long nextTick, int attempt) {
    }
}
