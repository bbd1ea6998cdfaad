// Stand-in for Minecraft's ScreenArea: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public interface ScreenArea {
    ScreenRectangle bounds();
}
