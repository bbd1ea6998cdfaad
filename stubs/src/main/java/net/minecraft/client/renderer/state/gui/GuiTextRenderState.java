// Stand-in for Minecraft's GuiTextRenderState: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix3x2fc;

/** One run of GUI text: its font, text, pose, position, colours and clip. */
public final class GuiTextRenderState implements ScreenArea {
    public final Font font;
    public final FormattedCharSequence text;
    public final Matrix3x2fc pose;
    public final int x;
    public final int y;
    public final int color;
    public final int backgroundColor;
    public final boolean dropShadow;
    public final ScreenRectangle scissor;

    public GuiTextRenderState(Font font, FormattedCharSequence text, Matrix3x2fc pose, int x, int y, int color,
                              int backgroundColor, boolean dropShadow, ScreenRectangle scissor) {
        this.font = font;
        this.text = text;
        this.pose = pose;
        this.x = x;
        this.y = y;
        this.color = color;
        this.backgroundColor = backgroundColor;
        this.dropShadow = dropShadow;
        this.scissor = scissor;
    }

    @Override
    public ScreenRectangle bounds() {
        ScreenRectangle area = new ScreenRectangle(x, y, font.width(text), font.lineHeight).transformMaxBounds(pose);
        return scissor != null ? scissor.intersection(area) : area;
    }
}
