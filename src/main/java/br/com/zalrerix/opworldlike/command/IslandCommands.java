/*
 * Registers and runs the "island" command tree, shown only in a level that
 * IslandAccess.isOnePieceWorld accepts. Each handler first resolves a target island. It uses the
 * optional "island" argument, matched after normalization against
 * OnePieceGeography.allClaimIslands for the world seed, or else the position of the player or
 * command source. It then reads or changes that island's IslandClaim from IslandClaimsData.
 * Mutating handlers pass requireManagedIsland or the admin node checks, change the claim, and
 * finish with the m_77762_ call on the claims data. Replies go out as Portuguese and English pairs
 * through send, which leaves the language choice to OmpMessages.
 */
package br.com.zalrerix.opworldlike.command;

import br.com.zalrerix.opworldlike.KeepInventoryMode;
import br.com.zalrerix.opworldlike.OmpMessages;
import br.com.zalrerix.opworldlike.WorldGameplayData;
import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.claim.IslandAccess;
import br.com.zalrerix.opworldlike.claim.IslandClaim;
import br.com.zalrerix.opworldlike.claim.IslandClaimsData;
import br.com.zalrerix.opworldlike.claim.IslandDominionBonusData;
import br.com.zalrerix.opworldlike.claim.IslandFlag;
import br.com.zalrerix.opworldlike.claim.ScoreTarget;
import br.com.zalrerix.opworldlike.integration.MinePieceBridge;
import br.com.zalrerix.opworldlike.logpose.LogPoseNetwork;
import br.com.zalrerix.opworldlike.logpose.LogPoseService;
import br.com.zalrerix.opworldlike.spawn.PlayerSpawnData;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.IslandSize;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.RegionType;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Static-only holder for the command tree and its handlers; no instance state is kept, so every
 * handler works only from its CommandContext and the world data it looks up.
 */
public final class IslandCommands {
    /**
     * Private so the class is never instantiated; all entry points are the two static register
     * methods.
     */
    private IslandCommands() {
    }

    /**
     * Builds the full tree on one root literal. Plain players get map, info, score, top, tp, trust
     * and untrust, crew trust, flag and message. Those other than map and info are also filtered
     * by IslandAccess.claimsEnabled or canUseTeleport. The settings and admin branches are further
     * filtered by the source's m_6761_(2) check. Most leaf commands exist twice, once without and
     * once with a trailing island argument, so the handler decides between named and positional
     * targeting through islandArgumentText.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier evaluates each requires predicate when it builds or parses for a source, so in
        // a level where isOnePieceWorld is false the whole tree, including the bare root that runs
        // info, is unavailable.
        dispatcher.register(Commands.m_82127_("island")
                .requires(source -> IslandAccess.isOnePieceWorld(source.m_81372_()))
                .executes(IslandCommands::info)
                .then(Commands.m_82127_("map")
                        .executes(context -> {
                            // Takes the source's player through m_81375_, which is declared with
                            // CommandSyntaxException on handler methods below; the map action
                            // needs no island target.
                            ServerPlayer player = context.getSource().m_81375_();
                            // Delegates entirely to LogPoseNetwork; the handler reports success
                            // with 1 regardless of what the map opening does.
                            LogPoseNetwork.openMap(player);
                            return 1;
                        }))
                .then(Commands.m_82127_("settings")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("keepinventory")
                                .then(Commands.m_82129_("mode", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider
                                                .m_82970_(List.of("true", "false", "one_piece"), builder))
                                        .executes(context -> {
                                            // The suggestions offered are "true", "false" and
                                            // "one_piece", but the accepted set is whatever
                                            // KeepInventoryMode.parse accepts, since typed words
                                            // are not limited to suggestions.
                                            KeepInventoryMode mode;
                                            try {
                                                // An unrecognized word makes parse throw
                                                // IllegalArgumentException; its message is shown as
                                                // the error reply and the handler returns 0 without
                                                // touching the stored mode.
                                                mode = KeepInventoryMode.parse(StringArgumentType.getString(context,
                                                        "mode"));
                                            } catch (IllegalArgumentException invalid) {
                                                context.getSource()
                                                        .m_81352_(Component.m_237113_(invalid.getMessage()));
                                                return 0;
                                            }
                                            // The mode is stored on the source's level only after
                                            // parsing succeeded, so a bad argument never leaves a
                                            // partly applied setting.
                                            WorldGameplayData.setKeepInventoryMode(context.getSource().m_81372_(),
                                                    mode);
                                            // The reply uses a translation key with mode.id() as
                                            // its argument, and passes true as the second flag
                                            // unlike send, which always passes false.
                                            context.getSource()
                                                    .m_288197_(() -> Component
                                                            .m_237110_("opworldlike.settings.keepinventory",
                                                                    mode.id()),
                                                            true);
                                            return 1;
                                        }))
                                )
                        .then(Commands.m_82127_("fruitlives")
                                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                        .executes(context -> {
                                            boolean enabled = BoolArgumentType.getBool(context, "enabled");
                                            context.getSource().m_288197_(
                                                    () -> Component.m_237115_(
                                                            "opworldlike.settings.native_fruit_lives"),
                                                    false);
                                            return enabled ? 0 : 1;
                                        }))))
                .then(Commands.m_82127_("info")
                        .executes(IslandCommands::info)
                        .then(islandArgument()
                                .executes(IslandCommands::info)))
                .then(Commands.m_82127_("score")
                        .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                        .executes(IslandCommands::score)
                        .then(islandArgument()
                                .executes(IslandCommands::score)))
                .then(Commands.m_82127_("top")
                        .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                        .executes(IslandCommands::top)
                        .then(islandArgument()
                                .executes(IslandCommands::top)))
                .then(Commands.m_82127_("tp")
                        .requires(IslandCommands::canUseTeleport)
                        .then(islandArgument()
                                .executes(IslandCommands::teleport)))
                .then(Commands.m_82127_("trust")
                        .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(IslandCommands::trust)
                                .then(islandArgument()
                                        .executes(IslandCommands::trust))))
                .then(Commands.m_82127_("untrust")
                        .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(IslandCommands::untrust)
                                .then(islandArgument()
                                        .executes(IslandCommands::untrust))))
                .then(Commands.m_82127_("trustcrew")
                        .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                        .then(Commands.m_82129_("crew", StringArgumentType.word())
                                .executes(IslandCommands::trustCrew)
                                .then(islandArgument()
                                        .executes(IslandCommands::trustCrew))))
                .then(Commands.m_82127_("untrustcrew")
                        .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                        .then(Commands.m_82129_("crew", StringArgumentType.word())
                                .executes(IslandCommands::untrustCrew)
                                .then(islandArgument()
                                        .executes(IslandCommands::untrustCrew))))
                .then(Commands.m_82127_("flag")
                        .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                        .then(Commands.m_82129_("flag", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider
                                        .m_82981_(flagIds(), builder))
                                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                                        .executes(IslandCommands::flag)
                                        .then(islandArgument()
                                                .executes(IslandCommands::flag)))))
                .then(Commands.m_82127_("message")
                        .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                        .then(Commands.m_82127_("enter")
                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                        .executes(IslandCommands::messageEnter))
                                .then(Commands.m_82127_("island")
                                        .then(islandArgument()
                                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                                        .executes(IslandCommands::messageEnter))))
                                .then(Commands.m_82127_("ilha")
                                        .then(islandArgument()
                                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                                        .executes(IslandCommands::messageEnter)))))
                        .then(Commands.m_82127_("exit")
                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                        .executes(IslandCommands::messageExit))
                                .then(Commands.m_82127_("island")
                                        .then(islandArgument()
                                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                                        .executes(IslandCommands::messageExit))))
                                .then(Commands.m_82127_("ilha")
                                        .then(islandArgument()
                                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                                        .executes(IslandCommands::messageExit)))))
                        .then(Commands.m_82127_("clear")
                                .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                                .then(Commands.m_82129_("target", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider
                                                .m_82981_(messageTargets(), builder))
                                        .executes(IslandCommands::messageClear)
                                        .then(islandArgument()
                                                .executes(IslandCommands::messageClear)))))
                .then(Commands.m_82127_("admin")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("clear")
                                .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                                .executes(IslandCommands::adminClear)
                                .then(islandArgument()
                                        .executes(IslandCommands::adminClear)))
                        .then(Commands.m_82127_("mapstats")
                                .executes(IslandCommands::adminMapStats))
                        .then(Commands.m_82127_("review")
                                .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                                .executes(IslandCommands::adminReview))
                        .then(Commands.m_82127_("addscore")
                                .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                                .then(Commands.m_82127_("player")
                                        .then(Commands.m_82129_("playerTarget", StringArgumentType.word())
                                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0))
                                                        .executes(IslandCommands::adminAddPlayerScore)
                                                        .then(islandArgument()
                                                                .executes(IslandCommands::adminAddPlayerScore)))))
                                .then(Commands.m_82127_("crew")
                                        .then(Commands.m_82129_("crew", StringArgumentType.word())
                                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0))
                                                        .executes(IslandCommands::adminAddCrewScore)
                                                        .then(islandArgument()
                                                                .executes(IslandCommands::adminAddCrewScore)))))
                                .then(Commands.m_82129_("crewName", StringArgumentType.word())
                                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0))
                                                .executes(IslandCommands::adminAddCrewScore)
                                                .then(islandArgument()
                                                        .executes(IslandCommands::adminAddCrewScore)))))
                        .then(Commands.m_82127_("transfer")
                                .requires(source -> IslandAccess.claimsEnabled(source.m_81372_()))
                                .then(Commands.m_82127_("player")
                                        .then(Commands.m_82129_("playerTarget", StringArgumentType.word())
                                                .executes(IslandCommands::adminTransferPlayer)
                                                .then(islandArgument()
                                                        .executes(IslandCommands::adminTransferPlayer))))
                                .then(Commands.m_82127_("crew")
                                        .then(Commands.m_82129_("crew", StringArgumentType.word())
                                                .executes(IslandCommands::adminTransferCrew)
                                                .then(islandArgument()
                                                        .executes(IslandCommands::adminTransferCrew))))
                                .then(Commands.m_82129_("crewName", StringArgumentType.word())
                                        .executes(IslandCommands::adminTransferCrew)
                                        .then(islandArgument()
                                                .executes(IslandCommands::adminTransferCrew))))
                        .then(Commands.m_82127_("spawninfo")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(IslandCommands::adminSpawnInfo)))
                        .then(Commands.m_82127_("rerollspawn")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(IslandCommands::adminRerollSpawn)))));
    }

    public static void registerTeleportOnly(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("island")
                .requires(source -> IslandAccess.isOnePieceWorld(source.m_81372_()))
                .then(Commands.m_82127_("tp")
                        .requires(IslandCommands::canUseTeleport)
                        .then(islandArgument()
                                .executes(IslandCommands::teleport))));
    }

    /**
     * Shows one island's theme, region, size, biome profile, center, radius and owner state.
     * Without an island argument it targets the island under the player. Returns 0 only when no
     * island can be resolved; every branch that prints island details returns 1.
     */
    private static int info(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        // The Reverse Mountain special case applies only to positional lookups; naming an island
        // explicitly skips it even when the player stands in that area.
        if (islandArgumentText(context).isEmpty()
                && OnePieceGeography.isReverseMountainArea(player.m_146903_(), player.m_146907_())) {
            send(context,
                    "Ilha: Reverse Mountain | Tema: REVERSE_MOUNTAIN | Claim: nao | Regiao: RED_LINE/GRAND_LINE",
                    "Island: Reverse Mountain | Theme: REVERSE_MOUNTAIN | Claim: no | Region: RED_LINE/GRAND_LINE");
            send(context,
                    "Canais navegaveis fisicos; claims e pontuacao ficam desativados nesta area.",
                    "Physical navigable channels; claims and scoring are disabled in this area.");
            return 1;
        }
        // targetIsland returns empty both for an unknown name and for a player outside any island;
        // sendNoTargetIsland tells these apart by checking the argument again.
        IslandDefinition island = targetIsland(context, player).orElse(null);
        if (island == null) {
            sendNoTargetIsland(context);
            return 0;
        }
        // Uses get rather than getOrCreate, so viewing info never creates a claim record; claim
        // stays null for an island nobody has scored on yet.
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).get(island.id());
        send(context,
                "Ilha: %s | Tema: %s | Claim: %s".formatted(islandName(context, island), island.theme(),
                        IslandAccess.claimsEnabled(player.m_284548_()) && island.claimable() ? "sim" : "nao"),
                "Island: %s | Theme: %s | Claim: %s".formatted(islandName(context, island), island.theme(),
                        IslandAccess.claimsEnabled(player.m_284548_()) && island.claimable() ? "yes" : "no"));
        send(context,
                "Regiao: %s | Tipo: %s | Bioma: %s".formatted(island.region(), island.size(), island.biomeProfile()),
                "Region: %s | Type: %s | Biome: %s".formatted(island.region(), island.size(), island.biomeProfile()));
        send(context, "Centro: %s, %s | Raio: %s".formatted(island.centerX(), island.centerZ(), island.radius()),
                "Center: %s, %s | Radius: %s".formatted(island.centerX(), island.centerZ(), island.radius()));
        // Claim status is "yes" only when claims are enabled for the level and the island is
        // claimable; in every other case the output stops here with the disabled owner line.
        if (!IslandAccess.claimsEnabled(player.m_284548_()) || !island.claimable()) {
            send(context, "Dono: claims desativados nesta ilha.", "Owner: claims disabled on this island.");
            return 1;
        }
        // An existing claim without an owner falls through to the unclaimed line, the same as a
        // missing claim.
        if (claim != null && claim.hasOwner()) {
            send(context, "Dono: " + label(context, claim.ownerLabel()), "Owner: " + label(context, claim.ownerLabel()));
        } else {
            // The threshold printed comes from WorldOptions.firstClaimPoints for the player's
            // level, formatted to two decimals; for example a threshold of 50 prints as "50.00".
            send(context, "Dono: sem dono. Primeiro jogador ou tripulacao com %s pontos conquista a ilha.".formatted(format(WorldOptions.forLevel(player.m_284548_()).firstClaimPoints())), "Owner: unclaimed. First player or crew with %s points conquers the island.".formatted(format(WorldOptions.forLevel(player.m_284548_()).firstClaimPoints())));
        }
        return 1;
    }

    /**
     * Reports the caller's own score on the target island, keyed by scoreTarget, so a player in a
     * crew sees the crew's score rather than a personal one.
     */
    private static int score(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        IslandDefinition island = targetIsland(context, player).orElse(null);
        if (island == null) {
            sendNoTargetIsland(context);
            return 0;
        }
        // Non-claimable islands are refused before any claim lookup, so no claim record is created
        // for them.
        if (!island.claimable()) {
            send(context, "Esta ilha nao aceita claim nem pontuacao.", "This island does not accept claims or scoring.");
            return 0;
        }
        ScoreTarget target = scoreTarget(player);
        // getOrCreate is used here, so asking for a score on a claimable island with no record yet
        // makes an empty claim and the score read from it is whatever scoreFor returns for an
        // absent entry.
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).getOrCreate(island);
        double score = claim.scoreFor(target);
        send(context, "Sua pontuacao nesta ilha (" + label(context, target.label()) + "): " + format(score), "Your score on this island (" + label(context, target.label()) + "): " + format(score));
        return 1;
    }

    /**
     * Lists up to five leading score entries of the target island in the order returned by
     * IslandClaim.topScores, numbered from 1.
     */
    private static int top(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        IslandDefinition island = targetIsland(context, player).orElse(null);
        if (island == null) {
            sendNoTargetIsland(context);
            return 0;
        }
        if (!island.claimable()) {
            send(context, "Esta ilha nao aceita claim nem ranking de pontuacao.", "This island does not accept claims or score rankings.");
            return 0;
        }
        // get, not getOrCreate, so a never-scored island falls into the "no score yet" reply
        // without creating a record.
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).get(island.id());
        // The scores map is checked for emptiness directly, so a claim that exists but was cleared
        // by admin clear also reports no score.
        if (claim == null || claim.scores.isEmpty()) {
            send(context, "Ainda nao ha pontuacao nesta ilha.", "There is no score on this island yet.");
            return 0;
        }
        send(context, "Top crews de " + islandName(context, island) + ":", "Top crews for " + islandName(context, island) + ":");
        List<Map.Entry<String, Double>> top = claim.topScores();
        // Math.min caps the loop so lists with fewer than five entries print all of them and
        // longer lists print exactly five.
        for (int i = 0; i < Math.min(5, top.size()); i++) {
            Map.Entry<String, Double> entry = top.get(i);
            // Each map key is turned into a display label by the claim, then passed through label
            // for the English prefix rewrite.
            String scoreLabel = label(context, claim.scoreLabel(entry.getKey()));
            send(context, "%d. %s - %s".formatted(i + 1, scoreLabel, format(entry.getValue())));
        }
        return 1;
    }

    /**
     * Sends the player toward the target island through LogPoseService, choosing among
     * administrative, fast and public travel. The island argument is mandatory on this node, so
     * targetIsland resolves only by name here.
     */
    private static int teleport(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // The node's requires already filters sources, but the check is repeated here so a source
        // that reaches the handler while failing it gets an explicit refusal instead of silent
        // failure.
        if (!canUseTeleport(context.getSource())) {
            send(context, "O teleporte publico para ilhas esta desativado neste mundo.", "Public island teleport is disabled in this world.");
            return 0;
        }
        ServerPlayer player = context.getSource().m_81375_();
        // Fast-travel options are read from this server level, not from the level the player is
        // in.
        ServerLevel overworld = context.getSource().m_81377_().m_129783_();
        IslandDefinition island = targetIsland(context, player).orElse(null);
        if (island == null) {
            sendNoTargetIsland(context);
            return 0;
        }
        // Players passing the m_20310_(2) or m_7500_ check bypass both option checks, and the
        // result of requestAdministrativeTravel decides 1 or 0.
        if (player.m_20310_(2) || player.m_7500_()) {
            return LogPoseService.requestAdministrativeTravel(player, island.id()) ? 1 : 0;
        }
        // With fast travel enabled the request result is not checked and the command always
        // returns 1.
        if (WorldOptions.forLevel(overworld).fastTravelEnabled()) {
            LogPoseService.requestTravel(player, island.id());
            return 1;
        }
        // Otherwise the public travel path is used and its boolean becomes the command result.
        return LogPoseService.requestPublicTravel(player, island.id()) ? 1 : 0;
    }

    /**
     * True only in a level that isOnePieceWorld accepts, and then when any one holds: public
     * teleport is enabled in WorldOptions, the source passes m_6761_(2), or the source entity is a
     * ServerPlayer passing m_7500_. Used both as the tp node's requires predicate and inside
     * teleport.
     */
    private static boolean canUseTeleport(CommandSourceStack source) {
        return IslandAccess.isOnePieceWorld(source.m_81372_())
                && (WorldOptions.forLevel(source.m_81372_()).publicIslandTeleport()
                || source.m_6761_(2)
                || source.m_81373_() instanceof ServerPlayer player && player.m_7500_());
    }

    /**
     * Adds the named online player's UUID to the claim's trusted players. requireManagedIsland has
     * already enforced claimability and management rights, so the claim is only touched for an
     * island the caller may manage.
     */
    private static int trust(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        // Resolves the "player" argument declared in register; a failure here throws
        // CommandSyntaxException before any claim is read.
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        IslandDefinition island = requireManagedIsland(context, player);
        if (island == null) return 0;
        // getOrCreate guarantees a claim object exists to hold the trust entry even if the island
        // was never scored.
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).getOrCreate(island);
        claim.trustedPlayers.add(target.m_20148_());
        // Called after the set changes and before the reply, as in every mutating handler in this
        // class.
        IslandClaimsData.get(player.m_284548_()).m_77762_();
        send(context, "Trust adicionado para " + target.m_36316_().getName() + ".", "Trust added for " + target.m_36316_().getName() + ".");
        return 1;
    }

    /**
     * Mirror of trust that removes the UUID; removing a player who was never trusted still goes
     * through the save call and reports success.
     */
    private static int untrust(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        IslandDefinition island = requireManagedIsland(context, player);
        if (island == null) return 0;
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).getOrCreate(island);
        claim.trustedPlayers.remove(target.m_20148_());
        IslandClaimsData.get(player.m_284548_()).m_77762_();
        send(context, "Trust removido de " + target.m_36316_().getName() + ".", "Trust removed from " + target.m_36316_().getName() + ".");
        return 1;
    }

    /**
     * Sets one IslandFlag on the managed island's claim to the given boolean. The management check
     * runs before the flag name is validated, so an unauthorized caller gets the permission reply
     * even for an unknown flag.
     */
    private static int flag(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        IslandDefinition island = requireManagedIsland(context, player);
        if (island == null) return 0;
        // IslandFlag.byId returns null for unknown ids, which is the only validation of the word
        // since suggestions do not restrict input.
        IslandFlag flag = IslandFlag.byId(StringArgumentType.getString(context, "flag"));
        if (flag == null) {
            send(context, "Flag invalida.", "Invalid flag.");
            return 0;
        }
        boolean value = BoolArgumentType.getBool(context, "value");
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).getOrCreate(island);
        claim.flags.put(flag, value);
        IslandClaimsData.get(player.m_284548_()).m_77762_();
        send(context, "Flag %s definida como %s.".formatted(flag.id(), value), "Flag %s set to %s.".formatted(flag.id(), value));
        return 1;
    }

    /**
     * Adds a crew name to the claim's trusted crews after normalizeCrewArg, so "Red Hair" and "red
     * hair" resolve to the same entry "red_hair".
     */
    private static int trustCrew(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        IslandDefinition island = requireManagedIsland(context, player);
        if (island == null) return 0;
        // The stored key and the name in the reply are both the normalized form, not the raw
        // argument.
        String crew = normalizeCrewArg(StringArgumentType.getString(context, "crew"));
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).getOrCreate(island);
        claim.trustedCrews.add(crew);
        IslandClaimsData.get(player.m_284548_()).m_77762_();
        send(context, "Trust de crew adicionado para " + crew + ".", "Crew trust added for " + crew + ".");
        return 1;
    }

    /**
     * Mirror of trustCrew; the crew name is normalized the same way so it matches the key
     * trustCrew stored.
     */
    private static int untrustCrew(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        IslandDefinition island = requireManagedIsland(context, player);
        if (island == null) return 0;
        String crew = normalizeCrewArg(StringArgumentType.getString(context, "crew"));
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).getOrCreate(island);
        claim.trustedCrews.remove(crew);
        IslandClaimsData.get(player.m_284548_()).m_77762_();
        send(context, "Trust de crew removido de " + crew + ".", "Crew trust removed from " + crew + ".");
        return 1;
    }

    /**
     * Thin entry point for the "message enter" nodes; every one of them, with or without the
     * island literal, binds "text", which is read here.
     */
    private static int messageEnter(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return setTerritoryMessage(context, true, StringArgumentType.getString(context, "text"));
    }

    /**
     * Same as messageEnter but writes the exit message.
     */
    private static int messageExit(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return setTerritoryMessage(context, false, StringArgumentType.getString(context, "text"));
    }

    /**
     * Shared setter for the territory entry and exit messages; entry selects which claim field is
     * written.
     */
    private static int setTerritoryMessage(CommandContext<CommandSourceStack> context, boolean entry, String rawText)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        IslandDefinition island = requireManagedIsland(context, player);
        if (island == null) return 0;
        // Sanitizing happens before the blank check, so input made only of whitespace becomes
        // empty and is rejected.
        String text = sanitizeMessage(rawText);
        if (text.isBlank()) {
            send(context, "Mensagem vazia.", "Empty message.");
            return 0;
        }
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).getOrCreate(island);
        // Only the selected field changes; the other message on the claim is left as it was.
        if (entry) {
            claim.entryMessage = text;
        } else {
            claim.exitMessage = text;
        }
        IslandClaimsData.get(player.m_284548_()).m_77762_();
        send(context, (entry ? "Mensagem de entrada" : "Mensagem de saida") + " definida.",
                (entry ? "Entry message" : "Exit message") + " set.");
        return 1;
    }

    /**
     * Clears the entry message, the exit message or both, accepting English and Portuguese target
     * words. The claim is obtained before the target is validated, but the save call only runs
     * when something changed.
     */
    private static int messageClear(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        IslandDefinition island = requireManagedIsland(context, player);
        if (island == null) return 0;
        // Lowercased with Locale.ROOT so "ALL" and "all" match while the comparison stays
        // independent of server locale.
        String target = StringArgumentType.getString(context, "target").toLowerCase(Locale.ROOT);
        IslandClaim claim = IslandClaimsData.get(player.m_284548_()).getOrCreate(island);
        boolean changed = false;
        // "all" and "tudo" match both this test and the next, which is how one command clears both
        // messages.
        if ("enter".equals(target) || "entrada".equals(target) || "all".equals(target) || "tudo".equals(target)) {
            claim.entryMessage = "";
            changed = true;
        }
        if ("exit".equals(target) || "saida".equals(target) || "all".equals(target) || "tudo".equals(target)) {
            claim.exitMessage = "";
            changed = true;
        }
        // Any other word leaves both fields untouched and returns 0 without the save call.
        if (!changed) {
            send(context, "Use enter, exit ou all.", "Use enter, exit or all.");
            return 0;
        }
        IslandClaimsData.get(player.m_284548_()).m_77762_();
        send(context, "Mensagem limpa.", "Message cleared.");
        return 1;
    }

    /**
     * Resets the target island's ownership, scores and protectedBuildAnchors in one step. Without
     * an island argument it targets the island at the command source position, so it works from
     * non-player sources too.
     */
    private static int adminClear(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().m_81372_();
        IslandDefinition island = targetIsland(context).orElse(null);
        if (island == null) {
            sendNoTargetIsland(context, "A fonte do comando nao esta em uma ilha.", "The command source is not on an island.");
            return 0;
        }
        if (!island.claimable()) {
            send(context, "Esta ilha nao possui claim para limpar.", "This island has no claim to clear.");
            return 0;
        }
        // getOrCreate means clearing an island without a record creates an empty one first; the
        // clear steps then run on it anyway.
        IslandClaim claim = IslandClaimsData.get(level).getOrCreate(island);
        claim.clearOwner();
        claim.scores.clear();
        claim.protectedBuildAnchors.clear();
        // Reconciliation runs after the owner and scores are cleared, so IslandDominionBonusData
        // sees the claim in its final state; running it earlier would reconcile against the old
        // owner.
        IslandDominionBonusData.get(level).reconcileClaim(level, claim);
        IslandClaimsData.get(level).m_77762_();
        send(context, "Claim e pontuacao limpos para " + islandName(context, island) + ".", "Claim and score cleared for " + islandName(context, island) + ".");
        return 1;
    }

    /**
     * Transfers ownership to a crew given by either the long or short form of the admin command;
     * the crew name is normalized as in trustCrew and passed with a null second argument to
     * ScoreTarget.crew.
     */
    private static int adminTransferCrew(CommandContext<CommandSourceStack> context) {
        return adminTransfer(context, ScoreTarget.crew(normalizeCrewArg(adminCrewArgument(context)), null));
    }

    /** The long form names the crew argument "crew"; the short form, "crewName". */
    private static String adminCrewArgument(CommandContext<CommandSourceStack> context) {
        // Relies on Brigadier throwing IllegalArgumentException for an argument the matched node
        // did not define, which is how the form used is detected.
        try {
            return StringArgumentType.getString(context, "crew");
        } catch (IllegalArgumentException ex) {
            return StringArgumentType.getString(context, "crewName");
        }
    }

    /**
     * Transfers ownership to a player given as an online name, a UUID string, or an offline name,
     * as resolved by parseAdminPlayerTarget.
     */
    private static int adminTransferPlayer(CommandContext<CommandSourceStack> context) {
        return adminTransfer(context, parseAdminPlayerTarget(context, StringArgumentType.getString(context, "playerTarget")));
    }

    /**
     * Shared body for both transfer forms. It sets the owner directly without any score
     * requirement, then reconciles dominion bonuses and makes the save call in that order.
     */
    private static int adminTransfer(CommandContext<CommandSourceStack> context, ScoreTarget target) {
        ServerLevel level = context.getSource().m_81372_();
        IslandDefinition island = targetIsland(context).orElse(null);
        if (island == null) {
            sendNoTargetIsland(context, "A fonte do comando nao esta em uma ilha.", "The command source is not on an island.");
            return 0;
        }
        if (!island.claimable()) {
            send(context, "Esta ilha nao pode receber dono.", "This island cannot receive an owner.");
            return 0;
        }
        IslandClaim claim = IslandClaimsData.get(level).getOrCreate(island);
        claim.setOwner(target);
        // Must follow setOwner so the bonus data reconciles against the new owner rather than the
        // previous one.
        IslandDominionBonusData.get(level).reconcileClaim(level, claim);
        IslandClaimsData.get(level).m_77762_();
        send(context, "Ilha transferida para " + label(context, target.label()) + ".", "Island transferred to " + label(context, target.label()) + ".");
        return 1;
    }

    /**
     * Forces IslandClaimsData to run its ownership review over all claims and reports the three
     * counts from the returned ReviewSummary.
     */
    private static int adminReview(CommandContext<CommandSourceStack> context) {
        // The review always runs on the level reached through m_81377_().m_129783_(), whatever
        // level the source is in.
        ServerLevel level = context.getSource().m_81377_().m_129783_();
        IslandClaimsData.ReviewSummary summary = IslandClaimsData.get(level).forceOwnershipReview(level);
        send(context, "Revisao executada: " + summary.conquered() + " conquistas, " + summary.transferred()
                + " transferencias, " + summary.totalClaims() + " claims avaliados.",
                "Review executed: " + summary.conquered() + " conquests, " + summary.transferred()
                        + " transfers, " + summary.totalClaims() + " claims reviewed.");
        return 1;
    }

    /**
     * Crew form of addscore; the crew is read from "crew" or "crewName" by adminCrewArgument and
     * normalized.
     */
    private static int adminAddCrewScore(CommandContext<CommandSourceStack> context) {
        return adminAddScore(context, ScoreTarget.crew(normalizeCrewArg(adminCrewArgument(context)), null));
    }

    /**
     * Player form of addscore; the target is resolved the same way as for adminTransferPlayer.
     */
    private static int adminAddPlayerScore(CommandContext<CommandSourceStack> context) {
        return adminAddScore(context, parseAdminPlayerTarget(context, StringArgumentType.getString(context, "playerTarget")));
    }

    /**
     * Adds a non-negative amount to one target's score on an island through
     * IslandClaimsData.addScore, then reports the new total and the current owner. The amount is
     * bounded below by doubleArg(0) in the tree, so this path cannot subtract score.
     */
    private static int adminAddScore(CommandContext<CommandSourceStack> context, ScoreTarget target) {
        ServerLevel level = context.getSource().m_81372_();
        IslandDefinition island = targetIsland(context).orElse(null);
        if (island == null) {
            sendNoTargetIsland(context, "A fonte do comando nao esta em uma ilha.", "The command source is not on an island.");
            return 0;
        }
        if (!island.claimable()) {
            send(context, "Esta ilha nao aceita pontuacao.", "This island does not accept scoring.");
            return 0;
        }
        double amount = DoubleArgumentType.getDouble(context, "amount");
        // Scoring goes through addScore instead of editing the map, so any ownership change it
        // performs is visible in the claim read on the next line.
        IslandClaimsData.get(level).addScore(level, island, target, amount);
        // Reads the claim after addScore so the total and owner printed reflect the state after
        // the addition.
        IslandClaim claim = IslandClaimsData.get(level).getOrCreate(island);
        double score = claim.scoreFor(target);
        // "sem dono" is passed through label, so English readers see "Unclaimed" while Portuguese
        // readers see the raw text.
        String owner = claim.hasOwner() ? label(context, claim.ownerLabel()) : label(context, "sem dono");
        send(context, "Adicionados " + format(amount) + " pontos para " + label(context, target.label()) + " em "
                        + islandName(context, island) + ". Total: " + format(score) + ". Dono: " + owner + ".",
                "Added " + format(amount) + " points for " + label(context, target.label()) + " on "
                        + islandName(context, island) + ". Total: " + format(score) + ". Owner: " + owner + ".");
        return 1;
    }

    /**
     * Summarizes the island layout generated for this level's seed: total count, then per region
     * the total, the fixed count, the normal count and a size breakdown.
     */
    private static int adminMapStats(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().m_81377_().m_129783_();
        // allClaimIslands depends only on the seed value passed here, so the stats describe the
        // layout for that seed rather than chunks actually generated.
        List<IslandDefinition> islands = OnePieceGeography.allClaimIslands(level.m_7328_());
        // Four EnumMaps keyed by region; regions with no islands stay absent and are read back
        // with getOrDefault or as a null size map.
        Map<RegionType, Integer> totals = new EnumMap<>(RegionType.class);
        Map<RegionType, Integer> fixed = new EnumMap<>(RegionType.class);
        Map<RegionType, Integer> normal = new EnumMap<>(RegionType.class);
        Map<RegionType, EnumMap<IslandSize, Integer>> sizes = new EnumMap<>(RegionType.class);
        for (IslandDefinition island : islands) {
            increment(totals, island.region());
            // An island counts as fixed when unique or a starter island, and as normal otherwise,
            // so fixed plus normal always equals the region total.
            if (island.unique() || island.starterIsland()) {
                increment(fixed, island.region());
            } else {
                increment(normal, island.region());
            }
            // computeIfAbsent creates the inner per-size map on a region's first island, then
            // merge adds 1 per island of that size.
            sizes.computeIfAbsent(island.region(), ignored -> new EnumMap<>(IslandSize.class))
                    .merge(island.size(), 1, Integer::sum);
        }
        send(context, "Seed: " + level.m_7328_() + " | Ilhas totais: " + islands.size(),
                "Seed: " + level.m_7328_() + " | Total islands: " + islands.size());
        // Printed in this fixed order regardless of data; a region with no islands still prints
        // with zeros and "-" for sizes. A region outside this list and CALM_BELT would be counted
        // only in the overall total.
        for (RegionType region : List.of(
                RegionType.EAST_BLUE,
                RegionType.NORTH_BLUE,
                RegionType.SOUTH_BLUE,
                RegionType.WEST_BLUE,
                RegionType.GRAND_LINE,
                RegionType.RED_LINE)) {
            send(context, "%s: total %d | fixas %d | normais %d | tamanhos %s".formatted(
                            region,
                            totals.getOrDefault(region, 0),
                            fixed.getOrDefault(region, 0),
                            normal.getOrDefault(region, 0),
                            formatSizes(sizes.get(region))),
                    "%s: total %d | fixed %d | normal %d | sizes %s".formatted(
                            region,
                            totals.getOrDefault(region, 0),
                            fixed.getOrDefault(region, 0),
                            normal.getOrDefault(region, 0),
                            formatSizes(sizes.get(region))));
        }
        // CALM_BELT is printed only when it holds at least one island, and without a fixed count.
        if (totals.getOrDefault(RegionType.CALM_BELT, 0) > 0) {
            send(context, "CALM_BELT: total %d | normais %d | tamanhos %s".formatted(
                            totals.getOrDefault(RegionType.CALM_BELT, 0),
                            normal.getOrDefault(RegionType.CALM_BELT, 0),
                            formatSizes(sizes.get(RegionType.CALM_BELT))),
                    "CALM_BELT: total %d | normal %d | sizes %s".formatted(
                            totals.getOrDefault(RegionType.CALM_BELT, 0),
                            normal.getOrDefault(RegionType.CALM_BELT, 0),
                            formatSizes(sizes.get(RegionType.CALM_BELT))));
        }
        return 1;
    }

    /**
     * Resolves the target island and checks it is claimable and that IslandAccess.canManage allows
     * the player. Returns null after sending the matching reply on any failure, so callers only
     * test for null and return 0.
     */
    private static IslandDefinition requireManagedIsland(CommandContext<CommandSourceStack> context, ServerPlayer player) {
        IslandDefinition island = targetIsland(context, player).orElse(null);
        if (island == null) {
            sendNoTargetIsland(context);
            return null;
        }
        if (!island.claimable()) {
            send(context, "Esta ilha nao aceita configuracao de claim.", "This island does not accept claim configuration.");
            return null;
        }
        if (!IslandAccess.canManage(player, island)) {
            send(context, "Apenas o dono, capitao da crew dona ou operadores podem gerenciar esta ilha.", "Only the owner, owner crew captain, or operators can manage this island.");
            return null;
        }
        return island;
    }

    /**
     * Shows the starter island assigned to a player, then a count of assigned players for each
     * starter in UniqueIslandCatalog.starters(). The spawn data is read from the source's own
     * level.
     */
    private static int adminSpawnInfo(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        ServerLevel level = context.getSource().m_81372_();
        PlayerSpawnData data = PlayerSpawnData.get(level);
        // An empty assignment yields the "not assigned yet" reply; the per-starter counts are
        // printed in either case.
        IslandDefinition island = data.assignedIsland(target.m_20148_()).orElse(null);
        if (island == null) {
            send(context, target.m_36316_().getName() + " ainda nao tem ilha inicial definida.", target.m_36316_().getName() + " does not have a starter island assigned yet.");
        } else {
            send(context, target.m_36316_().getName() + ": " + islandName(context, island));
        }
        for (IslandDefinition starter : UniqueIslandCatalog.starters()) {
            send(context, starter.displayName() + ": " + data.countFor(starter.id()) + " jogadores.", starter.displayName() + ": " + data.countFor(starter.id()) + " players.");
        }
        return 1;
    }

    /**
     * Asks PlayerSpawnData to pick a new starter island for the target and reports it. The new
     * island is used only if the target's level key equals Level.f_46428_; otherwise only the
     * stored assignment changes.
     */
    private static int adminRerollSpawn(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        ServerLevel level = context.getSource().m_81377_().m_129783_();
        // reroll is always run on the level from m_81377_().m_129783_(), not on the source's
        // level.
        IslandDefinition island = PlayerSpawnData.get(level).reroll(target.m_20148_());
        // Travel is requested through the managed path with the command source, so the move is
        // attributed to the admin rather than the target.
        if (target.m_9236_().m_46472_() == Level.f_46428_) {
            LogPoseService.requestManagedTravel(context.getSource(), target, island.id());
        }
        send(context, "Spawn de " + target.m_36316_().getName() + " redefinido para " + island.displayName() + ".", "Spawn for " + target.m_36316_().getName() + " reset to " + island.displayName() + ".");
        return 1;
    }

    /**
     * Single factory for the optional trailing "island" argument so every node uses the same name,
     * type and suggestions; islandArgumentText depends on that argument name.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> islandArgument() {
        return Commands.m_82129_("island", StringArgumentType.word())
                .suggests(IslandCommands::suggestIslandIds);
    }

    /**
     * Player variant: a non-blank island argument is resolved by name; otherwise the island under
     * the player is used.
     */
    private static Optional<IslandDefinition> targetIsland(CommandContext<CommandSourceStack> context, ServerPlayer player) {
        Optional<String> raw = islandArgumentText(context);
        if (raw.isPresent()) {
            // Name lookup always uses the seed of the level from m_81377_().m_129783_(), even when
            // the caller stands elsewhere.
            return islandByInput(context.getSource().m_81377_().m_129783_(), raw.get());
        }
        return currentIsland(player);
    }

    /**
     * Source variant used by admin handlers: same name lookup, but the fallback is the command
     * source position rather than a player.
     */
    private static Optional<IslandDefinition> targetIsland(CommandContext<CommandSourceStack> context) {
        Optional<String> raw = islandArgumentText(context);
        if (raw.isPresent()) {
            return islandByInput(context.getSource().m_81377_().m_129783_(), raw.get());
        }
        return sourceIsland(context);
    }

    /**
     * Returns the island argument only when the matched node defined it and it is not blank;
     * Brigadier's IllegalArgumentException for an absent argument maps to empty.
     */
    private static Optional<String> islandArgumentText(CommandContext<CommandSourceStack> context) {
        try {
            String raw = StringArgumentType.getString(context, "island");
            return raw == null || raw.isBlank() ? Optional.empty() : Optional.of(raw);
        } catch (IllegalArgumentException ex) {
            return Optional.empty();
        }
    }

    /**
     * Matches the normalized input against each island's id, display name and display name with an
     * "ilha_" or "island_" prefix, returning the first match in allClaimIslands order. For example
     * input "Ilha Sao-Joao" normalizes to "sao_joao" and matches an island whose display name is
     * "São João" or "Ilha São João". Input that normalizes to blank matches nothing.
     */
    private static Optional<IslandDefinition> islandByInput(ServerLevel level, String raw) {
        String normalized = normalizeIslandInput(raw);
        if (normalized.isBlank()) return Optional.empty();
        return OnePieceGeography.allClaimIslands(level.m_7328_()).stream()
                .filter(island -> normalized.equals(normalizeIslandInput(island.id()))
                        || normalized.equals(normalizeIslandInput(island.displayName()))
                        || normalized.equals(normalizeIslandInput("ilha_" + island.displayName()))
                        || normalized.equals(normalizeIslandInput("island_" + island.displayName())))
                .findFirst();
    }

    /**
     * Offers normalized display names, not ids, so every suggestion round-trips through
     * islandByInput; distinct drops names that collapse to the same text after normalization.
     */
    private static CompletableFuture<Suggestions> suggestIslandIds(CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder) {
        ServerLevel level = context.getSource().m_81377_().m_129783_();
        Stream<String> suggestions = OnePieceGeography.allClaimIslands(level.m_7328_()).stream()
                .map(island -> normalizeIslandInput(island.displayName()))
                .filter(value -> !value.isBlank())
                .distinct();
        return SharedSuggestionProvider.m_82981_(suggestions, builder);
    }

    /**
     * Folds case, accents and separators so typed names compare equal to stored ones. For "  Ilha
     * São-João " the steps give "ilha são-joão", then "ilha sao-joao" after removing combining
     * marks, then "ilha_sao_joao", and finally "sao_joao" after the prefix is stripped. Characters
     * outside a-z, 0-9 and underscore are dropped, runs of underscores collapse to one, and only
     * one leading prefix is removed.
     */
    private static String normalizeIslandInput(String raw) {
        if (raw == null) return "";
        String normalized = Normalizer.normalize(raw.trim().toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .replace('-', '_')
                .replace(' ', '_')
                .replaceAll("[^a-z0-9_]", "")
                .replaceAll("_+", "_");
        if (normalized.startsWith("ilha_")) {
            normalized = normalized.substring("ilha_".length());
        } else if (normalized.startsWith("island_")) {
            normalized = normalized.substring("island_".length());
        }
        return normalized;
    }

    /**
     * Positional lookup for a player; it returns empty unless the player's level key equals
     * Level.f_46428_, then asks OnePieceGeography for the claim island at the player's x and z.
     */
    private static Optional<IslandDefinition> currentIsland(ServerPlayer player) {
        if (player.m_9236_().m_46472_() != Level.f_46428_) return Optional.empty();
        ServerLevel level = player.m_284548_();
        return OnePieceGeography.claimIslandAt(level.m_7328_(), player.m_146903_(), player.m_146907_());
    }

    /**
     * Same positional rule for any command source, using the block position derived from the
     * source's coordinates.
     */
    private static Optional<IslandDefinition> sourceIsland(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().m_81372_();
        if (level.m_46472_() != Level.f_46428_) return Optional.empty();
        BlockPos pos = BlockPos.m_274446_(context.getSource().m_81371_());
        return OnePieceGeography.claimIslandAt(level.m_7328_(), pos.m_123341_(), pos.m_123343_());
    }

    /**
     * Single-text convenience for messages identical in both languages, such as numbered score
     * lines.
     */
    private static void send(CommandContext<CommandSourceStack> context, String message) {
        send(context, message, message);
    }

    /**
     * Sends a feedback reply with the broadcast flag false. The player is null when the source
     * entity is not a ServerPlayer, and OmpMessages.component then chooses between pt and en.
     */
    private static void send(CommandContext<CommandSourceStack> context, String pt, String en) {
        ServerPlayer player = context.getSource().m_81373_() instanceof ServerPlayer sourcePlayer ? sourcePlayer : null;
        context.getSource().m_288197_(() -> OmpMessages.component(player, pt, en), false);
    }

    /**
     * Default wording for a missing positional target; an unmatched island argument still produces
     * the "not found" reply.
     */
    private static void sendNoTargetIsland(CommandContext<CommandSourceStack> context) {
        sendNoTargetIsland(context, "Voce nao esta em uma ilha.", "You are not on an island.");
    }

    /**
     * When an island argument was given, it is echoed back as not found; otherwise the caller's
     * wording for the positional case is used.
     */
    private static void sendNoTargetIsland(CommandContext<CommandSourceStack> context, String noCurrentPt, String noCurrentEn) {
        Optional<String> raw = islandArgumentText(context);
        if (raw.isPresent()) {
            send(context, "Ilha alvo nao encontrada: " + raw.get() + ".", "Target island not found: " + raw.get() + ".");
        } else {
            send(context, noCurrentPt, noCurrentEn);
        }
    }

    /**
     * Translates Portuguese owner and score labels for English readers. Any other language returns
     * the input unchanged, even null. In English, null, blank or "sem dono" become "Unclaimed",
     * and the "Tripulacao " and "Jogador " prefixes become "Crew " and "Player ", so "Tripulacao
     * foo" reads "Crew foo".
     */
    private static String label(CommandContext<CommandSourceStack> context, String label) {
        ServerPlayer player = context.getSource().m_81373_() instanceof ServerPlayer sourcePlayer ? sourcePlayer : null;
        if (OmpMessages.language(player) != OmpMessages.Language.EN_US) return label;
        if (label == null || label.isBlank()) return "Unclaimed";
        if ("sem dono".equalsIgnoreCase(label)) return "Unclaimed";
        if (label.startsWith("Tripulacao ")) return "Crew " + label.substring("Tripulacao ".length());
        if (label.startsWith("Jogador ")) return "Player " + label.substring("Jogador ".length());
        return label;
    }

    /**
     * Rewrites a leading "Ilha " to "Island " for English readers only; for example "Ilha Foo"
     * becomes "Island Foo", and names without that prefix are returned unchanged.
     */
    private static String islandName(CommandContext<CommandSourceStack> context, IslandDefinition island) {
        ServerPlayer player = context.getSource().m_81373_() instanceof ServerPlayer sourcePlayer ? sourcePlayer : null;
        String name = island.displayName();
        if (OmpMessages.language(player) == OmpMessages.Language.EN_US && name.startsWith("Ilha ")) {
            return "Island " + name.substring("Ilha ".length());
        }
        return name;
    }

    /**
     * Two decimals with Locale.US so the decimal mark is always a dot; 2.5 prints "2.50" and 1.005
     * rounds per String.format.
     */
    private static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Lowercases with the default locale and turns spaces into underscores, giving the single key
     * form shared by the trust and admin crew handlers.
     */
    private static String normalizeCrewArg(String crew) {
        return crew.toLowerCase().replace(' ', '_');
    }

    /**
     * Prefers the crew target built by ScoreTarget.forPlayer from the crew MinePieceBridge
     * reports; when that is empty, the player's own UUID and name are used.
     */
    private static ScoreTarget scoreTarget(ServerPlayer player) {
        return ScoreTarget.forPlayer(player, MinePieceBridge.crewOf(player))
                .orElseGet(() -> ScoreTarget.player(player.m_20148_(), player.m_36316_().getName()));
    }

    /**
     * Resolves an admin player argument in three steps: a player found online by the trimmed name,
     * then a parsed UUID string, then a UUID derived from the name. The derived case hashes
     * "offline:" plus the name as UTF-8 bytes, so the same name always maps to the same UUID
     * across commands.
     */
    private static ScoreTarget parseAdminPlayerTarget(CommandContext<CommandSourceStack> context, String raw) {
        String value = raw.trim();
        ServerPlayer online = context.getSource().m_81377_().m_6846_().m_11255_(value);
        if (online != null) {
            return ScoreTarget.player(online.m_20148_(), online.m_36316_().getName());
        }
        try {
            // A valid UUID string uses the UUID text itself as the label, since no name is known.
            UUID uuid = UUID.fromString(value);
            return ScoreTarget.player(uuid, uuid.toString());
        } catch (IllegalArgumentException ignored) {
            // Any text that is neither an online name nor a UUID reaches this branch, so a
            // misspelled name silently gets its own stable score entry.
            UUID generated = UUID.nameUUIDFromBytes(("offline:" + value).getBytes(StandardCharsets.UTF_8));
            return ScoreTarget.player(generated, value);
        }
    }

    /**
     * Suggestion source for the flag argument, listing every IslandFlag id in enum order.
     */
    private static Stream<String> flagIds() {
        return Stream.of(IslandFlag.values()).map(IslandFlag::id);
    }

    /**
     * Suggestion source for message clear, listing the exact English and Portuguese words
     * messageClear accepts.
     */
    private static Stream<String> messageTargets() {
        return Stream.of("enter", "exit", "all", "entrada", "saida", "tudo");
    }

    /**
     * Trims, collapses every whitespace run to a single space and caps the result at 160 UTF-16
     * characters; "  hi \n  there " becomes "hi there", and null becomes empty.
     */
    private static String sanitizeMessage(String text) {
        if (text == null) {
            return "";
        }
        String sanitized = text.trim().replaceAll("\\s+", " ");
        return sanitized.length() <= 160 ? sanitized : sanitized.substring(0, 160);
    }

    /**
     * Adds one to a region's count, starting at 1 when absent, through Map.merge.
     */
    private static void increment(Map<RegionType, Integer> counts, RegionType region) {
        counts.merge(region, 1, Integer::sum);
    }

    /**
     * Lists sizes in IslandSize enum order as NAME=count joined by ", ", skipping zero counts. Two
     * sizes counted 3 and 1 give "<first>=3, <second>=1", while null, empty or all-zero maps give
     * "-".
     */
    private static String formatSizes(Map<IslandSize, Integer> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return "-";
        }
        StringBuilder builder = new StringBuilder();
        for (IslandSize size : IslandSize.values()) {
            int count = sizes.getOrDefault(size, 0);
            if (count <= 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(size).append('=').append(count);
        }
        return builder.length() == 0 ? "-" : builder.toString();
    }
}
