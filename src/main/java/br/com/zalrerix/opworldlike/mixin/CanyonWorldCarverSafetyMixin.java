/*
 * Rewrites the bound passed to RandomSource.nextInt inside CanyonWorldCarver.initWidthFactors, so
 * a zero or negative width smoothness becomes 1 and is logged once; require = 0 lets the mixin
 * apply even if that call is not found.
 */
package br.com.zalrerix.opworldlike.mixin;

import br.com.zalrerix.opworldlike.OmpWorld;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.level.levelgen.carver.CanyonWorldCarver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(CanyonWorldCarver.class)
public abstract class CanyonWorldCarverSafetyMixin {

    /**
     * Static and flipped once, so the warning appears a single time however many chunks or threads
     * hit the bad value.
     */
    private static final AtomicBoolean INVALID_WIDTH_LOGGED = new AtomicBoolean();

    @ModifyArg(method = "initWidthFactors", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/util/RandomSource;nextInt(I)I"), index = 0, require = 0)
    private int opworldlike$clampWidthSmoothness(int width) {
        // nextInt rejects bounds of zero or below; e.g. 3 passes unchanged, while 0 or -2 becomes
        // 1.
        if (width > 0) return width;
        if (INVALID_WIDTH_LOGGED.compareAndSet(false, true)) {
            OmpWorld.LOGGER.warn("Corrected invalid canyon width_smoothness={} to 1; preventing nextInt(0) during chunk generation.", width);
        }
        return 1;
    }
}
