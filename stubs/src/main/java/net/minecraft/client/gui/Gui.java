// Stand-in for Minecraft's Gui: not the game, only what syrevel-relics calls.
// The in-game HUD: its layers (the registry's order) and the boss bars.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;

public class Gui {
    private final Minecraft minecraft;
    private final BossHealthOverlay bossOverlay;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.bossOverlay = new BossHealthOverlay(minecraft);
    }

    public BossHealthOverlay getBossOverlay() { return bossOverlay; }

    /** Every HUD layer in order, each on its own stratum; nothing when the GUI is hidden. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.options.hideGui) return;
        for (HudElement element : HudElementRegistry.elements()) {
            element.render(graphics, deltaTracker);
            graphics.nextStratum();
        }
    }
}
