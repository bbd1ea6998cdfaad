// Stand-in for Brigadier's CommandSyntaxException: not the library, only what syrevel-relics calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        // Stack-trace writing is always off here, while Brigadier passes a static flag that
        // defaults to on.
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public Message getRawMessage() { return message; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    @Override public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) return text;
        int start = Math.max(0, cursor - 10);
        return text + " at position " + cursor + ": " + (start > 0 ? "..." : "") + input.substring(start, Math.min(input.length(), cursor)) + "<--[HERE]";
    }
}
