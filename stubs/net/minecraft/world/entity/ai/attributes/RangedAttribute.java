// Stand-in for Minecraft 1.20.1 (attributes): not served by any registry here; called members only.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double min;
    private final double max;

    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.min = min;
        this.max = max;
    }

    @Override
    public double m_6740_(double value) {
        // NaN passes through; Minecraft gives min.
        return Math.max(min, Math.min(max, value));
    }
}
