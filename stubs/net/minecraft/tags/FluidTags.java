// Stand-in for Minecraft 1.20.1 (tags): not served by any registry here; called members only.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    private static final ResourceKey<Registry<Fluid>> FLUID = ResourceKey.m_135788_(new ResourceLocation("minecraft", "fluid"));

    /** WATER. */
    public static final TagKey<Fluid> f_13131_ = new TagKey<>(FLUID, new ResourceLocation("minecraft", "water"));
}
