// Stand-in for Brigadier's RootCommandNode: not the library, only what syrevel-relics calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.ParsedArgument;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override public String getName() { return ""; }

    @Override public ParsedArgument<S, ?> parse(StringReader reader) { return null; }
}
