package com.syrevel.relics.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;

import org.joml.Vector2ic;

/// Hakkero tooltip: back rings → background → border → front rings → Bagua → text → description.
public final class HakkeroTooltip {
    private static final String DESCRIPTION = "弹幕最重要的是火力Da☆Ze！";
    private HakkeroTooltip() {}

    public static void render(GuiGraphicsExtractor g, Font font, List<ClientTooltipComponent> parts,
                              int mouseX, int mouseY, ClientTooltipPositioner positioner) {
        // The unlock marker component only carries the mode mask; it is removed before
        // laying out or drawing the tooltip body.
        int unlocks = 1;
        List<ClientTooltipComponent> visibleParts = new ArrayList<>(parts.size());
        for (ClientTooltipComponent part : parts) {
            if (part instanceof HakkeroTooltipUnlocks unlock) unlocks = unlock.unlockedMask();
            else visibleParts.add(part);
        }
        parts = visibleParts;
        TooltipTransition.Frame motion = TooltipTransition.frame();
        double time = motion.time();
        double enter = motion.reveal();
        int w = 0;
        // A single-part tooltip is trimmed by 2; with more parts the first one is followed by a
        // 2-pixel gap when drawn.
        int h = parts.size() == 1 ? -2 : 0;
        for (ClientTooltipComponent part : parts) {
            w = Math.max(w, part.getWidth(font));
            h += part.getHeight(font);
        }

        // The description line is laid out before the ring size is chosen so the magic
        // circle encloses the whole tooltip: body and description.
        int bodyHeight = h;
        w = Math.max(w, font.width(DESCRIPTION));
        // Room for the description line (9) plus spacing (8); the description is drawn 6 below the
        // body, and the 70 minimum keeps the circle from shrinking further.
        h += 9 + 8;
        h = Math.max(h, 70);

        // Ring radius follows the tooltip box, capped to a fraction of the GUI size.
        double ringRadius = Math.min((Math.hypot(w, h)*.5 + 20) * 1.18,
                Math.min(g.guiWidth(), g.guiHeight()) * .46);
        Vector2ic position = positioner.positionTooltip(g.guiWidth(), g.guiHeight(), mouseX, mouseY, w, h);
        double cx = position.x() + w * .5, cy = position.y() + h * .5;

        // Ring scale grows with the reveal progress but never reaches zero.
        double ringScale = .84 + .16 * enter;
        double ringAlpha = enter;
        // Keep the whole magic circle inside the GUI edges, then re-center the box on it.
        cx = Math.max(ringRadius+3, Math.min(g.guiWidth()-ringRadius-3, cx));
        cy = Math.max(ringRadius+3, Math.min(g.guiHeight()-ringRadius-3, cy));
        // The 4-pixel box margin can pull the box off the clamped center, so the center is
        // recomputed from the box.
        int x = Math.max(4, Math.min(g.guiWidth()-w-4, (int)(cx-w*.5))), y = Math.max(4, Math.min(g.guiHeight()-h-4, (int)(cy-h*.5)));
        cx = x + w * .5;
        cy = y + h * .5;
        List<HakkeroTooltipRings.Face> rings = HakkeroTooltipRings.create(
                ringRadius * ringScale, time, ringAlpha, unlocks);

        // Back pass before the background, so the box hides the far half of the rings.
        HakkeroTooltipRings.draw(g, rings, cx, cy, false);

        g.fill(x - 4, y - 4, x + w + 4, y + h + 4, 0xED100F22);
        g.fillGradient(x - 4, y - 4, x + w + 4, y - 3, 0xB4BDEEFF, 0xB4E9B6FF);
        g.fill(x - 4, y + h + 3, x + w + 4, y + h + 4, 0x906F659C);
        g.fill(x - 4, y - 3, x - 3, y + h + 3, 0x906F8DAE);
        g.fill(x + w + 3, y - 3, x + w + 4, y + h + 3, 0x908B6EAE);

        HakkeroTooltipRings.draw(g, rings, cx, cy, true);

        // The Bagua glyph is clipped to the tooltip box and fades in with the reveal.
        g.enableScissor(x - 3, y - 3, x + w + 3, y + h + 3);
        try {
            HakkeroTooltipArt.bagua(g, x + w * .82, y + h * .50, Math.max(52, h * .78),
                    time, ringAlpha * 90 / 255.0);
        } finally { g.disableScissor(); }

        int yy = y;
        for (int i = 0; i < parts.size(); i++) {
            ClientTooltipComponent part = parts.get(i);
            // All text is drawn before any image, with the same y steps as the layout.
            part.extractText(g, font, x, yy);
            yy += part.getHeight(font) + (i == 0 ? 2 : 0);
        }
        yy = y;
        for (int i = 0; i < parts.size(); i++) {
            ClientTooltipComponent part = parts.get(i);
            // Images get the body height only; the description area is excluded.
            part.extractImage(font, x, yy, w, bodyHeight, g);
            yy += part.getHeight(font) + (i == 0 ? 2 : 0);
        }

        description(g, font, x, y + bodyHeight + 6, time);
    }

    private static void description(GuiGraphicsExtractor g, Font font, int x, int y, double time) {
        // Each code point fades in with its own delay and bobs slightly.
        int offset = 0, animatedIndex = 0, drawX = x;
        while (offset < DESCRIPTION.length()) {
            int code = DESCRIPTION.codePointAt(offset);
            String glyph = new String(Character.toChars(code));
            offset += Character.charCount(code);
            double local = Math.clamp((time - .12 - animatedIndex * .075) / .07, 0, 1);
            int alpha = (int)(255 * local);
            if (alpha > 3) {
                g.pose().pushMatrix();
                try {
                    g.pose().translate(0, (float)(Math.sin(time * 3.3 - animatedIndex * .48) * .85));
                    g.text(font, glyph, drawX, y, (alpha << 24) | 0x999999, false);
                } finally { g.pose().popMatrix(); }
            }
            drawX += font.width(glyph);
            animatedIndex++;
        }
    }
}
