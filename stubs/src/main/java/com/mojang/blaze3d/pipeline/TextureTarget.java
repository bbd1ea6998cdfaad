// Stand-in for Minecraft's TextureTarget: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, boolean useDepth) {
        super(label, useDepth);
        createBuffers(width, height);
    }
}
