// Stand-in for Brigadier: a command error with its message and place in the input. Written from the mod's calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // Stack traces are never filled in here; Brigadier's follow its ENABLE_STACK_TRACES
        // switch.
        super(message.getString(), null, true, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString()
                : message.getString() + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() { return message; }

    public int getCursor() { return cursor; }

    /** The input just before the error, as the game shows it: {@code ...text<--[HERE]}. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        StringBuilder sb = new StringBuilder();
        if (at > CONTEXT_AMOUNT) sb.append("...");
        sb.append(input, Math.max(0, at - CONTEXT_AMOUNT), at);
        return sb.append("<--[HERE]").toString();
    }
}
