/*
 * Axis-aligned footprint of one placed structure, with its loot table and mob spawn ids.
 * intersects lets callers keep only structures that touch a queried block rectangle.
 */
package br.com.zalrerix.opworldlike.worldgen;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record OmpStructureDefinition(
    String id,
    OmpStructureKind kind,
    int centerX,
    int centerZ,
    int halfX,
    int halfZ,
    ResourceLocation lootTable,
    List<ResourceLocation> mobSpawns
) {
    /**
     * All bounds are inclusive: centre 100 with half 20 still meets a box whose minX is 120.
     */
    public boolean intersects(int minX, int minZ, int maxX, int maxZ) {
        return this.centerX + this.halfX >= minX
            && this.centerX - this.halfX <= maxX
            && this.centerZ + this.halfZ >= minZ
            && this.centerZ - this.halfZ <= maxZ;
    }
}
