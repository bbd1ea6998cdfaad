// Stand-in for Minecraft's AddressMode: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.textures;

public enum AddressMode {
    REPEAT,
    CLAMP_TO_EDGE
}
