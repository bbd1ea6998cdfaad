// Stand-in for Minecraft's GuiGraphicsExtractor: not the game, only what syrevel-relics calls.
// Turns GUI draw calls into elements and text runs on the frame's GuiRenderState, under the
// current 2D pose and scissor; nothing is drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.ColoredRectangleRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2ic;

/**
 * Collects GUI draw calls as elements and text runs on the frame's GuiRenderState, under the
 * current pose and scissor, as the game's class does. GUI sprites differ: they are read from
 * standalone PNG textures and stretched whole, not taken from the sprite atlas with its stretch,
 * tile or nine-slice scaling.
 */
public class GuiGraphicsExtractor {
    private final Minecraft minecraft;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final ScissorStack scissorStack = new ScissorStack();
    private final GuiRenderState guiRenderState;
    public final int mouseX;
    public final int mouseY;
    private int stratum;
    private Runnable deferredTooltip;

    public GuiGraphicsExtractor(Minecraft minecraft, GuiRenderState guiRenderState, int mouseX, int mouseY) {
        this.minecraft = minecraft;
        this.guiRenderState = guiRenderState;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    public Matrix3x2fStack pose() { return pose; }

    /** Later elements go to a new layer above everything added so far. */
    public void nextStratum() { stratum++; }

    public int stratum() { return stratum; }

    /** How many elements and text runs this frame's GUI state holds so far (what was drawn). */
    public int submitted() {
        // The game's class has no such count. Here it sums every element and text run the GUI
        // state holds so far, including those added in earlier strata.
        int[] count = {0};
        guiRenderState.forEachElement(element -> count[0]++);
        guiRenderState.forEachText(text -> count[0]++);
        return count[0];
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissorStack.push(new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformAxisAligned(pose));
    }

    public void disableScissor() { scissorStack.pop(); }

    // ---- rectangles ----
    public void fill(int x0, int y0, int x1, int y1, int color) { fill(RenderPipelines.GUI, x0, y0, x1, y1, color); }

    public void fill(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int color) {
        innerFill(pipeline, x0, y0, x1, y1, color, color);
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
        innerFill(RenderPipelines.GUI, x0, y0, x1, y1, colorTop, colorBottom);
    }

    private void innerFill(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int col1, int col2) {
        if (x0 < x1) { int t = x0; x0 = x1; x1 = t; }
        if (y0 < y1) { int t = y0; y0 = y1; y1 = t; }
        guiRenderState.addGuiElement(new ColoredRectangleRenderState(pipeline, TextureSetup.noTexture(), new Matrix3x2f(pose),
                x1, y1, x0, y0, col1, col2, scissorStack.peek()));
    }

    // ---- text ----
    public void text(Font font, String text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) text(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) { text(font, text, x, y, color, true); }

    /** A run of text; a fully transparent colour adds nothing. */
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) return;
        guiRenderState.addText(new GuiTextRenderState(font, text, new Matrix3x2f(pose), x, y, color, 0, shadow, scissorStack.peek()));
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    // ---- textures ----
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, -1);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int color) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int srcWidth, int srcHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, srcWidth, srcHeight, textureWidth, textureHeight, -1);
    }

    /** A region (u, v, srcWidth x srcHeight) of a texture of the given size, stretched over the rectangle. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int srcWidth, int srcHeight, int textureWidth, int textureHeight, int color) {
        innerBlit(pipeline, texture, x, y, x + width, y + height, u / textureWidth, (u + srcWidth) / textureWidth,
                v / textureHeight, (v + srcHeight) / textureHeight, color);
    }

    /** A whole GUI sprite over the rectangle. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, -1);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        innerBlit(pipeline, spriteTexture(sprite), x, y, x + width, y + height, 0.0F, 1.0F, 0.0F, 1.0F, color);
    }

    /** Part (u, v, width x height) of a GUI sprite of size spriteWidth x spriteHeight. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int spriteWidth, int spriteHeight, int u, int v,
            int x, int y, int width, int height) {
        innerBlit(pipeline, spriteTexture(sprite), x, y, x + width, y + height, (float) u / spriteWidth,
                (float) (u + width) / spriteWidth, (float) v / spriteHeight, (float) (v + height) / spriteHeight, -1);
    }

    /**
     * The game looks sprites up in its GUI sprite atlas and may tile or nine-slice them by their
     * scaling. This stub instead turns the sprite's name into its own texture path under
     * textures/gui/sprites, which the blits above stretch over the rectangle.
     */
    private static Identifier spriteTexture(Identifier sprite) {
        return sprite.withPath("textures/gui/sprites/" + sprite.getPath() + ".png");
    }

    private void innerBlit(RenderPipeline pipeline, Identifier texture, int x0, int y0, int x1, int y1,
            float u0, float u1, float v0, float v1, int color) {
        AbstractTexture loaded = minecraft.getTextureManager().getTexture(texture);
        TextureSetup setup = loaded == null ? TextureSetup.noTexture() : TextureSetup.singleTexture(loaded.getTextureView());
        guiRenderState.addGuiElement(new BlitRenderState(pipeline, setup, new Matrix3x2f(pose), x0, y0, x1, y1,
                u0, u1, v0, v1, color, scissorStack.peek()));
    }

    // ---- tooltips ----
    /** An item's tooltip: a text part per line, the item's image (if any) after the first line. */
    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y,
            Identifier style) {
        List<ClientTooltipComponent> components = new ArrayList<>();
        for (Component line : lines) components.add(ClientTooltipComponent.create(line.getVisualOrderText()));
        image.ifPresent(data -> components.add(Math.min(1, components.size()), ClientTooltipComponent.create(data)));
        setTooltipForNextFrameInternal(font, components, x, y, DefaultTooltipPositioner.INSTANCE, style);
    }

    /** Keeps a tooltip to be drawn after everything else this frame. */
    public void setTooltipForNextFrameInternal(Font font, List<ClientTooltipComponent> components, int x, int y,
            ClientTooltipPositioner positioner, Identifier style) {
        // Each call replaces the kept tooltip, so the last one set this frame is drawn. The game's
        // class keeps the first one set unless a later one is marked focused.
        if (!components.isEmpty()) deferredTooltip = () -> tooltip(font, components, x, y, positioner, style);
    }

    public void extractDeferredElements() {
        if (deferredTooltip != null) {
            nextStratum();
            deferredTooltip.run();
            deferredTooltip = null;
        }
    }

    private void tooltip(Font font, List<ClientTooltipComponent> components, int x, int y,
            ClientTooltipPositioner positioner, Identifier style) {
        if (components.isEmpty()) return;
        int width = 0;
        int height = components.size() == 1 ? -2 : 0;
        for (ClientTooltipComponent component : components) {
            width = Math.max(width, component.getWidth(font));
            height += component.getHeight(font);
        }
        Vector2ic position = positioner.positionTooltip(guiWidth(), guiHeight(), x, y, width, height);
        int left = position.x();
        int top = position.y();
        pose.pushMatrix();
        TooltipRenderUtil.extractTooltipBackground(this, left, top, width, height, style);
        int cursor = top;
        for (int i = 0; i < components.size(); i++) {
            ClientTooltipComponent component = components.get(i);
            component.extractText(this, font, left, cursor);
            cursor += component.getHeight(font) + (i == 0 ? 2 : 0);
        }
        cursor = top;
        for (int i = 0; i < components.size(); i++) {
            ClientTooltipComponent component = components.get(i);
            component.extractImage(font, left, cursor, width, height, this);
            cursor += component.getHeight(font) + (i == 0 ? 2 : 0);
        }
        pose.popMatrix();
    }

    /** Nested clip rectangles; each push is cut to the one below it. */
    public static class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        public ScreenRectangle push(ScreenRectangle rectangle) {
            ScreenRectangle top = stack.peekLast();
            ScreenRectangle clipped = top == null ? rectangle : top.intersection(rectangle);
            if (clipped == null) clipped = ScreenRectangle.empty();
            stack.addLast(clipped);
            return clipped;
        }

        public ScreenRectangle pop() {
            if (stack.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
            stack.removeLast();
            return stack.peekLast();
        }

        public ScreenRectangle peek() { return stack.peekLast(); }
    }
}
