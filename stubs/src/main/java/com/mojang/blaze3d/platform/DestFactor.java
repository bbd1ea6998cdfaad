// Stand-in for Minecraft's DestFactor: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.platform;

public enum DestFactor {
    ZERO,
    ONE,
    SRC_COLOR,
    ONE_MINUS_SRC_COLOR,
    SRC_ALPHA,
    ONE_MINUS_SRC_ALPHA,
    DST_ALPHA,
    ONE_MINUS_DST_ALPHA,
    DST_COLOR,
    ONE_MINUS_DST_COLOR
}
