// Stand-in for Minecraft's Gui: not the game, only what syrevel-relics calls.
// The in-game HUD: its layers (the registry's order) and the boss bars. It counts the layers that
// drew something.
package net.minecraft.client.gui;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.resources.Identifier;

public class Gui {
    private final Minecraft minecraft;
    private final BossHealthOverlay bossOverlay;
    private final Map<Identifier, Integer> elementsDrawn = new TreeMap<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.bossOverlay = new BossHealthOverlay(minecraft);
    }

    public BossHealthOverlay getBossOverlay() { return bossOverlay; }

    /** The HUD layers that added something to a frame, and in how many frames. */
    public Map<Identifier, Integer> elementsDrawn() { return elementsDrawn; }

    /** Every HUD layer in order, each on its own stratum; nothing when the GUI is hidden. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.options.hideGui) return;
        List<Identifier> ids = HudElementRegistry.ids();
        List<HudElement> elements = HudElementRegistry.elements();
        for (int i = 0; i < elements.size(); i++) {
            int before = graphics.submitted();
            elements.get(i).render(graphics, deltaTracker);
            if (graphics.submitted() > before) elementsDrawn.merge(ids.get(i), 1, Integer::sum);
            graphics.nextStratum();
        }
    }
}
