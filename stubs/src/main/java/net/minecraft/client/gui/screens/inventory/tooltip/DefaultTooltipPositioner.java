// Stand-in for Minecraft's DefaultTooltipPositioner: not the game, only what syrevel-relics calls.
// Right of and above the cursor, flipped to the left and kept on screen when it would not fit.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public class DefaultTooltipPositioner implements ClientTooltipPositioner {
    public static final ClientTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    private DefaultTooltipPositioner() {}

    @Override
    public Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight) {
        Vector2i position = new Vector2i(mouseX, mouseY).add(12, -12);
        if (position.x + tooltipWidth > screenWidth) position.x = Math.max(position.x - 24 - tooltipWidth, 4);
        int height = tooltipHeight + 3;
        if (position.y + height > screenHeight) position.y = screenHeight - height;
        return position;
    }
}
