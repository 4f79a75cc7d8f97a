/*
 * Attaches a world options screen to the one_piece world preset, opened only when that preset's
 * generator is a OnePieceChunkGenerator.
 */
package br.com.zalrerix.opworldlike.client;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.worldgen.OnePieceChunkGenerator;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterPresetEditorsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the mod event bus and only on the client distribution.
 */
@Mod.EventBusSubscriber(modid = "opworldlike", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class OnePieceWorldPresetEditor {
    private static final ResourceKey<WorldPreset> PRESET = ResourceKey.m_135785_(Registries.f_256729_, OmpWorld.id("one_piece"));

    private OnePieceWorldPresetEditor() {
    }

    @SubscribeEvent
    public static void register(RegisterPresetEditorsEvent event) {
        // If the context generator is another type, the factory returns the parent screen, so no
        // editor opens.
        event.register(PRESET, (parent, context) -> {
            ChunkGenerator generator = context.f_243796_().m_246737_();
            if (generator instanceof OnePieceChunkGenerator onePiece) {
                // The options screen receives the generator's own worldOptions value.
                return new OnePieceWorldOptionsScreen(parent, onePiece.worldOptions());
            }
            return parent;
        });
    }
}
