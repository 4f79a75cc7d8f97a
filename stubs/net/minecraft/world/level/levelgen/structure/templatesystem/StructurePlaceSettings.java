// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

// Placement options of a template; kept only as the builder the mod chains.
public class StructurePlaceSettings {
    /** setMirror. */
    public StructurePlaceSettings m_74377_(Mirror mirror) {
        // None of these setters keeps its argument; vanilla stores each value for placement.
        return this;
    }

    /** setRotation. */
    public StructurePlaceSettings m_74379_(Rotation rotation) {
        return this;
    }

    /** setIgnoreEntities. */
    public StructurePlaceSettings m_74392_(boolean ignoreEntities) {
        return this;
    }

    /** setBoundingBox. */
    public StructurePlaceSettings m_74381_(BoundingBox box) {
        return this;
    }

    /** setFinalizeEntities. */
    public StructurePlaceSettings m_163782_(boolean finalizeEntities) {
        return this;
    }

    /** setKeepLiquids. */
    public StructurePlaceSettings m_74402_(boolean keepLiquids) {
        return this;
    }
}
