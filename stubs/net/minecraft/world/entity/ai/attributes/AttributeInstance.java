// Stand-in for Minecraft 1.20.1 (attributes): not served by any registry here; called members only.
package net.minecraft.world.entity.ai.attributes;

// An attribute's value on one entity; modifiers are not modelled, so the value is the base value.
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.m_22082_();
    }

    public double m_22135_() {
        return attribute.m_6740_(baseValue);
    }

    public void m_22100_(double value) {
        this.baseValue = value;
    }
}
