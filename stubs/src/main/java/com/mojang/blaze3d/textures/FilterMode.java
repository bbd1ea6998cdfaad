// Stand-in for Minecraft's FilterMode: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
