// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private boolean full;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    /** getLevel. */
    public Level m_62953_() {
        return level;
    }

    @Override
    protected void onBlockEntityAdded(BlockEntity blockEntity) {
        blockEntity.setLevel(level);
    }

    // Host: generation finished (status FULL).
    public boolean isFull() {
        return full;
    }

    public void setFull() {
        this.full = true;
    }
}
