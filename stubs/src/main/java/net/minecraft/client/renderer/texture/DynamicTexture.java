// Stand-in for Minecraft's DynamicTexture: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.TextureFormat;
import java.util.function.Supplier;

/** Keeps its image; the texture it "uploads" to is a plain object of the same size. */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
        GpuDevice device = RenderSystem.getDevice();
        this.texture = device.createTexture(label, 5, TextureFormat.RGBA8, pixels.getWidth(), pixels.getHeight(), 1, 1);
        this.textureView = device.createTextureView(texture);
    }
}
