// Stand-in for Minecraft's ChunkSectionLayerGroup: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.Minecraft;

public enum ChunkSectionLayerGroup {
    OPAQUE,
    TRANSLUCENT,
    TRIPWIRE;

    /** Every group draws into the main target (the stand-in has no separate translucency targets). */
    public RenderTarget outputTarget() {
        return Minecraft.getInstance().getMainRenderTarget();
    }
}
