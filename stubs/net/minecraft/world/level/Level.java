// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

// A world: its key, entities, time, border and rules. Blocks live in the subclass (ServerLevel); here they
// read as air, so a client-side mirror can override what it shows.
public class Level implements LevelAccessor {
    /** OVERWORLD. */
    public static final ResourceKey<Level> f_46428_ = key("overworld");
    /** NETHER. */
    public static final ResourceKey<Level> f_46429_ = key("the_nether");
    /** END. */
    public static final ResourceKey<Level> f_46430_ = key("the_end");

    /** isClientSide. */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    protected final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime;
    protected long dayTime;
    private GameRules ownRules;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    /** dimension. */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    /** getGameTime. */
    public long m_46467_() {
        return gameTime;
    }

    /** getDayTime. */
    public long m_46468_() {
        return dayTime;
    }

    /** getGameRules. */
    public GameRules m_46469_() {
        if (ownRules == null) {
            ownRules = new GameRules();
        }
        return ownRules;
    }

    @Override
    public Difficulty m_46791_() {
        // This is always NORMAL here, unlike vanilla, which reads the difficulty stored for the
        // level.
        return Difficulty.NORMAL;
    }

    /** getWorldBorder. */
    public WorldBorder m_6857_() {
        return worldBorder;
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public int m_141928_() {
        // The height is fixed at the overworld's 384 rows from -64 for every dimension, unlike
        // vanilla, which takes the height and the minimum from the dimension type.
        return 384;
    }

    @Override
    public int m_141937_() {
        return -64;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return null;
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Nothing is placed and the result is false, unlike vanilla, which writes the block into
        // its chunk.
        return false;
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return m_141937_();
    }

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return false;
    }

    /** getChunk(x, z). */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        // This gives null, unlike vanilla, which loads the chunk instead of returning null.
        return null;
    }

    /** getChunkAt(BlockPos). */
    public LevelChunk m_46865_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** isLoaded(BlockPos). */
    public boolean m_46749_(BlockPos pos) {
        return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** noCollision(entity, box): no block with a collision shape inside the box. */
    public boolean m_45756_(Entity entity, AABB box) {
        // This only tests whether any block touching the box has a non-empty collision shape,
        // unlike vanilla, which also checks entities and the world border and intersects the
        // shapes with the box.
        int minX = (int) Math.floor(box.f_82288_);
        int minY = (int) Math.floor(box.f_82289_);
        int minZ = (int) Math.floor(box.f_82290_);
        int maxX = (int) Math.ceil(box.f_82291_) - 1;
        int maxY = (int) Math.ceil(box.f_82292_) - 1;
        int maxZ = (int) Math.ceil(box.f_82293_) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    pos.m_122178_(x, y, z);
                    if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    // Host: takes an entity out of this level's lists (removal, or a move to another level).
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** players. */
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(box)) {
                T typed = type.cast(entity);
                if (filter == null || filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    // Host: every entity in this level.
    public List<Entity> entities() {
        return List.copyOf(entities);
    }
}
