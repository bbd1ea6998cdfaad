// Stand-in for Minecraft's InputConstants: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_E = 69;
    public static final int KEY_G = 71;
    public static final int KEY_R = 82;
    public static final int KEY_F5 = 294;
    public static final int KEY_LSHIFT = 340;

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }
}
