// Stand-in for Mojang Brigadier: not served by any registry here; called members only.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The command tree. Input is read token by token (tokens end at a space): a literal child whose name
 * is the next word is the only candidate, otherwise every argument child is tried in order; nodes whose
 * requirement fails for the source are skipped. The first path that consumes the whole input and ends
 * on a node with a command runs.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Brigadier returns the node just built. Here, a name registered before returns the
        // earlier node that the new one was merged into.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parse(root, input, 0, source, new LinkedHashMap<>());
        if (parsed.error != null) {
            throw parsed.error;
        }
        return parsed.node.getCommand().run(new CommandContext<>(source, parsed.arguments));
    }

    // Host: the suggestions for the last (possibly partial) token of the input.
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier takes parse results rather than raw text and a source. It combines the
        // providers' futures, where this stub joins each one in turn.
        List<String> texts = new ArrayList<>();
        int start = suggest(root, input, 0, source, new LinkedHashMap<>(), texts);
        return CompletableFuture.completedFuture(new Suggestions(Math.max(start, 0), texts));
    }

    private record Parsed<S>(CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException error) {
    }

    private Parsed<S> parse(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> arguments) {
        CommandSyntaxException error = null;
        for (CommandNode<S> child : candidates(node, input, cursor)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(cursor);
            Map<String, Object> parsedArguments = new LinkedHashMap<>(arguments);
            try {
                Object value = child.parse(reader);
                if (child instanceof ArgumentCommandNode<?, ?>) {
                    parsedArguments.put(child.getName(), value);
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            input, reader.getCursor());
                }
            } catch (CommandSyntaxException exception) {
                error = deeper(error, exception);
                continue;
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) {
                    return new Parsed<>(child, parsedArguments, null);
                }
                error = deeper(error, new CommandSyntaxException("Unknown or incomplete command", input,
                        reader.getCursor()));
                continue;
            }
            reader.skip();
            if (!reader.canRead()) {
                error = deeper(error, new CommandSyntaxException("Incorrect argument for command", input,
                        reader.getCursor()));
                continue;
            }
            Parsed<S> rest = parse(child, input, reader.getCursor(), source, parsedArguments);
            if (rest.error == null) {
                return rest;
            }
            error = deeper(error, rest.error);
        }
        if (error == null) {
            error = new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command",
                    input, cursor);
        }
        return new Parsed<>(null, null, error);
    }

    // Keeps the error that got further into the input.
    private static CommandSyntaxException deeper(CommandSyntaxException current, CommandSyntaxException next) {
        return current == null || next.getCursor() > current.getCursor() ? next : current;
    }

    private List<CommandNode<S>> candidates(CommandNode<S> node, String input, int cursor) {
        int end = input.indexOf(' ', cursor);
        String word = input.substring(cursor, end < 0 ? input.length() : end);
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode<S>) {
            return List.of(literal);
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<?, ?>) {
                arguments.add(child);
            }
        }
        return arguments;
    }

    // Returns where the suggested texts start, or -1 when the input leads nowhere.
    private int suggest(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> arguments,
            List<String> out) {
        if (input.indexOf(' ', cursor) < 0) {
            CommandContext<S> context = new CommandContext<>(source, arguments);
            String remaining = input.substring(cursor).toLowerCase();
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                if (child instanceof LiteralCommandNode<S>) {
                    if (child.getName().toLowerCase().startsWith(remaining)) {
                        out.add(child.getName());
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    SuggestionsBuilder builder = new SuggestionsBuilder(input, cursor);
                    // Brigadier catches only CommandSyntaxException from a provider. Here a
                    // RuntimeException is also swallowed, and that argument offers nothing.
                    try {
                        Suggestions suggestions = argument.getCustomSuggestions() != null
                                ? argument.getCustomSuggestions().getSuggestions(context, builder).join()
                                : argument.getType().listSuggestions(context, builder).join();
                        out.addAll(suggestions.getList());
                    } catch (CommandSyntaxException | RuntimeException ignored) {
                        // A provider that fails offers nothing.
                    }
                }
            }
            return cursor;
        }
        for (CommandNode<S> child : candidates(node, input, cursor)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(cursor);
            Map<String, Object> parsedArguments = new LinkedHashMap<>(arguments);
            try {
                Object value = child.parse(reader);
                if (child instanceof ArgumentCommandNode<?, ?>) {
                    parsedArguments.put(child.getName(), value);
                }
            } catch (CommandSyntaxException exception) {
                continue;
            }
            if (reader.canRead() && reader.peek() == ' ') {
                reader.skip();
                int start = suggest(child, input, reader.getCursor(), source, parsedArguments, out);
                if (start >= 0) {
                    return start;
                }
            }
        }
        return -1;
    }
}
