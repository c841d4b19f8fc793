// Stand-in (stubs/) for Brigadier's LiteralCommandNode: only the members the mod calls; see README.md.
package com.mojang.brigadier.tree;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class LiteralCommandNode<S> extends CommandNode<S> {
    /**
     * Same message as Brigadier's literal error, but its own type instance; Brigadier throws
     * CommandSyntaxException.BUILT_IN_EXCEPTIONS.literalIncorrect(), so checks against that type
     * fail here.
     */
    private static final DynamicCommandExceptionType INCORRECT_LITERAL =
        new DynamicCommandExceptionType(expected -> new LiteralMessage("Expected literal " + expected));
    private final String literal;

    /**
     * Takes no redirect modifier or fork flag, unlike Brigadier's constructor, which takes both.
     */
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(command, requirement, redirect);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead(literal.length()) && reader.getString().startsWith(literal, start)) {
            int end = start + literal.length();
            if (end == reader.getTotalLength() || reader.getString().charAt(end) == ' ') {
                reader.setCursor(end);
                contextBuilder.withNode(this, StringRange.between(start, end));
                return;
            }
        }
        throw INCORRECT_LITERAL.createWithContext(reader, literal);
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (literal.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) return builder.suggest(literal).buildFuture();
        return Suggestions.empty();
    }
}
