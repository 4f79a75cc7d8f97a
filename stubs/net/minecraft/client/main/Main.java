// Stand-in for Minecraft 1.20.1 (the start): the host's entry point, a client with an integrated server.
package net.minecraft.client.main;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Main {
    private static final String PRESET = "data/opworldlike/worldgen/world_preset/one_piece.json";
    private static final String EOF = "\u0000eof";
    private static final ResourceLocation NOISE = new ResourceLocation("minecraft", "noise");
    private static boolean modLoaded;

    private Main() {
    }

    // java ... net.minecraft.client.main.Main --gameDir DIR [--world NAME] [--options JSON-or-file] [--seed N]
    public static void main(String[] args) throws InterruptedException {
        Path gameDir = Paths.get(".");
        String world = "world";
        String options = null;
        Long seed = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Paths.get(args[i + 1]);
                case "--world" -> world = args[i + 1];
                case "--options" -> options = args[i + 1];
                case "--seed" -> seed = Long.parseLong(args[i + 1]);
                default -> System.err.println("Unknown argument: " + args[i]);
            }
        }
        if (options != null && !options.trim().startsWith("{")) {
            try {
                options = Files.readString(Paths.get(options));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        Host host = start(gameDir, world, options, seed);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException exception) {
                System.err.println("Console read failed: " + exception.getMessage());
            }
            lines.add(EOF);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        // One thread runs the console lines and the ticks, 20 ticks a second.
        try {
            long nextTick = System.nanoTime();
            while (!host.isStopped()) {
                long wait = nextTick - System.nanoTime();
                String line = wait > 0 ? lines.poll(wait, TimeUnit.NANOSECONDS) : lines.poll();
                if (line != null) {
                    if (line.equals(EOF)) {
                        host.stop();
                    } else {
                        host.command(line);
                    }
                    continue;
                }
                host.tick(1);
                nextTick += 50_000_000L;
                if (System.nanoTime() - nextTick > 1_000_000_000L) {
                    nextTick = System.nanoTime();
                }
            }
        } finally {
            // A crashed tick still stops (and saves) the server, as the game does.
            host.stop();
        }
        System.exit(0);
    }

    public static Host start(Path gameDir, String worldName, String optionsJson) {
        return start(gameDir, worldName, optionsJson, null);
    }

    // Loads the mod (once per process), creates or reopens the world and starts its server.
    public static Host start(Path gameDir, String worldName, String optionsJson, Long seed) {
        if (!gameDir.toAbsolutePath().normalize().equals(Paths.get("").toAbsolutePath())) {
            // As in the game, the mod writes its config/ files relative to the working directory.
            System.out.println("Warning: the working directory is not the game directory " + gameDir
                    + "; the mod's config/opworldlike files go to " + Paths.get("config").toAbsolutePath());
        }
        loadMod(gameDir);
        Path worldFolder = gameDir.resolve("saves").resolve(worldName);
        Path levelFile = worldFolder.resolve("level.json");
        JsonObject dimensions;
        long worldSeed;
        boolean fresh = !Files.isRegularFile(levelFile);
        if (fresh) {
            dimensions = readResource(PRESET).getAsJsonObject("dimensions").deepCopy();
            if (optionsJson != null && !optionsJson.isBlank()) {
                // The options picked start from the preset's: given fields replace those.
                JsonObject generator = dimensions.getAsJsonObject("minecraft:overworld").getAsJsonObject("generator");
                JsonObject options = generator.has("options") ? generator.getAsJsonObject("options") : new JsonObject();
                JsonParser.parseString(optionsJson).getAsJsonObject().entrySet()
                        .forEach(option -> options.add(option.getKey(), option.getValue()));
                generator.add("options", options);
            }
            worldSeed = seed != null ? seed : new Random().nextLong();
        } else {
            if (optionsJson != null && !optionsJson.isBlank()) {
                System.out.println("World " + worldName + " exists: its saved options are kept, the given ones are ignored");
            }
            JsonObject saved = readJson(levelFile);
            dimensions = saved.getAsJsonObject("dimensions");
            worldSeed = saved.get("seed").getAsLong();
        }

        Map<ResourceKey<Level>, ChunkGenerator> generators = new LinkedHashMap<>();
        Map<ResourceKey<LevelStem>, LevelStem> stems = new LinkedHashMap<>();
        JsonObject savedDimensions = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : dimensions.entrySet()) {
            ResourceLocation id = new ResourceLocation(entry.getKey());
            JsonObject dimension = entry.getValue().getAsJsonObject();
            JsonObject generatorJson = dimension.getAsJsonObject("generator");
            ChunkGenerator generator = decodeGenerator(generatorJson);
            JsonObject savedDimension = dimension.deepCopy();
            savedDimension.add("generator", encodeGenerator(generator, generatorJson));
            savedDimensions.add(entry.getKey(), savedDimension);
            generators.put(levelKey(id), generator);
            stems.put(ResourceKey.m_135785_(Registries.f_256862_, id), new LevelStem(generator));
        }
        if (fresh && optionsJson != null && !optionsJson.isBlank()) {
            warnRejectedOptions(JsonParser.parseString(optionsJson).getAsJsonObject(),
                    savedDimensions.getAsJsonObject("minecraft:overworld").getAsJsonObject("generator").get("options"));
        }
        JsonObject level = new JsonObject();
        level.addProperty("seed", worldSeed);
        level.add("dimensions", savedDimensions);
        try {
            Files.createDirectories(worldFolder);
            Files.writeString(levelFile, new GsonBuilder().setPrettyPrinting().create().toJson(level));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }

        MinecraftServer server = new MinecraftServer(gameDir, worldFolder, worldSeed, registryAccess(stems));
        server.startServer(generators);
        System.out.println((fresh ? "Created" : "Opened") + " world " + worldName + " (seed " + worldSeed + ")");
        return new Host(server);
    }

    // The generator's codec falls back to its defaults on options it refuses: say so.
    private static void warnRejectedOptions(JsonObject given, JsonElement kept) {
        if (kept == null || !kept.isJsonObject()) {
            System.out.println("Warning: the world options " + given + " were not accepted; the generator uses its default options");
            return;
        }
        JsonObject keptOptions = kept.getAsJsonObject();
        for (Map.Entry<String, JsonElement> option : given.entrySet()) {
            if (!option.getValue().equals(keptOptions.get(option.getKey()))) {
                System.out.println("Warning: world option " + option.getKey() + "=" + option.getValue()
                        + " was not accepted; the world uses " + keptOptions.get(option.getKey()));
            }
        }
    }

    private static void loadMod(Path gameDir) {
        if (modLoaded) {
            return;
        }
        net.minecraftforge.fml.loading.FMLPaths.setGameDir(gameDir);
        net.minecraftforge.fml.ModLoader.load(br.com.zalrerix.opworldlike.OmpWorld.class,
                net.minecraftforge.api.distmarker.Dist.CLIENT);
        modLoaded = true;
    }

    private static ResourceKey<Level> levelKey(ResourceLocation id) {
        if (id.equals(Level.f_46428_.m_135782_())) {
            return Level.f_46428_;
        }
        if (id.equals(Level.f_46429_.m_135782_())) {
            return Level.f_46429_;
        }
        if (id.equals(Level.f_46430_.m_135782_())) {
            return Level.f_46430_;
        }
        return ResourceKey.m_135785_(Registries.f_256858_, id);
    }

    private static RegistryAccess registryAccess(Map<ResourceKey<LevelStem>, LevelStem> stems) {
        Registry<LevelStem> registry = Registry.simple(Registries.f_256862_);
        stems.forEach(registry::register);
        return RegistryAccess.host(Map.of(Registries.f_256862_, registry));
    }

    // Decodes a generator through the codec registered for its "type"; vanilla noise generators
    // (the nether and the end) are the plain host generator for their settings, saved as given.
    @SuppressWarnings("unchecked")
    private static ChunkGenerator decodeGenerator(JsonObject json) {
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        if (type.equals(NOISE)) {
            return NoiseBasedChunkGenerator.host(new ResourceLocation(json.get("settings").getAsString()));
        }
        Codec<ChunkGenerator> codec = (Codec<ChunkGenerator>) generatorCodec(type);
        if (codec == null) {
            throw new IllegalStateException("Unknown chunk generator type " + type);
        }
        DataResult<ChunkGenerator> result = codec.parse(JsonOps.INSTANCE, json);
        return result.result().orElseThrow(() -> new IllegalStateException(
                "Cannot decode chunk generator " + type + ": " + result.error().map(e -> e.message()).orElse("?")));
    }

    @SuppressWarnings("unchecked")
    private static JsonElement encodeGenerator(ChunkGenerator generator, JsonObject source) {
        ResourceLocation type = new ResourceLocation(source.get("type").getAsString());
        if (type.equals(NOISE)) {
            return source;
        }
        Codec<ChunkGenerator> codec = (Codec<ChunkGenerator>) generatorCodec(type);
        DataResult<JsonElement> result = codec.encodeStart(JsonOps.INSTANCE, generator);
        JsonObject encoded = result.result().orElseThrow(() -> new IllegalStateException(
                "Cannot encode chunk generator " + type + ": " + result.error().map(e -> e.message()).orElse("?")))
                .getAsJsonObject();
        JsonObject out = new JsonObject();
        out.addProperty("type", type.toString());
        encoded.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return out;
    }

    private static Codec<? extends ChunkGenerator> generatorCodec(ResourceLocation type) {
        return net.minecraftforge.registries.ForgeRegistries.lookup(Registries.f_256783_, type);
    }

    private static JsonObject readResource(String path) {
        ClassLoader loader = Main.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing resource " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static JsonObject readJson(Path file) {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    // The running game as a console and a caller (a test) drive it; no thread of its own.
    public static final class Host {
        private final MinecraftServer server;
        private boolean stopped;

        private Host(MinecraftServer server) {
            this.server = server;
        }

        public MinecraftServer server() {
            return server;
        }

        public boolean isStopped() {
            return stopped;
        }

        public void tick(int ticks) {
            for (int i = 0; i < ticks && !stopped; i++) {
                server.tickServer();
                Minecraft.m_91087_().tick();
            }
        }

        // One console line: a command run by the console, or join NAME, leave NAME,
        // respawn NAME, as NAME COMMAND, stop.
        public void command(String line) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || stopped) {
                return;
            }
            String[] parts = trimmed.split("\\s+", 3);
            try {
                switch (parts[0]) {
                    case "stop" -> stop();
                    case "join" -> {
                        if (parts.length < 2) {
                            System.out.println("Usage: join NAME");
                        } else if (server.m_6846_().m_11255_(parts[1]) != null) {
                            System.out.println(parts[1] + " is already online");
                        } else {
                            server.m_6846_().join(parts[1]);
                        }
                    }
                    case "leave", "respawn" -> {
                        ServerPlayer player = parts.length < 2 ? null : player(parts[1]);
                        if (player != null && parts[0].equals("leave")) {
                            server.m_6846_().remove(player);
                        } else if (player != null) {
                            server.m_6846_().respawn(player, false);
                        }
                    }
                    case "as" -> {
                        ServerPlayer player = parts.length < 3 ? null : player(parts[1]);
                        if (parts.length < 3) {
                            System.out.println("Usage: as NAME COMMAND");
                        } else if (player != null) {
                            run(CommandSourceStack.forPlayer(player), parts[2]);
                        }
                    }
                    default -> run(server.m_129893_(), trimmed);
                }
            } catch (RuntimeException exception) {
                System.out.println("Error: " + exception);
                exception.printStackTrace();
            }
        }

        private ServerPlayer player(String name) {
            ServerPlayer player = server.m_6846_().m_11255_(name);
            if (player == null) {
                System.out.println("No player named " + name + " is online");
            }
            return player;
        }

        private void run(CommandSourceStack source, String command) {
            server.m_129892_().m_230957_(source, command);
        }

        public void stop() {
            if (stopped) {
                return;
            }
            stopped = true;
            server.stopServer();
            System.out.println("Server stopped at tick " + server.m_129921_());
        }
    }
}
