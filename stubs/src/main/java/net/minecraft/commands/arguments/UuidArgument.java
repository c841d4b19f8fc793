// Stand-in (stubs/) for Minecraft's UuidArgument: only the members the mod calls; see README.md.
package net.minecraft.commands.arguments;

import java.util.UUID;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class UuidArgument implements ArgumentType<UUID> {
    public static final SimpleCommandExceptionType ERROR_INVALID_UUID =
        new SimpleCommandExceptionType(new LiteralMessage("Invalid UUID"));

    public static UuidArgument uuid() {
        return new UuidArgument();
    }

    public static UUID getUuid(CommandContext<?> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.digit(reader.peek(), 16) >= 0 || reader.peek() == '-')) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            UUID id = UUID.fromString(text);
            // The 36-character check is stricter than Minecraft, which returns whatever
            // UUID.fromString accepts from the run of hex digits and dashes.
            if (text.length() == 36) return id;
        } catch (IllegalArgumentException ignored) {
            // Reported below.
        }
        reader.setCursor(start);
        throw ERROR_INVALID_UUID.createWithContext(reader);
    }
}
