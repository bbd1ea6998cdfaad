// Stand-in for Brigadier's BuiltInExceptions: not the library, only what syrevel-relics calls.
package com.mojang.brigadier.exceptions;

public final class BuiltInExceptions {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(() -> "Unknown command");
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(() -> "Incorrect argument for command");
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            () -> "Expected whitespace to end one argument, but found trailing data");

    BuiltInExceptions() {}

    public SimpleCommandExceptionType dispatcherUnknownCommand() { return UNKNOWN_COMMAND; }
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return UNKNOWN_ARGUMENT; }
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return EXPECTED_SEPARATOR; }
}
