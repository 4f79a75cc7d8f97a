package br.com.zalrerix.opworldlike.command;

import br.com.zalrerix.opworldlike.OmpMessages;
import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.claim.IslandAccess;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

import com.google.common.collect.LinkedHashMultimap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Queue;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class OnePieceFakePlayerCommands {
    private static final int SKIN_DELAY_TICKS = 80;
    /**
     * Delay before a queued skin application: 110 ticks at 20 ticks per second is 5.5 seconds,
     * giving the spawn command time to put the player online before applySkin looks it up by name.
     */
    private static final int DIRECT_SKIN_DELAY_TICKS = 110;
    /**
     * Wait after server start before the first auto-spawn attempt: 400 ticks, about 20 seconds.
     */
    private static final int AUTO_SPAWN_DELAY_TICKS = 400;
    /**
     * Gap between auto-spawn retries while the fakeplayer command is still missing: 600 ticks,
     * about 30 seconds.
     */
    private static final int AUTO_RETRY_DELAY_TICKS = 600;
    /**
     * Period of the background reconciliation: it runs whenever the server tick count is a
     * positive multiple of 1200, about once a minute.
     */
    private static final int RECONCILE_INTERVAL_TICKS = 1200;
    /**
     * Attempts start at 1 and a retry is queued only while the attempt is below this, so there are
     * at most 20 attempts, spread over about 400 + 19 × 600 = 11800 ticks after start.
     */
    private static final int MAX_AUTO_SPAWN_ATTEMPTS = 20;
    /**
     * Resolved by statePath to config/opworldlike under the server directory.
     */
    private static final String STATE_FILE = "one-piece-fakeplayers.properties";
    private static final String STATE_ENABLED = "enabled";
    /**
     * Persistent-data key whose UUID value must equal the player's own UUID for it to count as
     * managed.
     */
    private static final String MANAGED_FAKE_PLAYER_TAG = "opworldlike_managed_fake_player";
    /**
     * Key of the throwaway entry that isMutable writes and removes again; it differs from
     * "textures", so the probe leaves real entries alone.
     */
    private static final String PROPERTY_MUTABILITY_PROBE = "__opworldlike_mutability_probe__";
    /**
     * Each entry gives the fake player name, an island reference (a unique catalog id, or
     * "normal:<index>"), the slim-model flag and a skin URL. spawn, list and remove all walk this
     * list in order.
     */
    private static final List<CharacterSpawn> CHARACTERS = List.of(
        new CharacterSpawn("MonkeyDLuffy", "starter_east_blue", true, "https://www.minecraftskins.com/uploads/skins/2025/07/29/monkey-d--luffy---one-piece-23433578.png"),
        new CharacterSpawn("RoronoaZoro", "shimotsuki_village", false, "https://www.minecraftskins.com/uploads/skins/2020/05/08/roronoa-zoro-14306045.png"),
        new CharacterSpawn("Nami", "conomi_islands", true, "https://www.minecraftskins.com/uploads/skins/2023/05/14/one-piece---nami---21602225.png"),
        new CharacterSpawn("Usopp", "gecko_islands", true, "https://www.minecraftskins.com/uploads/skins/2023/08/07/usopp-one-piece-21870070.png"),
        new CharacterSpawn("Sanji", "baratie", true, "https://www.minecraftskins.com/uploads/skins/2023/05/14/one-piece---sanji---21602839.png"),
        new CharacterSpawn("TonyChopper", "drum", true, "https://www.minecraftskins.com/uploads/skins/2024/05/11/chopper-one-piece-22525910.png"),
        new CharacterSpawn("NicoRobin", "starter_west_blue", true, "https://www.minecraftskins.com/uploads/skins/2023/05/14/one-piece---nico-robin---21602982.png"),
        new CharacterSpawn("Franky", "water_7", false, "https://www.minecraftskins.com/uploads/skins/2023/05/15/one-piece---franky---21604077.png"),
        new CharacterSpawn("Brook", "thriller_bark", true, "https://www.minecraftskins.com/uploads/skins/2025/04/11/brook-23184067.png"),
        new CharacterSpawn("Jinbe", "sabaody", false, "https://www.minecraftskins.com/uploads/skins/2022/01/27/jinbe--one-piece--19792397.png"),
        new CharacterSpawn("PortgasAce", "marineford", false, "https://www.minecraftskins.com/uploads/skins/2019/04/30/portgas-d-ace-12963537.png"),
        new CharacterSpawn("TrafalgarLaw", "punk_hazard", false, "https://www.minecraftskins.com/uploads/skins/2020/01/28/one-piece----trafalgar-law--13819037.png"),
        new CharacterSpawn("EustassKid", "kutsukku_island", false, "https://www.minecraftskins.com/uploads/skins/2023/12/20/eustass-kid-22196395.png"),
        new CharacterSpawn("BoaHancock", "amazon_lily", true, "https://www.minecraftskins.com/uploads/skins/2020/02/23/boa-hancock-jump-force-13888815.png"),
        new CharacterSpawn("Shanks", "end_gateway", false, "https://www.minecraftskins.com/uploads/skins/2012/12/14/skin_20121214045423137761.png"),
        new CharacterSpawn("Mihawk", "kuraigana", false, "https://www.minecraftskins.com/uploads/skins/2020/05/05/dracule-mihawk-14278772.png"),
        new CharacterSpawn("Crocodile", "alabasta", true, "https://www.minecraftskins.com/uploads/skins/2022/06/11/crocodile-20420956.png"),
        new CharacterSpawn("Doflamingo", "dressrosa", false, "https://www.minecraftskins.com/uploads/skins/2024/04/02/donquixote-doflamingo---one-piece---joker-22446770.png"),
        new CharacterSpawn("Kaido", "wano", false, "https://www.minecraftskins.com/uploads/skins/2020/10/27/kaido---one-piece---15604769.png"),
        new CharacterSpawn("BigMom", "whole_cake", false, "https://www.minecraftskins.com/uploads/skins/2025/02/21/big-mom--one-piece--23075466.png")
    );

    private OnePieceFakePlayerCommands() {
    }

    /**
     * The bare command and the spawn literal both run spawn. The requirement pairs a permission
     * check at level 2 with the One Piece world test on the source's level, so the command is
     * unavailable outside such a world.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("opfakeplayers")
            .requires(source -> source.m_6761_(2) && IslandAccess.isOnePieceWorld(source.m_81372_()))
            .executes(OnePieceFakePlayerCommands::spawn)
            .then(Commands.m_82127_("spawn").executes(OnePieceFakePlayerCommands::spawn))
            .then(Commands.m_82127_("list").executes(OnePieceFakePlayerCommands::list))
            .then(Commands.m_82127_("remove").executes(OnePieceFakePlayerCommands::remove)));
    }

    /**
     * Returns 0 and leaves the stored flag unchanged when the fakeplayer command is missing.
     * Otherwise it stores enabled=true before spawning, so a restart resumes even if this run
     * fails partway.
     */
    private static int spawn(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().m_81377_();
        if (!fakeplayerCommandAvailable(server)) {
            send(context, "Comando /fakeplayer nao esta registrado. Instale/ative o plugin fakeplayer.", "Command /fakeplayer is not registered. Install/enable the fakeplayer plugin.");
            return 0;
        }

        setPersistentEnabled(server, true);
        // Island-lookup and name-conflict problems are relayed to the command sender in their two
        // languages.
        int spawned = spawnMissing(server, (pt, en) -> send(context, pt, en));
        send(context,
            "Spawn solicitado para " + spawned + " fake players de One Piece ausentes. Persistencia ativada para reinicios.",
            "Spawn requested for " + spawned + " missing One Piece fake players. Persistence enabled for restarts."
        );
        // The count is of spawn requests issued, not of confirmed spawns, and excludes players
        // that were already online.
        return spawned;
    }

    private static int list(CommandContext<CommandSourceStack> context) {
        send(context, "Fake players One Piece configurados:", "Configured One Piece fake players:");
        // persistentEnabled also returns false when the overworld is not a One Piece world,
        // whatever the file says.
        send(context, persistentEnabled(context.getSource().m_81377_())
            ? "Persistencia: ativada. Ausentes serao respawnados no boot e durante o servidor online."
            : "Persistencia: desativada. Use /opfakeplayers spawn para ativar.",
            persistentEnabled(context.getSource().m_81377_())
                ? "Persistence: enabled. Missing fake players will respawn on boot and while the server is online."
                : "Persistence: disabled. Use /opfakeplayers spawn to enable it.");
        for (CharacterSpawn character : CHARACTERS) {
            // An unresolved reference is shown raw instead of a display name.
            IslandDefinition island = island(context.getSource().m_81377_(), character.islandRef());
            String islandName = island == null ? character.islandRef() : island.displayName();
            send(context,
                "- " + character.fakeName() + " | skin: custom-url | ilha: " + islandName,
                "- " + character.fakeName() + " | skin: custom-url | island: " + islandName
            );
        }
        return CHARACTERS.size();
    }

    private static int remove(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().m_81377_();
        // Persistence is turned off first, so later restarts stop respawning even when the online
        // removal below cannot run.
        setPersistentEnabled(server, false);
        if (!fakeplayerCommandAvailable(server)) {
            send(context, "Persistencia desativada, mas o comando /fakeplayer nao esta registrado para remover online.", "Persistence disabled, but /fakeplayer is not registered to remove online fake players.");
            return 0;
        }

        // Server-side command source at permission level 4, so the issued commands do not depend
        // on the caller's rights.
        CommandSourceStack commandSource = server.m_129893_().m_81325_(4).m_81324_();
        int removed = 0;
        for (CharacterSpawn character : CHARACTERS) {
            ServerPlayer player = server.m_6846_().m_11255_(character.fakeName());
            // markManagedFakePlayer both checks and tags: a plugin fake player with a roster name
            // that was never tagged is tagged here and then killed; a real player with that name
            // is skipped.
            if (markManagedFakePlayer(player)) {
                run(server, commandSource, "fakeplayer kill " + character.fakeName());
                removed++;
            }
        }

        send(context, "Remocao solicitada para " + removed + " fake players de One Piece. Persistencia desativada.", "Removal requested for " + removed + " One Piece fake players. Persistence disabled.");
        // Returns the number of kill commands issued.
        return removed;
    }

    /**
     * Does nothing when the overworld is not a One Piece world. For each roster entry it resolves
     * the island, then either corrects an already online managed player or issues a fakeplayer
     * spawn command in minecraft:overworld at the island's safe position. Only spawn requests are
     * counted.
     */
    private static int spawnMissing(MinecraftServer server, SpawnReporter reporter) {
        ServerLevel level = server.m_129783_();
        if (!IslandAccess.isOnePieceWorld(level)) {
            return 0;
        }

        CommandSourceStack commandSource = server.m_129893_().m_81325_(4).m_81324_();
        int spawned = 0;
        for (CharacterSpawn character : CHARACTERS) {
            IslandDefinition island = island(server, character.islandRef());
            if (island == null) {
                reporter.report("Ilha nao encontrada para " + character.fakeName() + ": " + character.islandRef(), "Island not found for " + character.fakeName() + ": " + character.islandRef());
                continue;
            }

            // The position is computed before the name check, so both the teleport and the spawn
            // branch use the same target.
            BlockPos pos = safeSpawn(level, island);
            ServerPlayer existing = server.m_6846_().m_11255_(character.fakeName());
            if (existing != null) {
                // A name held by something that is not the plugin's fake player is reported and
                // left alone.
                if (!markManagedFakePlayer(existing)) {
                    reporter.report("Nome em uso por jogador nao gerenciado: " + character.fakeName(), "Name is in use by an unmanaged player: " + character.fakeName());
                    continue;
                }
                protectFakePlayer(existing);
                // Move an already online fake player back to its island when it wandered off.
                if (existing.m_9236_() != level || existing.m_20183_().m_123331_(pos) > 16.0D) {
                    run(server, commandSource, "tp " + character.fakeName() + " " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
                }
                // The skin is queued again on every reconciliation, even for players that were
                // already online.
                ScheduledFakePlayerCommands.scheduleSkin(server, DIRECT_SKIN_DELAY_TICKS, character);
                continue;
            }

            String spawnCommand = "fakeplayer spawn " + character.fakeName() + " minecraft:overworld " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
            // A non-positive result is only logged; the entry is still counted and its skin is
            // still queued, and applySkin then warns if the player never came online.
            int result = run(server, commandSource, spawnCommand);
            if (result <= 0) {
                OmpWorld.LOGGER.warn("Fakeplayer spawn command returned {} for {}.", result, character.fakeName());
            }
            ScheduledFakePlayerCommands.scheduleSkin(server, DIRECT_SKIN_DELAY_TICKS, character);
            spawned++;
        }
        return spawned;
    }

    /**
     * A missing file or key reads as "false", and Boolean.parseBoolean accepts only "true" in any
     * case, so any other stored text counts as disabled.
     */
    private static boolean persistentEnabled(MinecraftServer server) {
        if (!IslandAccess.isOnePieceWorld(server.m_129783_())) {
            return false;
        }
        Properties properties = readState(server);
        return Boolean.parseBoolean(properties.getProperty(STATE_ENABLED, "false"));
    }

    /**
     * Reads the existing file first so that other keys survive the rewrite, then records the flag
     * and the roster size. A write failure is only logged, so the file on disk keeps its previous
     * state.
     */
    private static void setPersistentEnabled(MinecraftServer server, boolean enabled) {
        Properties properties = readState(server);
        properties.setProperty(STATE_ENABLED, Boolean.toString(enabled));
        properties.setProperty("characters", Integer.toString(CHARACTERS.size()));
        Path path = statePath(server);
        try {
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "One Piece fake player persistence");
            }
        } catch (IOException exception) {
            OmpWorld.LOGGER.warn("Could not save One Piece fake player persistence state to {}.", path, exception);
        }
    }

    /**
     * A missing file gives empty properties, which persistentEnabled reads as disabled. On a read
     * error the failure is logged and whatever was loaded before it is returned.
     */
    private static Properties readState(MinecraftServer server) {
        Properties properties = new Properties();
        Path path = statePath(server);
        if (!Files.isRegularFile(path)) {
            return properties;
        }
        try (InputStream input = Files.newInputStream(path)) {
            properties.load(input);
        } catch (IOException exception) {
            OmpWorld.LOGGER.warn("Could not read One Piece fake player persistence state from {}.", path, exception);
        }
        return properties;
    }

    private static Path statePath(MinecraftServer server) {
        return server.m_6237_().toPath().resolve("config").resolve("opworldlike").resolve(STATE_FILE);
    }

    /**
     * Looks for a root literal named either "fakeplayer" or "fp"; either one is enough.
     */
    private static boolean fakeplayerCommandAvailable(MinecraftServer server) {
        return server.m_129892_().m_82094_().getRoot().getChild("fakeplayer") != null
            || server.m_129892_().m_82094_().getRoot().getChild("fp") != null;
    }

    /**
     * Runs the command text through the server dispatcher and returns its integer result, which
     * spawnMissing treats as failure when it is at or below zero.
     */
    private static int run(MinecraftServer server, CommandSourceStack source, String command) {
        return server.m_129892_().m_230957_(source, command);
    }

    /**
     * Example: "normal:7" with five normal islands sorted by display name gives floorMod(7, 5) =
     * 2, the third one; "normal:-1" gives 4, the last. A non-numeric suffix or a world with no
     * normal islands gives null. Any other reference is looked up by id in the unique catalog.
     */
    private static IslandDefinition island(MinecraftServer server, String islandRef) {
        // "normal:<index>" picks a generated normal island by its position in name order.
        if (islandRef.startsWith("normal:")) {
            try {
                int index = Integer.parseInt(islandRef.substring("normal:".length()));
                // The island list is rebuilt from the overworld seed on each call and filtered by
                // the theme's name.
                List<IslandDefinition> normalIslands = OnePieceGeography.allIslands(server.m_129783_().m_7328_()).stream()
                    .filter(island -> island.theme().name().equals("NORMAL"))
                    .sorted(Comparator.comparing(IslandDefinition::displayName))
                    .toList();
                return normalIslands.isEmpty() ? null : normalIslands.get(Math.floorMod(index, normalIslands.size()));
            } catch (NumberFormatException exception) {
                return null;
            }
        }
        return UniqueIslandCatalog.byId(islandRef).orElse(null);
    }

    /**
     * Starts from the geography's safe spawn for this seed and samples the motion-blocking,
     * leaf-ignoring heightmap at that x/z. If the surface there is at or below sea level, the base
     * position is kept, so players are not put on water. Otherwise the position one block above
     * the heightmap position is used.
     */
    private static BlockPos safeSpawn(ServerLevel level, IslandDefinition island) {
        BlockPos base = OnePieceGeography.safeSpawnFor(level.m_7328_(), island);
        BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(base.m_123341_(), 0, base.m_123343_()));
        return surface.m_123342_() <= OnePieceGeography.SEA_LEVEL ? base : surface.m_7494_();
    }

    private static void send(CommandContext<CommandSourceStack> context, String message) {
        send(context, message, message);
    }

    /**
     * The source entity is passed only when it is a player, so the message helper can pick that
     * player's language; console sources get null. The false flag keeps the feedback from being
     * relayed to other operators.
     */
    private static void send(CommandContext<CommandSourceStack> context, String pt, String en) {
        ServerPlayer player = context.getSource().m_81373_() instanceof ServerPlayer sourcePlayer ? sourcePlayer : null;
        context.getSource().m_288197_(() -> OmpMessages.component(player, pt, en), false);
    }

    /**
     * Holds the tick queues and the event handlers. The handlers are instance methods, while the
     * queues are static and shared, so every entry records its server and is only drained or
     * purged by that server's events.
     */
    public static final class ScheduledFakePlayerCommands {
        private static final Queue<ScheduledCommand> COMMANDS = new ArrayDeque<>();
        private static final Queue<ScheduledSkin> SKINS = new ArrayDeque<>();
        private static final Queue<ScheduledAutoSpawn> AUTO_SPAWNS = new ArrayDeque<>();

        public static void schedule(MinecraftServer server, int delayTicks, String command) {
            // The delay is clamped to at least one tick: a delay of 0 or -5 from tick T becomes
            // due at T+1, so it runs at the end of the next tick, never in the current one.
            COMMANDS.add(new ScheduledCommand(server, server.m_129921_() + Math.max(1, delayTicks), command));
        }

        public static void scheduleSkin(MinecraftServer server, int delayTicks, CharacterSpawn character) {
            SKINS.add(new ScheduledSkin(server, server.m_129921_() + Math.max(1, delayTicks), character));
        }

        public static void scheduleAutoSpawn(MinecraftServer server, int delayTicks, int attempt) {
            // The attempt number travels with the entry so reconcilePersistentFakePlayers can
            // decide whether to retry.
            AUTO_SPAWNS.add(new ScheduledAutoSpawn(server, server.m_129921_() + Math.max(1, delayTicks), attempt));
        }

        @SubscribeEvent
        public void onServerStarted(ServerStartedEvent event) {
            MinecraftServer server = event.getServer();
            // Schedules the first auto-spawn only when persistence is enabled and the overworld is
            // a One Piece world.
            if (persistentEnabled(server)) {
                scheduleAutoSpawn(server, AUTO_SPAWN_DELAY_TICKS, 1);
            }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void onLivingAttack(LivingAttackEvent event) {
            // Runs at highest priority, so it cancels before normal listeners act. Health is
            // refilled before cancelling.
            if (event.getEntity() instanceof ServerPlayer player && isOnePieceFakePlayer(player)) {
                protectFakePlayer(player);
                event.setCanceled(true);
            }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void onLivingHurt(LivingHurtEvent event) {
            if (event.getEntity() instanceof ServerPlayer player && isOnePieceFakePlayer(player)) {
                protectFakePlayer(player);
                // The amount is zeroed as well as cancelled, so a listener that still receives
                // cancelled events sees no damage.
                event.setCanceled(true);
                event.setAmount(0.0F);
            }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void onLivingDeath(LivingDeathEvent event) {
            if (event.getEntity() instanceof ServerPlayer player && isOnePieceFakePlayer(player)) {
                // Health is restored before the death is cancelled, so the player is left alive
                // with full health and not at zero.
                protectFakePlayer(player);
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public void onServerTick(TickEvent.ServerTickEvent event) {
            // Work happens only in the END phase, once per tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            MinecraftServer server = event.getServer();
            // Outside a One Piece overworld nothing is drained, so queued entries wait and are not
            // dropped.
            if (!IslandAccess.isOnePieceWorld(server.m_129783_())) {
                return;
            }
            int now = server.m_129921_();

            List<ScheduledCommand> ready = new ArrayList<>();
            // removeIf moves due entries for this server out of the queue in one pass. Entries of
            // other servers or with a later tick stay queued.
            COMMANDS.removeIf(command -> {
                boolean due = command.server() == server && command.runAtTick() <= now;
                if (due) {
                    ready.add(command);
                }
                return due;
            });
            // Sorting by due tick runs older entries first even when insertion order differs.
            // Example: A queued at tick 100 with delay 600 (due 700) and B at tick 200 with delay
            // 110 (due 310), both drained together at tick 800, run B then A.
            ready.sort(Comparator.comparingInt(ScheduledCommand::runAtTick));

            CommandSourceStack source = server.m_129893_().m_81325_(4).m_81324_();
            for (ScheduledCommand command : ready) {
                try {
                    OnePieceFakePlayerCommands.run(server, source, command.command());
                } catch (RuntimeException exception) {
                    OmpWorld.LOGGER.warn("Scheduled fakeplayer command failed: {}", command.command(), exception);
                }
            }

            // Skins are drained after raw commands within the same tick, using the same
            // collect-then-sort scheme.
            List<ScheduledSkin> readySkins = new ArrayList<>();
            SKINS.removeIf(skin -> {
                boolean due = skin.server() == server && skin.runAtTick() <= now;
                if (due) {
                    readySkins.add(skin);
                }
                return due;
            });
            readySkins.sort(Comparator.comparingInt(ScheduledSkin::runAtTick));

            for (ScheduledSkin skin : readySkins) {
                try {
                    applySkin(server, skin.character());
                } catch (RuntimeException exception) {
                    OmpWorld.LOGGER.warn("Scheduled One Piece fake player skin failed for {}.", skin.character().fakeName(), exception);
                }
            }

            List<ScheduledAutoSpawn> readyAutoSpawns = new ArrayList<>();
            AUTO_SPAWNS.removeIf(autoSpawn -> {
                boolean due = autoSpawn.server() == server && autoSpawn.runAtTick() <= now;
                if (due) {
                    readyAutoSpawns.add(autoSpawn);
                }
                return due;
            });
            readyAutoSpawns.sort(Comparator.comparingInt(ScheduledAutoSpawn::runAtTick));

            // Auto-spawn entries are not wrapped in a try, unlike the two queues above.
            for (ScheduledAutoSpawn autoSpawn : readyAutoSpawns) {
                reconcilePersistentFakePlayers(server, true, autoSpawn.attempt());
            }

            // Tick 0 is excluded; after that it fires at 1200, 2400 and so on. Passing false means
            // a missing command is not retried from here, because the interval itself repeats.
            if (now > 0 && now % RECONCILE_INTERVAL_TICKS == 0) {
                reconcilePersistentFakePlayers(server, false, 0);
            }
        }

        @SubscribeEvent
        public void onServerStopped(ServerStoppedEvent event) {
            MinecraftServer server = event.getServer();
            // Purges this server's entries so that entries tied to a stopped server instance do
            // not stay in the static queues.
            COMMANDS.removeIf(command -> command.server() == server);
            SKINS.removeIf(skin -> skin.server() == server);
            AUTO_SPAWNS.removeIf(autoSpawn -> autoSpawn.server() == server);
        }

        /**
         * Stops silently when persistence is off. When the fakeplayer command is absent, a retry
         * is queued only for auto-spawn calls below the attempt limit, and the last auto-spawn
         * attempt logs a warning.
         */
        private static void reconcilePersistentFakePlayers(MinecraftServer server, boolean retryIfUnavailable, int attempt) {
            if (!persistentEnabled(server)) {
                return;
            }
            if (!fakeplayerCommandAvailable(server)) {
                if (retryIfUnavailable && attempt < MAX_AUTO_SPAWN_ATTEMPTS) {
                    scheduleAutoSpawn(server, AUTO_RETRY_DELAY_TICKS, attempt + 1);
                } else if (retryIfUnavailable) {
                    OmpWorld.LOGGER.warn("Could not auto-spawn One Piece fake players: /fakeplayer is unavailable.");
                }
                return;
            }

            // Problems are logged using only the first, Portuguese, text of each report.
            int spawned = spawnMissing(server, (pt, en) -> OmpWorld.LOGGER.warn(pt));
            if (spawned > 0) {
                OmpWorld.LOGGER.info("Respawned {} persistent One Piece fake players.", spawned);
            }
        }

        /**
         * Raw command text to run at runAtTick on the given server.
         */
        private record ScheduledCommand(MinecraftServer server, int runAtTick, String command) {
        }

        /**
         * Skin application for one roster entry, due at runAtTick.
         */
        private record ScheduledSkin(MinecraftServer server, int runAtTick, CharacterSpawn character) {
        }

        /**
         * Auto-spawn reconciliation with its attempt number, due at runAtTick.
         */
        private record ScheduledAutoSpawn(MinecraftServer server, int runAtTick, int attempt) {
        }
    }

    /**
     * Receives one problem as Portuguese and English text, so a caller can choose where and in
     * which language it appears.
     */
    private interface SpawnReporter {
        void report(String pt, String en);
    }

    /**
     * One roster entry; slim selects the slim model metadata in customTexture.
     */
    private record CharacterSpawn(String fakeName, String islandRef, boolean slim, String skinUrl) {
    }

    /**
     * A player that is offline gets a warning, and one that is not managed is skipped silently.
     * Texture sources are tried in order: custom texture, then SkinsRestorer files on disk, then
     * an asynchronous profile lookup. Each of the first two applies its result immediately and
     * returns.
     */
    private static void applySkin(MinecraftServer server, CharacterSpawn character) {
        String fakeName = character.fakeName();
        ServerPlayer fakePlayer = server.m_6846_().m_11255_(fakeName);
        if (fakePlayer == null) {
            OmpWorld.LOGGER.warn("Could not apply One Piece fake player skin: {} is not online.", fakeName);
            return;
        }
        if (!markManagedFakePlayer(fakePlayer)) {
            return;
        }
        protectFakePlayer(fakePlayer);

        Optional<Property> customTexture = customTexture(character);
        if (customTexture.isPresent()) {
            applySkinTexture(server, fakePlayer, customTexture.get());
            return;
        }

        // The skin source is the fake name itself, so the cached or looked-up skin is the one of
        // the account with that name.
        String skinSource = character.fakeName();
        Optional<Property> cached = readSkinsRestorerTexture(server, skinSource);
        if (cached.isPresent()) {
            applySkinTexture(server, fakePlayer, cached.get());
            return;
        }

        // Profile lookup blocks, so it runs off the server thread and applies the result back on it.
        Util.m_183991_().execute(() -> {
            Optional<Property> texture = fetchMojangTexture(server, skinSource);
            if (texture.isEmpty()) {
                OmpWorld.LOGGER.warn("Could not resolve skin texture for One Piece fake player {} from {}.", fakeName, skinSource);
                return;
            }
            // The result is applied back on the server thread. The player is looked up again and
            // rechecked because it may have left or been replaced while the lookup ran.
            server.execute(() -> {
                ServerPlayer currentFakePlayer = server.m_6846_().m_11255_(fakeName);
                if (isOnePieceFakePlayer(currentFakePlayer)) {
                    applySkinTexture(server, currentFakePlayer, texture.get());
                }
            });
        });
    }

    /**
     * Builds an unsigned textures property. The JSON holds the URL and, for slim characters, the
     * slim model metadata, and is then Base64-encoded. Clients show an unsigned texture only from
     * Mojang's texture host, so a blank URL or one on any other host gives empty, and the later
     * fallbacks are used.
     */
    private static Optional<Property> customTexture(CharacterSpawn character) {
        // URI.create throws on a malformed URL; that exception reaches the caller in applySkin
        // and, from the tick handler, is caught and logged there.
        if (character.skinUrl().isBlank() || !"textures.minecraft.net".equals(URI.create(character.skinUrl()).getHost())) {
            return Optional.empty();
        }
        StringBuilder json = new StringBuilder("{\"textures\":{\"SKIN\":{\"url\":\"")
            .append(escapeJson(character.skinUrl()))
            .append("\"");
        if (character.slim()) {
            json.append(",\"metadata\":{\"model\":\"slim\"}");
        }
        json.append("}}}");
        String value = Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
        return Optional.of(new Property("textures", value));
    }

    /**
     * Backslashes are escaped before quotes; in the other order, the backslash added before each
     * quote would itself be doubled. Example: a"b becomes a\"b.
     */
    private static String escapeJson(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Acts only on managed players: it makes the player invulnerable, refills health to the
     * maximum and clears fire.
     */
    private static void protectFakePlayer(ServerPlayer fakePlayer) {
        if (!isOnePieceFakePlayer(fakePlayer)) {
            return;
        }
        fakePlayer.m_20331_(true);
        fakePlayer.m_21153_(fakePlayer.m_21233_());
        fakePlayer.m_20095_();
    }

    /**
     * Short-circuits on the plugin check first, so a null player returns false before its
     * persistent data is read. The UUID comparison ties the tag to this entity: a tag holding some
     * other UUID does not count.
     */
    public static boolean isOnePieceFakePlayer(ServerPlayer player) {
        return isConfiguredPluginFakePlayer(player)
            && player.getPersistentData().m_128403_(MANAGED_FAKE_PLAYER_TAG)
            && player.m_20148_().equals(player.getPersistentData().m_128342_(MANAGED_FAKE_PLAYER_TAG));
    }

    /**
     * The only place the managed tag is written. It returns false without writing for anything
     * that is not a roster-named plugin fake player, and returns true after writing, so callers
     * use it as their gate.
     */
    private static boolean markManagedFakePlayer(ServerPlayer player) {
        if (!isConfiguredPluginFakePlayer(player)) {
            return false;
        }
        player.getPersistentData().m_128362_(MANAGED_FAKE_PLAYER_TAG, player.m_20148_());
        return true;
    }

    /**
     * Rejects null, players whose level is not a One Piece world, and profile names not in the
     * roster (compared ignoring case) before any reflection is tried.
     */
    private static boolean isConfiguredPluginFakePlayer(ServerPlayer player) {
        if (player == null || !IslandAccess.isOnePieceWorld(player.m_284548_())) {
            return false;
        }
        if (CHARACTERS.stream().noneMatch(character -> character.fakeName().equalsIgnoreCase(player.m_36316_().getName()))) {
            return false;
        }

        // Only players spawned by the Bukkit fakeplayer plugin carry this metadata.
        try {
            // getMethod finds only public methods. If getBukkitEntity or hasMetadata is absent, or
            // either call throws, the result is false; then no player is recognized, and
            // protection, skins and removal all skip it.
            Method getBukkitEntity = player.getClass().getMethod("getBukkitEntity");
            Object bukkitEntity = getBukkitEntity.invoke(player);
            if (bukkitEntity == null) {
                return false;
            }
            Method hasMetadata = bukkitEntity.getClass().getMethod("hasMetadata", String.class);
            return Boolean.TRUE.equals(hasMetadata.invoke(bukkitEntity, "fakeplayer:spawned_at"));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Looks the name up in the server's profile cache, then asks the session service to fill the
     * profile's properties with requireSecure true. The first textures entry is copied. An unknown
     * name or a runtime failure gives empty. It blocks, which is why applySkin calls it off the
     * server thread.
     */
    private static Optional<Property> fetchMojangTexture(MinecraftServer server, String skinSource) {
        try {
            Optional<GameProfile> profile = server.m_129927_().m_10996_(skinSource);
            if (profile.isEmpty()) {
                return Optional.empty();
            }
            GameProfile filled = server.m_129925_().fillProfileProperties(profile.get(), true);
            Collection<Property> textures = filled.getProperties().get("textures");
            return textures.stream().findFirst().map(OnePieceFakePlayerCommands::copyTexture);
        } catch (RuntimeException exception) {
            OmpWorld.LOGGER.warn("Failed to fetch Mojang skin texture for {}.", skinSource, exception);
            return Optional.empty();
        }
    }

    /**
     * Tries each candidate directory in order. In each one the cache route is tried before the
     * full scan by name, and the first hit wins.
     */
    private static Optional<Property> readSkinsRestorerTexture(MinecraftServer server, String skinSource) {
        for (Path directory : skinsRestorerDirectories(server)) {
            Optional<Property> byCache = readSkinsRestorerTextureByCache(directory, skinSource);
            if (byCache.isPresent()) {
                return byCache;
            }
            Optional<Property> byName = readSkinsRestorerTextureByName(directory, skinSource);
            if (byName.isPresent()) {
                return byName;
            }
        }
        return Optional.empty();
    }

    /**
     * Covers plugins under the server directory and under a nested server folder.
     */
    private static List<Path> skinsRestorerDirectories(MinecraftServer server) {
        Path root = server.m_6237_().toPath();
        return List.of(
            root.resolve("plugins").resolve("SkinsRestorer"),
            root.resolve("server").resolve("plugins").resolve("SkinsRestorer")
        );
    }

    /**
     * Example: for Nami it finds cache/Nami.mojangcache, ignoring case, reads its uniqueId u, and
     * then loads skins/u.playerskin. A missing file or blank id gives empty.
     */
    private static Optional<Property> readSkinsRestorerTextureByCache(Path directory, String skinSource) {
        Path cacheDirectory = directory.resolve("cache");
        Optional<Path> cacheFile = findCaseInsensitive(cacheDirectory, skinSource + ".mojangcache");
        if (cacheFile.isEmpty()) {
            return Optional.empty();
        }

        Optional<String> uniqueId = readJsonString(cacheFile.get(), "uniqueId");
        if (uniqueId.isEmpty()) {
            return Optional.empty();
        }

        return readSkinsRestorerTextureFile(directory.resolve("skins").resolve(uniqueId.get() + ".playerskin"));
    }

    /**
     * Reads every .playerskin file and keeps the first whose lastKnownName matches ignoring case.
     * Unreadable files drop out as empty. Files.list has no defined order, so when names repeat,
     * any of the matches may be chosen.
     */
    private static Optional<Property> readSkinsRestorerTextureByName(Path directory, String skinSource) {
        Path skinDirectory = directory.resolve("skins");
        if (!Files.isDirectory(skinDirectory)) {
            return Optional.empty();
        }

        try (Stream<Path> files = Files.list(skinDirectory)) {
            return files
                .filter(path -> path.getFileName().toString().endsWith(".playerskin"))
                .map(OnePieceFakePlayerCommands::readSkinFileWithName)
                .flatMap(Optional::stream)
                .filter(skin -> skinSource.equalsIgnoreCase(skin.lastKnownName()))
                .map(SkinTexture::property)
                .findFirst();
        } catch (IOException exception) {
            OmpWorld.LOGGER.debug("Failed to scan SkinsRestorer skins in {}.", skinDirectory, exception);
            return Optional.empty();
        }
    }

    private static Optional<SkinTexture> readSkinFileWithName(Path skinFile) {
        try (Reader reader = Files.newBufferedReader(skinFile, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            // A missing name still yields an entry, as long as the file has a texture value.
            String name = jsonString(json, "lastKnownName").orElse("");
            Optional<Property> property = textureProperty(json);
            return property.map(value -> new SkinTexture(name, value));
        } catch (RuntimeException | IOException exception) {
            OmpWorld.LOGGER.debug("Failed to read SkinsRestorer skin file {}.", skinFile, exception);
            return Optional.empty();
        }
    }

    /**
     * Parse or read errors are logged at debug level and give empty, so one corrupt file only
     * removes itself as a source.
     */
    private static Optional<Property> readSkinsRestorerTextureFile(Path skinFile) {
        if (!Files.isRegularFile(skinFile)) {
            return Optional.empty();
        }

        try (Reader reader = Files.newBufferedReader(skinFile, StandardCharsets.UTF_8)) {
            return textureProperty(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (RuntimeException | IOException exception) {
            OmpWorld.LOGGER.debug("Failed to read SkinsRestorer skin file {}.", skinFile, exception);
            return Optional.empty();
        }
    }

    private static Optional<String> readJsonString(Path file, String field) {
        if (!Files.isRegularFile(file)) {
            return Optional.empty();
        }

        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return jsonString(JsonParser.parseReader(reader).getAsJsonObject(), field);
        } catch (RuntimeException | IOException exception) {
            OmpWorld.LOGGER.debug("Failed to read JSON field {} from {}.", field, file, exception);
            return Optional.empty();
        }
    }

    /**
     * An absent field, a JSON null or a blank string gives empty. getAsString throws on objects
     * and arrays, and the callers' RuntimeException catches turn that into empty.
     */
    private static Optional<String> jsonString(JsonObject json, String field) {
        if (!json.has(field) || json.get(field).isJsonNull()) {
            return Optional.empty();
        }
        String value = json.get(field).getAsString();
        return value.isBlank() ? Optional.empty() : Optional.of(value);
    }

    /**
     * The value is required. A present signature yields a signed property, otherwise an unsigned
     * one, both named "textures".
     */
    private static Optional<Property> textureProperty(JsonObject json) {
        Optional<String> value = jsonString(json, "value");
        if (value.isEmpty()) {
            return Optional.empty();
        }

        Optional<String> signature = jsonString(json, "signature");
        return Optional.of(signature
            .map(text -> new Property("textures", value.get(), text))
            .orElseGet(() -> new Property("textures", value.get())));
    }

    /**
     * The exact path is tried first, which avoids a directory listing in the common case. Only
     * then are entries compared ignoring case; a missing directory or a listing error gives empty.
     */
    private static Optional<Path> findCaseInsensitive(Path directory, String fileName) {
        Path direct = directory.resolve(fileName);
        if (Files.isRegularFile(direct)) {
            return Optional.of(direct);
        }
        if (!Files.isDirectory(directory)) {
            return Optional.empty();
        }
        try (Stream<Path> files = Files.list(directory)) {
            return files.filter(path -> path.getFileName().toString().equalsIgnoreCase(fileName)).findFirst();
        } catch (IOException exception) {
            OmpWorld.LOGGER.debug("Failed to scan directory {}.", directory, exception);
            return Optional.empty();
        }
    }

    private record SkinTexture(String lastKnownName, Property property) {
    }

    /**
     * Every existing textures entry is removed before the copy is added, so the profile holds
     * exactly one. Viewers are refreshed only after the write succeeds.
     */
    private static void applySkinTexture(MinecraftServer server, ServerPlayer fakePlayer, Property texture) {
        Optional<PropertyMap> properties = mutableProperties(fakePlayer.m_36316_());
        if (properties.isEmpty()) {
            OmpWorld.LOGGER.warn("Could not apply direct skin fallback to {} because its profile properties are immutable.", fakePlayer.m_36316_().getName());
            return;
        }
        try {
            properties.get().removeAll("textures");
            properties.get().put("textures", copyTexture(texture));
            refreshSkinForViewers(server, fakePlayer);
        } catch (RuntimeException exception) {
            OmpWorld.LOGGER.warn("Could not apply direct skin fallback to {}.", fakePlayer.m_36316_().getName(), exception);
        }
    }

    /**
     * When the probe succeeds, the existing map is used as is. Otherwise its declared properties
     * field is replaced by a LinkedHashMultimap copy of the current entries, and the map is probed
     * again; if that still fails, or the field cannot be set, the result is empty.
     */
    private static Optional<PropertyMap> mutableProperties(GameProfile profile) {
        PropertyMap properties = profile.getProperties();
        if (isMutable(properties)) {
            return Optional.of(properties);
        }

        // Swap the immutable backing multimap for a mutable copy via reflection.
        try {
            LinkedHashMultimap<String, Property> mutable = LinkedHashMultimap.create();
            mutable.putAll(properties);
            Field field = PropertyMap.class.getDeclaredField("properties");
            field.setAccessible(true);
            field.set(properties, mutable);
            return isMutable(properties) ? Optional.of(properties) : Optional.empty();
        } catch (ReflectiveOperationException | RuntimeException exception) {
            OmpWorld.LOGGER.warn("Could not replace immutable profile properties for {}.", profile.getName(), exception);
            return Optional.empty();
        }
    }

    // Tests mutability by writing and removing a throwaway entry.
    private static boolean isMutable(PropertyMap properties) {
        try {
            // Only UnsupportedOperationException counts as immutable; any other exception
            // propagates to the caller's own catch.
            properties.put(PROPERTY_MUTABILITY_PROBE, new Property(PROPERTY_MUTABILITY_PROBE, "true"));
            properties.removeAll(PROPERTY_MUTABILITY_PROBE);
            return true;
        } catch (UnsupportedOperationException exception) {
            return false;
        }
    }

    /**
     * Builds a fresh property named "textures" from the value, keeping the signature only when one
     * exists, so what is stored no longer depends on the source property's name.
     */
    private static Property copyTexture(Property texture) {
        return texture.hasSignature()
            ? new Property("textures", texture.getValue(), texture.getSignature())
            : new Property("textures", texture.getValue());
    }

    // Re-sends tab list info and, for nearby viewers, the entity itself so clients pick up the new skin.
    private static void refreshSkinForViewers(MinecraftServer server, ServerPlayer fakePlayer) {
        List<ServerPlayer> singleton = List.of(fakePlayer);
        // Each packet is built once and sent to every viewer.
        ClientboundPlayerInfoRemovePacket removeInfo = new ClientboundPlayerInfoRemovePacket(List.of(fakePlayer.m_20148_()));
        ClientboundPlayerInfoUpdatePacket addInfo = ClientboundPlayerInfoUpdatePacket.m_247122_(singleton);
        ClientboundRemoveEntitiesPacket removeEntity = new ClientboundRemoveEntitiesPacket(fakePlayer.m_19879_());
        ClientboundAddPlayerPacket addEntity = new ClientboundAddPlayerPacket(fakePlayer);
        // The non-default entity data may be null when nothing differs from the defaults, which
        // the null check below allows for.
        List<SynchedEntityData.DataValue<?>> entityData = fakePlayer.m_20088_().m_252804_();
        // 192 blocks squared is 36864. A viewer 100 blocks away (10000) gets the entity resent;
        // one 200 blocks away (40000), or in another level, gets only the tab-list refresh.
        double refreshDistanceSqr = 192.0D * 192.0D;

        for (ServerPlayer viewer : server.m_6846_().m_11314_()) {
            // The fake player itself is not sent its own refresh packets.
            if (viewer == fakePlayer) {
                continue;
            }
            // The info entry is removed before it is re-added, so the client replaces its stored
            // profile, including the new textures.
            viewer.f_8906_.m_9829_(removeInfo);
            viewer.f_8906_.m_9829_(addInfo);
            if (viewer.m_9236_() == fakePlayer.m_9236_() && viewer.m_20280_(fakePlayer) <= refreshDistanceSqr) {
                // The entity is removed and re-added so the client draws it again with the new
                // profile, then the saved entity data is sent for the new copy.
                viewer.f_8906_.m_9829_(removeEntity);
                viewer.f_8906_.m_9829_(addEntity);
                if (entityData != null && !entityData.isEmpty()) {
                    viewer.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(fakePlayer.m_19879_(), entityData));
                }
            }
        }
    }
}
