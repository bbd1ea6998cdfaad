// Stand-in for Minecraft's Window: not the game, only what syrevel-relics calls.
// A window of a size in pixels and a GUI scale; the GUI's size is the pixel size divided by it.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScaledWidth() { return (int) Math.ceil((double) width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil((double) height / guiScale); }
}
