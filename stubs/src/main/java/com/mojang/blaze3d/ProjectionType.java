// Stand-in for Minecraft's ProjectionType: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d;

public enum ProjectionType {
    PERSPECTIVE,
    ORTHOGRAPHIC
}
