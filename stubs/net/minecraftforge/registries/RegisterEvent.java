// Stand-in for Minecraft Forge (registries): the host posts it on each mod bus so DeferredRegisters fill their registries.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    @Override
    public boolean isCancelable() {
        return false;
    }
}
