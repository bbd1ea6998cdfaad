// Stand-in for Minecraft's ClientTooltipPositioner: not the game, only what syrevel-relics calls.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2ic;

@FunctionalInterface
public interface ClientTooltipPositioner {
    Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight);
}
