// Stand-in for Minecraft's TooltipRenderUtil: not the game, only what syrevel-relics calls.
// The tooltip's frame and background: the default style's gradient panel (a style id would pick
// sprites the stand-in does not load).
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class TooltipRenderUtil {
    public static final int MOUSE_OFFSET = 12;
    private static final int PADDING = 3;
    private static final int BACKGROUND = 0xF0100010;
    private static final int BORDER_TOP = 0x505000FF;
    private static final int BORDER_BOTTOM = 0x5028007F;

    private TooltipRenderUtil() {}

    public static void extractTooltipBackground(GuiGraphicsExtractor graphics, int x, int y, int width, int height, Identifier style) {
        int left = x - PADDING;
        int top = y - PADDING;
        int w = width + PADDING * 2;
        int h = height + PADDING * 2;
        graphics.fill(left, top - 1, left + w, top, BACKGROUND);
        graphics.fill(left, top + h, left + w, top + h + 1, BACKGROUND);
        graphics.fill(left, top, left + w, top + h, BACKGROUND);
        graphics.fill(left - 1, top, left, top + h, BACKGROUND);
        graphics.fill(left + w, top, left + w + 1, top + h, BACKGROUND);
        graphics.fillGradient(left, top + 1, left + 1, top + h - 1, BORDER_TOP, BORDER_BOTTOM);
        graphics.fillGradient(left + w - 1, top + 1, left + w, top + h - 1, BORDER_TOP, BORDER_BOTTOM);
        graphics.fill(left, top, left + w, top + 1, BORDER_TOP);
        graphics.fill(left, top + h - 1, left + w, top + h, BORDER_BOTTOM);
    }
}
