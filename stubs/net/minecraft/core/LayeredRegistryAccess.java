// Stand-in for Minecraft 1.20.1 (core): not served by any registry here; called members only.
package net.minecraft.core;

public class LayeredRegistryAccess {
    private final RegistryAccess composite;

    public LayeredRegistryAccess(RegistryAccess composite) {
        this.composite = composite;
    }

    /** compositeAccess. */
    public RegistryAccess m_247579_() {
        return composite;
    }
}
