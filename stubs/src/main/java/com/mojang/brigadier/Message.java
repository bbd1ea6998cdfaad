// Stand-in for Brigadier's Message: not the library, only what syrevel-relics calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
