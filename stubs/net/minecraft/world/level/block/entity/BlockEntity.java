// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * setChanged has an empty body in this stub, so unlike Minecraft it never marks the chunk as
 * needing a save.
 */
public class BlockEntity {
    protected final BlockPos worldPosition;
    protected final BlockState blockState;
    protected Level level;
    private CompoundTag persistentData = new CompoundTag();

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos;
        this.blockState = state;
    }

    /** getBlockPos. */
    public BlockPos m_58899_() {
        return worldPosition;
    }

    /** getLevel. */
    public Level m_58904_() {
        return level;
    }

    // Host: set when the block entity is placed in a level's chunk.
    public void setLevel(Level level) {
        this.level = level;
    }

    /** saveWithoutMetadata. */
    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        tag.m_128365_("ForgeData", persistentData.m_6426_());
        return tag;
    }

    /** getPersistentData (Forge): data kept with the block entity. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    // Host: writes this entity's own data (vanilla saveAdditional) and reads it back.
    protected void saveAdditional(CompoundTag tag) {
    }

    public void load(CompoundTag tag) {
        persistentData = tag.m_128469_("ForgeData").m_6426_();
    }

    /** setChanged. */
    public void m_6596_() {
    }
}
