/*
 * Registers the crew command tree, which the requires predicate gates on
 * IslandAccess.claimsEnabled, and implements each subcommand as a static handler that reads the
 * caller's state through MinePieceBridge, acts, then persists. Handlers share one pattern: guard
 * checks run in order, the first failing one replies through send and returns 0, and otherwise the
 * bridge call runs, CrewPersistenceStore saves, and the handler returns 1. The only state kept
 * here is a shared map from invitee UUID to a pending invite with an expiry time, which invite
 * fills and accept, deny and validInvite drain. Every reply carries a Portuguese and an English
 * text, handed together to OmpMessages.component with the recipient player. Renaming also migrates
 * island claims from the old crew name to the new one.
 */
package br.com.zalrerix.opworldlike.command;

import br.com.zalrerix.opworldlike.OmpMessages;
import br.com.zalrerix.opworldlike.claim.IslandAccess;
import br.com.zalrerix.opworldlike.claim.IslandClaim;
import br.com.zalrerix.opworldlike.claim.IslandClaimsData;
import br.com.zalrerix.opworldlike.crew.CrewPersistenceStore;
import br.com.zalrerix.opworldlike.integration.CrewInfo;
import br.com.zalrerix.opworldlike.integration.MinePieceBridge;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

public final class CrewCommands {
    /**
     * Invite lifetime in milliseconds: 120_000 ms is two minutes, added to the current clock when
     * an invite is stored.
     */
    private static final long INVITE_TTL_MS = 120_000L;
    /**
     * Pending invites keyed by invitee UUID. A new invite to the same player replaces the earlier
     * one, so each player holds at most one. Entries are removed only by accept, deny and
     * validInvite.
     */
    private static final Map<UUID, PendingInvite> INVITES = new ConcurrentHashMap<>();

    private CrewCommands() {
    }

    /**
     * Bare /crew and /crew info both show the caller's own crew, while info with a name looks up
     * another crew and offers crew-name suggestions. The name arguments are greedy strings, so
     * they take the rest of the line, spaces included. invite and kick take an EntityArgument
     * named player.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("crew")
                .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                .executes(CrewCommands::infoSelf)
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .executes(CrewCommands::create)))
                .then(Commands.m_82127_("info")
                        .executes(CrewCommands::infoSelf)
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .suggests(CrewCommands::suggestCrews)
                                .executes(CrewCommands::infoNamed)))
                .then(Commands.m_82127_("list")
                        .executes(CrewCommands::list))
                .then(Commands.m_82127_("invite")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(CrewCommands::invite)))
                .then(Commands.m_82127_("accept")
                        .executes(CrewCommands::accept))
                .then(Commands.m_82127_("deny")
                        .executes(CrewCommands::deny))
                .then(Commands.m_82127_("kick")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(CrewCommands::kick)))
                .then(Commands.m_82127_("leave")
                        .executes(CrewCommands::leave))
                .then(Commands.m_82127_("rename")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .executes(CrewCommands::rename)))
                .then(Commands.m_82127_("disband")
                        .executes(CrewCommands::disband)));
    }

    /**
     * Checks run in this order: bridge availability, name format, caller not already in a crew,
     * name not taken, then creation. Only a successful create is saved.
     */
    private static int create(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        if (!ensureApi(context)) {
            return 0;
        }
        // The name is normalized before validation and lookup, so "  Red   Hats " becomes "Red
        // Hats" and is checked as 8 characters.
        String name = normalizeDisplayName(StringArgumentType.getString(context, "name"));
        if (!validCrewName(name)) {
            send(context, "Nome invalido. Use 3 a 20 caracteres: letras, numeros, espaco, _ ou -.",
                    "Invalid name. Use 3 to 20 characters: letters, numbers, space, _ or -.");
            return 0;
        }
        if (MinePieceBridge.crewOf(player).isPresent()) {
            send(context, "Voce ja esta em uma crew.", "You are already in a crew.");
            return 0;
        }
        if (MinePieceBridge.crewByName(name).isPresent()) {
            send(context, "Ja existe uma crew com esse nome.", "A crew with that name already exists.");
            return 0;
        }
        if (!MinePieceBridge.createCrew(player, name)) {
            send(context, "Nao foi possivel criar a crew agora.", "Could not create the crew right now.");
            return 0;
        }
        // Uses saveCurrent, as accept does, while leave, kick, rename and disband use
        // saveCurrentExact.
        CrewPersistenceStore.saveCurrent("crew create");
        send(context, "Crew criada: " + name + ".", "Crew created: " + name + ".");
        return 1;
    }

    /**
     * Serves bare /crew and /crew info. When the caller has no crew, it replies with a hint and
     * returns 0.
     */
    private static int infoSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
        if (crew.isEmpty()) {
            send(context, "Voce nao esta em uma crew. Use /crew create <nome> ou aceite um convite.",
                    "You are not in a crew. Use /crew create <name> or accept an invite.");
            return 0;
        }
        sendCrewInfo(context, crew.get());
        return 1;
    }

    private static int infoNamed(CommandContext<CommandSourceStack> context) {
        // The name goes to crewByName exactly as typed, without the normalization that create and
        // rename apply.
        String name = StringArgumentType.getString(context, "name");
        Optional<CrewInfo> crew = MinePieceBridge.crewByName(name);
        if (crew.isEmpty()) {
            send(context, "Crew nao encontrada.", "Crew not found.");
            return 0;
        }
        sendCrewInfo(context, crew.get());
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> context) {
        List<CrewInfo> crews = MinePieceBridge.crews();
        if (crews.isEmpty()) {
            send(context, "Ainda nao ha crews criadas.", "There are no crews yet.");
            return 0;
        }
        send(context, "Crews ativas:", "Active crews:");
        // Prints at most the first 10 crews in the order the bridge returns them. With 14 crews,
        // indexes 0 to 9 are shown and the other four are left out with no count.
        for (int i = 0; i < Math.min(10, crews.size()); i++) {
            CrewInfo crew = crews.get(i);
            send(context, "- " + crew.name() + " (" + crew.members() + " membros)",
                    "- " + crew.name() + " (" + crew.members() + " members)");
        }
        return 1;
    }

    /**
     * Guards run in order: caller has a crew, caller passes isCaptain, target is not the caller,
     * and target has no crew. Only then is the invite stored and both players told.
     */
    private static int invite(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
        if (crew.isEmpty()) {
            send(context, "Voce precisa estar em uma crew para convidar.", "You must be in a crew to invite players.");
            return 0;
        }
        if (!isCaptain(player, crew.get())) {
            send(context, "Apenas o capitao pode convidar para a crew.", "Only the captain can invite players to the crew.");
            return 0;
        }
        if (player.m_20148_().equals(target.m_20148_())) {
            send(context, "Voce ja esta nessa crew.", "You are already in that crew.");
            return 0;
        }
        if (MinePieceBridge.crewOf(target).isPresent()) {
            send(context, target.m_36316_().getName() + " ja esta em uma crew.",
                    target.m_36316_().getName() + " is already in a crew.");
            return 0;
        }
        // Stores the crew name rather than the CrewInfo, so accept must re-check that the crew
        // still exists. Example: sent at clock T ms, the invite expires once the clock passes T +
        // 120000.
        INVITES.put(target.m_20148_(), new PendingInvite(crew.get().name(), player.m_20148_(), player.m_36316_().getName(),
                System.currentTimeMillis() + INVITE_TTL_MS));
        send(context, "Convite enviado para " + target.m_36316_().getName() + ".",
                "Invite sent to " + target.m_36316_().getName() + ".");
        send(target, player.m_36316_().getName() + " convidou voce para a crew " + crew.get().name()
                        + ". Use /crew accept ou /crew deny.",
                player.m_36316_().getName() + " invited you to crew " + crew.get().name()
                        + ". Use /crew accept or /crew deny.");
        return 1;
    }

    private static int accept(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        // validInvite drops an expired entry, so an accept after two minutes reports no pending
        // invite.
        PendingInvite invite = validInvite(player);
        if (invite == null) {
            send(context, "Voce nao tem convite de crew pendente.", "You have no pending crew invite.");
            return 0;
        }
        if (MinePieceBridge.crewOf(player).isPresent()) {
            // The invite is discarded when the player has joined some other crew in the meantime.
            INVITES.remove(player.m_20148_());
            send(context, "Voce ja esta em uma crew.", "You are already in a crew.");
            return 0;
        }
        // A crew disbanded or renamed after the invite no longer resolves by the stored name, so
        // the invite is dropped.
        if (MinePieceBridge.crewByName(invite.crewName()).isEmpty()) {
            INVITES.remove(player.m_20148_());
            send(context, "Essa crew nao existe mais.", "That crew no longer exists.");
            return 0;
        }
        // On a failed join the invite stays in the map, so the player can retry until it expires.
        if (!MinePieceBridge.addPlayerToCrew(player, invite.crewName())) {
            send(context, "Nao foi possivel entrar na crew agora.", "Could not join the crew right now.");
            return 0;
        }
        CrewPersistenceStore.saveCurrent("crew accept");
        // The entry is removed only after the join succeeded and was saved.
        INVITES.remove(player.m_20148_());
        send(context, "Voce entrou na crew " + invite.crewName() + ".", "You joined crew " + invite.crewName() + ".");
        // The inviter is found by the UUID stored in the invite. When that lookup gives null, the
        // notice is skipped.
        ServerPlayer inviter = player.f_8924_.m_6846_().m_11259_(invite.inviter());
        if (inviter != null) {
            send(inviter, player.m_36316_().getName() + " aceitou o convite da crew.",
                    player.m_36316_().getName() + " accepted the crew invite.");
        }
        return 1;
    }

    private static int deny(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        // The entry is removed before the expiry test, so an expired invite is cleared here too,
        // though it is reported as none pending.
        PendingInvite invite = INVITES.remove(player.m_20148_());
        if (invite == null || invite.expired()) {
            send(context, "Voce nao tem convite de crew pendente.", "You have no pending crew invite.");
            return 0;
        }
        send(context, "Convite recusado.", "Invite denied.");
        ServerPlayer inviter = player.f_8924_.m_6846_().m_11259_(invite.inviter());
        if (inviter != null) {
            send(inviter, player.m_36316_().getName() + " recusou o convite da crew.",
                    player.m_36316_().getName() + " denied the crew invite.");
        }
        return 1;
    }

    /**
     * Membership is checked first, then captaincy, then whether the target is protected. Only then
     * does the bridge remove the target and the change get saved.
     */
    private static int kick(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
        Optional<CrewInfo> targetCrew = MinePieceBridge.crewOf(target);
        // Crews are compared by name through sameCrew rather than by object identity. A missing
        // crew on either side gives the same not-in-your-crew reply.
        if (crew.isEmpty() || targetCrew.isEmpty() || !sameCrew(crew.get(), targetCrew.get())) {
            send(context, "Esse jogador nao esta na sua crew.", "That player is not in your crew.");
            return 0;
        }
        if (!isCaptain(player, crew.get())) {
            send(context, "Apenas o capitao pode remover membros.", "Only the captain can remove members.");
            return 0;
        }
        // Blocks kicking oneself or anyone who passes isCaptain for the target crew. Since
        // isCaptain also passes on m_20310_(2) or a null captain, such targets cannot be kicked
        // either.
        if (target.m_20148_().equals(player.m_20148_()) || isCaptain(target, targetCrew.get())) {
            send(context, "O capitao deve usar /crew leave ou /crew disband.", "The captain must use /crew leave or /crew disband.");
            return 0;
        }
        if (!MinePieceBridge.removePlayerFromCrew(target, true)) {
            send(context, "Nao foi possivel remover esse jogador agora.", "Could not remove that player right now.");
            return 0;
        }
        CrewPersistenceStore.saveCurrentExact("crew kick");
        send(context, target.m_36316_().getName() + " foi removido da crew.",
                target.m_36316_().getName() + " was removed from the crew.");
        // The kicked player is messaged directly, because it is not the command source.
        send(target, "Voce foi removido da crew " + crew.get().name() + ".",
                "You were removed from crew " + crew.get().name() + ".");
        return 1;
    }

    private static int leave(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
        if (crew.isEmpty()) {
            send(context, "Voce nao esta em uma crew.", "You are not in a crew.");
            return 0;
        }
        // The name is read before removal so the reply can still show it.
        String name = crew.get().name();
        // No captain check is made here, unlike invite, kick, rename and disband.
        if (!MinePieceBridge.removePlayerFromCrew(player, false)) {
            send(context, "Nao foi possivel sair da crew agora.", "Could not leave the crew right now.");
            return 0;
        }
        CrewPersistenceStore.saveCurrentExact("crew leave");
        send(context, "Voce saiu da crew " + name + ".", "You left crew " + name + ".");
        return 1;
    }

    /**
     * Guards: caller has a crew and passes isCaptain, then the new name is normalized and
     * validated and must not already exist.
     */
    private static int rename(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
        if (crew.isEmpty()) {
            send(context, "Voce nao esta em uma crew.", "You are not in a crew.");
            return 0;
        }
        if (!isCaptain(player, crew.get())) {
            send(context, "Apenas o capitao pode renomear a crew.", "Only the captain can rename the crew.");
            return 0;
        }
        String newName = normalizeDisplayName(StringArgumentType.getString(context, "name"));
        if (!validCrewName(newName)) {
            send(context, "Nome invalido. Use 3 a 20 caracteres: letras, numeros, espaco, _ ou -.",
                    "Invalid name. Use 3 to 20 characters: letters, numbers, space, _ or -.");
            return 0;
        }
        if (MinePieceBridge.crewByName(newName).isPresent()) {
            send(context, "Ja existe uma crew com esse nome.", "A crew with that name already exists.");
            return 0;
        }
        // The old name is kept for the claim migration below.
        String oldName = crew.get().name();
        if (!MinePieceBridge.renameCrew(oldName, newName)) {
            send(context, "Nao foi possivel renomear a crew agora.", "Could not rename the crew right now.");
            return 0;
        }
        // Claims migrate only after the bridge rename succeeds. migrateCrew gets the old name, the
        // new name and the captain UUID from the pre-rename CrewInfo, and its result is reported,
        // so 3 gives "Updated claims: 3".
        int migratedClaims = IslandClaimsData.get(player.m_284548_()).migrateCrew(oldName, newName, crew.get().captain());
        CrewPersistenceStore.saveCurrentExact("crew rename");
        send(context, "Crew renomeada para " + newName + ". Claims atualizados: " + migratedClaims + ".",
                "Crew renamed to " + newName + ". Updated claims: " + migratedClaims + ".");
        return 1;
    }

    /**
     * Checks only membership and isCaptain. Island claims are left untouched here, as the reply
     * states.
     */
    private static int disband(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        Optional<CrewInfo> crew = MinePieceBridge.crewOf(player);
        if (crew.isEmpty()) {
            send(context, "Voce nao esta em uma crew.", "You are not in a crew.");
            return 0;
        }
        if (!isCaptain(player, crew.get())) {
            send(context, "Apenas o capitao pode desfazer a crew.", "Only the captain can disband the crew.");
            return 0;
        }
        String name = crew.get().name();
        if (!MinePieceBridge.disbandCrew(name)) {
            send(context, "Nao foi possivel desfazer a crew agora.", "Could not disband the crew right now.");
            return 0;
        }
        CrewPersistenceStore.saveCurrentExact("crew disband");
        send(context, "Crew desfeita: " + name + ". Claims existentes serao reavaliados na revisao de ilhas.",
                "Crew disbanded: " + name + ". Existing claims will be checked during island review.");
        return 1;
    }

    /**
     * Only create calls this. The other handlers call the bridge without it.
     */
    private static boolean ensureApi(CommandContext<CommandSourceStack> context) {
        if (MinePieceBridge.crewApiAvailable()) {
            return true;
        }
        send(context, "API de crew do Mine Piece indisponivel.", "Mine Piece crew API is unavailable.");
        return false;
    }

    /**
     * Returns the live invite for the player, or null. As a side effect, an expired entry is
     * removed here.
     */
    private static PendingInvite validInvite(ServerPlayer player) {
        PendingInvite invite = INVITES.get(player.m_20148_());
        if (invite == null) {
            return null;
        }
        if (invite.expired()) {
            INVITES.remove(player.m_20148_());
            return null;
        }
        return invite;
    }

    private static boolean isCaptain(ServerPlayer player, CrewInfo crew) {
        // True when m_20310_(2) passes, when the crew has no recorded captain, or when the captain
        // UUID equals the player's. So with a null captain, every member passes for invite, kick,
        // rename and disband.
        return player.m_20310_(2) || crew.captain() == null || crew.captain().equals(player.m_20148_());
    }

    private static boolean sameCrew(CrewInfo left, CrewInfo right) {
        // Both names are passed through IslandClaim.normalizeCrew before the equality test.
        return IslandClaim.normalizeCrew(left.name()).equals(IslandClaim.normalizeCrew(right.name()));
    }

    private static void sendCrewInfo(CommandContext<CommandSourceStack> context, CrewInfo crew) {
        // The captain is shown as raw UUID text, or as "-" when none is recorded.
        String captain = crew.captain() == null ? "-" : crew.captain().toString();
        send(context, "Crew: " + crew.name() + " | Membros: " + crew.members() + " | Capitao: " + captain,
                "Crew: " + crew.name() + " | Members: " + crew.members() + " | Captain: " + captain);
    }

    private static CompletableFuture<Suggestions> suggestCrews(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // Offers every crew name the bridge currently lists.
        return SharedSuggestionProvider.m_82981_(MinePieceBridge.crews().stream().map(CrewInfo::name), builder);
    }

    private static String normalizeDisplayName(String raw) {
        // Trims the name and collapses each run of whitespace to one space. A null input becomes
        // an empty string, which validCrewName then rejects.
        return raw == null ? "" : raw.trim().replaceAll("\\s+", " ");
    }

    private static boolean validCrewName(String name) {
        // Whole-string match of 3 to 20 ASCII letters, digits, spaces, underscores or hyphens.
        // "Red Hats" passes, while "ab", "Red!" and any 21-character name fail.
        return name != null && name.matches("[A-Za-z0-9 _-]{3,20}");
    }

    private static void send(CommandContext<CommandSourceStack> context, String pt, String en) {
        // The recipient passed to OmpMessages is the source's m_81373_ value only when that is a
        // ServerPlayer, and null otherwise.
        ServerPlayer player = context.getSource().m_81373_() instanceof ServerPlayer sourcePlayer ? sourcePlayer : null;
        context.getSource().m_288197_(() -> OmpMessages.component(player, pt, en), false);
    }

    private static void send(ServerPlayer player, String pt, String en) {
        // Messages a given player directly. Used for the other party in invite, accept, deny and
        // kick.
        player.m_213846_(OmpMessages.component(player, pt, en));
    }

    /**
     * expiresAt is an absolute System.currentTimeMillis value, not a duration.
     */
    private record PendingInvite(String crewName, UUID inviter, String inviterName, long expiresAt) {
        private boolean expired() {
            // Strictly greater, so an invite is still valid at exactly expiresAt.
            return System.currentTimeMillis() > expiresAt;
        }
    }
}
