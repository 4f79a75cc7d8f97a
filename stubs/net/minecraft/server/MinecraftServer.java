// Stand-in for Minecraft 1.20.1 (server): the integrated server of the host; called members only.
package net.minecraft.server;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MinecraftServer implements Executor {
    private final Path gameDir;
    private final Path worldFolder;
    private final long seed;
    private final LayeredRegistryAccess registries;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameRules gameRules = new GameRules();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private final LootDataManager lootData = new LootDataManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path gameDir, Path worldFolder, long seed, RegistryAccess registryAccess) {
        this.gameDir = gameDir;
        this.worldFolder = worldFolder;
        this.seed = seed;
        this.registries = new LayeredRegistryAccess(registryAccess);
        this.playerList = new PlayerList(this);
    }

    // Host: what a starting server does, in its order. Level generators come from the world's saved data.
    public void startServer(Map<ResourceKey<Level>, ChunkGenerator> generators) {
        ServerLifecycleHooks.setCurrentServer(this);
        CompoundTag levelData = readNbt(worldFolder.resolve("level.dat"));
        if (levelData != null && levelData.m_128441_("GameRules")) {
            gameRules.loadFrom(levelData.m_128469_("GameRules"));
        }
        try {
            commands = new Commands();
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
            MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
            generators.forEach((key, generator) -> levels.put(key,
                    new ServerLevel(this, key, generator, seed, dimensionFolder(key))));
            running = true;
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
        } catch (RuntimeException exception) {
            // A start refused by the mod leaves no current server behind.
            running = false;
            ServerLifecycleHooks.setCurrentServer(null);
            throw exception;
        }
    }

    private Path dimensionFolder(ResourceKey<Level> key) {
        if (key == Level.f_46429_) {
            return worldFolder.resolve("DIM-1");
        }
        if (key == Level.f_46430_) {
            return worldFolder.resolve("DIM1");
        }
        if (key == Level.f_46428_) {
            return worldFolder;
        }
        return worldFolder.resolve("dimensions").resolve(key.m_135782_().m_135827_()).resolve(key.m_135782_().m_135815_());
    }

    // Host: one server tick.
    public void tickServer() {
        runTasks();
        // The time-left check is fixed at true in both tick events here, where Minecraft passes
        // its own check of the tick time that remains.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
        runTasks();
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    // Host: saves players, the game rules (level.dat) and every level's data.
    public void saveAll() {
        playerList.saveAll();
        CompoundTag levelData = new CompoundTag();
        levelData.m_128365_("GameRules", gameRules.createTag());
        writeNbt(levelData, worldFolder.resolve("level.dat"));
        for (ServerLevel level : levels.values()) {
            level.save();
        }
    }

    // Host: what a stopping server does.
    public void stopServer() {
        if (!running) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        saveAll();
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    // Host: a GZIP NBT file, or null when absent.
    public static CompoundTag readNbt(Path file) {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            return NbtIo.m_128934_(in, new NbtAccounter(64L * 1024L * 1024L));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static void writeNbt(CompoundTag tag, Path file) {
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
                NbtIo.m_128941_(tag, out);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public long getSeed() {
        return seed;
    }

    public Path getWorldFolder() {
        return worldFolder;
    }

    public Map<ResourceKey<Level>, ServerLevel> levels() {
        return levels;
    }

    @Override
    public void execute(Runnable task) {
        // Every task here waits in the queue until the start or end of the next tickServer, while
        // Minecraft's server can run a task at once when it is handed one on its own thread.
        tasks.add(task);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Commands m_129892_() {
        return commands;
    }

    public CommandSourceStack m_129893_() {
        return CommandSourceStack.console(this);
    }

    public int m_129921_() {
        return tickCount;
    }

    public GameRules m_129900_() {
        return gameRules;
    }

    public Path m_129843_(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    public File m_6237_() {
        return gameDir.toFile();
    }

    public GameProfileCache m_129927_() {
        return profileCache;
    }

    public MinecraftSessionService m_129925_() {
        return sessionService;
    }

    public LayeredRegistryAccess m_247573_() {
        return registries;
    }

    public LootDataManager m_278653_() {
        return lootData;
    }
}
