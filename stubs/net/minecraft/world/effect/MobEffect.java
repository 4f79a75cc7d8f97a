// Stand-in for Minecraft 1.20.1 (mob effects): not served by any registry here; called members only.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

// An effect kind; its id is its key in ForgeRegistries.MOB_EFFECTS.
public class MobEffect {
    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return id == null ? "unregistered effect" : id.toString();
    }
}
