// Stand-in for Minecraft's GuiRenderState: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** What the GUI added this frame, in order: elements and text runs. */
public class GuiRenderState {
    private final List<GuiElementRenderState> elements = new ArrayList<>();
    private final List<GuiTextRenderState> texts = new ArrayList<>();

    public void addGuiElement(GuiElementRenderState state) {
        elements.add(state);
    }

    public void addText(GuiTextRenderState state) {
        texts.add(state);
    }

    public void forEachElement(Consumer<GuiElementRenderState> action) {
        elements.forEach(action);
    }

    public void forEachText(Consumer<GuiTextRenderState> action) {
        texts.forEach(action);
    }
}
