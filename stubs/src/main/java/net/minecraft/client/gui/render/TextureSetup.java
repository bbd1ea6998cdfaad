// Stand-in for Minecraft's TextureSetup: not the game, only what syrevel-relics calls.
// The textures a GUI element samples (none, or up to three views).
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.textures.GpuTextureView;

public record TextureSetup(GpuTextureView texure0, GpuTextureView texure1, GpuTextureView texure2) {
    private static final TextureSetup NO_TEXTURE = new TextureSetup(null, null, null);

    public static TextureSetup noTexture() { return NO_TEXTURE; }

    public static TextureSetup singleTexture(GpuTextureView texture) { return new TextureSetup(texture, null, null); }
}
