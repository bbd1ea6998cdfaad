// Stand-in for Minecraft's Window: not the game, only what syrevel-relics calls.
// A window of a size in pixels and a GUI scale; the GUI's size is the pixel size divided by it.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width;
    private int height;
    private int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScale() { return guiScale; }
    public void setGuiScale(int guiScale) { this.guiScale = guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil((double) width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil((double) height / guiScale); }

    public void setWindowed(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
