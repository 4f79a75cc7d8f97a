// Stand-in for Minecraft 1.20.1 (commands): not served by any registry here; called members only.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.Set;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;

/**
 * The server's command dispatcher. The host registers the two vanilla commands the mod and its users
 * run, tp and gamerule; the mod adds its own through RegisterCommandsEvent on m_82094_().
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Only tp and gamerule are registered here, along with the plugin's command, whereas
        // Minecraft's constructor registers every vanilla command for the chosen environment.
        registerTeleport();
        registerGameRule();
        // The server's fake-player plugin registers its command with the server's own.
        net.minecraft.server.fakeplayer.FakePlayerPlugin.register(dispatcher);
    }

    // literal
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    // argument
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    // getDispatcher
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    // performPrefixedCommand: runs "/command" or "command"; a failure is reported to the source and gives 0.
    public int m_230957_(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException exception) {
            // The player sees only the exception's message here, while Minecraft also sends a
            // second line showing the input up to where parsing failed.
            source.m_81352_(Component.m_237113_(exception.getMessage()));
            return 0;
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: "
                    + exception));
            return 0;
        }
    }

    // tp <x> <y> <z> (the source player) and tp <target> <x> <y> <z>; "~" is relative to the source's position.
    private void registerTeleport() {
        // Minecraft's tp also moves any entities chosen by selectors and accepts rotation, facing
        // and ^ local coordinates, while this tree takes one player and three coordinates only.
        dispatcher.register(m_82127_("tp")
                .requires(source -> source.m_6761_(2))
                .then(m_82129_("x", Coordinate.TYPE)
                        .then(m_82129_("y", Coordinate.TYPE)
                                .then(m_82129_("z", Coordinate.TYPE)
                                        .executes(context -> teleport(context, context.getSource().m_81375_())))))
                .then(m_82129_("target", EntityArgument.m_91466_())
                        .then(m_82129_("x", Coordinate.TYPE)
                                .then(m_82129_("y", Coordinate.TYPE)
                                        .then(m_82129_("z", Coordinate.TYPE)
                                                .executes(context -> teleport(context,
                                                        EntityArgument.m_91474_(context, "target"))))))));
    }

    private static int teleport(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        CommandSourceStack source = context.getSource();
        Vec3 base = source.m_81371_();
        double x = context.getArgument("x", Coordinate.class).resolve(base.f_82479_, true);
        double y = context.getArgument("y", Coordinate.class).resolve(base.f_82480_, false);
        double z = context.getArgument("z", Coordinate.class).resolve(base.f_82481_, true);
        target.m_264318_(source.m_81372_(), x, y, z, Set.of(), target.m_146908_(), target.m_146909_());
        String where = String.format(Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z);
        source.m_288197_(() -> Component.m_237113_("Teleported " + target.m_36316_().getName() + " to " + where), true);
        return 1;
    }

    // A coordinate as typed: "12" (a block: x and z go to its centre), "12.3", "~" or "~-4" (relative).
    private record Coordinate(boolean relative, double value, boolean block) {
        static final ArgumentType<Coordinate> TYPE = Coordinate::parse;

        static Coordinate parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            boolean relative = reader.canRead() && reader.peek() == '~';
            if (relative) {
                reader.skip();
                if (!reader.canRead() || reader.peek() == ' ') {
                    return new Coordinate(true, 0, false);
                }
            }
            int numberStart = reader.getCursor();
            double value = reader.readDouble();
            boolean block = !relative && reader.getString().substring(numberStart, reader.getCursor()).indexOf('.') < 0;
            if (reader.canRead() && reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected a coordinate", reader.getString(), start);
            }
            return new Coordinate(relative, value, block);
        }

        double resolve(double base, boolean centre) {
            if (relative) {
                return base + value;
            }
            return block && centre ? value + 0.5D : value;
        }
    }

    // gamerule <name> shows the rule's value; gamerule <name> <value> sets it.
    private void registerGameRule() {
        // Minecraft adds each rule as its own literal with an argument of that rule's type, so an
        // unknown rule or a bad value fails at parse time; here both are plain words, checked only
        // when the command runs.
        dispatcher.register(m_82127_("gamerule")
                .requires(source -> source.m_6761_(2))
                .then(m_82129_("rule", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(GameRules.ruleNames(), builder))
                        .executes(Commands::queryGameRule)
                        .then(m_82129_("value", StringArgumentType.word())
                                .executes(Commands::setGameRule))));
    }

    private static int queryGameRule(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "rule");
        GameRules rules = context.getSource().m_81377_().m_129900_();
        String value = rules.getRuleValue(name);
        if (value == null) {
            throw new CommandSyntaxException("Unknown game rule: " + name);
        }
        context.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + name + " is currently set to: " + value), false);
        return ruleResult(value);
    }

    private static int setGameRule(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "rule");
        GameRules rules = context.getSource().m_81377_().m_129900_();
        try {
            rules.setRuleValue(name, StringArgumentType.getString(context, "value"));
        } catch (IllegalArgumentException exception) {
            throw new CommandSyntaxException(exception.getMessage());
        }
        String value = rules.getRuleValue(name);
        context.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + name + " is now set to: " + value), true);
        return ruleResult(value);
    }

    // The command's result: a number rule's value, 1 or 0 for a boolean rule.
    private static int ruleResult(String value) {
        if (value.equals("true") || value.equals("false")) {
            return value.equals("true") ? 1 : 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }
}
