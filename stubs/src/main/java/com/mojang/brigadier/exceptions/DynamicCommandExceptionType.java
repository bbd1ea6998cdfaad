// Stand-in for Brigadier's DynamicCommandExceptionType: not the library, only what syrevel-relics calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import java.util.function.Function;

public record DynamicCommandExceptionType(Function<Object, Message> function) {
    public CommandSyntaxException create(Object arg) {
        return new CommandSyntaxException(function.apply(arg));
    }
}
