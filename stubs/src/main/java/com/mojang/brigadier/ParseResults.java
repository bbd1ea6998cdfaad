// Stand-in for Brigadier's ParseResults: not the library, only what syrevel-relics calls.
// The deepest parse of an input: the node reached, its arguments, and the error that stopped it.
package com.mojang.brigadier;

import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

public record ParseResults<S>(S source, String input, CommandNode<S> node, Map<String, ParsedArgument<S, ?>> arguments,
                              int cursor, CommandSyntaxException error) {
    public StringReader getReader() {
        var reader = new StringReader(input);
        reader.setCursor(cursor);
        return reader;
    }
}
