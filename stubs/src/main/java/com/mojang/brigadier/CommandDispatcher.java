// Stand-in (stubs/) for Brigadier's CommandDispatcher: only the members the mod calls; see README.md.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** Parses a command line against the registered tree, runs its command and lists completions. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Brigadier also follows child contexts made by redirects, applies redirect modifiers and
     * forks, and reports results to a result consumer; this stub runs just the one command found.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            if (parse.getContext().getRange().isEmpty()) throw CommandSyntaxException.UNKNOWN_COMMAND.createWithContext(reader);
            throw CommandSyntaxException.UNKNOWN_ARGUMENT.createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        Command<S> command = context.getCommand();
        if (command == null) throw CommandSyntaxException.UNKNOWN_COMMAND.createWithContext(reader);
        return command.run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(this, source, root, command.getCursor());
        return parseNodes(root, command, context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                // A RuntimeException from the node's parse escapes here, whereas Brigadier turns
                // it into a dispatcher parse syntax error and records it with the others.
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') throw CommandSyntaxException.EXPECTED_SEPARATOR.createWithContext(reader);
            } catch (CommandSyntaxException ex) {
                errors.put(child, ex);
                reader.setCursor(cursor);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(child.getRedirect() == null ? 2 : 1)) {
                reader.skip();
                if (child.getRedirect() != null) {
                    // Brigadier parses the target in a fresh child context and returns at once;
                    // here a new builder takes the arguments and nodes parsed so far and competes
                    // with the other candidates.
                    CommandContextBuilder<S> redirected = new CommandContextBuilder<>(this, source, child.getRedirect(), reader.getCursor());
                    redirected.getArguments().putAll(context.getArguments());
                    redirected.getNodes().addAll(context.getNodes());
                    potentials.add(parseNodes(child.getRedirect(), reader, redirected));
                } else {
                    potentials.add(parseNodes(child, reader, context));
                }
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort((a, b) -> {
                if (!a.getReader().canRead() && b.getReader().canRead()) return -1;
                if (a.getReader().canRead() && !b.getReader().canRead()) return 1;
                if (a.getExceptions().isEmpty() && !b.getExceptions().isEmpty()) return -1;
                if (!a.getExceptions().isEmpty() && b.getExceptions().isEmpty()) return 1;
                return 0;
            });
            return potentials.get(0);
        }
        return new ParseResults<>(contextSoFar, originalReader, errors);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
    }

    /** Suggestions for the word at the cursor, from the children of the node before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContextBuilder<S> context = parse.getContext();
        CommandNode<S> parent = context.getRootNode();
        int start = context.getRange().getStart();
        for (ParsedCommandNode<S> parsed : context.getNodes()) {
            if (parsed.getRange().getStart() <= cursor && cursor <= parsed.getRange().getEnd()) {
                start = parsed.getRange().getStart();
                break;
            }
            parent = parsed.getNode();
            start = Math.min(cursor, parsed.getRange().getEnd() + 1);
        }
        String fullInput = parse.getReader().getString();
        String truncated = fullInput.substring(0, cursor);
        String truncatedLower = truncated.toLowerCase(Locale.ROOT);
        CommandContext<S> built = context.build(truncated);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            try {
                // Brigadier catches only CommandSyntaxException and combines the futures without
                // waiting; this stub joins each one and skips providers that throw
                // RuntimeException.
                all.add(child.listSuggestions(built, new SuggestionsBuilder(truncated, truncatedLower, start)).join());
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // A failing provider adds nothing.
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(fullInput, all));
    }
}
