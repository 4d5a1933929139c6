// Stand-in for Brigadier's CommandDispatcher: walks space-separated words down the registered command tree.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public ParseResults<S> parse(String command, S source) {
        // Only keeps the input and source, unlike Brigadier, whose parse walks the tree and
        // records the matched nodes and any errors.
        return new ParseResults<>(command, source);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        // Splits on runs of spaces, so a quoted string is not read as one argument, as Brigadier's
        // reader would read it.
        ArgumentBuilder<S, ?> node = walk(Arrays.asList(input.trim().split(" +")), source, arguments);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last word of the input, after the words before it. */
    @SuppressWarnings("unchecked")
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getInput();
        int split = input.lastIndexOf(' ');
        String remaining = input.substring(split + 1);
        SuggestionsBuilder builder = new SuggestionsBuilder(remaining);
        Map<String, Object> arguments = new HashMap<>();
        try {
            List<ArgumentBuilder<S, ?>> children = split < 0 ? roots
                    : walk(Arrays.asList(input.substring(0, split).trim().split(" +")), parse.getSource(), arguments).getArguments();
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(parse.getSource())) {
                    continue;
                }
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(remaining)) {
                    builder.suggest(literal.getLiteral());
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                    ((SuggestionProvider<S>) argument.getSuggestionsProvider()).getSuggestions(new CommandContext<>(parse.getSource(), arguments), builder);
                }
            }
        } catch (CommandSyntaxException exception) {
            return new SuggestionsBuilder(remaining).buildFuture();
        }
        return builder.buildFuture();
    }

    /** The node the words lead to; a literal child is tried before an argument child. */
    private ArgumentBuilder<S, ?> walk(List<String> words, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (child.getRequirement().test(source) && child instanceof LiteralArgumentBuilder<?> literal
                        && literal.getLiteral().equals(word)) {
                    next = child;
                }
            }
            for (ArgumentBuilder<S, ?> child : children) {
                if (next == null && child.getRequirement().test(source) && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    // A failing parse throws at once here, while Brigadier tries each matching
                    // child and reports errors only when none fits.
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    next = child;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException(node == null ? UNKNOWN : "Incorrect argument for command");
            }
            node = next;
            children = node.getArguments();
        }
        if (node == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return node;
    }
}
