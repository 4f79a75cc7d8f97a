/*
 * Drives whole game runs through GameRun commands and ticks, and asserts on the text they print,
 * on server-side player and entity state and on the client's own player. Each test opens its own
 * run in try-with-resources. The helpers joinAndLand and untilArrived wait for the starter-island
 * arrival before a test moves the player. Two listeners are registered once, when the class is
 * initialised, on the global Forge bus. They act only while a static field names their target, so
 * the tests set that field inside try and clear it in finally, leaving the listeners inert for
 * every other test.
 */
package br.com.zalrerix.opworldlike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/**
 * Jobs 21-26: starter islands and fall protection, world edges and currents, hazards, dimension
 * gateways, keep-inventory modes, the combat recursion guard and the single-player block-break fix.
 */
class PlayersWorldTest {
    /** The entity a misbehaving damage listener (an addon) hurts again from inside its own hurt. */
    private static volatile LivingEntity reflecting;
    /**
     * Counts how often the reflecting listener ran during one hit; tests reset it to zero before
     * each hit they measure.
     */
    private static final AtomicInteger REFLECTED = new AtomicInteger();
    /** The level where a MinePiece-like listener cancels every left click on a block. */
    private static volatile Level leftClickBlocked;

    static {
        // Registered in a static block so it is added only once however many runs the class
        // starts; volatile fields let it see values set by the test thread.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class, event -> {
            if (event.getEntity() == reflecting) {
                REFLECTED.incrementAndGet();
                // Hurting the same entity again from inside its hurt event nests the calls; the
                // count shows how deep the mod's guard lets that go before cutting it off.
                event.getEntity().m_6469_(event.getSource(), 1.0F);
            }
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerInteractEvent.LeftClickBlock.class,
                event -> {
                    // The identity check confines the cancellation to the one level a test names,
                    // so left clicks in other runs pass untouched.
                    if (event.getLevel() == leftClickBlocked) {
                        event.setCanceled(true);
                    }
                });
    }

    /** Joins a player and ticks until the starter journey has put them on their island. */
    private static String joinAndLand(GameRun run, String name) {
        // The join output and the arrival output are joined into one string so callers can search
        // everything printed from join to landing.
        StringBuilder out = new StringBuilder(run.run("join " + name));
        return out.append(untilArrived(run, name)).toString();
    }

    /**
     * Blocks until the arrival line is printed, then ticks once more and appends that tick's
     * output, which holds the island line callers look for.
     */
    private static String untilArrived(GameRun run, String name) {
        // The island is announced on the player's next tick.
        return run.untilPrinted("[" + name + " action bar] You arrived at") + run.tick(1);
    }

    @Test
    void firstLoginSendsEachPlayerToAStarterIslandAndRespawnWithoutABedReturnsThere() {
        try (GameRun run = GameRun.create(null)) {
            // Alice, the first player, lands on Dawn Island.
            assertTrue(joinAndLand(run, "Alice").contains("[Alice action bar] Ilha: Dawn Island"));
            // The second player gets the least used starter, far from the shared spawn on Dawn Island.
            String bob = joinAndLand(run, "Bob");
            assertTrue(bob.contains("[Bob action bar] Spawn inicial definido em Lvneel Kingdom."), bob);
            assertTrue(bob.contains("[Bob action bar] Ilha: Lvneel Kingdom"), bob);
            ServerPlayer player = run.player("Bob");
            // Both checked coordinates must lie within 900 of -30843 and -22292 around Lvneel
            // Kingdom.
            assertTrue(Math.abs(player.m_20185_() + 30843) < 900 && Math.abs(player.m_20189_() + 22292) < 900);
            // The arrival drops in from above: the fall it ends with does no harm.
            player.f_19789_ = 40.0F;
            player.land();
            // With the field at 40 before land() is called, the value must still read 20, so
            // landing from the drop does no harm.
            assertEquals(20.0F, player.m_21223_());

            assertTrue(run.run("respawn Bob").contains("[Bob action bar] Voce renasceu em Lvneel Kingdom."));
            // Respawn runs the starter journey again, so the test waits for the next arrival
            // before checking where Bob is.
            untilArrived(run, "Bob");
            assertTrue(Math.abs(run.player("Bob").m_20185_() + 30843) < 900);
        }
    }

    @Test
    void starterAssignmentSurvivesARestartAndABedKeepsTheVanillaRespawn() {
        try (GameRun run = GameRun.create(null)) {
            joinAndLand(run, "Alice");
            run.restart();
            // No "Spawn inicial" on the second join after the restart shows the starter assignment
            // was stored with the world and not made again.
            assertFalse(run.run("join Alice").contains("Spawn inicial"));
            BlockPos bed = run.player("Alice").m_20183_().m_7918_(3, 0, 0);
            // Records a respawn point three blocks from Alice; once such a point exists, the mod
            // leaves respawning to the game.
            run.player("Alice").m_9158_(Level.f_46428_, bed, 0.0F, true, false);
            assertFalse(run.run("respawn Alice").contains("renasceu"));
            // Forty ticks give any starter relocation time to act; Alice must still stand exactly
            // at the recorded point.
            run.tick(40);
            assertEquals(bed, run.player("Alice").m_20183_());
        }
    }

    @Test
    void edgesWrapAndCurrentsCarryPlayers() {
        try (GameRun run = GameRun.create(null)) {
            joinAndLand(run, "Alice");
            ServerPlayer alice = run.player("Alice");
            run.run("tp Alice 63990 70 0");
            assertTrue(run.tick(1).contains("[Alice action bar] Voce cruzou a borda do mundo."));
            // The clamp test holds a player at 63980, 20 blocks inside the border, so the edge is
            // at 64000; here wrapping sets the player at -63980, 20 blocks inside the opposite
            // edge.
            assertEquals(-63980.0, alice.m_20185_());

            // Skypiea's Knock Up Stream lifts a swimmer and at its top sets them down in the landing pool.
            run.run("tp Alice 32469 100 0");
            run.tick(1);
            assertTrue(alice.m_20184_().f_82480_ >= 0.78 && alice.m_21023_(MobEffects.f_19593_));
            run.run("tp Alice 32469 357 0");
            assertTrue(run.tick(1).contains("Knock Up Stream: Skypiea."));
            // From the top at x 32469, y 357 the player is set down 78 blocks further along x and
            // 2 blocks higher.
            assertEquals(new BlockPos(32547, 359, 0), alice.m_20183_());

            // A boat below the water of the Reverse Mountain channel is lifted.
            run.run("tp Alice 1000 100 0");
            Boat boat = boatUnder(run, alice);
            run.tick(1);
            // The exact 0.24 within 1e-9 shows the lift sets the boat's upward speed rather than
            // adding to it.
            assertEquals(0.24, boat.m_20184_().f_82480_, 1e-9);
        }
    }

    private static Boat boatUnder(GameRun run, ServerPlayer player) {
        Boat boat = EntityType.BOAT.m_20615_(player.m_9236_());
        boat.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        // The boat is added to the overworld, so callers use it only for players standing there.
        run.overworld().m_7967_(boat);
        // Boarding must succeed, or later checks would test a boat nobody rides.
        assertTrue(player.m_20329_(boat));
        return boat;
    }

    @Test
    void edgesClampAndHazardsStayOffWhenTheOptionsSaySo() {
        // The JSON options switch off both wrapping and hazards, so the same edge that wraps
        // elsewhere must clamp here.
        try (GameRun run = GameRun.create("{\"borderWrapping\":false,\"hazardsEnabled\":false}")) {
            joinAndLand(run, "Alice");
            ServerPlayer alice = run.player("Alice");
            // Dropping to permission level 0 removes the operator pass, so a Red Line push, if
            // hazards were on, would not be skipped.
            alice.setPermissionLevel(0);
            // Past the edge, high on the Red Line wall: held 20 blocks inside the border, not pushed.
            run.run("tp Alice 63995 225 0");
            assertFalse(run.tick(5).contains("Red Line"));
            assertEquals(63980.0, alice.m_20185_());
            // A vertical speed of exactly zero shows no push was applied while the player was
            // held.
            assertEquals(0.0, alice.m_20184_().f_82480_);
        }
    }

    @Test
    void redLineRepelsCalmBeltSlowsAndHurtsSwimmersAndSinksBoats() {
        try (GameRun run = GameRun.create(null)) {
            joinAndLand(run, "Alice");
            ServerPlayer alice = run.player("Alice");
            // Operators may pass; a player without operator rights standing on the Red Line is pushed back.
            alice.setPermissionLevel(0);
            // x 1890 lies inside the central Red Line, which the worldgen tests place at |x| <=
            // 1900, at the height of its wall.
            run.run("tp Alice 1890 225 5000");
            assertTrue(run.tick(5).contains("[Alice action bar] A Red Line repele quem nao domina Busoshoku Haki"));
            assertTrue(alice.m_20184_().f_82480_ >= 0.55);
            // The push is sent to the player's own client, which moves the player.
            run.tick(1);
            // The client's own player must show the same upward speed one tick later, since the
            // client moves its player itself.
            assertTrue(Minecraft.m_91087_().f_91074_.m_20184_().f_82480_ >= 0.55);

            // z 5000 lies in the Calm Belt, which the worldgen tests place at 3500 < |z| <= 7000.
            run.run("tp Alice 1950 60 5000");
            assertTrue(run.tick(20).contains("[Alice action bar] Voce entrou no Calm Belt."));
            assertTrue(alice.m_21023_(MobEffects.f_19597_));
            // After twenty ticks in the belt the player reads 17.
            assertEquals(17.0F, alice.m_21223_());

            run.run("tp Alice 1950 64 5010");
            Boat boat = boatUnder(run, alice);
            assertTrue(run.tick(60).contains("[Alice action bar] Barcos comuns nao atravessam o Calm Belt."));
            // The boat is removed within sixty ticks and the rider is left unmounted.
            assertTrue(boat.m_213877_());
            assertNull(alice.m_20202_());

            // A player in the air over the Calm Belt is pulled down, and so on their own client.
            alice.m_20334_(0.0, 0.0, 0.0);
            run.run("tp Alice 1950 90 5000");
            run.tick(2);
            // The client must read exactly -0.015 after two ticks; speed was zeroed first so no
            // earlier motion adds to it.
            assertEquals(-0.015, Minecraft.m_91087_().f_91074_.m_20184_().f_82480_, 1e-9);
        }
    }

    @Test
    void netherAndEndOpenOnlyFromTheirGatewaysAndReturnToFixedIslands() {
        try (GameRun run = GameRun.create(null)) {
            joinAndLand(run, "Alice");
            ServerLevel nether = run.server().m_129880_(Level.f_46429_);
            ServerLevel end = run.server().m_129880_(Level.f_46430_);
            ServerPlayer alice = run.player("Alice");
            // Away from the gateways, both changes of dimension return null and Alice stays in the
            // overworld.
            assertNull(alice.m_5489_(nether));
            assertNull(alice.m_5489_(end));
            assertSame(run.overworld(), alice.m_9236_());

            run.run("tp Alice 55466 80 5200");
            assertNotNull(alice.m_5489_(nether));
            assertSame(nether, alice.m_9236_());
            alice.m_5489_(run.overworld());
            // Coming back from the Nether always lands at this fixed point, not beside the gateway
            // she left from.
            assertEquals(new BlockPos(55504, 221, 5222), alice.m_20183_());

            // The End's exit portal respawns the player (endConquered) at the End return island.
            run.run("tp Alice -13228 70 -412");
            assertNotNull(alice.m_5489_(end));
            // act returns what was printed during the call, which holds the return message.
            assertTrue(run.act(() -> alice.m_5489_(run.overworld()))
                    .contains("[Alice action bar] Retorno ao North Blue: Ilha do Fim."));
            // run.player is fetched again because leaving the End respawns Alice, and in the game
            // a respawn creates a new ServerPlayer, leaving the old reference stale.
            assertEquals(new BlockPos(-13268, 160, -436), run.player("Alice").m_20183_());

            // Dying in the End without a bed still respawns the player on the starter island.
            run.run("tp Alice -13228 70 -412");
            assertNotNull(run.player("Alice").m_5489_(end));
            // The respawn point set earlier does not apply after an End death; the player returns
            // to a starter island.
            assertTrue(run.run("respawn Alice").contains("[Alice action bar] Voce renasceu em "));
        }
    }

    @Test
    void onePieceModeDropsAllButTheLogPoseOnNewWorldDeaths() {
        try (GameRun run = GameRun.create(null)) {
            joinAndLand(run, "Alice");
            // The mode is switched by command after joining, so this run starts with the default
            // mode.
            assertTrue(run.run("island settings keepinventory one_piece").contains("mode set to one_piece."));
            ServerPlayer alice = run.player("Alice");
            alice.m_150109_().m_36054_(new ItemStack(Items.f_42522_));
            alice.m_9158_(Level.f_46428_, alice.m_20183_(), 0.0F, true, false);
            run.run("tp Alice -20000 70 0");
            alice.m_6469_(DamageSources.INSTANCE.m_269264_(), 100.0F);
            // Only the compass lies within 8 blocks of the death point; the log pose is not
            // dropped.
            assertEquals(List.of("minecraft:compass"), dropsAround(run, -20000, 0));
            run.run("respawn Alice");
            // After respawn the log pose is the only item, so the compass is not kept.
            assertEquals(List.of("opworldlike:log_pose"), inventory(run.player("Alice")));
        }
    }

    private static List<String> dropsAround(GameRun run, int x, int z) {
        // Looks through a 16 by 16 column from Y -64 to 320; one entry per item entity, so stack
        // sizes are ignored, and sorting makes list comparisons independent of spawn order.
        return run.overworld().m_6443_(ItemEntity.class, new AABB(x - 8, -64, z - 8, x + 8, 320, z + 8), null).stream()
                .map(item -> ForgeRegistries.ITEMS.getKey(item.m_32055_().m_41720_()).toString()).sorted().toList();
    }

    private static List<String> inventory(ServerPlayer player) {
        List<String> items = new ArrayList<>();
        // Every slot is read, empty stacks skipped; duplicate items stay in the list, counts are
        // ignored.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_()) {
                items.add(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString());
            }
        }
        // Sorting by natural order makes the result comparable with fixed, sorted expected lists.
        items.sort(null);
        return items;
    }

    @Test
    void keepInventoryTrueKeepsFalseDropsAndTheModeIsSavedAndChecked() {
        try (GameRun run = GameRun.create("{\"keepInventoryMode\":\"true\"}")) {
            joinAndLand(run, "Alice");
            ServerPlayer alice = run.player("Alice");
            alice.m_150109_().m_36054_(new ItemStack(Items.f_42522_));
            alice.m_9158_(Level.f_46428_, alice.m_20183_(), 0.0F, true, false);
            alice.m_6469_(DamageSources.INSTANCE.m_269264_(), 100.0F);
            run.run("respawn Alice");
            // With mode "true" both items survive death and respawn.
            assertEquals(List.of("minecraft:compass", "opworldlike:log_pose"), inventory(run.player("Alice")));

            // Mode values are matched case-sensitively: "TRUE" is refused with the list of
            // accepted values.
            assertTrue(run.run("island settings keepinventory TRUE").contains("must be true, false or one_piece"));
            run.run("island settings keepinventory false");
            // The restart tests that the mode set by command is saved with the world rather than
            // kept in memory.
            run.restart();
            run.run("join Alice");
            // The player object is replaced by the rejoin, so the old reference is read again.
            alice = run.player("Alice");
            alice.m_6469_(DamageSources.INSTANCE.m_269264_(), 100.0F);
            assertEquals(List.of("minecraft:compass", "opworldlike:log_pose"),
                    dropsAround(run, alice.m_146903_(), alice.m_146907_()));
            run.run("respawn Alice");
            assertEquals(List.of(), inventory(run.player("Alice")));
        }
    }

    @Test
    void recursiveDamageIsCutOffAndTheGuardUnwinds() {
        try (GameRun run = GameRun.create(null)) {
            // Two players join so that Alice can be the source of the hit on Bob.
            run.run("join Alice", "join Bob");
            ServerPlayer bob = run.player("Bob");
            try {
                reflecting = bob;
                // Two rounds with the same result show the guard resets after each hit rather than
                // counting across hits.
                for (int round = 0; round < 2; round++) {
                    REFLECTED.set(0);
                    bob.m_21153_(20.0F);
                    // The outer hit must still report success even though the nested ones were cut
                    // off.
                    assertTrue(bob.m_6469_(DamageSources.INSTANCE.m_269075_(run.player("Alice")), 1.0F));
                    assertEquals(8, REFLECTED.get());
                    // Eight listener passes each dealing 1, with health set to 20 first, leave 12:
                    // the nested hits land until the guard stops them.
                    assertEquals(12.0F, bob.m_21223_());
                }
                // With MinePiece content involved the same hit may only nest three deep.
                LivingEntity pirate = (LivingEntity) ForgeRegistries.ENTITY_TYPES
                        .getValue(new ResourceLocation("minepiece", "pirate")).m_20615_(run.overworld());
                pirate.m_6021_(bob.m_20185_(), bob.m_20186_(), bob.m_20189_());
                run.overworld().m_7967_(pirate);
                reflecting = pirate;
                REFLECTED.set(0);
                pirate.m_6469_(DamageSources.INSTANCE.m_269075_(bob), 1.0F);
                // With a MinePiece entity as the target the listener runs only three times,
                // leaving 17.
                assertEquals(3, REFLECTED.get());
                assertEquals(17.0F, pirate.m_21223_());
            } finally {
                // Cleared in finally so a failed assertion cannot leave the listener active for
                // later tests.
                reflecting = null;
            }
        }
    }

    @Test
    void aCanceledLeftClickStillBreaksBlocksOutsideClaimMode() {
        // A null options string gives the default run; GameRun.CLAIMS gives the claim-mode run,
        // each in its own game.
        for (String options : new String[] {null, GameRun.CLAIMS}) {
            try (GameRun run = GameRun.create(options)) {
                run.run("join Alice");
                BlockPos pos = run.player("Alice").m_20183_().m_7918_(2, 0, 0);
                run.overworld().m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
                try {
                    leftClickBlocked = run.overworld();
                    // The break must succeed only in the default run despite the cancelled left
                    // click; the options text names the failing case.
                    assertEquals(options == null, run.player("Alice").breakBlock(pos), String.valueOf(options));
                } finally {
                    leftClickBlocked = null;
                }
            }
        }
    }
}
