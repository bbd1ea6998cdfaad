// Stand-in for Minecraft's GpuTextureView: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.textures;

public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;
    private final int baseMipLevel;
    private boolean closed;

    /**
     * Drops mipLevels, which Minecraft's GpuTextureView keeps and returns through mipLevels().
     */
    public GpuTextureView(GpuTexture texture, int baseMipLevel, int mipLevels) {
        this.texture = texture;
        this.baseMipLevel = baseMipLevel;
    }

    public GpuTexture texture() {
        return texture;
    }

    public int getWidth(int mipLevel) {
        return texture.getWidth(mipLevel + baseMipLevel);
    }

    public int getHeight(int mipLevel) {
        return texture.getHeight(mipLevel + baseMipLevel);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
