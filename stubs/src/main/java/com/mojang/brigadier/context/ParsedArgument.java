// Stand-in for Brigadier's ParsedArgument: not the library, only what syrevel-relics calls.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(int start, int end, T result) {
    public T getResult() { return result; }
}
