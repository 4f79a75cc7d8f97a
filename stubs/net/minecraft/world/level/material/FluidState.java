// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

// The fluid in a block: none, or a source block of water or lava.
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY);
    public static final FluidState WATER = new FluidState(Fluid.WATER);
    public static final FluidState LAVA = new FluidState(Fluid.LAVA);

    private final Fluid type;

    private FluidState(Fluid type) {
        this.type = type;
    }

    /** is(TagKey): the water tag holds water, the lava tag lava. */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return type != Fluid.EMPTY && "minecraft".equals(tag.location().m_135827_())
                && type.name().equals(tag.location().m_135815_());
    }

    /** isEmpty. */
    public boolean m_76178_() {
        return type == Fluid.EMPTY;
    }

    /** isSource: every stored fluid block is a source block. */
    public boolean m_76170_() {
        return type != Fluid.EMPTY;
    }

    /** getType. */
    public Fluid m_76152_() {
        return type;
    }

    @Override
    public String toString() {
        return "FluidState{" + type + "}";
    }
}
