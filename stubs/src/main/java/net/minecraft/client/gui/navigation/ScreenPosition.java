// Stand-in for Minecraft's ScreenPosition: not the game, only what syrevel-relics calls.
package net.minecraft.client.gui.navigation;

public record ScreenPosition(int x, int y) {
}
