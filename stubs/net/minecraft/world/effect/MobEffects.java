// Stand-in for Minecraft 1.20.1 (mob effects): not served by any registry here; called members only.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    // MOVEMENT_SLOWDOWN
    public static final MobEffect f_19597_ = register("slowness");
    // DOLPHINS_GRACE
    public static final MobEffect f_19593_ = register("dolphins_grace");

    private static MobEffect register(String path) {
        MobEffect effect = new MobEffect();
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", path), effect);
        return effect;
    }
}
