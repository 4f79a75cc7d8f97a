/*
 * Runs whole games through GameRun with claim mode on, and checks the results through printed
 * command output, events posted on the Forge bus and files under config/opworldlike. Each test
 * builds a run from a JSON options string, uses arrive to join players and place them just above
 * the anchor high over Rum Wolf's centre, then acts through block placing and breaking, kills,
 * commands and ticks. Tests that rewrite shared files restore the old content in finally, because
 * later tests and runs read the same files. The explode and embed helpers turn event lists and
 * queue lines into values the asserts can compare.
 */
package br.com.zalrerix.opworldlike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opworldlike.claim.GriefProtectionConfig;
import br.com.zalrerix.opworldlike.claim.IslandDominionBonusData;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

import com.solmochi.mmnmaddon.AbilityCall;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/**
 * Jobs 11-15 (claim mode on): scoring and conquest, protection, territory messages, dominion bonus,
 * title export and announcements. The contested island is Rum Wolf.
 */
class ClaimsTest {
    /**
     * A relative path, so it resolves against the working directory and points at the same folder
     * as the config and store classes; files written there stay between runs.
     */
    private static final Path CONFIG = Path.of("config", "opworldlike");

    @Test
    void placingKillingAndPresenceScoreAndTheScheduledReviewHandsTheIslandToAStrongerRival() {
        // Rival ClCarl's 10 points pass the conquest minimum of 5 and beat the owner's score, so
        // the island changes hands at the next review.
        try (GameRun run = GameRun.create(options("\"firstClaimPoints\":2,\"blockPlacePoints\":1,\"monsterKillPoints\":1,"
                + "\"presencePoints\":1,\"conquestMinimumPoints\":5,\"conquestAdvantage\":1.0"))) {
            ServerPlayer bob = arrive(run, "ClBob");
            assertTrue(bob.placeBlock(anchor(), Blocks.f_50069_.m_49966_()));
            assertTrue(run.run("as ClBob island info").contains("Dono: sem dono"));
            // Placing alone does not make ClBob the owner; the blaze kill right after does, as the
            // two info checks show.
            kill(bob, spawnBlaze(run, anchor().m_7494_()));
            assertTrue(run.run("as ClBob island info").contains("Dono: Jogador ClBob"));

            String rival = run.run("island admin addscore player ClCarl 10 rum_wolf");
            // The alert prints as soon as the score is added, but ownership only moves at the
            // review, so the owner line still names ClBob here.
            assertTrue(rival.contains("[ClBob] [Ilhas] Alerta 90%: Jogador ClCarl esta perto de tomar Rum Wolf (10/5 pontos)."), rival);
            assertTrue(rival.contains("Dono: Jogador ClBob."), rival);
            // 1200 ticks are enough for the scheduled review to run and print the conquest.
            assertTrue(run.tick(1200).contains("[ClBob] [Ilhas] Jogador ClCarl tomou Rum Wolf na revisao de ilhas."));

            // The restart checks that scores and the new owner survive a reload, not just the live
            // state.
            run.restart().run("join ClBob");
            String top = run.run("as ClBob island top rum_wolf", "as ClBob island info rum_wolf");
            assertTrue(top.contains("1. Jogador ClCarl - 10.00"), top);
            assertTrue(top.contains("2. Jogador ClBob - 3.00"), top);
            assertTrue(top.contains("Dono: Jogador ClCarl"), top);
        }
        // Issue 13: a second world in the same game counts presence from its own ticks, not the first's.
        try (GameRun second = GameRun.create(options("\"presencePoints\":1"))) {
            arrive(second, "ClBob");
            // This run counts ticks from its own start, so 1201 ticks yield exactly one presence
            // award of 1.00.
            second.tick(1201);
            assertTrue(second.run("as ClBob island score").contains("(Jogador ClBob): 1.00"));
        }
    }

    @Test
    void aSpotScoresOnceAndTheSameVictimOnlyOncePerCooldown() {
        // One point comes from the first placement at the spot; breaking and placing again there
        // adds nothing. The first kill adds 5 and the second, within the victim cooldown, adds
        // nothing, so the total is 1 + 5 = 6.00.
        try (GameRun run = GameRun.create(options("\"blockPlacePoints\":1,\"playerKillPoints\":5"))) {
            ServerPlayer bob = arrive(run, "ClBob", "ClCarl");
            assertTrue(bob.placeBlock(anchor(), Blocks.f_50069_.m_49966_()));
            assertTrue(bob.breakBlock(anchor()));
            assertTrue(bob.placeBlock(anchor(), Blocks.f_50069_.m_49966_()));
            assertTrue(run.run("as ClBob island score").contains("(Jogador ClBob): 1.00"));
            kill(bob, run.player("ClCarl"));
            // The victim respawns elsewhere, so it is teleported back to make the second kill
            // happen on the island.
            run.run("respawn ClCarl", "tp ClCarl " + anchor().m_123341_() + " 261 " + anchor().m_123343_());
            kill(bob, run.player("ClCarl"));
            assertTrue(run.run("as ClBob island score").contains("(Jogador ClBob): 6.00"));
        }
    }

    @Test
    void outsidersAreRefusedNearTheOwnersAnchorsAndPvpFollowsTheIslandFlag() {
        // With a radius of 4, the chest one block from the anchor is protected, and the block 20
        // away is not.
        try (GameRun run = GameRun.create(options("\"protectionRadius\":4"))) {
            ServerPlayer owner = arrive(run, "ClOwner", "ClGuest");
            ServerPlayer guest = run.player("ClGuest");
            BlockPos chest = anchor().m_7918_(1, 0, 0);
            run.run("island admin transfer player ClOwner rum_wolf");
            assertTrue(owner.placeBlock(anchor(), Blocks.f_50069_.m_49966_()));
            assertTrue(owner.placeBlock(chest, Blocks.f_50087_.m_49966_()));

            // run.act captures what the lambda prints, so the refusal message can be checked along
            // with the false return.
            assertTrue(run.act(() -> assertFalse(guest.breakBlock(anchor())))
                    .contains("[ClGuest action bar] Esta area esta protegida pela tripulacao dominante."));
            assertTrue(run.overworld().m_8055_(anchor()).m_60713_(Blocks.f_50069_));
            assertFalse(guest.placeBlock(anchor().m_7494_(), Blocks.f_50069_.m_49966_()));
            assertTrue(run.overworld().m_8055_(anchor().m_7494_()).m_60795_());
            assertEquals(InteractionResult.FAIL, guest.interactBlock(InteractionHand.MAIN_HAND, chest));
            assertTrue(guest.placeBlock(anchor().m_7918_(20, 0, 0), Blocks.f_50069_.m_49966_()), "far from the anchors");

            // The first hit lands and takes the owner from 20 to 18 health. After pvp is turned
            // off, the refused hit leaves it at 18.
            assertTrue(owner.m_6469_(DamageSources.INSTANCE.m_269075_(guest), 2.0F), "pvp is public by default");
            run.run("as ClOwner island flag pvp false rum_wolf");
            assertFalse(owner.m_6469_(DamageSources.INSTANCE.m_269075_(guest), 2.0F));
            assertEquals(18.0F, owner.m_21223_());
        }
    }

    @Test
    void trustExplosionsLavaMobsAndTheGriefSwitch() throws Exception {
        try (GameRun run = GameRun.create(options("\"protectionRadius\":4"))) {
            ServerPlayer owner = arrive(run, "ClOwner", "ClGuest", "ClTrusted");
            ServerLevel level = run.overworld();
            BlockPos far = anchor().m_7918_(20, 0, 0);
            run.run("island admin transfer player ClOwner rum_wolf");
            assertTrue(owner.placeBlock(anchor(), Blocks.f_50069_.m_49966_()));
            assertTrue(owner.placeBlock(anchor().m_7918_(0, 0, 1), Blocks.f_50069_.m_49966_()));

            run.run("as ClOwner island trust ClTrusted rum_wolf", "as ClOwner island flag mob-griefing false rum_wolf");
            // A trusted player may break a protected block, the second anchor one block along z,
            // while the first anchor stays for the checks below.
            assertTrue(run.player("ClTrusted").breakBlock(anchor().m_7918_(0, 0, 1)));

            // An explosion with no exploder loses the anchor from its list and keeps only the far
            // block. The owner's own explosion keeps both.
            assertEquals(List.of(far), explode(level, null, far));
            assertEquals(List.of(anchor(), far), explode(level, owner, far), "the owner's own explosion");
            // Lava flowing onto the block above the anchor is turned into air, because the flag
            // set above refuses it.
            BlockEvent.FluidPlaceBlockEvent lava = new BlockEvent.FluidPlaceBlockEvent(level, anchor().m_7494_(),
                    anchor().m_6630_(2), Blocks.f_49991_.m_49966_(), Blocks.f_50016_.m_49966_());
            MinecraftForge.EVENT_BUS.post(lava);
            assertTrue(lava.getNewState().m_60795_());
            // With mob-griefing off, a blaze next to the anchor is denied griefing.
            EntityMobGriefingEvent grief = new EntityMobGriefingEvent(spawnBlaze(run, anchor().m_7494_()));
            MinecraftForge.EVENT_BUS.post(grief);
            assertEquals(Event.Result.DENY, grief.getResult());

            // A public flag lets the same explosion through; an ability's effect is still refused.
            run.run("as ClOwner island flag explosions true rum_wolf");
            // Once explosions are public the anchor stays in the list. Run inside AbilityCall, the
            // same explosion still drops it.
            assertEquals(List.of(anchor(), far), explode(level, null, far));
            List<List<BlockPos>> ability = new ArrayList<>();
            AbilityCall.run(() -> ability.add(explode(level, null, far)));
            assertEquals(List.of(List.of(far)), ability);

            // Issue 3: grief protection off in the file stops a protected break from being refused.
            Path file = CONFIG.resolve("grief-protection.toml");
            // The value is static, so loadOrCreate must run again both after the edit and after
            // the restore in finally for either to take effect.
            String original = Files.readString(file);
            try {
                Files.writeString(file, "enabled = false\n");
                GriefProtectionConfig.loadOrCreate();
                assertTrue(run.player("ClGuest").breakBlock(anchor()));
            } finally {
                Files.writeString(file, original);
                GriefProtectionConfig.loadOrCreate();
            }
        }
    }

    @Test
    void territoryMessagesAreDefaultOrCustomInThePlayersLanguage() throws Exception {
        Path preferences = CONFIG.resolve("player-preferences.properties");
        // A null marks a file that did not exist, so finally deletes it instead of writing back.
        String original = Files.exists(preferences) ? Files.readString(preferences) : null;
        try (GameRun run = GameRun.create(options("\"protectionRadius\":4"))) {
            ServerPlayer owner = arrive(run, "ClOwner", "ClGuest");
            run.run("island admin transfer player ClOwner rum_wolf");
            assertTrue(owner.placeBlock(anchor(), Blocks.f_50069_.m_49966_()));
            // A point 2 blocks off is inside the radius of 4, and 40 blocks off is outside it.
            String near = "tp ClGuest " + (anchor().m_123341_() + 2) + " 260 " + anchor().m_123343_();
            String away = "tp ClGuest " + (anchor().m_123341_() + 40) + " 260 " + anchor().m_123343_();

            run.run(near);
            // One tick after the move is enough for the entry message on the action bar.
            assertTrue(run.tick(1).contains("[ClGuest action bar] Territorio protegido: Rum Wolf | Dono: Jogador ClOwner"));
            run.run(away);
            assertTrue(run.tick(1).contains("[ClGuest action bar] Saiu do territorio protegido: Rum Wolf"));

            // The placeholders are filled with the island and owner names. The exit message has no
            // custom text, so it stays the default but follows the player's language.
            run.run("as ClOwner island message enter Bem-vindo a <island>, terra de <owner>!");
            // The language line is appended to the existing preferences, which are restored
            // afterwards, and the next move already picks it up.
            Files.writeString(preferences, (original == null ? "" : original + "\n")
                    + "players." + run.player("ClGuest").m_20148_() + ".language=en_US\n");
            run.run(near);
            assertTrue(run.tick(1).contains("[ClGuest action bar] Bem-vindo a Rum Wolf, terra de Jogador ClOwner!"));
            run.run(away);
            assertTrue(run.tick(1).contains("[ClGuest action bar] Left protected territory: Rum Wolf"));
        } finally {
            if (original == null) {
                Files.deleteIfExists(preferences);
            } else {
                Files.writeString(preferences, original);
            }
        }
    }

    @Test
    void theDominionBonusFollowsTheOwningCrewsCaptainAtLoginAndStartAndIsReappliedOnRespawn() {
        try (GameRun run = GameRun.create(options("\"firstClaimPoints\":1,\"blockPlacePoints\":1"))) {
            try {
                ServerPlayer captain = arrive(run, "ClCap", "ClMate");
                run.run("as ClCap crew create ClaimCrewX", "as ClCap crew invite ClMate", "as ClMate crew accept");
                assertTrue(captain.placeBlock(anchor(), Blocks.f_50069_.m_49966_()));
                // The captain is in a crew, so the claim goes to the crew, not to the player.
                assertTrue(run.run("as ClCap island info").contains("Dono: Tripulacao claimcrewx"));
                assertEquals(1, bonuses(run, "ClCap"));

                // When the captain leaves, ClMate relogs and, as the new captain, gets the bonus
                // at login.
                run.run("as ClCap crew leave", "leave ClMate", "join ClMate");
                assertEquals(0, bonuses(run, "ClCap"));
                assertEquals(1, bonuses(run, "ClMate"), "the new captain, at login");

                // The crew is gone: at the next start the bonus returns to the captain stored on the claim.
                run.run("as ClMate crew leave");
                run.restart();
                assertEquals(1, bonuses(run, "ClCap"));
                assertEquals(0, bonuses(run, "ClMate"));

                run.run("join ClCap");
                MinepieceModVariables.PlayerVariables vars = run.player("ClCap")
                        .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).resolve().orElseThrow();
                // Once the bounty is set, PlayerBountyOld only becomes 7 if the level update runs
                // again on respawn.
                vars.PlayerBounty = 7;
                run.run("respawn ClCap");
                assertEquals(7, vars.PlayerBountyOld, "the level update that adds the bonus ran again");
            } finally {
                // Both players rejoin and leave their crews in finally, so the test's crew does
                // not outlive it even if an assert fails.
                run.run("join ClCap", "join ClMate", "as ClCap crew leave", "as ClMate crew leave");
            }
        }
    }

    @Test
    void ownersAreExportedForTitlesAndReviewsAreQueuedForTheAnnouncer() throws Exception {
        Path queue = CONFIG.resolve("discord-announcements.queue");
        try (GameRun run = GameRun.create(GameRun.CLAIMS)) {
            run.run("join ClOwner", "island admin transfer player ClOwner rum_wolf");
            String uuid = run.player("ClOwner").m_20148_().toString();
            // The queue file grows across runs, so the count before the review is the baseline for
            // the two new lines.
            int before = Files.exists(queue) ? Files.readAllLines(queue).size() : 0;
            assertTrue(run.run("island admin review").contains("Revisao executada: 0 conquistas, 0 transferencias, 1 claims avaliados."));
            List<String> queued = Files.readAllLines(queue);
            assertEquals(before + 2, queued.size(), queued.toString());
            // embed reads the Base64 field at the given index of each queued line.
            assertEquals("[Ilhas] Analise iniciada | Island review started", embed(queued.get(before), 2));
            assertTrue(embed(queued.get(before + 1), 3).contains("- Tracked claims: **1**"));

            // The title stats file is read after a restart and checked for one player with one
            // island, Rum Wolf.
            run.restart();
            Properties titles = new Properties();
            try (Reader in = Files.newBufferedReader(CONFIG.resolve("claim-title-stats.properties"))) {
                titles.load(in);
            }
            assertEquals("1", titles.getProperty("playerCount"));
            assertEquals("ClOwner", titles.getProperty("players." + uuid + ".name"));
            assertEquals("1", titles.getProperty("players." + uuid + ".islandCount"));
            assertEquals("Rum Wolf", titles.getProperty("players." + uuid + ".specialNames"));
        }
    }

    /** Weekly decay follows the wall clock (Sundays from 03:00), so it is off: scores read the same any day. */
    private static String options(String extra) {
        // The extra text is pasted inside the object, so it must be key:value pairs without
        // braces. For example, "\"protectionRadius\":4" gives
        // {"claimMode":true,"importedIslands":false,"weeklyDecayPercent":0,"protectionRadius":4}.
        return "{\"claimMode\":true,\"importedIslands\":false,\"weeklyDecayPercent\":0," + extra + "}";
    }

    /** Where the tests build: high above Rum Wolf's centre. */
    private static BlockPos anchor() {
        // orElseThrow fails the test at once if the catalog has no rum_wolf entry.
        IslandDefinition island = UniqueIslandCatalog.byId("rum_wolf").orElseThrow();
        return new BlockPos(island.centerX(), 260, island.centerZ());
    }

    /** Joins the players (the first is the operator), lets their starter travel end, brings them over. */
    private static ServerPlayer arrive(GameRun run, String... names) {
        for (String name : names) {
            run.run("join " + name);
        }
        // Waits for every player's arrival message before teleporting, so the starter travel
        // cannot move them afterwards. They land at y 261, one block above the anchor.
        run.untilPrinted(Arrays.stream(names).map(name -> "[" + name + " action bar] You arrived at").toArray(String[]::new));
        for (String name : names) {
            run.run("tp " + name + " " + anchor().m_123341_() + " 261 " + anchor().m_123343_());
        }
        return run.player(names[0]);
    }

    private static Entity spawnBlaze(GameRun run, BlockPos pos) {
        // A blaze makes a ready monster for kill scoring and mob-griefing checks.
        Entity blaze = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", "blaze")).m_20615_(run.overworld());
        blaze.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, 0.0F, 0.0F);
        run.overworld().m_7967_(blaze);
        return blaze;
    }

    /** Posts an explosion over the anchor and a far block; returns the blocks it may still break. */
    private static List<BlockPos> explode(ServerLevel level, Entity exploder, BlockPos far) {
        // The list must be mutable, since handlers remove protected positions from it in place.
        // Its contents after posting are what the explosion may still break.
        List<BlockPos> hit = new ArrayList<>(List.of(anchor(), far));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new Explosion(exploder), hit, new ArrayList<>()));
        return hit;
    }

    private static void kill(ServerPlayer killer, Entity victim) {
        // 1000 damage kills outright, and the assert checks that the hit was accepted at all.
        assertTrue(((LivingEntity) victim).m_6469_(DamageSources.INSTANCE.m_269075_(killer), 1000.0F));
    }

    private static int bonuses(GameRun run, String name) {
        // The lookup uses the UUID that PlayerList.offlineUuid gives for the name, so it can check
        // a player who is offline.
        return IslandDominionBonusData.get(run.overworld()).bonusCount(PlayerList.offlineUuid(name));
    }

    private static String embed(String line, int field) {
        // The line splits on a literal pipe, the escaped regex, with fields counted from zero. The
        // chosen field is decoded as URL-safe Base64 into UTF-8 text.
        return new String(Base64.getUrlDecoder().decode(line.split("\\|")[field]), StandardCharsets.UTF_8);
    }
}
