// Stand-in (stubs/) for Brigadier's CommandSyntaxException: only the members the mod calls; see README.md.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

/** A parse or run error with its message and, when known, the input and cursor it points at. */
public class CommandSyntaxException extends Exception {
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND =
        new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
        new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    public static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
        new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));
    private static final int CONTEXT_AMOUNT = 10;
    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // This stub never records a stack trace, since writableStackTrace is false; Brigadier
        // passes its ENABLE_COMMAND_STACK_TRACES flag, true by default, for both suppression and
        // the stack trace.
        super(message.getString(), null, true, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
    }

    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        return (at > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, at - CONTEXT_AMOUNT), at) + "<--[HERE]";
    }

    public CommandExceptionType getType() {
        return type;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
