// Stand-in for Minecraft's OverlayTexture: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** u = 0, v = 10, packed as u | v << 16. */
    public static final int NO_OVERLAY = 10 << 16;
}
