/*
 * Runs Log Pose island travel on the server. Each player tick records which island a player stands
 * on, credits residence time and survey, fish, craft and hunt quests, and charts nearby islands.
 * The request methods check one of five travel modes and queue a PendingTravel in the shared
 * PENDING map. Each server tick then moves every queued trip through an optional channel delay,
 * async loading of a 3×3 chunk area around the landing base, a safe-landing search and the
 * teleport. Damage, death, logout, unexpected dimension changes and server stop all end a trip
 * through cancel, which also releases its chunk tickets.
 */
package br.com.zalrerix.opworldlike.logpose;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.claim.IslandAccess;
import br.com.zalrerix.opworldlike.claim.IslandFlag;
import br.com.zalrerix.opworldlike.command.OnePieceFakePlayerCommands;
import br.com.zalrerix.opworldlike.integration.MinePieceBridge;
import br.com.zalrerix.opworldlike.spawn.PlayerSpawnData;
import br.com.zalrerix.opworldlike.spawn.StarterFallProtection;
import br.com.zalrerix.opworldlike.worldgen.FishmanIslandLayout;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.IslandLayer;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.RegionType;
import br.com.zalrerix.opworldlike.worldgen.SkypieaLayout;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "opworldlike")
public final class LogPoseService {
    /**
     * Chunk ticket type keyed by UUID; each PendingTravel's random ticket UUID is passed both when
     * adding tickets in beginLoading and when removing them in release, so one trip's tickets
     * never release another's.
     */
    private static final TicketType<UUID> TRAVEL_TICKET = TicketType.m_9465_("opworldlike_log_pose", UUID::compareTo, 6000);
    /**
     * At most one queued trip per player UUID; holds trips for every server in this process, which
     * is why the server tick and stopping handlers filter on pending.server.
     */
    private static final Map<UUID,PendingTravel> PENDING = new HashMap<>();
    /**
     * Last island and server tick seen for each player at the 10-tick sampling; residence is only
     * credited when two consecutive samples name the same island, so any removal here restarts
     * that chain.
     */
    private static final Map<UUID,Presence> PRESENCE = new HashMap<>();
    /**
     * Global cap on queued trips across all players; any request arriving at this size is answered
     * with "busy".
     */
    private static final int MAX_PENDING = 32;
    /**
     * 3 × 60 × 1,000,000,000 = 180,000,000,000 ns, compared against System.nanoTime, so the limit
     * is wall-clock time and not server ticks.
     */
    private static final long LOAD_TIMEOUT_NANOS = 3L * 60L * 1_000_000_000L;
    /**
     * Together with graphSeed, the key that decides whether the cached graph is still valid.
     */
    private static WorldOptions graphOptions;
    private static long graphSeed;
    private static LogPoseRouteGraph graph;
    private LogPoseService(){}

    /**
     * True only for a player that passes validPlayer, is in level key Level.f_46428_, and is in a
     * One Piece world; snapshot, record and requestTravel all gate on this.
     */
    public static boolean enabled(ServerPlayer p){ return validPlayer(p)
            && p.m_9236_().m_46472_()==Level.f_46428_
            && IslandAccess.isOnePieceWorld(p.m_284548_()); }
    /**
     * Rejects null, Forge FakePlayer and the mod's own fake players, plus four further
     * player-state checks; tickTravel repeats it every tick, so any of these turning false
     * mid-trip cancels the trip.
     */
    private static boolean validPlayer(ServerPlayer p){ return p != null && !(p instanceof FakePlayer)
            && p.m_6084_() && !p.m_213877_() && !p.m_9232_()
            && !p.m_5833_() && !OnePieceFakePlayerCommands.isOnePieceFakePlayer(p); }

    /**
     * Builds the NBT tag the Log Pose screen reads. The version, flags and empty lists are written
     * first, so even an unavailable player gets a well-formed tag that only adds blockReason
     * "unavailable".
     */
    public static CompoundTag snapshot(ServerPlayer p){
        CompoundTag snapshot = new CompoundTag(); snapshot.m_128405_("version",1);
        boolean avail=enabled(p);
        snapshot.m_128379_("enabled", avail && WorldOptions.forLevel(p.m_284548_()).fastTravelEnabled());
        // Fixed at 3, matching the three quests ensureVisit creates for each visit.
        snapshot.m_128405_("questsRequired",3);
        snapshot.m_128379_("holdingLogPose", p != null && LogPoseInventory.isHeld(p));
        snapshot.m_128365_("destinations", new ListTag());
        snapshot.m_128365_("quests", new ListTag());
        if(!avail){snapshot.m_128359_("blockReason","unavailable");return snapshot;}
        WorldOptions options=WorldOptions.forLevel(p.m_284548_());
        snapshot.m_128405_("worldRadius",options.worldRadius());
        snapshot.m_128405_("worldHalfHeight",options.worldHalfHeight());
        snapshot.m_128379_("borderWrapping",options.borderWrapping());
        snapshot.m_128379_("northNegative",options.northNegative());
        LogPoseProgressData data=LogPoseProgressData.get(p.m_284548_());
        LogPoseProgressData.Journey j=data.journey(p.m_20148_());
        snapshot.m_128405_("discoveredCount",j.islands.size());
        snapshot.m_128356_("cooldownTicksRemaining",j.cooldownTicks);
        PendingTravel pending=PENDING.get(p.m_20148_());
        snapshot.m_128379_("pending",pending!=null);
        // Channel time left is CHANNEL_TICKS minus the server ticks since the request, floored at
        // 0. For example, if CHANNEL_TICKS were 100 and the trip began 30 ticks ago, 70 is
        // reported. Non-progressive trips read as 0 once past the channel length.
        snapshot.m_128405_("channelTicksRemaining",pending==null?0:Math.max(0,LogPoseTravelPolicy.CHANNEL_TICKS-(p.f_8924_.m_129921_()-pending.startedTick)));
        snapshot.m_128359_("pendingDestination",pending==null?"":pending.destination);
        IslandDefinition current=currentIsland(p).orElse(null);
        // Kept as the reason when the player is not on any island; the island branch below
        // replaces it with the policy's source reason.
        String blockedReason="not_on_island";
        if(current!=null){
            snapshot.m_128359_("currentIsland",current.id());
            snapshot.m_128359_("currentName",current.displayName());
            snapshot.m_128359_("currentRegion",current.region().name());
            LogPoseProgressData.Visit visit=j.islands.get(current.id());
            long residence=visit==null?0L:visit.residenceTicks;
            int completed=visit==null?0:visit.completedQuests();
            // With claim mode off or an unclaimable island this is true without any membership
            // check, so claimRequired and sourceOwned can differ.
            boolean claimed=sourceOwned(p,current);
            snapshot.m_128379_("claimRequired",options.claimMode()&&current.claimable());
            long required=LogPoseTravelPolicy.requiredResidenceTicks(current,options);
            snapshot.m_128356_("residenceTicks",residence);
            snapshot.m_128356_("requiredResidenceTicks",required);
            snapshot.m_128405_("questsComplete",completed);
            snapshot.m_128379_("sourceOwned",claimed);
            blockedReason=LogPoseTravelPolicy.sourceReason(claimed,completed,residence,required);
            ListTag quests=new ListTag();
            if(visit!=null){for(int i=0;i<visit.quests.size();i++)quests.add(questSnapshot(p,current,visit.quests.get(i),i));}
            snapshot.m_128365_("quests",quests);
        }
        // A disabled fast-travel option overrides every other source reason, including an empty
        // one, so sourceReady is then always false.
        if(!options.fastTravelEnabled())blockedReason="disabled";
        snapshot.m_128379_("sourceReady",blockedReason.isEmpty());
        snapshot.m_128359_("blockReason",blockedReason);
        ListTag destinations=new ListTag();
        // Lists only islands the player has visited or charted, leaves out the current island, and
        // sorts by display name and then id so equal names keep a stable order.
        for(IslandDefinition target:catalog(p.m_284548_()).stream()
                .filter(i->j.islands.containsKey(i.id())||j.charted.contains(i.id()))
                .filter(i->current==null||!i.id().equals(current.id()))
                .sorted(Comparator.comparing(IslandDefinition::displayName).thenComparing(IslandDefinition::id)).toList()){
            CompoundTag destination=new CompoundTag();
            destination.m_128359_("id",target.id());
            destination.m_128359_("name",target.displayName());
            destination.m_128359_("region",target.region().name());
            destination.m_128359_("layer",target.layer().name());
            destination.m_128405_("x",target.centerX());
            destination.m_128405_("z",target.centerZ());
            boolean visited=j.islands.containsKey(target.id());
            destination.m_128379_("visited",visited);
            // Always true because the filter above admits only visited or charted islands.
            destination.m_128379_("charted",true);
            // Off any island connected is false for every destination, so each one reports
            // whatever targetReason gives for an unconnected route.
            boolean connected=current!=null&&graph(p.m_284548_()).connected(current.id(),target.id());
            destination.m_128379_("connected",connected);
            String targetReason=LogPoseTravelPolicy.targetReason(visited,connected,
                    IslandAccess.can(p,target,IslandFlag.INTERACT),hakiAllowed(p,target));
            destination.m_128379_("allowed",targetReason.isEmpty()); destination.m_128359_("reason",targetReason); destinations.add(destination);
        }
        snapshot.m_128365_("destinations",destinations); return snapshot;
    }

    /**
     * Describes one quest. Its id joins the island id and the quest's index, so the survey quest
     * of an island is always index 0, as ensureVisit adds it first.
     */
    private static CompoundTag questSnapshot(ServerPlayer p, IslandDefinition island, LogPoseProgressData.Quest quest, int index){
        CompoundTag tag=new CompoundTag();
        tag.m_128359_("id",island.id()+":"+index);
        tag.m_128359_("kind",quest.kind);
        tag.m_128359_("label","logpose.quest."+quest.kind);
        tag.m_128405_("progress",quest.progress);
        tag.m_128405_("target",quest.target);
        tag.m_128379_("completed",quest.completed());
        // On peaceful difficulty a hunt quest advertises craft as a fallback, mirroring record,
        // which credits crafting to hunt quests on peaceful.
        if("hunt".equals(quest.kind)&&p.m_284548_().m_46791_()==Difficulty.PEACEFUL)tag.m_128359_("fallbackKind","craft");
        // For survey quests progress doubles as the index of the next point, so the target is
        // shown only while points remain.
        if("survey".equals(quest.kind)&&quest.progress<quest.points.size()){
            LogPoseProgressData.Point point=quest.points.get(quest.progress);
            tag.m_128405_("targetX",point.x()); tag.m_128405_("targetZ",point.z()); tag.m_128405_("pointIndex",quest.progress);
        }
        return tag;
    }

    /**
     * Player-driven PROGRESSIVE travel. Checks run cheapest first and stop at the first failure
     * with its message key. Success only queues the trip; the channel, loading and teleport happen
     * later in tickTravel.
     */
    public static void requestTravel(ServerPlayer p, String destinationId){
        if(!enabled(p)){message(p,"unavailable");return;}
        if(!WorldOptions.forLevel(p.m_284548_()).fastTravelEnabled()){message(p,"disabled");return;}
        if(!LogPoseInventory.hasLogPose(p)){message(p,"missing_log_pose");return;}
        if(PENDING.containsKey(p.m_20148_())||PENDING.size()>=MAX_PENDING){message(p,"busy");return;}
        if(p.m_20159_()||p.m_20160_()){message(p,"mounted");return;}
        LogPoseProgressData.Journey j=LogPoseProgressData.get(p.m_284548_()).journey(p.m_20148_());
        // Cooldown ticks are rounded up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2.
        if(j.cooldownTicks>0){message(p,"cooldown",(j.cooldownTicks+19)/20);return;}
        IslandDefinition current=currentIsland(p).orElse(null);
        if(current==null){message(p,"not_on_island");return;}
        IslandDefinition target=catalog(p.m_284548_()).stream().filter(i->i.id().equals(destinationId)).findFirst().orElse(null);
        if(target==null){message(p,"destination_missing");return;}
        String eligibility=eligibility(p,current,target,j);
        if(!eligibility.isEmpty()){message(p,eligibility);return;}
        PENDING.put(p.m_20148_(),new PendingTravel(p,current.id(),target.id())); message(p,"channeling",5);
    }

    /**
     * Starter-island trip, which fails silently by returning false. The destination must equal the
     * spawn PlayerSpawnData assigns to the player; assignIfAbsent creates that assignment if there
     * is none. Setting OpwlStarterPending makes currentIsland return empty until tickTravel clears
     * the flag on arrival.
     */
    public static boolean requestStarterTravel(ServerPlayer player,String destination){
        if(!validPlayer(player)||!IslandAccess.isOnePieceWorld(player.m_284548_())||PENDING.containsKey(player.m_20148_())||PENDING.size()>=MAX_PENDING)return false;
        if(!PlayerSpawnData.get(player.f_8924_.m_129783_()).assignIfAbsent(player.m_20148_()).id().equals(destination))return false;
        player.getPersistentData().m_128379_("OpwlStarterPending",true);
        StarterFallProtection.protect(player);
        PENDING.put(player.m_20148_(),new PendingTravel(player,"",destination,player.f_8924_.m_129783_(),TravelMode.STARTER)); return true;
    }

    public static boolean isPending(UUID player){ return PENDING.containsKey(player); }

    /**
     * Cancelling with no queued trip does nothing, because cancel returns when nothing is removed
     * from PENDING.
     */
    public static void cancelTravel(ServerPlayer player){ if(player!=null)cancel(player.m_20148_(),"interrupted"); }

    /**
     * Operator trip. It skips the fast-travel option, Log Pose item, cooldown, island and
     * destination-access checks, and tickTravel also skips the haki landing check for this mode.
     */
    public static boolean requestAdministrativeTravel(ServerPlayer player,String destinationId){
        if(!validPlayer(player)||!IslandAccess.isOnePieceWorld(player.m_284548_())){message(player,"unavailable");return false;}
        if(!administrativePermission(player)){message(player,"unavailable");return false;}
        if(PENDING.containsKey(player.m_20148_())||PENDING.size()>=MAX_PENDING){message(player,"busy");return false;}
        if(player.m_20159_()||player.m_20160_()){message(player,"mounted");return false;}
        ServerLevel destinationLevel=player.f_8924_.m_129783_();
        IslandDefinition target=catalog(destinationLevel).stream().filter(i->i.id().equals(destinationId)).findFirst().orElse(null);
        if(target==null){message(player,"destination_missing");return false;}
        PENDING.put(player.m_20148_(),new PendingTravel(player,"",target.id(),destinationLevel,TravelMode.ADMINISTRATIVE));
        message(player,"loading"); return true;
    }

    /**
     * Trip ordered through a command source. The issuer is stored in the trip so tickTravel can
     * recheck managedPermission every tick and cancel when it no longer holds.
     */
    public static boolean requestManagedTravel(CommandSourceStack issuer,ServerPlayer player,String destinationId){
        if(!validPlayer(player)||player.m_9236_().m_46472_()!=Level.f_46428_||!IslandAccess.isOnePieceWorld(player.m_284548_())){message(player,"unavailable");return false;}
        if(!managedPermission(issuer,player)){message(player,"unavailable");return false;}
        if(PENDING.containsKey(player.m_20148_())||PENDING.size()>=MAX_PENDING){message(player,"busy");return false;}
        if(player.m_20159_()||player.m_20160_()){message(player,"mounted");return false;}
        ServerLevel destinationLevel=player.f_8924_.m_129783_();
        IslandDefinition target=catalog(destinationLevel).stream().filter(i->i.id().equals(destinationId)).findFirst().orElse(null);
        if(target==null){message(player,"destination_missing");return false;}
        PENDING.put(player.m_20148_(),new PendingTravel(player,"",target.id(),destinationLevel,TravelMode.STAFF,issuer));
        message(player,"loading"); return true;
    }

    /**
     * The issuer must belong to the target's server. A player issuer must also be on that server,
     * pass three state checks and pass m_20310_(2). A non-player issuer counts only when it has no
     * entity and passes m_6761_(2).
     */
    private static boolean managedPermission(CommandSourceStack issuer,ServerPlayer target){
        if(issuer==null||target==null||issuer.m_81377_()!=target.f_8924_)return false;
        if(issuer.m_81373_() instanceof ServerPlayer operator)return operator.f_8924_==target.f_8924_&&operator.m_6084_()&&!operator.m_213877_()&&!operator.m_9232_()&&operator.m_20310_(2);
        return issuer.m_81373_()==null&&issuer.m_6761_(2);
    }

    /**
     * Open trip for any valid player, allowed only while progressive fast travel is off; every
     * failed precondition is reported as "disabled".
     */
    public static boolean requestPublicTravel(ServerPlayer player,String destinationId){
        if(!validPlayer(player)||!IslandAccess.isOnePieceWorld(player.m_284548_())||!publicPermission(player)){message(player,"disabled");return false;}
        if(PENDING.containsKey(player.m_20148_())||PENDING.size()>=MAX_PENDING){message(player,"busy");return false;}
        if(player.m_20159_()||player.m_20160_()){message(player,"mounted");return false;}
        ServerLevel destinationLevel=player.f_8924_.m_129783_();
        IslandDefinition target=catalog(destinationLevel).stream().filter(i->i.id().equals(destinationId)).findFirst().orElse(null);
        if(target==null){message(player,"destination_missing");return false;}
        String reason=unrestrictedTargetReason(player,target);
        if(!reason.isEmpty()){message(player,reason);return false;}
        PENDING.put(player.m_20148_(),new PendingTravel(player,"",target.id(),destinationLevel,TravelMode.PUBLIC));
        message(player,"loading"); return true;
    }

    /**
     * True only with fastTravelEnabled off and publicIslandTeleport on, so public and progressive
     * travel are never both available in one world.
     */
    private static boolean publicPermission(ServerPlayer player){
        WorldOptions options=WorldOptions.forLevel(player.m_284548_());
        return !options.fastTravelEnabled()&&options.publicIslandTeleport();
    }

    /**
     * Checks the destination's INTERACT permission before haki, so a protected Red Line island
     * reports "destination_protected".
     */
    private static String unrestrictedTargetReason(ServerPlayer player,IslandDefinition target){
        if(!IslandAccess.can(player,target,IslandFlag.INTERACT))return "destination_protected";
        return hakiAllowed(player,target)?"":"haki_required";
    }

    /**
     * Rechecked every tick during an administrative trip, so losing both conditions cancels it
     * with "unavailable".
     */
    private static boolean administrativePermission(ServerPlayer player){
        return player.m_20310_(2)||player.m_7500_();
    }

    /**
     * Full progressive check, used at request time and again every tick while the trip waits.
     * Source conditions (ownership, completed quests, residence) are judged before the target, so
     * the first failing rule of the source wins.
     */
    private static String eligibility(ServerPlayer p,IslandDefinition current,IslandDefinition target,LogPoseProgressData.Journey j){
        if(!WorldOptions.forLevel(p.m_284548_()).fastTravelEnabled())return "disabled";
        LogPoseProgressData.Visit visit=j.islands.get(current.id());
        String source=LogPoseTravelPolicy.sourceReason(sourceOwned(p,current),
                visit==null?0:visit.completedQuests(),visit==null?0L:visit.residenceTicks,
                LogPoseTravelPolicy.requiredResidenceTicks(current,WorldOptions.forLevel(p.m_284548_())));
        if(!source.isEmpty())return source;
        return LogPoseTravelPolicy.targetReason(j.islands.containsKey(target.id()),
                graph(p.m_284548_()).connected(current.id(),target.id()),
                IslandAccess.can(p,target,IslandFlag.INTERACT),hakiAllowed(p,target));
    }

    /**
     * Ownership only matters when claim mode is on and the island is claimable; otherwise every
     * player counts as owning the source.
     */
    private static boolean sourceOwned(ServerPlayer p,IslandDefinition current){
        return !WorldOptions.forLevel(p.m_284548_()).claimMode()||!current.claimable()||IslandAccess.isOwnerMember(p,current);
    }

    /**
     * Haki is required only when hazards are on and the target lies in the RED_LINE region; then
     * MinePieceBridge decides.
     */
    private static boolean hakiAllowed(ServerPlayer p,IslandDefinition target){
        return !WorldOptions.forLevel(p.m_284548_()).hazardsEnabled()||target.region()!=RegionType.RED_LINE||MinePieceBridge.hasAdeptBusoshoku(p);
    }

    /**
     * Returns empty for an invalid player, another dimension, a pending starter arrival or a
     * non-One Piece world. The chunk lookup returns null for a chunk that is not present, and the
     * method then returns empty instead of resolving the island.
     */
    public static Optional<IslandDefinition> currentIsland(ServerPlayer p){
        if(!validPlayer(p)||p.m_9236_().m_46472_()!=Level.f_46428_||p.getPersistentData().m_128471_("OpwlStarterPending")||!IslandAccess.isOnePieceWorld(p.m_284548_()))return Optional.empty();
        LevelChunk chunk=p.m_284548_().m_7726_().m_7131_(p.m_146903_()>>4,p.m_146907_()>>4);
        if(chunk==null)return Optional.empty();
        return OnePieceGeography.claimIslandAt(p.m_284548_().m_7328_(),p.m_146903_(),p.m_146907_())
                .filter(i->matchesLayer(p,i,chunk));
    }

    /**
     * Sea-floor islands compare against a top of 0; other layers compare the entity's height with
     * the no-leaves heightmap at its column (x & 15, z & 15 are the in-chunk coordinates). The
     * rule itself lives in LogPoseTravelPolicy.matchesLayer.
     */
    private static boolean matchesLayer(Entity entity,IslandDefinition island,LevelChunk chunk){
        int top=island.layer()==IslandLayer.SEA_FLOOR?0:chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,entity.m_146903_()&15,entity.m_146907_()&15);
        return LogPoseTravelPolicy.matchesLayer(island.layer(),entity.m_146904_(),top);
    }

    /**
     * Runs at the END phase for server players only. The cooldown counts down on every tick while
     * enabled, even off an island; everything after the modulo check runs on one tick in ten.
     */
    @SubscribeEvent public static void onPlayerTick(TickEvent.PlayerTickEvent e){
        if(e.phase!=TickEvent.Phase.END||!(e.player instanceof ServerPlayer p))return;
        if(!enabled(p)){PRESENCE.remove(p.m_20148_());return;}
        LogPoseProgressData data=LogPoseProgressData.get(p.m_284548_());
        LogPoseProgressData.Journey j=data.journey(p.m_20148_());
        if(j.cooldownTicks>0){j.cooldownTicks--;data.m_77762_();}
        if(p.f_19797_%10!=0)return;
        IslandDefinition island=currentIsland(p).orElse(null);
        if(island==null){PRESENCE.remove(p.m_20148_());return;}
        int now=p.f_8924_.m_129921_();
        // Stores this sample and returns the one before it, which the residence step below
        // compares against.
        Presence previous=PRESENCE.put(p.m_20148_(),new Presence(island.id(),now));
        // Called before discovery, so the current island is already in j.islands and counts as
        // known when the nearest islands are picked.
        LogPoseProgressData.Visit visit=ensureVisit(data,j,p,island);
        // Discovery runs once per island: after arrive records it in j.expanded, later samples
        // skip it. The data is marked dirty only when arrive reports a change.
        if(!j.expanded.contains(island.id())){
            Set<String> arrivalDiscoveries=new HashSet<>(j.charted);
            arrivalDiscoveries.addAll(j.islands.keySet());
            if(LogPoseDiscovery.arrive(island.id(),
                    LogPoseDiscovery.nearestThree(island,catalog(p.m_284548_()),
                            WorldOptions.forLevel(p.m_284548_()),arrivalDiscoveries),j.expanded,j.charted))data.m_77762_();
        }
        // Credits at most 10 ticks per sample and caps the total at 72,000 ticks. For example,
        // samples at ticks 1000 and 1010 add 10, and a gap from 1000 to 1030 still adds only 10.
        // now > previous.tick skips a repeat within the same tick.
        if(previous!=null&&previous.island.equals(island.id())&&now>previous.tick){
            visit.residenceTicks=Math.min(72_000L,visit.residenceTicks+Math.min(10,now-previous.tick)); data.m_77762_();
        }
        // Survey points are visited in order; only the point at index progress counts, and
        // reaching it advances progress to the next one.
        for(LogPoseProgressData.Quest q:visit.quests)
            if("survey".equals(q.kind)&&!q.completed()&&q.progress<q.points.size()){
                LogPoseProgressData.Point point=q.points.get(q.progress);
                // Squared horizontal distance to the centre of the point's block, compared with
                // 24² to avoid a square root. An offset of (20, 13) gives 400 + 169 = 569 ≤ 576,
                // so it counts.
                double square=(p.m_20185_()-(point.x()+.5))*(p.m_20185_()-(point.x()+.5))
                        +(p.m_20189_()-(point.z()+.5))*(p.m_20189_()-(point.z()+.5));
                if(square<=24.0*24.0&&q.add(1))data.m_77762_();
            }
    }

    /**
     * Creates a fresh visit when none exists or the quest count is not 3. Residence carries over
     * but all quest progress is discarded. The random seed mixes the world seed, both halves of
     * the player UUID and the island id hash, so rebuilding yields the same quests for the same
     * player and island.
     */
    private static LogPoseProgressData.Visit ensureVisit(LogPoseProgressData data,LogPoseProgressData.Journey j,ServerPlayer p,IslandDefinition island){
        LogPoseProgressData.Visit visit=j.islands.get(island.id());
        if(visit==null||visit.quests.size()!=3){
            long residence=visit==null?0L:visit.residenceTicks;
            visit=new LogPoseProgressData.Visit(); visit.residenceTicks=residence;
            Random random=new Random(p.m_284548_().m_7328_()^p.m_20148_().getMostSignificantBits()
                    ^Long.rotateLeft(p.m_20148_().getLeastSignificantBits(),17)
                    ^island.id().hashCode()*-7046029254386353131L);
            LogPoseProgressData.Quest survey=new LogPoseProgressData.Quest("survey",3);
            survey.points.addAll(surveyPoints(p.m_284548_().m_7328_(),island,random));
            visit.quests.add(survey);
            // The second quest is either fishing with a target of 2 or 3, or crafting with a
            // target of 6 to 12; hunting needs 3 to 5 kills.
            visit.quests.add(random.nextBoolean()?new LogPoseProgressData.Quest("fish",2+random.nextInt(2)):
                    new LogPoseProgressData.Quest("craft",6+random.nextInt(7)));
            visit.quests.add(new LogPoseProgressData.Quest("hunt",3+random.nextInt(3)));
            j.islands.put(island.id(),visit); data.m_77762_();
        }
        return visit;
    }

    /**
     * Picks three survey points in sectors 120° apart, starting at a random phase. Ring radius
     * starts at island.radius()/3 clamped to 128..256, so a radius of 600 starts at 200 and a
     * radius of 300 starts at 128. Each ring shrinks by 16 and the search stops after 32 at the
     * latest, so 200 tries 200, 184, …, 40.
     */
    static List<LogPoseProgressData.Point> surveyPoints(long seed,IslandDefinition island,Random random){
        List<LogPoseProgressData.Point> result=new ArrayList<>(3);
        double phase=random.nextDouble()*Math.PI*2.0;
        int maximum=Math.min(256,Math.max(128,island.radius()/3));
        for(int sector=0;sector<3;sector++){
            LogPoseProgressData.Point selected=null;
            // shrink the ring until a point on this island, away from the others, is found
            for(int radius=maximum;radius>=32&&selected==null;radius-=16)
                for(int slot=0;slot<24;slot++){
                    // The 24 slots step 15° apiece, so each ring covers a full circle starting at
                    // the sector's angle, not just its third.
                    double angle=phase+sector*Math.PI*2.0/3.0+slot*Math.PI/12.0;
                    var point=new LogPoseProgressData.Point(island.centerX()+(int)Math.round(
                            Math.cos(angle)*radius),island.centerZ()+(int)Math.round(
                            Math.sin(angle)*radius));
                    // Rejects candidates within 50 blocks of an already chosen point, so the
                    // survey spreads out.
                    if(result.stream().anyMatch(other->Math.hypot(other.x()-point.x(),other.z()-point.z())<50))continue;
                    if(OnePieceGeography.claimIslandAt(seed,point.x(),point.z())
                            .map(found->found.id().equals(island.id())).orElse(false)){selected=point;break;}
                }
            // If no ring yields a point, the island centre is used, so several fallback points can
            // coincide.
            if(selected==null)selected=new LogPoseProgressData.Point(island.centerX(),island.centerZ());
            result.add(selected);
        }
        return result;
    }

    /**
     * Runs at lowest priority and counts a catch only when drops remain, crediting one fish per
     * event.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void onFish(ItemFishedEvent e){
        if(e.getDrops().isEmpty()||!(e.getEntity() instanceof ServerPlayer p))return;
        record(p,"fish",1);
    }

    /**
     * Credits craft quests by the amount m_41613_ reports for the crafted stack; record caps any
     * single credit at 64.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void onCraft(PlayerEvent.ItemCraftedEvent e){
        if(!(e.getEntity() instanceof ServerPlayer p)||e.getCrafting().m_41619_())return;
        record(p,"craft",e.getCrafting().m_41613_());
    }

    /**
     * A dying player's own trip and presence end first. Hunt credit then needs a server-player
     * killer in the victim's level, and a victim that is an Enemy or a Mob whose m_5448_ is that
     * player.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void onDeath(LivingDeathEvent e){
        if(e.getEntity() instanceof ServerPlayer died){cancel(died.m_20148_(),"interrupted");PRESENCE.remove(died.m_20148_());}
        if(!(e.getSource().m_7639_() instanceof ServerPlayer p)||e.getEntity().m_9236_()!=p.m_9236_())return;
        if(!(e.getEntity() instanceof Enemy||e.getEntity() instanceof Mob mob&&mob.m_5448_()==p))return;
        IslandDefinition current=currentIsland(p).orElse(null); LevelChunk victimChunk=p.m_284548_().m_7726_().m_7131_(e.getEntity().m_146903_()>>4,
                e.getEntity().m_146907_()>>4);
        // The victim must stand in a present chunk, in the killer's current island layer and on
        // the same island, so kills across an island border earn nothing.
        if(current!=null&&victimChunk!=null&&matchesLayer(e.getEntity(),current,victimChunk)&&
                OnePieceGeography.claimIslandAt(p.m_284548_().m_7328_(),e.getEntity().m_146903_(),
                        e.getEntity().m_146907_()).map(i->i.id().equals(current.id())).orElse(false))
            record(p,"hunt",1);
    }

    /**
     * Progress is only credited to a visit ensureVisit already created on a tick; an island the
     * player has not yet been sampled on gets nothing.
     */
    private static void record(ServerPlayer p,String kind,int amount){
        if(!enabled(p))return; IslandDefinition island=currentIsland(p).orElse(null); if(island==null)return;
        LogPoseProgressData data=LogPoseProgressData.get(p.m_284548_()); LogPoseProgressData.Journey j=data.journey(p.m_20148_());
        LogPoseProgressData.Visit visit=j.islands.get(island.id()); if(visit==null)return;
        // on peaceful, crafting also counts towards hunt quests
        for(LogPoseProgressData.Quest q:visit.quests)
            if((q.kind.equals(kind)||"craft".equals(kind)&&"hunt".equals(q.kind)&&p.m_284548_().m_46791_()==Difficulty.PEACEFUL)
                    &&q.add(Math.min(64,amount)))data.m_77762_();
    }

    /**
     * Both damage events cancel with "damaged"; if both fire for one hit, the second finds no
     * PENDING entry and does nothing.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void onDamage(LivingDamageEvent e){if(e.getAmount()>0f&&e.getEntity() instanceof ServerPlayer p)cancel(p.m_20148_(),"damaged");}
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void onHurt(LivingHurtEvent e){if(e.getAmount()>0f&&e.getEntity() instanceof ServerPlayer p)cancel(p.m_20148_(),"damaged");}
    @SubscribeEvent public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e){cancel(e.getEntity().m_20148_(),"interrupted");PRESENCE.remove(e.getEntity().m_20148_());}
    /**
     * A dimension change is accepted only while the trip is committing its own teleport into its
     * destination level; any other change cancels. Presence is cleared either way.
     */
    @SubscribeEvent public static void onDimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event){
        PendingTravel pending=PENDING.get(event.getEntity().m_20148_());
        if(pending==null||!pending.committing||!event.getTo().equals(pending.level.m_46472_()))cancel(event.getEntity().m_20148_(),"interrupted");
        PRESENCE.remove(event.getEntity().m_20148_());
    }

    /**
     * Iterates over a copy because tickTravel removes entries from PENDING while the loop runs.
     */
    @SubscribeEvent public static void onServerTick(TickEvent.ServerTickEvent event){
        if(event.phase!=TickEvent.Phase.END)return;
        for(PendingTravel pending:List.copyOf(PENDING.values())){
            if(pending.server!=event.getServer())continue;
            tickTravel(pending);
        }
    }

    /**
     * Advances one trip by one step. Live conditions are rechecked every tick before any waiting,
     * so a trip stays cancellable until the teleport. A false return only means waiting for the
     * next tick.
     */
    private static void tickTravel(PendingTravel pending){
        ServerPlayer p=pending.player;
        // The player must still be in the level they requested from; PROGRESSIVE trips also need
        // travel enabled and a Log Pose in hand.
        if(!validPlayer(p)||!IslandAccess.isOnePieceWorld(p.m_284548_())||p.m_284548_()!=pending.sourceLevel||p.m_20159_()||p.m_20160_()||
                pending.mode==TravelMode.PROGRESSIVE&&(!enabled(p)||!LogPoseInventory.hasLogPose(p))){
            cancel(p.m_20148_(),"interrupted");return;
        }
        if(!Float.isFinite(p.m_21223_())||!Float.isFinite(p.m_6103_())){cancel(p.m_20148_(),"interrupted");return;}
        float health=boundedVital(p.m_21223_()),absorption=boundedVital(p.m_6103_());
        // A drop of more than 0.0001 in health or absorption since the last tick cancels as
        // damage, even when no damage event fired. For example, health going from 20 to 19.5
        // cancels, while healing to 20.5 becomes the new baseline.
        if(health<pending.lastHealth-.0001f||absorption<pending.lastAbsorption-.0001f){cancel(p.m_20148_(),"damaged");return;}
        pending.lastHealth=health;pending.lastAbsorption=absorption;
        // Only PROGRESSIVE trips must hold still: a squared distance above 0.25 means more than
        // 0.5 blocks from where the request was made.
        if(pending.mode==TravelMode.PROGRESSIVE&&p.m_20182_().m_82557_(pending.origin)>.25){
            cancel(p.m_20148_(),"moved");return;
        }
        IslandDefinition currentNow=pending.mode==TravelMode.PROGRESSIVE?currentIsland(p).orElse(null):null;
        IslandDefinition target=catalog(pending.level).stream().filter(i->i.id().equals(pending.destination)).findFirst().orElse(null);
        // A progressive traveller must still stand on the source island; every mode needs the
        // destination to exist in the destination level's catalog.
        if(target==null||pending.mode==TravelMode.PROGRESSIVE&&(currentNow==null||!currentNow.id().equals(pending.source))){
            cancel(p.m_20148_(),"interrupted");return;
        }
        LogPoseProgressData.Journey j=pending.mode==TravelMode.PROGRESSIVE
                ?LogPoseProgressData.get(pending.level).journey(p.m_20148_()):null;
        // Rechecks the permission rule of the trip's mode each tick, so revoked access or a
        // changed option cancels with that reason.
        String stableReason=switch(pending.mode){
            case PROGRESSIVE -> eligibility(p,currentNow,target,j);
            case ADMINISTRATIVE -> administrativePermission(p)?"":"unavailable";
            case STARTER -> PlayerSpawnData.get(pending.level).assignIfAbsent(p.m_20148_()).id().equals(target.id())?"":"unavailable";
            case STAFF -> managedPermission(pending.issuer,p)?"":"unavailable";
            case PUBLIC -> publicPermission(p)?unrestrictedTargetReason(p,target):"disabled";
        };
        if(!stableReason.isEmpty()){cancel(p.m_20148_(),stableReason);return;}
        // Only PROGRESSIVE trips wait out the channel; other modes start loading on their first
        // tick.
        if(pending.mode==TravelMode.PROGRESSIVE&&pending.server.m_129921_()-pending.startedTick<LogPoseTravelPolicy.CHANNEL_TICKS)return;
        // An empty futures list means loading has not begun. Any runtime failure while adding
        // tickets goes through fail and is reported as load_failed.
        if(pending.futures.isEmpty()){
            try{beginLoading(pending,target);message(p,"loading");}catch(RuntimeException failure){fail(pending,failure);}
            return;
        }
        if(System.nanoTime()-pending.loadingStarted>LOAD_TIMEOUT_NANOS){cancel(p.m_20148_(),"load_failed");return;}
        if(pending.futures.stream().anyMatch(future->!future.isDone()))return;
        try{
            // A result with no left side is a chunk loading failure; the exception routes to fail,
            // which cancels with load_failed.
            for(var future:pending.futures)if(future.join().left().isEmpty())throw new IllegalStateException("Destination chunk unavailable");
            // wait until every ticketed chunk is fully loaded
            for(ChunkPos pos:pending.chunks)if(pending.level.m_7726_().m_7131_(pos.f_45578_,pos.f_45579_)==null)return;
            BlockPos landing=safeLanding(p,target);
            if(landing==null){cancel(p.m_20148_(),"unsafe_destination");return;}
            if(target.layer()==IslandLayer.SURFACE){
                // surface arrivals drop in from above the landing column
                LevelChunk landingChunk=pending.level.m_7726_().m_7131_(
                        landing.m_123341_()>>4,landing.m_123343_()>>4);
                // A missing landing chunk just retries on the next tick instead of cancelling.
                if(landingChunk==null)return;
                // Surface height plus one is the first free block above the column.
                int platformY=landingChunk.m_5885_(Heightmap.Types.MOTION_BLOCKING,
                        landing.m_123341_()&15,landing.m_123343_()&15)+1;
                // Highest feet height at which the player's height still fits below the build
                // limit.
                int viewpoint=pending.level.m_151558_()-(int)Math.ceil(p.m_20206_())-1;
                if(viewpoint<=platformY){cancel(p.m_20148_(),"unsafe_destination");return;}
                // Aim 48 blocks above the higher of the platform and the landing, capped at the
                // viewpoint. For example, with platform 70, landing 71 and viewpoint 318, the
                // arrival height is 119.
                int aerialY=Math.min(viewpoint,Math.max(platformY,landing.m_123342_())+48);
                landing=new BlockPos(landing.m_123341_(),aerialY,landing.m_123343_());
            }
            // Landing inside the high Red Line needs haki when hazards are on, except for
            // administrative and staff trips.
            if(pending.mode!=TravelMode.ADMINISTRATIVE&&pending.mode!=TravelMode.STAFF&&
                    WorldOptions.forLevel(pending.level).hazardsEnabled()&&
                    OnePieceGeography.isHighRedLine(landing.m_123341_(),landing.m_123343_(),landing.m_123342_())&&
                    !MinePieceBridge.hasAdeptBusoshoku(p))
            {cancel(p.m_20148_(),"haki_required");return;}
            // Tells onDimensionChanged that the change caused by this teleport is expected;
            // finally resets it even if the teleport throws.
            pending.committing=true;
            try{
                // A teleport within the same level keeps orientation; one into another level
                // passes the current yaw and pitch explicitly.
                if(p.m_284548_()==pending.level)
                    p.m_6021_(landing.m_123341_()+.5d,landing.m_123342_(),landing.m_123343_()+.5d);
                else p.m_264318_(pending.level,landing.m_123341_()+.5d,
                        landing.m_123342_(),landing.m_123343_()+.5d,Set.of(),p.m_146908_(),p.m_146909_());
            }finally{pending.committing=false;}
            // The arrival must lie within 2 blocks of the landing (squared distance 4) in the
            // destination level, or the trip counts as interrupted.
            if(p.m_284548_()!=pending.level||p.m_20182_().m_82557_(Vec3.m_82539_(landing))>4d){
                cancel(p.m_20148_(),"interrupted");return;
            }
            // If an event fired during the teleport cancelled or replaced this trip, it must not
            // be finished a second time.
            if(PENDING.get(p.m_20148_())!=pending)return;
            // Clears fall distance and velocity so the arrival carries no momentum or fall damage
            // from before the trip.
            p.f_19789_=0f;
            p.m_20256_(Vec3.f_82478_);
            if(target.layer()==IslandLayer.SURFACE){StarterFallProtection.protect(p);p.m_6853_(false);}
            // The cooldown starts only for progressive trips, and only after a confirmed arrival.
            if(pending.mode==TravelMode.PROGRESSIVE){j.cooldownTicks=LogPoseTravelPolicy.COOLDOWN_TICKS;LogPoseProgressData.get(pending.level).m_77762_();}
            if(pending.mode==TravelMode.STARTER){p.m_6853_(false);p.getPersistentData().m_128473_("OpwlStarterPending");p.getPersistentData().m_128379_("OpwlStarterArrived",true);}
            // Removing the presence makes residence on the new island start fresh at the next
            // sample.
            PRESENCE.remove(p.m_20148_());PENDING.remove(p.m_20148_());release(pending);
            message(p,"travelled",target.displayName());
        }catch(RuntimeException failure){
            fail(pending,failure);
        }
    }

    /**
     * Adds a level-0 ticket and starts a chunk future for each of the 3×3 chunks around the
     * landing base's chunk. supplyAsync yields the chunk future itself and thenCompose flattens
     * it. loadingStarted is set first so the timeout covers the whole load.
     */
    private static void beginLoading(PendingTravel pending,IslandDefinition target){
        BlockPos base=landingBase(pending.level,target); ChunkPos center=new ChunkPos(base);
        pending.loadingStarted=System.nanoTime();
        for(int dz=-1;dz<=1;dz++)for(int dx=-1;dx<=1;dx++){
            ChunkPos pos=new ChunkPos(center.f_45578_+dx,center.f_45579_+dz);pending.chunks.add(pos);
            pending.level.m_7726_().m_8387_(TRAVEL_TICKET,pos,0,pending.ticket);
            pending.futures.add(CompletableFuture.supplyAsync(()->pending.level.m_7726_().m_8431_(pos.f_45578_,
                            pos.f_45579_,ChunkStatus.f_62326_,true))
                    .thenCompose(future->future));
        }
    }

    /**
     * Two islands with special layouts use fixed entry positions; every other island uses the
     * geography's safe spawn.
     */
    private static BlockPos landingBase(ServerLevel level,IslandDefinition target){
        if("fishman_island".equals(target.id()))return FishmanIslandLayout.entryPos(level.m_7328_());
        if("skypiea".equals(target.id()))return SkypieaLayout.landingPos(level.m_7328_());
        return OnePieceGeography.safeSpawnFor(level.m_7328_(),target);
    }

    /**
     * Tries the base first and then searches outward up to 12 blocks, returning the first safe
     * spot or null. Surface arrivals need a support margin of 2 and test every ring's perimeter.
     * Other layers only test radii 0, 4, 8 and 12 with a step equal to the radius, so radius 4
     * checks the 9 columns at offsets −4, 0 and 4.
     */
    private static BlockPos safeLanding(ServerPlayer player,IslandDefinition target){
        ServerLevel level=player.f_8924_.m_129783_(); BlockPos base=landingBase(level,target);
        boolean surfaceArrival=target.layer()==IslandLayer.SURFACE;
        double support=surfaceArrival?2d:0d;
        if(safePosition(player,target,base,support))return base;
        for(int radius=0;radius<=12;radius++)
            if(surfaceArrival||radius%4==0){
                int step=surfaceArrival?1:Math.max(1,radius);
                for(int dz=-radius;dz<=radius;dz+=step)for(int dx=-radius;dx<=radius;dx+=step){
                    if(surfaceArrival&&Math.max(Math.abs(dx),Math.abs(dz))!=radius)continue;
                    int x=base.m_123341_()+dx,z=base.m_123343_()+dz;
                    if(target.layer()==IslandLayer.SEA_FLOOR){
                        // Sea-floor spots alternate above and below the base height, up to 32
                        // blocks each way, so the nearest height wins.
                        for(int offset=0;offset<=32;offset++){
                            BlockPos above=new BlockPos(x,base.m_123342_()+offset,z);
                            if(safePosition(player,target,above))return above;
                            BlockPos below=new BlockPos(x,base.m_123342_()-offset,z);
                            if(safePosition(player,target,below))return below;
                        }
                    }else{
                        // Chunks that are not present are skipped, so the search never loads
                        // terrain and only uses already loaded columns.
                        LevelChunk chunk=level.m_7726_().m_7131_(x>>4,z>>4); if(chunk==null)continue;
                        BlockPos candidate=new BlockPos(x,chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                x&15,z&15)+1,z);
                        if(safePosition(player,target,candidate,support))return candidate;
                    }
                }
            }
        return null;
    }

    private static boolean safePosition(ServerPlayer player,IslandDefinition target,BlockPos pos){
        return safePosition(player,target,pos,0d);
    }

    /**
     * Moves the player's bounding box so its feet sit at the centre of pos and widens it
     * horizontally by supportInflation. The spot then has to pass the height, layer, island,
     * chunk, fluid, hazard, support and collision checks.
     */
    private static boolean safePosition(ServerPlayer player,IslandDefinition target,BlockPos pos,
            double supportInflation){
        ServerLevel level=player.f_8924_.m_129783_();
        // Feet must be above the minimum height and at least two blocks below the build limit.
        if(pos.m_123342_()<=level.m_141937_()||pos.m_123342_()+2>=level.m_151558_())return false;
        // Sea-floor spots must be at or below −17, and sky spots (next line) at or above 143, so
        // each landing stays in its island's layer.
        if(target.layer()==IslandLayer.SEA_FLOOR&&pos.m_123342_()>-17)return false;
        if(target.layer()==IslandLayer.SKY&&pos.m_123342_()<143)return false;
        if(!OnePieceGeography.claimIslandAt(level.m_7328_(),pos.m_123341_(),pos.m_123343_())
                .map(found->found.id().equals(target.id())).orElse(false))return false;
        AABB box=player.m_20191_().m_82386_(pos.m_123341_()+.5d-player.m_20185_(),
                pos.m_123342_()-player.m_20186_(),pos.m_123343_()+.5d-player.m_20189_()).m_82377_(supportInflation,0d,
                supportInflation);
        if(box.f_82292_>=level.m_151558_())return false;
        // Every chunk under the box plus a one-block margin must already be present; otherwise the
        // spot is refused, so the block reads below never load chunks.
        for(int z=((int)Math.floor(box.f_82290_-1d))>>4;z<=((int)Math.floor(box.f_82293_+1d))>>4;z++)
            for(int x=((int)Math.floor(box.f_82288_-1d))>>4;x<=((int)Math.floor(box.f_82291_+1d))>>4;x++)
                if(level.m_7726_().m_7131_(x,z)==null)return false;
        // Subtracting 1e-7 leaves out a column the box's edge only touches.
        for(int z=(int)Math.floor(box.f_82290_);z<=(int)Math.floor(box.f_82293_-1e-7d);z++)
            for(int x=(int)Math.floor(box.f_82288_);x<=(int)Math.floor(box.f_82291_-1e-7d);x++){
                BlockPos feet=new BlockPos(x,pos.m_123342_(),z);
                // Below the feet, at the feet and at head height there must be no fluid.
                if(!level.m_6425_(feet.m_7495_()).m_76178_()||!level.m_6425_(feet).m_76178_()
                        ||!level.m_6425_(feet.m_7494_()).m_76178_())return false;
                // reject hazardous blocks at or just below the feet
                for(BlockPos check:List.of(feet,feet.m_7495_(),feet.m_6625_(2))){
                    BlockState state=level.m_8055_(check);
                    if(state.m_60713_(Blocks.f_50450_)||state.m_60713_(Blocks.f_50128_)||state.m_60713_(Blocks.f_50683_)
                            ||state.m_60713_(Blocks.f_50684_)||state.m_60713_(Blocks.f_50083_)||state.m_60713_(Blocks.f_50084_)
                            ||state.m_60713_(Blocks.f_152499_)||state.m_60713_(Blocks.f_49991_))return false;
                }
                // Supported means the block below has a non-empty collision shape. Otherwise the
                // block two below must be dry and solid, so at most a one-block drop is accepted.
                boolean supported=!level.m_8055_(feet.m_7495_()).m_60812_(level,feet.m_7495_()).m_83281_();
                if(!supported&&(!level.m_6425_(feet.m_6625_(2)).m_76178_()
                        ||level.m_8055_(feet.m_6625_(2)).m_60812_(level,feet.m_6625_(2)).m_83281_()))return false;
            }
        // Final check that the box itself collides with nothing at the spot.
        return level.m_45756_(player,box);
    }

    /**
     * Rebuilt from the world seed on every call; graph() caches its own result instead.
     */
    private static List<IslandDefinition> catalog(ServerLevel level){ return OnePieceGeography.allClaimIslands(level.m_7328_()); }

    private static LogPoseRouteGraph graph(ServerLevel level){
        WorldOptions current=WorldOptions.forLevel(level);
        // Options are compared by reference, so a new WorldOptions instance rebuilds the graph
        // even if its values are equal.
        if(graph==null||graphOptions!=current||graphSeed!=level.m_7328_()){
            graph=new LogPoseRouteGraph(catalog(level),current); graphOptions=current; graphSeed=level.m_7328_();
        }
        return graph;
    }

    private static void fail(PendingTravel pending,RuntimeException failure){
        OmpWorld.LOGGER.warn("Log Pose destination preparation failed for {} -> {}",pending.source,pending.destination,failure);
        cancel(pending.player.m_20148_(),"load_failed");
    }

    /**
     * The entry is removed before anything else, so a later cancel for the same player, even from
     * an event raised during release or messaging, finds nothing and returns.
     */
    private static void cancel(UUID player,String reason){
        PendingTravel pending=PENDING.remove(player); if(pending==null)return;
        release(pending); if(validPlayer(pending.player))message(pending.player,reason);
    }

    /**
     * Removes each ticket with the same type, position, level and UUID used when adding it, then
     * cancels unfinished futures without interrupting them.
     */
    private static void release(PendingTravel pending){
        for(ChunkPos pos:pending.chunks)pending.level.m_7726_().m_8438_(TRAVEL_TICKET,pos,0,pending.ticket);
        for(var future:pending.futures)if(!future.isDone())future.cancel(false);
    }

    /**
     * Cancels this server's trips while its levels still exist, so their chunk tickets are
     * released.
     */
    @SubscribeEvent public static void onStopping(ServerStoppingEvent event){
        for(PendingTravel pending:List.copyOf(PENDING.values()))
            if(pending.server==event.getServer())cancel(pending.player.m_20148_(),"interrupted");
    }
    /**
     * Clears all static state, so the next server started in the same process begins without old
     * trips or a stale graph.
     */
    @SubscribeEvent public static void onStopped(ServerStoppedEvent e){PENDING.clear();PRESENCE.clear();graph=null;graphOptions=null;graphSeed=0L;}

    /**
     * Sends the translated text logpose.message.<key> with its arguments, passing true to m_5661_;
     * nothing is sent for null or when m_9232_ is true.
     */
    private static void message(ServerPlayer p,String key,Object... args){ if(p!=null&&!p.m_9232_())p.m_5661_(Component.m_237110_("logpose.message."+key,args),true); }
    /**
     * Clamps to 0..1,000,000,000 and maps NaN or infinity to 0, so 1e12 becomes 1e9 and −3 becomes
     * 0.
     */
    private static float boundedVital(float value){return Float.isFinite(value)?Math.max(0f,Math.min(1_000_000_000f,value)):0f;}
    /**
     * PROGRESSIVE is the only mode with a channel delay, stand-still, Log Pose, source-island and
     * cooldown rules.
     */
    private enum TravelMode { PROGRESSIVE, ADMINISTRATIVE, STAFF, PUBLIC, STARTER }
    private record Presence(String island,int tick){}

    /**
     * State of one queued trip. level is the destination and sourceLevel is where the player stood
     * when it was queued. chunks and futures stay empty until beginLoading, and their emptiness is
     * what tickTravel reads as "not started".
     */
    private static final class PendingTravel{
        final ServerPlayer player; final MinecraftServer server; final ServerLevel level; final ServerLevel sourceLevel;
        final TravelMode mode; final CommandSourceStack issuer;
        final String source,destination; final Vec3 origin; final int startedTick; final UUID ticket=UUID.randomUUID();
        final LinkedHashSet<ChunkPos> chunks=new LinkedHashSet<>();
        final List<CompletableFuture<Either<ChunkAccess,ChunkHolder.ChunkLoadingFailure>>> futures=new ArrayList<>();
        long loadingStarted; boolean committing; float lastHealth,lastAbsorption;
        /**
         * Progressive trips land in the level the player is currently in.
         */
        PendingTravel(ServerPlayer player,String source,String destination){this(player,source,destination,player.m_284548_(),TravelMode.PROGRESSIVE);}
        PendingTravel(ServerPlayer player,String source,String destination,ServerLevel level,TravelMode mode){this(player,source,destination,level,mode,null);}
        /**
         * Records origin, start tick and vitals at request time; these are the baselines for the
         * movement, channel and damage checks in tickTravel.
         */
        PendingTravel(ServerPlayer player,String source,String destination,ServerLevel level,TravelMode mode,CommandSourceStack issuer){this.player=player;this.server=player.f_8924_;this.level=level;this.sourceLevel=player.m_284548_();this.mode=mode;this.issuer=issuer;this.source=source;this.destination=destination;origin=player.m_20182_();startedTick=player.f_8924_.m_129921_();lastHealth=boundedVital(player.m_21223_());lastAbsorption=boundedVital(player.m_6103_());}
    }
}
