// Stand-in for Brigadier's ArgumentCommandNode: not the library, only what syrevel-relics calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.name = name;
        this.type = type;
    }

    public ArgumentType<T> getType() { return type; }

    @Override public String getName() { return name; }

    /**
     * The parsed argument is returned here, while Brigadier's parse records it in a context
     * builder and returns nothing.
     */
    @Override public ParsedArgument<S, T> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        T result = type.parse(reader);
        return new ParsedArgument<>(start, reader.getCursor(), result);
    }
}
