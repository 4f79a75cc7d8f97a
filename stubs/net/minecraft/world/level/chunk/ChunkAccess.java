// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

// A 16-wide column of 16x16x16 sections. A section is one state id until a second state is written into
// it; then it holds a short id per block. Heightmaps are kept per column and rebuilt lazily.
public class ChunkAccess implements BlockGetter, LevelHeightAccessor {
    private static final int UNKNOWN = Integer.MIN_VALUE;

    protected final ChunkPos chunkPos;
    private final int minY;
    private final int height;
    private final int[] uniform;
    private final short[][] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Heightmap.Types, int[]> heightmaps = new EnumMap<>(Heightmap.Types.class);
    /**
     * Vanilla keeps a biome for each 4x4x4 cell of each section, but here there is one for each
     * 4x4 column over the whole height.
     */
    @SuppressWarnings("unchecked")
    private final Holder<Biome>[] biomes = new Holder[16];
    private boolean unsaved;

    public ChunkAccess(ChunkPos pos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = pos;
        this.minY = heightAccessor.m_141937_();
        this.height = heightAccessor.m_141928_();
        int count = (height + 15) >> 4;
        this.uniform = new int[count];
        Arrays.fill(uniform, Blocks.f_50016_.m_49966_().id());
        this.sections = new short[count][];
        for (Heightmap.Types type : Heightmap.Types.values()) {
            int[] data = new int[256];
            Arrays.fill(data, UNKNOWN);
            heightmaps.put(type, data);
        }
    }

    /** getPos. */
    public ChunkPos m_7697_() {
        return chunkPos;
    }

    @Override
    public int m_141937_() {
        return minY;
    }

    @Override
    public int m_141928_() {
        return height;
    }

    private int stateId(int x, int y, int z) {
        int section = (y - minY) >> 4;
        short[] data = sections[section];
        return data == null ? uniform[section] : data[index(x, y, z)] & 0xFFFF;
    }

    private int index(int x, int y, int z) {
        return ((y - minY) & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    /** getBlockState. */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        if (y < minY || y >= minY + height) {
            return Blocks.f_50016_.m_49966_();
        }
        return BlockState.byId(stateId(pos.m_123341_(), y, pos.m_123343_()));
    }

    /** setBlockState: returns the previous state, or null when nothing changed. */
    @Nullable
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        // Unlike vanilla's chunk, the moved flag is ignored and no onRemove or onPlace callback or
        // light update runs. Only the storage, the heightmaps and the block entities change.
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        if (y < minY || y >= minY + height) {
            return null;
        }
        int section = (y - minY) >> 4;
        int id = state.id();
        short[] data = sections[section];
        int old = data == null ? uniform[section] : data[index(x, y, z)] & 0xFFFF;
        if (old == id) {
            return null;
        }
        if (data == null) {
            data = new short[4096];
            Arrays.fill(data, (short) uniform[section]);
            sections[section] = data;
        }
        data[index(x, y, z)] = (short) id;
        BlockState previous = BlockState.byId(old);
        updateHeightmaps(x & 15, y, z & 15, state);
        if (previous.m_60734_() != state.m_60734_()) {
            BlockPos key = new BlockPos(x, y, z);
            blockEntities.remove(key);
            BlockEntity created = state.m_60734_().newBlockEntity(key, state);
            if (created != null) {
                blockEntities.put(key, created);
                onBlockEntityAdded(created);
            }
        }
        unsaved = true;
        return previous;
    }

    /**
     * Empty here, so the block entities this class creates get no level, while vanilla's chunk
     * sets its level on each block entity it adds.
     */
    protected void onBlockEntityAdded(BlockEntity blockEntity) {
    }

    /** getBlockEntity. */
    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
    }

    /** removeBlockEntity. */
    public void m_8114_(BlockPos pos) {
        // Vanilla also marks the removed block entity as removed and drops its ticker and game
        // event listener, but here it only leaves the map.
        blockEntities.remove(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
    }

    /** setUnsaved. */
    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    /** getHeight(type, localX, localZ): Y of the top block for the type (minY - 1 for an empty column). */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        int column = (z & 15) << 4 | (x & 15);
        int[] data = heightmaps.get(type);
        if (data[column] == UNKNOWN) {
            data[column] = scanColumn(type, x & 15, z & 15);
        }
        return data[column] - 1;
    }

    // First free Y above the top block matching the type.
    private int scanColumn(Heightmap.Types type, int x, int z) {
        for (int section = sections.length - 1; section >= 0; section--) {
            if (sections[section] == null && !type.isOpaque(BlockState.byId(uniform[section]))) {
                continue;
            }
            int base = minY + (section << 4);
            for (int y = Math.min(base + 15, minY + height - 1); y >= base; y--) {
                if (type.isOpaque(BlockState.byId(stateId(x, y, z)))) {
                    return y + 1;
                }
            }
        }
        return minY;
    }

    private void updateHeightmaps(int x, int y, int z, BlockState state) {
        int column = z << 4 | x;
        for (Map.Entry<Heightmap.Types, int[]> entry : heightmaps.entrySet()) {
            int[] data = entry.getValue();
            int first = data[column];
            if (first == UNKNOWN) {
                continue;
            }
            if (entry.getKey().isOpaque(state)) {
                if (y >= first) {
                    data[column] = y + 1;
                }
            } else if (y == first - 1) {
                data[column] = UNKNOWN;
            }
        }
    }

    // Host: Heightmap.primeHeightmaps.
    public void recomputeHeightmaps(Set<Heightmap.Types> types) {
        for (Heightmap.Types type : types) {
            int[] data = heightmaps.get(type);
            for (int column = 0; column < 256; column++) {
                data[column] = scanColumn(type, column & 15, column >> 4);
            }
        }
    }

    // Host: biome of a 4x4 column (local quart coordinates 0..3).
    public void setNoiseBiome(int quartX, int quartZ, Holder<Biome> biome) {
        biomes[(quartZ & 3) << 2 | (quartX & 3)] = biome;
    }

    @Nullable
    public Holder<Biome> getNoiseBiome(int quartX, int quartZ) {
        return biomes[(quartZ & 3) << 2 | (quartX & 3)];
    }

    // Host: turns sections holding a single state back into one id, after generation.
    public void compact() {
        for (int section = 0; section < sections.length; section++) {
            short[] data = sections[section];
            if (data == null) {
                continue;
            }
            short first = data[0];
            boolean same = true;
            for (int i = 1; i < data.length && same; i++) {
                same = data[i] == first;
            }
            if (same) {
                uniform[section] = first & 0xFFFF;
                sections[section] = null;
            }
        }
    }

    public Map<BlockPos, BlockEntity> blockEntities() {
        return blockEntities;
    }

    // Host: the chunk's blocks (a palette of states and 16-bit indices per section), block entities and biomes.
    public CompoundTag saveBlocks() {
        CompoundTag tag = new CompoundTag();
        Map<Integer, Integer> paletteIndex = new HashMap<>();
        ListTag palette = new ListTag();
        ListTag sectionList = new ListTag();
        for (int section = 0; section < sections.length; section++) {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("Y", section);
            short[] data = sections[section];
            if (data == null) {
                entry.m_128405_("Uniform", paletteId(uniform[section], paletteIndex, palette));
            } else {
                long[] packed = new long[1024];
                for (int i = 0; i < 4096; i++) {
                    packed[i >> 2] |= (long) paletteId(data[i] & 0xFFFF, paletteIndex, palette) << ((i & 3) * 16);
                }
                entry.m_128388_("Data", packed);
            }
            sectionList.add(entry);
        }
        tag.m_128365_("Palette", palette);
        tag.m_128365_("Sections", sectionList);
        ListTag entities = new ListTag();
        for (Map.Entry<BlockPos, BlockEntity> entry : blockEntities.entrySet()) {
            CompoundTag saved = entry.getValue().m_187482_();
            saved.m_128405_("x", entry.getKey().m_123341_());
            saved.m_128405_("y", entry.getKey().m_123342_());
            saved.m_128405_("z", entry.getKey().m_123343_());
            entities.add(saved);
        }
        tag.m_128365_("BlockEntities", entities);
        ListTag biomeList = new ListTag();
        for (Holder<Biome> biome : biomes) {
            biomeList.add(StringTag.m_129297_(biome == null ? "" : biome.unwrapKey().map(k -> k.m_135782_().toString()).orElse("")));
        }
        tag.m_128365_("Biomes", biomeList);
        return tag;
    }

    private static int paletteId(int stateId, Map<Integer, Integer> index, ListTag palette) {
        return index.computeIfAbsent(stateId, id -> {
            BlockState state = BlockState.byId(id);
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Name", Blocks.idOf(state.m_60734_()));
            CompoundTag properties = new CompoundTag();
            state.values().forEach((property, value) -> properties.m_128359_(property.getName(), value.toString()));
            entry.m_128365_("Properties", properties);
            palette.add(entry);
            return palette.size() - 1;
        });
    }

    private static BlockState stateOf(CompoundTag entry) {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(entry.m_128461_("Name")));
        if (block == null) {
            return Blocks.f_50016_.m_49966_();
        }
        CompoundTag properties = entry.m_128469_("Properties");
        List<Comparable<?>> values = new ArrayList<>();
        for (Property<?> property : block.properties()) {
            Comparable<?> value = block.m_49966_().values().get(property);
            for (Comparable<?> possible : property.getPossibleValues()) {
                if (possible.toString().equals(properties.m_128461_(property.getName()))) {
                    value = possible;
                }
            }
            values.add(value);
        }
        return block.stateFor(values);
    }

    // Host: reads what saveBlocks wrote.
    public void loadBlocks(CompoundTag tag) {
        ListTag palette = tag.m_128437_("Palette", 10);
        int[] ids = new int[palette.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = stateOf(palette.m_128728_(i)).id();
        }
        ListTag sectionList = tag.m_128437_("Sections", 10);
        for (int i = 0; i < sectionList.size(); i++) {
            CompoundTag entry = sectionList.m_128728_(i);
            int section = entry.m_128451_("Y");
            if (section < 0 || section >= sections.length) {
                continue;
            }
            if (entry.m_128441_("Data")) {
                long[] packed = entry.m_128467_("Data");
                short[] data = new short[4096];
                for (int j = 0; j < 4096; j++) {
                    data[j] = (short) ids[(int) (packed[j >> 2] >>> ((j & 3) * 16)) & 0xFFFF];
                }
                sections[section] = data;
            } else {
                uniform[section] = ids[entry.m_128451_("Uniform")];
                sections[section] = null;
            }
        }
        ListTag entities = tag.m_128437_("BlockEntities", 10);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag saved = entities.m_128728_(i);
            BlockPos pos = new BlockPos(saved.m_128451_("x"), saved.m_128451_("y"), saved.m_128451_("z"));
            BlockState state = m_8055_(pos);
            BlockEntity blockEntity = state.m_60734_().newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.load(saved);
                blockEntities.put(pos, blockEntity);
                onBlockEntityAdded(blockEntity);
            }
        }
        ListTag biomeList = tag.m_128437_("Biomes", 8);
        for (int i = 0; i < biomeList.size() && i < biomes.length; i++) {
            String id = biomeList.m_128778_(i);
            biomes[i] = id.isEmpty() ? null : Biomes.holder(new ResourceLocation(id));
        }
        unsaved = false;
    }
}
