// Stand-in for Minecraft 1.20.1 (commands): not served by any registry here; called members only.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

// One online player, by name or "@s" (the source); parsed as text, resolved when the command runs.
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    // player()
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    // getPlayer
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        if (target.equals("@s")) {
            return source.m_81375_();
        }
        ServerPlayer player = source.m_81377_().m_6846_().m_11255_(target);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Any run of characters up to a space is accepted. Minecraft's player argument also takes
        // UUIDs and selectors such as @p or @r with bracketed options, and getPlayer here would
        // look those up as names.
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        if (reader.getCursor() == start) {
            throw new CommandSyntaxException("Expected a player name", reader.getString(), start);
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (!(context.getSource() instanceof CommandSourceStack source)) {
            return builder.buildFuture();
        }
        List<String> names = new ArrayList<>();
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            names.add(player.m_36316_().getName());
        }
        return SharedSuggestionProvider.m_82970_(names, builder);
    }
}
