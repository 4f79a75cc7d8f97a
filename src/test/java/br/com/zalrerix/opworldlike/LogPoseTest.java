/*
 * Runs whole worlds through GameRun to check the Log Pose end to end. Each test starts a world and
 * has Alice join, then drives it with console lines, client network calls and screen button
 * presses. It asserts on printed action-bar lines and on the journey snapshot from LogPoseService.
 * Tests that need a player already free to sail go through readyToSail, which edits the saved
 * journey file between a close and a restart, so they depend on its layout of players, islands and
 * quests. The screen helpers find buttons by position, so they depend on the screen's button
 * order.
 */
package br.com.zalrerix.opworldlike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opworldlike.client.LogPoseScreen;
import br.com.zalrerix.opworldlike.logpose.LogPoseItems;
import br.com.zalrerix.opworldlike.logpose.LogPoseNetwork;
import br.com.zalrerix.opworldlike.logpose.LogPoseService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/**
 * Jobs 16-20: the Log Pose item and its grant, the journeys, progressive and other travel, the
 * Log Pose screen and its compass needle. Alice, the first to join, is the local client's player
 * and lands on Dawn Island, whose charted neighbours include Yotsuba Island (shells_town).
 */
class LogPoseTest {
    /**
     * The island id that travel and tracking requests take; snapshots and screen rows show the
     * display name Yotsuba Island instead.
     */
    private static final String YOTSUBA = "shells_town";

    @Test
    void newPlayerGetsOneLogPoseWhoseUseOpensTheScreen() {
        try (GameRun run = GameRun.create(null)) {
            // Joining, leaving and joining again means the count of exactly one proves the grant
            // is made once per player, not once per join.
            run.run("join Alice", "leave Alice", "join Alice");
            ServerPlayer alice = run.player("Alice");
            assertEquals(1, logPoses(alice));
            ItemStack logPose = alice.m_21205_();
            // Three tooltip lines while nothing is tracked; tracking a destination adds a fourth,
            // which the screen test reads at index 3.
            assertEquals(List.of("Log Pose", "Right-click to open the Log Pose", "Records your own journey between islands"),
                    tooltip(logPose, alice));
            // Alice is the local client's player, so using the item opens the screen on that same
            // client, where Minecraft's current screen can be inspected.
            alice.useItem(InteractionHand.MAIN_HAND);
            assertInstanceOf(LogPoseScreen.class, Minecraft.m_91087_().f_91080_);
        }
    }

    @Test
    void journeyRecordsVisitsChartingQuestsAndResidenceAndSurvivesARestart() {
        try (GameRun run = GameRun.create(null)) {
            joinAlice(run);
            ServerPlayer alice = run.player("Alice");
            // The snapshot is a CompoundTag whose keys (currentName, destinations, quests,
            // residenceTicks) are what these tests and the helpers below read.
            CompoundTag journey = LogPoseService.snapshot(alice);
            assertEquals("Dawn Island", journey.m_128461_("currentName"));
            assertEquals(List.of("Micqueot's Island", "Satsuruzo Kingdom", "Yotsuba Island"), names(journey));
            // Her quests here are survey, fish and hunt: she walks to the first survey point, fishes
            // a catch and kills a hostile mob on the island.
            String home = "tp Alice " + alice.m_20185_() + " " + alice.m_20186_() + " " + alice.m_20189_();
            // The heightmap gives the surface height at the survey target's x and z, so the
            // teleport stands her on top of the terrain at that point.
            CompoundTag survey = quest(journey, "survey");
            int x = survey.m_128451_("targetX"), z = survey.m_128451_("targetZ");
            run.run("tp Alice " + x + " " + run.overworld().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + " " + z);
            run.tick(10);
            // One caught stack and one killed stray are meant to add one to the fish and hunt
            // quests, matching the expected progress of 1 each.
            alice.fish(List.of(new ItemStack(Items.f_42522_)));
            kill(alice, "minecraft:stray");
            // The teleport line built before the survey trip returns her to where she stood after
            // landing, which keeps her on Dawn Island for the residence count.
            run.run(home);
            run.tick(30);
            CompoundTag before = LogPoseService.snapshot(alice);
            // Progress is read in the snapshot's quest order, so each of the three quests must
            // have exactly one step done.
            assertEquals(List.of(1, 1, 1), progress(before));
            assertTrue(before.m_128454_("residenceTicks") > 0);

            // restart reopens the world from its folder with no options, so Alice must join again
            // before her journey can be read.
            run.restart();
            run.run("join Alice");
            CompoundTag after = LogPoseService.snapshot(run.player("Alice"));
            assertEquals(progress(before), progress(after));
            assertEquals(names(before), names(after));
            // The residence check uses at least, not equal, since time she spends after rejoining
            // may add more ticks.
            assertTrue(after.m_128454_("residenceTicks") >= before.m_128454_("residenceTicks"));
        }
    }

    @Test
    void progressiveTravelChannelsThenLandsOnTheIslandAndStartsTheCooldown() throws IOException {
        try (GameRun run = readyToSail()) {
            ServerPlayer alice = run.player("Alice");
            // Micqueot's Island is charted but not in Alice's visited list, so it is refused,
            // while Yotsuba Island was added to that list by readyToSail.
            assertTrue(travel(run, "micqueot_island").contains("You have not discovered that destination yet."));
            assertTrue(travel(run, YOTSUBA).contains("[Alice action bar] Hold still: the Log Pose is setting a course (5 s)."));
            // travel already ran ten ticks before the request, so these 95 ticks fall just short
            // of the 5 s channel (100 ticks at 20 a second) and she must not have moved yet.
            run.tick(95);
            assertEquals("Dawn Island", LogPoseService.snapshot(alice).m_128461_("currentName"));
            // The destination is prepared off the server thread, so arrival is awaited by ticking
            // until its message prints rather than after a fixed count.
            run.untilPrinted("[Alice action bar] You arrived at Yotsuba Island.");
            // A safe landing: on the island, at its surface.
            assertEquals(YOTSUBA, LogPoseService.currentIsland(alice).map(island -> island.id()).orElse("at sea"));
            // Landing starts the cooldown, so an immediate second journey is refused with the
            // remaining seconds.
            assertTrue(travel(run, "starter_east_blue").contains("more seconds to recover."));
        }
    }

    @Test
    void damageOrMovementCancelsTheChannelling() throws IOException {
        try (GameRun run = readyToSail()) {
            ServerPlayer alice = run.player("Alice");
            travel(run, YOTSUBA);
            // Twenty ticks is partway through the 100-tick channel, so the damage lands while the
            // journey is still pending.
            run.tick(20);
            assertTrue(run.act(() -> alice.m_6469_(DamageSources.INSTANCE.m_269264_(), 2.0F))
                    .contains("[Alice action bar] The journey was cancelled because you took damage."));
            travel(run, YOTSUBA);
            // A two-block step along x is enough movement to cancel; the very next tick reports
            // it.
            run.run("tp Alice " + (alice.m_20185_() + 2) + " " + alice.m_20186_() + " " + alice.m_20189_());
            assertTrue(run.tick(1).contains("[Alice action bar] The journey was cancelled because you moved."));
        }
    }

    @Test
    void travelIsRefusedUntilTheIslandsRulesAreMet() {
        try (GameRun run = GameRun.create(null)) {
            joinAlice(run);
            // A fresh world has no quests done and no residence time, so the island's rules refuse
            // the journey even to a charted neighbour.
            assertTrue(travel(run, YOTSUBA).contains("Complete this island's quests before leaving."));
            assertTrue(travel(run, "atlantis").contains("That destination no longer exists."));
            // Out at sea between Dawn Island and Yotsuba Island.
            run.run("tp Alice 44500 " + run.overworld().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 44500, -26300) + " -26300");
            // The same destination is refused here for a different reason: the player must stand
            // on an island, and these coordinates are at sea.
            assertTrue(travel(run, YOTSUBA).contains("You must be on an island to set sail."));
        }
    }

    @Test
    void starterPublicAdministrativeAndManagedTravelArrive() {
        // Fast travel is turned off for this world, yet the command-driven moves below must still
        // arrive.
        try (GameRun run = GameRun.create("{\"fastTravelEnabled\":false}")) {
            // Only the first player to join lands on Dawn Island; Bob's starter travel takes him
            // to Lvneel Kingdom instead.
            run.run("join Alice", "join Bob");
            run.untilPrinted("[Bob action bar] You arrived at Lvneel Kingdom.");
            assertTrue(travel(run, YOTSUBA).contains("[Alice action bar] Fast travel is disabled in this world."));
            // The as prefix runs the command as Bob, so the island tp is checked with a player's
            // own permissions.
            run.run("as Bob island tp starter_east_blue");
            run.untilPrinted("[Bob action bar] You arrived at Dawn Island.");
            run.run("as Alice island tp starter_north_blue");
            run.untilPrinted("[Alice action bar] You arrived at Lvneel Kingdom.");
            run.run("island admin rerollspawn Bob");
            run.untilPrinted("[Bob action bar] You arrived at Baterilla.");
        }
    }

    @Test
    void screenListsDestinationsAndSendsTrackTravelAndCancel() throws IOException {
        try (GameRun run = readyToSail()) {
            ServerPlayer alice = run.player("Alice");
            alice.useItem(InteractionHand.MAIN_HAND);
            // The screen opens on a tab listing the charted destinations, in the same order the
            // snapshot gives.
            assertEquals(List.of("Micqueot's Island", "Satsuruzo Kingdom", "Yotsuba Island"), rows());
            button("Yotsuba Island").onPress();
            button("Track").onPress();
            assertEquals("Tracking: Yotsuba Island", tooltip(alice.m_21205_(), alice).get(3));
            // The ticks let the track request be handled on the server before the Travel tab is
            // opened.
            run.tick(10);
            button("Travel").onPress(); // the tab: only visited islands are offered for travel
            assertEquals(List.of("Yotsuba Island"), rows());
            // button picks the last active match, and both the tab and the action read Travel, so
            // which one is pressed depends on which are active at that moment.
            assertTrue(run.act(button("Travel")::onPress).contains("Hold still"));
            // The server's snapshot reaches the open screen: its action now cancels the journey.
            assertTrue(run.act(button("Cancel")::onPress).contains("[Alice action bar] The journey was interrupted."));
            // After the cancel, the action button's label returns to Travel.
            assertEquals("Travel", action());
            button("Quests").onPress();
            assertEquals(List.of(), rows());
        }
    }

    @Test
    void trackedLogPosePointsItsNeedleAtTheTarget() {
        try (GameRun run = GameRun.create(null)) {
            joinAlice(run);
            ServerPlayer alice = run.player("Alice");
            // The track request is sent from the client side, just as the screen's Track button
            // sends it.
            LogPoseNetwork.track(YOTSUBA);
            Minecraft client = Minecraft.m_91087_();
            ItemStack logPose = alice.m_21205_();
            // Yotsuba Island's centre, as listed by the Log Pose.
            double dx = 41893.5 - alice.m_20185_(), dz = -26954.5 - alice.m_20189_();
            // The yaw that faces the target: atan2 of minus dx over dz, in degrees, matches the
            // game's yaw, where 0 faces +z and 90 faces -x.
            float facing = (float) Math.toDegrees(Math.atan2(-dx, dz));
            ResourceLocation angle = new ResourceLocation("angle");
            alice.m_146922_(facing);
            // Facing the target may read just below 1.0 or just above 0.0, so needle folds it into
            // the range (-0.5, 0.5] before it is compared with 0.
            assertEquals(0.0F, needle(ItemProperties.value(logPose, angle, client.f_91073_, client.f_91074_, 0)), 0.01F);
            alice.m_146922_(facing + 180.0F);
            // Turning 180 degrees away reads half a turn, and turning 90 degrees more reads 0.75,
            // so the reading is a fraction of a full turn from the player's facing.
            assertEquals(0.5F, ItemProperties.value(logPose, angle, client.f_91073_, client.f_91074_, 0), 0.01F);
            alice.m_146922_(facing + 90.0F);
            assertEquals(0.75F, ItemProperties.value(logPose, angle, client.f_91073_, client.f_91074_, 0), 0.01F);
        }
    }

    /** Alice, back after a restart, as if she had stayed 15 minutes on Dawn Island, done its quests and visited Yotsuba. */
    private static GameRun readyToSail() throws IOException {
        GameRun run = GameRun.create(null);
        joinAlice(run);
        // Closing stops the world so the journey data is on disk before the file is read.
        run.close();
        File file = Path.of("saves", run.world, "data", "opworldlike_log_pose_journeys.dat").toFile();
        CompoundTag saved = NbtIo.readCompressed(file);
        // Alice is the only player, so entry 0 of players is hers, and entry 0 of her islands is
        // Dawn Island, where her journey began.
        ListTag islands = saved.m_128469_("data").m_128437_("players", Tag.TAG_COMPOUND).m_128728_(0)
                .m_128437_("islands", Tag.TAG_COMPOUND);
        CompoundTag dawn = islands.m_128728_(0);
        dawn.m_128356_("residenceTicks", 72_000L);
        // Setting each quest's progress to its target marks every Dawn Island quest as complete.
        for (Tag quest : dawn.m_128437_("quests", Tag.TAG_COMPOUND)) {
            ((CompoundTag) quest).m_128405_("progress", ((CompoundTag) quest).m_128451_("target"));
        }
        // An entry holding only an id is enough to count Yotsuba Island as visited, which unlocks
        // it as a travel destination.
        CompoundTag yotsuba = new CompoundTag();
        yotsuba.m_128359_("id", YOTSUBA);
        islands.add(yotsuba);
        NbtIo.writeCompressed(saved, file);
        // Restarting loads the edited file, and the join that follows brings Alice back with that
        // state.
        run.restart();
        run.run("join Alice");
        return run;
    }

    /** Alice joins: her starter travel lands her on Dawn Island, where her journey begins. */
    private static void joinAlice(GameRun run) {
        run.run("join Alice");
        // Her starter travel destination is prepared off the server thread, so the wait is on its
        // message; the ten extra ticks let the journey settle after landing.
        run.untilPrinted("[Alice action bar] You arrived at Dawn Island.");
        run.tick(10);
    }

    /** The Log Pose screen's travel request, sent by the client as its Travel button does. */
    private static String travel(GameRun run, String island) {
        // Ten ticks before each request let earlier actions be handled first; act then captures
        // only what the request itself prints.
        run.tick(10);
        return run.act(() -> LogPoseNetwork.travel(island));
    }

    private static void kill(ServerPlayer player, String type) {
        ServerLevel level = player.m_284548_();
        // The mob is made from its registry id, placed on the player and added to the level, then
        // dealt damage attributed to the player so the death counts as her kill.
        LivingEntity mob = (LivingEntity) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(type)).m_20615_(level);
        mob.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        level.m_7967_(mob);
        mob.m_6469_(DamageSources.INSTANCE.m_269075_(player), 1000.0F);
    }

    private static int logPoses(ServerPlayer player) {
        int count = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            // The stack sizes are summed across every inventory slot, so two Log Poses in one
            // stack still count as two.
            count += stack.m_150930_(LogPoseItems.LOG_POSE.get()) ? stack.m_41613_() : 0;
        }
        return count;
    }

    private static List<String> tooltip(ItemStack stack, ServerPlayer player) {
        return stack.getTooltipLines(player.m_9236_(), TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    private static List<String> names(CompoundTag snapshot) {
        return snapshot.m_128437_("destinations", Tag.TAG_COMPOUND).stream().map(t -> ((CompoundTag) t).m_128461_("name")).toList();
    }

    private static CompoundTag quest(CompoundTag snapshot, String kind) {
        // Returns the first quest of that kind and throws if there is none, so a missing quest
        // fails the test here.
        return snapshot.m_128437_("quests", Tag.TAG_COMPOUND).stream().map(CompoundTag.class::cast)
                .filter(q -> q.m_128461_("kind").equals(kind)).findFirst().orElseThrow();
    }

    private static List<Integer> progress(CompoundTag snapshot) {
        return snapshot.m_128437_("quests", Tag.TAG_COMPOUND).stream().map(q -> ((CompoundTag) q).m_128451_("progress")).toList();
    }

    private static float needle(float angle) {
        // Folds a reading into (-0.5, 0.5]; for example 0.995 becomes -0.005, which is within the
        // 0.01 tolerance of 0.
        return angle > 0.5F ? angle - 1.0F : angle;
    }

    private static List<Button> buttons() {
        // Keeps the Button children that pass the filter, in the screen's child order, which
        // action and rows rely on.
        return Minecraft.m_91087_().f_91080_.children().stream().filter(Button.class::isInstance).map(Button.class::cast)
                .filter(b -> b.f_93624_).toList();
    }

    /** The open screen's visible, active button with this label (an active tab, or else the action). */
    private static Button button(String label) {
        return buttons().stream().filter(b -> b.f_93623_ && b.getMessage().getString().equals(label))
                .reduce((first, last) -> last).orElseThrow(() -> new AssertionError("No button " + label));
    }

    private static String action() {
        List<Button> all = buttons();
        // The last button in child order is taken as the action; this throws if the screen has no
        // buttons.
        return all.get(all.size() - 1).getMessage().getString();
    }

    /** The destination rows the open screen shows (the buttons between the Done button and the action). */
    private static List<String> rows() {
        List<Button> all = buttons();
        // The first four buttons are skipped and the last is left out as the action; Math.max
        // stops the end index from falling below the start when the screen has four buttons or
        // fewer.
        return all.subList(4, Math.max(4, all.size() - 1)).stream().map(b -> b.getMessage().getString()).toList();
    }
}
