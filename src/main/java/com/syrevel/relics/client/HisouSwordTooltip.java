/*
 * Draws a tooltip panel with ornaments that reach outside it. It measures the parts, asks the
 * positioner for a spot, then draws in layers: ornament back faces, background, three material
 * passes, border, text, images and ornament front faces. Each layer sits on a new stratum so that
 * it covers the earlier ones. TooltipTransition supplies the animation time and reveal amount
 * shared by the ornaments and materials.
 */
package com.syrevel.relics.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;

import org.joml.Vector2ic;

public final class HisouSwordTooltip {
	public static void render(GuiGraphicsExtractor g, Font font, List<ClientTooltipComponent> parts, int mouseX, int mouseY,
			ClientTooltipPositioner positioner) {
		TooltipTransition.Frame transition = TooltipTransition.frame();
		double time = transition.time();
		double reveal = transition.reveal();
		int width = 0;
		// A single-part tooltip starts at -2, so its height is two less than that part's height.
		int contentHeight = parts.size() == 1 ? -2 : 0;
		for (ClientTooltipComponent part : parts) {
			width = Math.max(width, part.getWidth(font));
			contentHeight += part.getHeight(font);
		}
		// The panel is never shorter than 52 pixels, whatever the content.
		int height = Math.max(52, contentHeight);
		int padding = 36;

		Vector2ic pos = positioner.positionTooltip(g.guiWidth(), g.guiHeight(), mouseX, mouseY, width, height);
		int x = pos.x();
		int y = pos.y();
		// The ornament faces are positioned around the panel centre.
		double cx = x + width * 0.5;
		double cy = y + height * 0.5;

		// Ornaments reach outside the panel. Their back faces are drawn first and their
		// front faces after the text, both clipped to the screen.
		List<HisouTooltipMesh.Face> faces = HisouTooltipOrnaments.create(width, height, padding, time, reveal);
		draw(g, faces, cx, cy, false, 0, 0, g.guiWidth(), g.guiHeight());

		g.nextStratum();
		// The background extends 4 pixels past the content on every side.
		g.fill(x - 4, y - 4, x + width + 4, y + height + 4, 0xf6100f19);

		g.nextStratum();
		HisouTooltipMaterial.fire(g, x, y, width, height, time);

		g.nextStratum();
		HisouTooltipMaterial.keystone(g, x, y, width, height, time);

		g.nextStratum();
		HisouTooltipMaterial.fireOverKeystone(g, x, y, width, height, time);

		// The 1-pixel border goes on its own stratum above the material passes.
		g.nextStratum();
		// The border lines sit on the outermost pixel of that 4-pixel margin. The top line is a
		// gradient.
		g.fillGradient(x - 4, y - 4, x + width + 4, y - 3, 0xdaffd2a4, 0xcae03d49);
		g.fill(x - 4, y + height + 3, x + width + 4, y + height + 4, 0xb38b5067);
		g.fill(x - 4, y - 3, x - 3, y + height + 3, 0xb3dfae85);
		g.fill(x + width + 3, y - 3, x + width + 4, y + height + 3, 0xb3ba687b);

		g.nextStratum();
		int textY = y;
		// All text is drawn before any image. Both loops advance y the same way, with a 2-pixel
		// gap after the first part.
		for (int i = 0; i < parts.size(); i++) {
			ClientTooltipComponent part = parts.get(i);
			part.extractText(g, font, x, textY);
			textY += part.getHeight(font) + (i == 0 ? 2 : 0);
		}

		textY = y;
		for (int i = 0; i < parts.size(); i++) {
			ClientTooltipComponent part = parts.get(i);
			part.extractImage(font, x, textY, width, contentHeight, g);
			textY += part.getHeight(font) + (i == 0 ? 2 : 0);
		}
		g.nextStratum();
		draw(g, faces, cx, cy, true, 0, 0, g.guiWidth(), g.guiHeight());
	}

	/**
	 * Clamps the clip rectangle to the screen before handing the faces to the mesh.
	 */
	private static void draw(GuiGraphicsExtractor g, List<HisouTooltipMesh.Face> faces,
			double cx, double cy, boolean front, int left, int top, int right, int bottom) {
		HisouTooltipMesh.draw(g, faces, cx, cy, front,
				Math.max(0, left), Math.max(0, top), Math.min(g.guiWidth(), right), Math.min(g.guiHeight(), bottom));
	}

	private HisouSwordTooltip() {
	}
}
