/*
 * Starts one game run with default options and, while it stays open, checks the mod's registry
 * entries, item, creative tab entry, game rule, five config files, three commands and the
 * overworld generator.
 */
package br.com.zalrerix.opworldlike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opworldlike.logpose.LogPoseItem;
import br.com.zalrerix.opworldlike.worldgen.OnePieceBiomeSource;
import br.com.zalrerix.opworldlike.worldgen.OnePieceChunkGenerator;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Job 1: the mod, loaded by the host as FML loads it, registers its parts and writes its configs. */
class ModLoadingTest {
    /**
     * All checks sit in one try-with-resources block, so the run is closed even when an assertion
     * fails.
     */
    @Test
    void loadingRegistersTheModsPartsAndWritesItsConfigs() {
        try (GameRun run = GameRun.create(null)) {
            // assertSame tests identity: the registry must hold the very codec objects the classes
            // expose, not equal copies.
            assertSame(OnePieceChunkGenerator.CODEC, ForgeRegistries.lookup(Registries.f_256783_, OmpWorld.id("one_piece")));
            assertSame(OnePieceBiomeSource.CODEC, ForgeRegistries.lookup(Registries.f_256826_, OmpWorld.id("one_piece")));
            assertSame(OmpWorld.REGIONAL_LOOT_CHANCE.get(),
                    ForgeRegistries.lookup(Registries.f_256976_, OmpWorld.id("regional_loot_chance")));
            // Kept as Object because the same instance is then looked for in the creative tab's
            // contents.
            Object logPose = ForgeRegistries.ITEMS.getValue(OmpWorld.id("log_pose"));
            assertInstanceOf(LogPoseItem.class, logPose);
            assertTrue(ModLoader.creativeTabContents(CreativeModeTabs.f_256869_).contains(logPose));
            assertTrue(GameRules.ruleNames().contains("opworldlikeMinePieceBossSpawnMinutes"));
            // Paths are relative to the working directory; each file name doubles as the failure
            // message.
            for (String config : new String[] {"world-layout.toml", "grief-protection.toml", "mob-balance.toml",
                    "reverse-mountain-spawns.toml", "equipment-loot.toml"}) {
                assertTrue(Files.isRegularFile(Path.of("config", "opworldlike", config)), config);
            }
            // The handlers are on the bus: the commands are registered and the server start ran.
            for (String command : new String[] {"island", "crew", "opfakeplayers"}) {
                // getChild gives null for an unknown name, so a missing command fails with its
                // name as the message.
                assertNotNull(run.server().m_129892_().m_82094_().getRoot().getChild(command), command);
            }
            // Comparing classes exactly means even a subclass of the mod's generator would fail
            // here.
            assertEquals(OnePieceChunkGenerator.class, run.overworld().m_7726_().m_8481_().getClass());
        }
    }
}
