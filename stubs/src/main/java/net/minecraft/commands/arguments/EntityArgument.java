// Stand-in (stubs/) for Minecraft's EntityArgument (single entity): only the members the mod calls; see README.md.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType ERROR_UNKNOWN_SELECTOR =
        new SimpleCommandExceptionType(new LiteralMessage("Unknown or unsupported selector type (use @s, @p, @n, @r, a name or a UUID)"));

    private EntityArgument() {
    }

    public static EntityArgument entity() {
        return new EntityArgument();
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSingleEntity(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (reader.canRead()) {
                char type = reader.read();
                // Only a bare @s, @p, @n or @r passes; Minecraft also parses @a, @e and bracketed
                // filters, so @e[type=pig] fails here.
                if ("spnr".indexOf(type) >= 0 && (!reader.canRead() || reader.peek() == ' ')) {
                    return new EntitySelector(String.valueOf(type), null, null);
                }
            }
            reader.setCursor(start);
            throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader);
        }
        String text = reader.readUnquotedString();
        if (text.isEmpty()) throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader);
        try {
            return new EntitySelector(null, null, UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            return new EntitySelector(null, text, null);
        }
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>(List.of("@p", "@r", "@s", "@n"));
        if (context.getSource() instanceof SharedSuggestionProvider provider) candidates.addAll(provider.getOnlinePlayerNames());
        return SharedSuggestionProvider.suggest(candidates, builder);
    }
}
