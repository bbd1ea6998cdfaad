// Stand-in for Minecraft's TextureFormat: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.textures;

public enum TextureFormat {
    RGBA8,
    RED8,
    RED8I,
    DEPTH32
}
