/*
 * Runs the mod's commands through a scripted game session and checks the text they print. Each
 * test starts a GameRun and feeds it console lines such as "join", "as <player> …" and plain
 * console commands. It then asserts that the returned output contains each expected line, where
 * player-facing lines carry a "[Name]" prefix. Several tests close and restart the same run to
 * check what persists: crews, fake players and a game rule. The fake-player test also writes files
 * under the working folders and restores the fake-player state file in a finally block.
 */
package br.com.zalrerix.opworldlike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opworldlike.client.LogPoseScreen;
import br.com.zalrerix.opworldlike.crew.CrewPersistenceStore;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

import com.mojang.authlib.properties.Property;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;

import org.junit.jupiter.api.Test;

/** Jobs 7-10: /island, /crew (with crews kept across restarts), /opfakeplayers and the boss-interval game rule. */
class CommandsTest {
    @Test
    void islandPlayerSubcommandsPrintTheirResults() {
        try (GameRun run = GameRun.create(GameRun.CLAIMS)) {
            // Deckhand joins as a second player who does not own the island, used later for the
            // refused management command.
            run.run("join Isla", "join Deckhand");
            // The first login sends Isla to her starter island; /island tp waits for that journey.
            run.untilPrinted("[Isla action bar] You arrived");
            // Teleporting Isla to the computed safe spawn of shimotsuki_village places her on that
            // island, so subcommands given without an island id act on it.
            BlockPos spawn = OnePieceGeography.safeSpawnFor(run.overworld().m_7328_(),
                    UniqueIslandCatalog.byId("shimotsuki_village").orElseThrow());
            run.run("tp Isla " + spawn.m_123341_() + " " + spawn.m_123342_() + " " + spawn.m_123343_());
            // One batch covers valid and invalid arguments for each subcommand. The output is one
            // text, so each expected line is checked with contains and their order is not checked.
            String out = run.run("as Isla island info", "as Isla island score", "as Isla island top",
                    "as Isla island trust Deckhand", "as Isla island untrust Deckhand",
                    "as Isla island trustcrew Red_Hair", "as Isla island untrustcrew Red_Hair",
                    "as Isla island flag pvp false", "as Isla island flag nope true",
                    "as Isla island message enter Welcome aboard", "as Isla island message exit Farewell",
                    "as Isla island message clear all", "as Isla island message clear xyz",
                    "as Isla island settings keepinventory one_piece", "as Isla island settings keepinventory maybe",
                    "as Isla island settings fruitlives true", "as Isla island info atlantis",
                    "as Deckhand island flag pvp true", "as Isla island tp drum", "as Isla island map");
            for (String line : List.of("[Isla] Ilha: Shimotsuki Village | Tema: NORMAL | Claim: sim",
                    "[Isla] Dono: sem dono. Primeiro jogador ou tripulacao com 100.00 pontos conquista a ilha.",
                    "[Isla] Sua pontuacao nesta ilha (Jogador Isla): 0.00", "[Isla] Ainda nao ha pontuacao nesta ilha.",
                    "[Isla] Trust adicionado para Deckhand.", "[Isla] Trust removido de Deckhand.",
                    "[Isla] Trust de crew adicionado para red_hair.", "[Isla] Trust de crew removido de red_hair.",
                    "[Isla] Flag pvp definida como false.", "[Isla] Flag invalida.",
                    "[Isla] Mensagem de entrada definida.", "[Isla] Mensagem de saida definida.",
                    "[Isla] Mensagem limpa.", "[Isla] Use enter, exit ou all.",
                    "[Isla] Keep inventory mode set to one_piece.",
                    "[Isla] keepInventoryMode must be true, false or one_piece",
                    "[Isla] Devil fruit lives follow Mine Piece's native rules",
                    "[Isla] Ilha alvo nao encontrada: atlantis.",
                    "[Deckhand] Apenas o dono, capitao da crew dona ou operadores podem gerenciar esta ilha.",
                    "[Isla action bar] Preparing the destination...")) {
                // Passing the line as the failure message makes a failure name the missing line.
                assertTrue(out.contains(line), line);
            }
            // The last command in the batch, island map, leaves LogPoseScreen open on the client.
            assertInstanceOf(LogPoseScreen.class, Minecraft.m_91087_().f_91080_);
        }
    }

    @Test
    void islandAdminSubcommandsRunFromTheConsoleAndOnlyForOperators() {
        try (GameRun run = GameRun.create(GameRun.CLAIMS)) {
            run.run("join Isla", "join Deckhand");
            // Deckhand is not an operator, so the admin branch is refused as an incorrect argument
            // and mapstats prints nothing.
            String refused = run.run("as Deckhand island admin mapstats");
            assertFalse(refused.contains("Seed:"), refused);
            assertTrue(refused.contains("[Deckhand] Incorrect argument"), refused);

            // Lines without "as" run from the console. The -5 score is refused by the argument's
            // 0.0 minimum, and the bare "island admin transfer crew" is reported as incomplete.
            String out = run.run("island admin mapstats",
                    "island admin addscore player Isla 150 shimotsuki_village", "island admin addscore player Isla -5 drum",
                    "island admin transfer crew Red_Hair shimotsuki_village", "as Isla island info shimotsuki_village",
                    "island admin review", "island admin clear shimotsuki_village", "island admin clear atlantis",
                    "as Isla island info shimotsuki_village", "island admin spawninfo Isla",
                    // The short crew forms, without the "crew" literal.
                    "island admin addscore Red_Hair 20 drum", "island admin transfer Straw_Hat drum",
                    "as Isla island info drum", "island admin transfer crew");
            // Adding 150 points passes the 100-point threshold, so the message already names Isla
            // as owner.
            for (String line : List.of("Seed: 42 | Ilhas totais: ", "EAST_BLUE: total ",
                    "Adicionados 150.00 pontos para Jogador Isla em Shimotsuki Village. Total: 150.00. Dono: Jogador Isla.",
                    "Double must not be less than 0.0",
                    "Ilha transferida para Tripulacao red_hair.", "[Isla] Dono: Tripulacao red_hair",
                    "Revisao executada: ", "Claim e pontuacao limpos para Shimotsuki Village.",
                    "Ilha alvo nao encontrada: atlantis.", "[Isla] Dono: sem dono.", "Isla: Dawn Island",
                    "Adicionados 20.00 pontos para Tripulacao red_hair em Drum Island. Total: 20.00.",
                    "Ilha transferida para Tripulacao straw_hat.", "[Isla] Dono: Tripulacao straw_hat",
                    "Unknown or incomplete command")) {
                assertTrue(out.contains(line), line);
            }
            // The rerolled island cannot be known in advance, so its name is cut out of the
            // message and compared with what spawninfo then reports.
            String reroll = run.run("island admin rerollspawn Isla");
            int at = reroll.indexOf("Spawn de Isla redefinido para ");
            assertTrue(at >= 0, reroll);
            // The search for ".\n" starts at the message itself, so a period earlier in the output
            // is skipped; if the end is missing, indexOf gives -1 and substring throws.
            String island = reroll.substring(at + "Spawn de Isla redefinido para ".length(), reroll.indexOf(".\n", at));
            // The trailing newline makes the whole name match, not just a prefix of a longer one.
            assertTrue(run.run("island admin spawninfo Isla").contains("Isla: " + island + "\n"), island);
        }
    }

    @Test
    void crewCommandsRunTheCrewLifecycle() {
        try (GameRun run = GameRun.create(GameRun.CLAIMS)) {
            // Crews are kept for the whole game folder: leave any crew an earlier run left behind.
            run.run("join Cap", "join Mate", "join Third", "as Cap crew leave", "as Mate crew leave", "as Third crew leave");
            // "x" breaks the 3-to-20-character name rule, and "red_hair" is refused while "Red
            // Hair" exists. Mate, once a member, still cannot invite because only the captain may.
            String out = run.run("as Cap crew create Red Hair", "as Mate crew create x", "as Third crew create red_hair",
                    "as Cap crew invite Mate", "as Mate crew accept", "as Mate crew invite Third",
                    "as Cap crew invite Third", "as Third crew deny", "as Third crew accept", "as Cap crew info",
                    "as Cap crew rename Straw Hats", "crew list", "as Cap crew kick Mate",
                    "as Cap crew invite Third", "as Third crew accept", "as Third crew leave", "as Cap crew info Straw Hats",
                    "as Cap crew disband", "as Cap crew info");
            // crew info names the captain by UUID string, so the expected line is built from Cap's
            // UUID.
            String cap = run.player("Cap").m_20148_().toString();
            for (String line : List.of("[Cap] Crew criada: Red Hair.",
                    "[Mate] Nome invalido. Use 3 a 20 caracteres", "[Third] Ja existe uma crew com esse nome.",
                    "[Mate] Cap convidou voce para a crew Red Hair.", "[Mate] Voce entrou na crew Red Hair.",
                    "[Mate] Apenas o capitao pode convidar para a crew.", "[Third] Convite recusado.",
                    "[Third] Voce nao tem convite de crew pendente.",
                    "[Cap] Crew: Red Hair | Membros: 2 | Capitao: " + cap,
                    "[Cap] Crew renomeada para Straw Hats. Claims atualizados: 0.", "- Straw Hats (2 membros)",
                    "[Cap] Mate foi removido da crew.", "[Third] Voce entrou na crew Straw Hats.",
                    "[Third] Voce saiu da crew Straw Hats.", "[Cap] Crew: Straw Hats | Membros: 1 | Capitao: " + cap,
                    "[Cap] Crew desfeita: Straw Hats.", "[Cap] Voce nao esta em uma crew.")) {
                assertTrue(out.contains(line), line);
            }
        }
    }

    @Test
    void crewsSurviveARestartAndDisbandedOnesDoNot() {
        try (GameRun run = GameRun.create(GameRun.CLAIMS)) {
            // Kaya leaves any earlier crew first so the create succeeds.
            run.run("join Kaya", "as Kaya crew leave", "as Kaya crew create Going Merry");
            restartAsANewProcess(run);
            assertTrue(run.run("crew list").contains("- Going Merry (1 membros)"));
            // Players are not present after a restart, so Kaya joins again before asking for crew
            // info.
            assertTrue(run.run("join Kaya", "as Kaya crew info").contains("[Kaya] Crew: Going Merry | Membros: 1"));
            run.run("as Kaya crew disband");
            restartAsANewProcess(run);
            assertFalse(run.run("crew list").contains("Going Merry"));
        }
    }

    /** A dedicated server's restart is a new process: it starts with no crew in memory. */
    private static void restartAsANewProcess(GameRun run) {
        // The run is closed before the empty snapshot list is saved and restarted only afterwards.
        run.close();
        CrewPersistenceStore.saveSnapshots(List.of(), "new server process");
        run.restart();
    }

    @Test
    void fakePlayersSpawnGetSkinsAreProtectedAndComeBackAfterRestart() throws Exception {
        Path state = Path.of("config", "opworldlike", "one-piece-fakeplayers.properties");
        // The state file's bytes are kept, or null when the file is absent, so the finally block
        // can put back exactly what was there.
        byte[] saved = Files.exists(state) ? Files.readAllBytes(state) : null;
        // The server's SkinsRestorer plugin keeps a signed skin saved for Luffy's name.
        Path skinFile = Path.of("plugins", "SkinsRestorer", "skins", "luffy.playerskin");
        Files.createDirectories(skinFile.getParent());
        // The value and signature are fixed strings that are asserted later, proving the file's
        // skin is the one applied.
        Files.writeString(skinFile, "{\"lastKnownName\":\"MonkeyDLuffy\",\"value\":\"dGV4dHVyZXM=\",\"signature\":\"c2lnbmVk\"}");
        try (GameRun run = GameRun.create(null)) {
            // The one real player (the operator) has a name the mod keeps for a fake player.
            String out = run.run("join Nami", "opfakeplayers spawn");
            assertTrue(out.contains("Nome em uso por jogador nao gerenciado: Nami"), out);
            assertTrue(out.contains("Spawn solicitado para 19 fake players de One Piece ausentes."), out);
            // 20 is Nami plus 19 fake players.
            assertEquals(20, run.server().m_6846_().m_11309_(), "Nami and 19 fake players");
            ServerPlayer zoro = run.player("RoronoaZoro");
            assertEquals("shimotsuki_village", OnePieceGeography.claimIslandAt(run.overworld().m_7328_(),
                    zoro.m_146903_(), zoro.m_146907_()).map(IslandDefinition::id).orElse(null));

            // Only Luffy stays for his skin: each fake player keeps the chunks of its own island loaded.
            for (ServerPlayer player : List.copyOf(run.server().m_6846_().m_11314_())) {
                if (!List.of("Nami", "MonkeyDLuffy").contains(player.m_36316_().getName())) {
                    run.run("fakeplayer kill " + player.m_36316_().getName());
                }
            }
            // The server is advanced before the skin is read.
            run.tick(111);
            // Clients show no unsigned skin from the characters' own skin site, so the saved one is used.
            ServerPlayer luffy = run.player("MonkeyDLuffy");
            Property skin = luffy.m_36316_().getProperties().get("textures").iterator().next();
            assertEquals("dGV4dHVyZXM=", skin.getValue());
            assertEquals("c2lnbmVk", skin.getSignature());
            ServerPlayer nami = run.player("Nami");
            // Each deals 5 damage to the other: the fake player's health stays at its maximum,
            // while Nami's drops below hers.
            luffy.m_6469_(DamageSources.INSTANCE.m_269075_(nami), 5.0F);
            nami.m_6469_(DamageSources.INSTANCE.m_269075_(luffy), 5.0F);
            assertEquals(luffy.m_21233_(), luffy.m_21223_(), "a managed fake player takes no damage");
            assertTrue(nami.m_21223_() < nami.m_21233_(), "a real player with a listed name is not protected");

            // Persistence: 400 ticks after the restart the mod has the plugin spawn all of them again.
            run.restart();
            // Nami joins again after the restart, then 400 ticks pass before the count is checked.
            run.run("join Nami");
            run.tick(400);
            assertEquals(20, run.server().m_6846_().m_11309_(), "Nami and 19 fake players");
            // remove also switches persistence off, as the list output confirms.
            String removed = run.run("opfakeplayers remove", "opfakeplayers list");
            assertTrue(removed.contains("Remocao solicitada para 19 fake players"), removed);
            assertTrue(removed.contains("Persistencia: desativada."), removed);
            // Afterwards the player list holds only Nami.
            assertEquals(List.of(run.player("Nami")), run.server().m_6846_().m_11314_());
        } finally {
            if (saved == null) {
                Files.deleteIfExists(state);
            } else {
                Files.write(state, saved);
            }
        }
    }

    @Test
    void bossIntervalGameRuleIsReadByTheModAndKept() {
        String rule = "gamerule opworldlikeMinePieceBossSpawnMinutes";
        try (GameRun run = GameRun.create(null)) {
            // A fresh world reports 10, the value from its creation option.
            assertTrue(run.run(rule).contains("is currently set to: 10"));
            assertTrue(run.run(rule + " 3").contains("is now set to: 3"));
            // "soon" is not a number and is rejected, so the rule stays at 3.
            run.run(rule + " soon");
            assertEquals(3, OmpWorldGameRules.minePieceBossSpawnMinutes(run.overworld()));
            // The world's creation option (10) is applied once only: the changed rule survives a restart.
            run.restart();
            assertEquals(3, OmpWorldGameRules.minePieceBossSpawnMinutes(run.overworld()));
        }
    }
}
