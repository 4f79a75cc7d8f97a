/*
 * Registers an "angle" item property during client setup that turns the log pose item, and
 * compasses tagged OpwlNavigationCompass, toward a stored lodestone position. The work is queued
 * with enqueueWork. Untagged compasses fall back to whatever compass function was registered
 * before, or to 0 when there was none. The angle method reads the target from the stack tag, can
 * wrap the offset across the world edges through shortest, and turns it into a fraction of a full
 * turn.
 */
package br.com.zalrerix.opworldlike.client;

import br.com.zalrerix.opworldlike.logpose.LogPoseItems;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "opworldlike", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LogPoseClientSetup {
    private LogPoseClientSetup() {
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            var angle = new ResourceLocation("angle");
            ItemProperties.register(LogPoseItems.LOG_POSE.get(), angle, LogPoseClientSetup::angle);
            // Read before the compass is registered again, because the new lambda replaces this
            // function and must still call it for ordinary compasses.
            ItemPropertyFunction previous = ItemProperties.m_117829_(Items.f_42522_, angle);
            // Navigation compasses use the log pose angle; other compasses keep the original behaviour
            ItemProperties.register(Items.f_42522_, angle, (stack, level, entity, seed) -> stack.m_41782_()
                    && stack.m_41783_().m_128471_("OpwlNavigationCompass")
                    ? angle(stack, level, entity, seed)
                    : previous == null ? 0.0F : previous.m_141951_(stack, level, entity, seed));
        });
    }

    private static float angle(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        // Returns 0 unless a level and a holder are present, the level matches Level.f_46428_, and
        // the stack has a tag.
        if (level == null || entity == null || level.m_46472_() != Level.f_46428_ || !stack.m_41782_()) {
            return 0.0F;
        }
        CompoundTag tag = stack.m_41783_();
        if (!tag.m_128441_("LodestonePos")) {
            return 0.0F;
        }
        CompoundTag pos = tag.m_128469_("LodestonePos");
        double dx = pos.m_128451_("X") + 0.5D - entity.m_20185_();
        double dz = pos.m_128451_("Z") + 0.5D - entity.m_20189_();
        // Each axis wraps by its own span: X uses OpwlWorldRadius and Z uses OpwlWorldHalfHeight.
        if (tag.m_128471_("OpwlBorderWrapping")) {
            dx = shortest(dx, tag.m_128451_("OpwlWorldRadius"));
            dz = shortest(dz, tag.m_128451_("OpwlWorldHalfHeight"));
        }
        double heading = Mth.m_14109_(entity.m_146908_() / 360.0D, 1.0D);
        // Heading and bearing are both measured in turns. For example, yaw 0 with a target due +X
        // (dz 0) gives 0.5 - (0 - 0.25 - 0) = 0.75 before wrapping.
        return Mth.m_14091_((float) (0.5D - (heading - 0.25D - Math.atan2(dz, dx) / (Math.PI * 2.0D))), 1.0F);
    }

    // Wraps the offset into [-span, span) so the needle points the short way across the world border
    private static double shortest(double delta, int span) {
        // A zero or negative span leaves the offset unchanged, which also avoids dividing by zero.
        if (span <= 0) return delta;
        // With span 100, delta 150 gives floor(250/200) = 1, so the result is -50. Delta 100 maps
        // to -100, which keeps the upper bound exclusive.
        return delta - Math.floor((delta + span) / (span * 2.0D)) * span * 2.0D;
    }
}
