// Stand-in for Minecraft's UniformType: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.shaders;

public enum UniformType {
    UNIFORM_BUFFER,
    TEXEL_BUFFER
}
