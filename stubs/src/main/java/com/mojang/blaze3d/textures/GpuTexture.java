// Stand-in for Minecraft's GpuTexture: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    private final TextureFormat format;
    private final int width;
    private final int height;
    private final int mipLevels;
    private boolean closed;

    /**
     * Drops the usage flags and label, which Minecraft's GpuTexture keeps and returns through
     * usage() and getLabel().
     */
    public GpuTexture(int usage, String label, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.mipLevels = mipLevels;
    }

    public int getWidth(int mipLevel) {
        return width >> mipLevel;
    }

    public int getHeight(int mipLevel) {
        return height >> mipLevel;
    }

    public int getMipLevels() {
        return mipLevels;
    }

    public TextureFormat getFormat() {
        return format;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
