// Stand-in for Minecraft 1.20.1 (server level): not served by any registry here; called members only.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

// A server world: chunks generated on demand through its generator (in the host's step order), blocks stored
// per chunk, entities and players, time, spawn, border and saved data.
public class ServerLevel extends Level implements WorldGenLevel {
    private static final String STATE_FILE = "host_level.dat";

    private final MinecraftServer server;
    private final ChunkGenerator generator;
    private final long seed;
    private final Path folder;
    private final int minY;
    private final int height;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState structureState;
    private final StructureManager structureManager = new StructureManager();
    private final StructureTemplateManager templates = new StructureTemplateManager();
    private final BiomeManager biomeManager;
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final LongSet generating = new LongOpenHashSet();
    private final List<ServerPlayer> players = new ArrayList<>();
    private BlockPos spawnPos;
    private float spawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, long seed, Path dimensionFolder) {
        super(dimension, false);
        this.server = server;
        this.generator = generator;
        this.seed = seed;
        this.folder = dimensionFolder;
        this.minY = generator.m_142062_();
        this.height = generator.m_6331_();
        this.chunkSource = new ServerChunkCache(this, generator);
        this.dataStorage = new DimensionDataStorage(dimensionFolder.resolve("data").toFile());
        this.randomState = new RandomState();
        this.biomeManager = new BiomeManager();
        this.spawnPos = new BlockPos(0, generator.m_6337_() + 1, 0);
        // The structure state is made once per level, before any chunk: the generator reads the seed here.
        this.structureState = generator.m_255169_(new HolderLookup<StructureSet>() { }, randomState, seed);
        loadState();
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public long m_7328_() {
        return seed;
    }

    @Override
    public GameRules m_46469_() {
        return server != null ? server.m_129900_() : super.m_46469_();
    }

    @Override
    public int m_141937_() {
        return minY;
    }

    @Override
    public int m_141928_() {
        return height;
    }

    /** getChunkSource. */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getDataStorage. */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** getStructureManager (the template manager; it holds no templates here). */
    public StructureTemplateManager m_215082_() {
        return templates;
    }

    /** getSharedSpawnPos. */
    public BlockPos m_220360_() {
        return spawnPos;
    }

    /** setDefaultSpawnPos. */
    public void m_8733_(BlockPos pos, float angle) {
        // The spawn is only stored here; Minecraft also moves the spawn chunk ticket and sends the
        // new spawn to clients.
        this.spawnPos = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        this.spawnAngle = angle;
    }

    /** getBiome: the biome the generator gave the block's column. */
    public Holder<Biome> m_204166_(BlockPos pos) {
        LevelChunk chunk = m_46865_(pos);
        // The biome is picked by x and z only, without Minecraft's biome zoom, and the height is
        // ignored.
        return chunk.getNoiseBiome((pos.m_123341_() >> 2) & 3, (pos.m_123343_() >> 2) & 3);
    }

    // Chunks

    /** getChunk(x, z): the full chunk, generated first when needed. */
    @Override
    public synchronized LevelChunk m_6325_(int chunkX, int chunkZ) {
        long key = ChunkPos.m_45589_(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk != null && (chunk.isFull() || generating.contains(key))) {
            // A chunk asked for while it is being generated is handed out as it stands.
            return chunk;
        }
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            File saved = chunkFile(chunkX, chunkZ);
            if (saved.isFile()) {
                // A chunk saved before is read back instead of generated again.
                try {
                    chunk.loadBlocks(NbtIo.readCompressed(saved));
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException("Could not read chunk " + saved, e);
                }
                chunk.setFull();
                MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, false));
                return chunk;
            }
        }
        generating.add(key);
        try {
            generate(chunk);
        } finally {
            generating.remove(key);
        }
        chunk.compact();
        chunk.setFull();
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, true));
        return chunk;
    }

    // The host's generation steps, in order; the region of the decoration steps spans this chunk and the
    // neighbours that already exist (they are never generated from here).
    private void generate(LevelChunk chunk) {
        Executor direct = Runnable::run;
        Blender blender = new Blender();
        generator.m_255037_(RegistryAccess.host(Map.of()), structureState, structureManager, chunk, templates);
        generator.m_213908_(direct, randomState, blender, structureManager, chunk).join();
        generator.m_213974_(direct, blender, randomState, structureManager, chunk).join();
        WorldGenRegion region = new WorldGenRegion(this, chunk);
        generator.m_214194_(region, structureManager, randomState, chunk);
        generator.m_213679_(region, seed, randomState, biomeManager, structureManager, chunk, GenerationStep.Carving.AIR);
        generator.m_213609_(region, chunk, structureManager);
        generator.m_6929_(region);
    }

    // Host: a chunk in any state of generation, or null.
    public synchronized LevelChunk chunkIfPresent(int chunkX, int chunkZ) {
        return chunks.get(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    // Host: the full chunk if it is loaded, else null (never generates).
    public synchronized LevelChunk fullChunkIfLoaded(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(ChunkPos.m_45589_(chunkX, chunkZ));
        return chunk != null && chunk.isFull() ? chunk : null;
    }

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return fullChunkIfLoaded(chunkX, chunkZ) != null;
    }

    private ChunkAccess chunkFor(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (pos.m_123342_() < minY || pos.m_123342_() >= minY + height) {
            return Blocks.f_50016_.m_49966_();
        }
        return chunkFor(pos).m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return chunkFor(pos).m_7702_(pos);
    }

    /** setBlock: stores the state in its chunk; returns false when nothing changed or out of height. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < minY || pos.m_123342_() >= minY + height) {
            return false;
        }
        // The flags are ignored, so no neighbour updates, block-change sends or lighting follow,
        // as they would in Minecraft.
        return chunkFor(pos).m_6978_(pos, state, false) != null;
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // A missing chunk is generated here; Minecraft answers the minimum build height for a
        // column that is not loaded.
        return m_6325_(x >> 4, z >> 4).m_5885_(type, x & 15, z & 15) + 1;
    }

    // Entities and players

    /** players. */
    @Override
    public List<ServerPlayer> m_6907_() {
        // This returns a copy, while Minecraft returns the live list, so changes made through the
        // copy do not reach the level.
        return List.copyOf(players);
    }

    // Host: a player joins this level (login, respawn or dimension change).
    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        if (!entities.contains(player)) {
            entities.add(player);
        }
    }

    // Host: a player leaves this level.
    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
        entities.remove(player);
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            addNewPlayer(player);
            return true;
        }
        return super.m_7967_(entity);
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        if (entity instanceof ServerPlayer player) {
            players.remove(player);
        }
    }

    // Host: one tick: time moves on and every entity (players included) ticks; removed ones are dropped.
    public void tick() {
        gameTime++;
        // Day time always advances here; Minecraft stops it while the doDaylightCycle game rule is
        // off.
        dayTime++;
        // The chunk map first sends each tracked entity's changes: a player whose motion was marked
        // (f_19864_, hurtMarked) since then gets it sent to its own client.
        for (ServerPlayer player : players) {
            if (player.f_19864_) {
                player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
                player.f_19864_ = false;
            }
        }
        // The chunks around each player stay loaded, as the chunk map keeps them where a player moves or teleports.
        for (ServerPlayer player : List.copyOf(players)) {
            // The radius is fixed at two chunks, where Minecraft follows the view distance.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    m_6325_((player.m_146903_() >> 4) + dx, (player.m_146907_() >> 4) + dz);
                }
            }
        }
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
        entities.removeIf(Entity::m_213877_);
        players.removeIf(Entity::m_213877_);
    }

    // Saving

    private File chunkFile(int chunkX, int chunkZ) {
        // Each chunk gets its own file, not the region files Minecraft writes.
        return folder.resolve("host_chunks").resolve("c." + chunkX + "." + chunkZ + ".dat").toFile();
    }

    // Host: writes the dirty saved data, the changed chunks (blocks, block entities, biomes) and this level's
    // time, spawn and border.
    public void save() {
        dataStorage.m_78151_();
        List<LevelChunk> changed = new ArrayList<>();
        synchronized (this) {
            for (LevelChunk chunk : chunks.values()) {
                if (chunk.isFull() && chunk.isUnsaved()) {
                    changed.add(chunk);
                }
            }
        }
        for (LevelChunk chunk : changed) {
            File file = chunkFile(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
            try {
                file.getParentFile().mkdirs();
                NbtIo.writeCompressed(chunk.saveBlocks(), file);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException("Could not save chunk " + file, e);
            }
            chunk.m_8092_(false);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("GameTime", gameTime);
        tag.m_128356_("DayTime", dayTime);
        tag.m_128405_("SpawnX", spawnPos.m_123341_());
        tag.m_128405_("SpawnY", spawnPos.m_123342_());
        tag.m_128405_("SpawnZ", spawnPos.m_123343_());
        tag.m_128350_("SpawnAngle", spawnAngle);
        tag.m_128347_("BorderCenterX", worldBorder.m_6347_());
        tag.m_128347_("BorderCenterZ", worldBorder.m_6345_());
        tag.m_128347_("BorderSize", worldBorder.m_61959_());
        try {
            Files.createDirectories(folder);
            NbtIo.writeCompressed(tag, folder.resolve(STATE_FILE).toFile());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not save level state of " + m_46472_(), e);
        }
    }

    private void loadState() {
        File file = folder.resolve(STATE_FILE).toFile();
        if (!file.isFile()) {
            return;
        }
        try {
            CompoundTag tag = NbtIo.readCompressed(file);
            gameTime = tag.m_128454_("GameTime");
            dayTime = tag.m_128454_("DayTime");
            spawnPos = new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ"));
            spawnAngle = tag.m_128457_("SpawnAngle");
            worldBorder.m_61949_(tag.m_128459_("BorderCenterX"), tag.m_128459_("BorderCenterZ"));
            worldBorder.m_61917_(tag.m_128459_("BorderSize"));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not read level state of " + m_46472_(), e);
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }
}
