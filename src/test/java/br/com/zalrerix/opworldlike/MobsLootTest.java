/*
 * Checks the mod's spawn rules, area spawners, boss spawns and loot inside live worlds started
 * through GameRun. Spawns are made by posting a FinalizeSpawn event and adding the mob only if the
 * event is not cancelled. Area spawners are checked by counting entities of given ids in tall
 * boxes around chosen points, and drops by collecting item entities near a killed grunt. Tests
 * that need config values use withConfig, which appends them, reloads through the mod's loader,
 * runs the body, then restores and reloads the file even when an assertion fails.
 */
package br.com.zalrerix.opworldlike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opworldlike.entity.MobBalanceConfig;
import br.com.zalrerix.opworldlike.entity.ReverseMountainSpawnConfig;
import br.com.zalrerix.opworldlike.loot.EquipmentLootConfig;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Jobs 27-30: spawn balancing, the area spawners, island bosses and the mod's loot. */
class MobsLootTest {
    /**
     * The mob ids the Calm Belt spawner may add; the sets below list each area spawner's ids, and
     * the counts look only for these.
     */
    private static final Set<String> CALM_BELT = Set.of("minepiece:sea_king", "minepiece:panda_shark",
            "minepiece:fighting_fish", "minepiece:sea_cow");
    private static final Set<String> REVERSE_MOUNTAIN = Set.of("minepiece:fighting_fish", "minepiece:flying_fish",
            "minepiece:panda_shark", "minepiece:sea_cow", "minepiece:sea_king", "minecraft:cod", "minecraft:salmon",
            "minecraft:tropical_fish", "minecraft:pufferfish", "minecraft:squid", "minecraft:dolphin");
    /**
     * The faction mobs added around a player outside the special areas, as Eve is.
     */
    private static final Set<String> FACTIONS = Set.of("minepiece:marine_grunt", "minepiece:marine_with_sword",
            "minepiece:marine_with_gun", "minepiece:pirate_grunt", "minepiece:pirate_with_sword",
            "minepiece:pirate_with_gun", "minepiece:bandit_grunt", "minepiece:bandit_with_sword",
            "minepiece:revolutionary_grunt", "minepiece:revolutionary_soldier", "minepiece:revolutionary_with_sword");
    private static final Set<String> DRAGON = Set.of("minepiece:celestial_dragon");

    @Test
    void naturalSpawnsOverAFamilyShareAreCancelled() {
        try (GameRun run = GameRun.create(null)) {
            ServerLevel level = run.overworld();
            for (int i = 0; i < 10; i++) {
                // Command spawns fill the marine family's local share without being refused
                // themselves.
                assertTrue(spawn(level, mob(level, "minepiece:marine_grunt"), 20000 + i, 20000, MobSpawnType.COMMAND));
            }
            // A natural spawn of the same family next to those ten is cancelled, while a blaze at
            // the same point passes, so the limit applies per family.
            assertFalse(spawn(level, mob(level, "minepiece:marine_grunt"), 20000, 20005, MobSpawnType.NATURAL));
            assertTrue(spawn(level, mob(level, "minecraft:blaze"), 20000, 20005, MobSpawnType.NATURAL));
        }
    }

    @Test
    void thePassiveCapRefusesTheThirteenthTraderWhateverTheSharesButSparesPersistentMobs() {
        try (GameRun run = GameRun.create(null)) {
            ServerLevel level = run.overworld();
            // Thirty Mine Piece mobs keep the vanilla share far from its limit.
            for (int i = 0; i < 30; i++) {
                // Thirty grunts fill a different family, so whatever refuses a trader below is not
                // that family share.
                spawn(level, mob(level, "minepiece:marine_grunt"), 20000 + i, 20000, MobSpawnType.COMMAND);
            }
            for (int i = 0; i < 11; i++) {
                spawn(level, mob(level, "minecraft:wandering_trader"), 20000 + i, 20010, MobSpawnType.COMMAND);
            }
            // Eleven commanded traders plus this natural one make twelve, which still passes.
            assertTrue(spawn(level, mob(level, "minecraft:wandering_trader"), 20000, 20020, MobSpawnType.NATURAL));
            // The thirteenth trader is refused by the passive cap.
            assertFalse(spawn(level, mob(level, "minecraft:wandering_trader"), 20001, 20020, MobSpawnType.NATURAL));
            Mob persistent = mob(level, "minecraft:wandering_trader");
            persistent.m_21530_();
            // A trader of the same kind spawned right beside the refused one passes, so the cap
            // does not apply to this mob.
            assertTrue(spawn(level, persistent, 20002, 20020, MobSpawnType.NATURAL));
            // Past the cap radius the same spawn passes again.
            assertTrue(spawn(level, mob(level, "minecraft:wandering_trader"), 20300, 20020, MobSpawnType.NATURAL));
        }
    }

    @Test
    void spawnersAddTheirMobsAroundPlayersInTheirAreaAndNoneElsewhere() {
        try (GameRun run = GameRun.create(null)) {
            // Chances of 1.0 make every spawner attempt fire, the villager weight of 0 leaves out
            // villagers, and equal minimum and maximum radii fix the distance at 16.
            withConfig("mob-balance.toml", "weak-faction-attempt-chance = 1.0\nmariejois-red-line-attempt-chance = 1.0\n"
                    + "mariejois-red-line-villager-weight = 0\nmariejois-min-radius = 16\nmariejois-max-radius = 16\n",
                    MobBalanceConfig::loadOrCreate, () -> withConfig("reverse-mountain-spawns.toml", "attempt-chance = 1.0\n",
                    ReverseMountainSpawnConfig::loadOrCreate, () -> {
                // Mary stands 500 blocks along x from Mariejois's centre, and Rev at the point
                // where the Reverse Mountain spawns are counted.
                int mariejoisX = UniqueIslandCatalog.mariejoisCenterX() + 500;
                run.run("join Eve", "join Mary", "join Rev", "tp Mary " + mariejoisX + " 400 1000", "tp Rev 1000 130 0");
                // The Calm Belt's chance is fixed (40% an attempt, the first on a player's first tick
                // there): twenty newcomers make a miss negligible.
                for (int i = 0; i < 20; i++) {
                    // Twenty players at one Calm Belt point make it all but certain that one of
                    // their first-tick attempts adds a mob.
                    run.run("join Calm" + i, "tp Calm" + i + " 4000 64 5000");
                }
                // A single tick runs the spawners once for every player, so each count below comes
                // from one pass.
                run.tick(1);
                ServerLevel level = run.overworld();
                double eveX = run.player("Eve").m_20185_();
                double eveZ = run.player("Eve").m_20189_();
                assertTrue(count(level, 4000, 5000, 64, CALM_BELT) > 0);
                assertTrue(count(level, mariejoisX, 1000, 64, DRAGON) > 0);
                assertTrue(count(level, 1000, 0, 64, REVERSE_MOUNTAIN) > 0);
                assertTrue(count(level, eveX, eveZ, 64, FACTIONS) > 0);
                // Eve's surroundings must hold none of the mobs from the three special areas.
                for (Set<String> ids : List.of(CALM_BELT, REVERSE_MOUNTAIN, DRAGON)) {
                    assertEquals(0, count(level, eveX, eveZ, 64, ids));
                }
                // Each special area must also hold none of the other areas' mobs, nor faction
                // mobs.
                assertEquals(0, count(level, 4000, 5000, 64, DRAGON) + count(level, 4000, 5000, 64, FACTIONS));
                assertEquals(0, count(level, mariejoisX, 1000, 64, CALM_BELT) + count(level, mariejoisX, 1000, 64, FACTIONS));
            }));
        }
    }

    @Test
    void oneUnspawnedBossPerIntervalIsAnnouncedNearThePlayerAndRememberedAfterARestart() {
        try (GameRun run = GameRun.create(null)) {
            run.run("join Alice", "gamerule opworldlikeMinePieceBossSpawnMinutes 1");
            // A one-minute interval is 1200 ticks at 20 a second; 1450 ticks cover that with room
            // to spare.
            String first = run.tick(1450);
            // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is
            // the marker count; for example one marker gives two parts.
            assertEquals(1, first.split("\\[Boss Spawn\\]", -1).length - 1, first);
            assertTrue(first.contains("[Alice] [Boss Spawn] Higuma spawned on Dawn Island at X "), first);
            ServerPlayer alice = run.player("Alice");
            // The box extends 130 blocks from Alice in x and z, wide enough to hold the announced
            // boss.
            assertEquals(1, count(run.overworld(), alice.m_20185_(), alice.m_20189_(), 130, Set.of("minepiece:higuma")));

            run.restart();
            run.run("join Alice");
            String second = run.tick(1450);
            assertEquals(1, second.split("\\[Boss Spawn\\]", -1).length - 1, second);
            assertTrue(second.contains("spawned on Dawn Island"), second);
            // After the restart, one boss is still announced on Dawn Island, but not Higuma, so
            // the bosses already spawned are kept in the world's save.
            assertFalse(second.contains("Higuma"), second);
        }
        // A new world in the same game counts its own interval, whatever the last one's game time was.
        try (GameRun run = GameRun.create(null)) {
            run.run("join Alice", "gamerule opworldlikeMinePieceBossSpawnMinutes 1");
            assertTrue(run.tick(1450).contains("[Alice] [Boss Spawn] Higuma spawned"));
        }
    }

    @Test
    void chestPoolsAndMinePieceDropsFollowTheRegionalChance() {
        try (GameRun run = GameRun.create(null)) {
            // Drop and Lootr chances of 1.0 make each drop certain, the two zero multipliers cut
            // those regions' loot, and only the lead is left among the mmnm drops.
            withConfig("equipment-loot.toml", "mod-mob-drop-chance = 1.0\nlootr-chest-drop-chance = 1.0\n"
                    + "grand-line-loot-multiplier = 0.0\nnew-world-loot-multiplier = 0.0\nmmnm-lead-drop-chance = 1.0\n"
                    + "mmnm-character-creator-drop-chance = 0.0\n", EquipmentLootConfig::loadOrCreate, () -> {
                ServerLevel level = run.overworld();
                ResourceLocation chest = new ResourceLocation("minecraft", "chests/shipwreck_treasure");
                // The host serves the vanilla table empty: whatever rolls comes from the mod's pools.
                assertFalse(LootTable.roll(level, chest, 1L, new Vec3(20000, 64, 20000), null).isEmpty());
                assertTrue(LootTable.roll(level, chest, 1L, new Vec3(10000, 64, 0), null).isEmpty());
                // The mod's fruit cache rolls its own table's entries too.
                assertTrue(LootTable.roll(level, new ResourceLocation("opworldlike", "chests/fruit_cache"), 1L,
                        new Vec3(10000, 64, 0), null).stream().anyMatch(stack -> Set.of("apple", "sweet_berries",
                        "glow_berries", "melon_slice", "golden_apple", "gold_ingot", "emerald", "diamond")
                        .contains(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_())));

                run.run("join Alice");
                ServerPlayer alice = run.player("Alice");
                // A grunt killed by Alice at 20000, 20000 drops two items.
                assertEquals(2, kill(level, alice, 20000, 20000).size());
                // At 10000, 0 her kill drops only the lead, whose chance was set to 1.0.
                assertEquals(List.of("minecraft:lead"), kill(level, alice, 10000, 0));
                // With no player killer, the grunt drops nothing.
                assertEquals(List.of(), kill(level, null, 20000, 20100));
            });
        }
    }

    private static Mob mob(ServerLevel level, String id) {
        return (Mob) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)).m_20615_(level);
    }

    /** A natural spawn as the host makes it: FinalizeSpawn first, then the mob joins the level unless refused. */
    private static boolean spawn(ServerLevel level, Mob mob, double x, double z, MobSpawnType type) {
        mob.m_7678_(x, 64, z, 0.0F, 0.0F);
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, x, 64, z, type);
        MinecraftForge.EVENT_BUS.post(event);
        // The && only adds the mob to the level when the event was not cancelled, and the result
        // also reports whether the level accepted it.
        return !event.isSpawnCancelled() && level.m_7967_(mob);
    }

    /** Kills a Mine Piece grunt at x z (by the player, or by plain damage) and returns the ids of what it dropped. */
    private static List<String> kill(ServerLevel level, ServerPlayer killer, double x, double z) {
        Mob grunt = mob(level, "minepiece:marine_grunt");
        grunt.m_7678_(x, 64, z, 0.0F, 0.0F);
        level.m_7967_(grunt);
        // A null killer means generic damage; otherwise the damage is attributed to the player,
        // which decides whether player-only drops can happen.
        grunt.m_6469_(killer == null ? DamageSources.INSTANCE.m_269264_() : DamageSources.INSTANCE.m_269075_(killer), 1000.0F);
        // Items are collected from a box reaching 2 blocks past x and z and from height 0 to 128,
        // then reported as their registry ids.
        return level.m_6443_(ItemEntity.class, new AABB(x - 2, 0, z - 2, x + 2, 128, z + 2), item -> true).stream()
                .map(ItemEntity::m_32055_).map(ItemStack::m_41720_)
                .map(item -> ForgeRegistries.ITEMS.getKey(item).toString()).toList();
    }

    private static long count(ServerLevel level, double x, double z, double radius, Set<String> ids) {
        // The box spans heights -400 to 600 around x and z, and an entity counts only if its
        // type's registry id is in the set.
        AABB box = new AABB(x - radius, -400, z - radius, x + radius, 600, z + radius);
        return level.m_6443_(Entity.class, box, entity -> ids.contains(String.valueOf(
                ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_())))).size();
    }

    /** Appends settings to a config file while the body runs, reloading it through the mod; restores it after. */
    private static void withConfig(String file, String settings, Runnable reload, Runnable body) {
        Path path = Path.of("config", "opworldlike", file);
        try {
            // The original text is read first, so if the file cannot be read nothing is written
            // and the IOException surfaces unchecked.
            String original = Files.readString(path);
            try {
                // Appending after a newline keeps the new settings on their own lines, after
                // whatever the file already holds.
                Files.writeString(path, original + "\n" + settings);
                reload.run();
                body.run();
            } finally {
                // Writing back the original and reloading runs even when the body throws, so later
                // tests see the file's original settings.
                Files.writeString(path, original);
                reload.run();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
