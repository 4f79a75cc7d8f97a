// Stand-in for Minecraft 1.20.1 (mob effects): not served by any registry here; called members only.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19564_() {
        return amplifier;
    }

    // Host: counts one tick down; false once the effect has run out.
    public boolean tick() {
        // Minecraft's tick also applies the effect; this only counts down, so a duration of -1,
        // infinite in Minecraft, ends on the first tick.
        return --duration > 0;
    }

    // Host NBT for the player's file.
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(effect)));
        tag.m_128405_("duration", duration);
        tag.m_128405_("amplifier", amplifier);
        tag.m_128379_("ambient", ambient);
        tag.m_128379_("show_particles", visible);
        return tag;
    }

    public static MobEffectInstance load(CompoundTag tag) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(tag.m_128461_("id")));
        return effect == null ? null : new MobEffectInstance(effect, tag.m_128451_("duration"), tag.m_128451_("amplifier"),
                tag.m_128471_("ambient"), tag.m_128471_("show_particles"));
    }
}
