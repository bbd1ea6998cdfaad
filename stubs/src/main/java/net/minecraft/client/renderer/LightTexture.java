// Stand-in for Minecraft's LightTexture: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
}
