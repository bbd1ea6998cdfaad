/*
 * Applies temperament values from the server to the local player, and draws a temperament bar
 * above the chat layer while the player holds the sword. The bar eases a displayed amount toward
 * the current one using real frame time. It fills a 180-pixel track with a moving light wave and
 * with sparkles clipped to the filled part. The displayed amount and the last frame time are
 * shared statics, and disconnect resets them.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.network.HisouTemperamentPayload;
import com.syrevel.relics.skill.HisouModes;
import com.syrevel.relics.skill.HisouTemperament;
import com.syrevel.relics.skill.HisouTemperamentRules;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;

import org.joml.Matrix3x2fStack;

public final class HisouSwordHud {
	/**
	 * The eased value the bar shows, which lags the real amount.
	 */
	private static double shown;
	/**
	 * System.nanoTime of the previous drawn frame. The value 0 means there was no previous frame.
	 */
	private static long lastFrame;

	public static void initialize() {
		ClientPlayNetworking.registerGlobalReceiver(HisouTemperamentPayload.ID,
				(payload, context) -> context.client().execute(() -> HisouTemperament.applyClient(
						context.client().player, payload.units())));
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			shown = 0.0;
			lastFrame = 0L;
		});
		HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
				SyrevelRelics.id("hisou_sword_bar"), HisouSwordHud::render);
	}

	private static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
		Minecraft client = Minecraft.getInstance();
		LocalPlayer player = client.player;
		if (player == null || client.level == null || player.isSpectator() || client.options.hideGui
				|| !HisouModes.holding(player)) {
			// Clearing this makes the next visible frame use dt 1.0, where 1 - e^-14 ≈ 1 snaps the
			// bar almost fully to the current amount.
			lastFrame = 0L;
			return;
		}
		long now = System.nanoTime();
		// The frame time in seconds, clamped to 0..0.1. At 60 fps, dt ≈ 0.0167 moves the shown
		// value about 21% of the way each frame.
		double dt = lastFrame == 0L ? 1.0 : Math.min(0.1, Math.max(0.0, (now - lastFrame) / 1_000_000_000.0));
		lastFrame = now;
		// Ease the displayed amount toward the current one so the bar moves smoothly.
		shown += (HisouTemperament.amount(player) - shown) * (1.0 - Math.exp(-14.0 * dt));
		final int width = 180;
		int filled = HisouTemperamentRules.filledPixels(shown, width);
		// 182 is the 180-pixel fill plus a 1-pixel edge on each side, centred on the screen.
		int x = (g.guiWidth() - 182) / 2;
		int y = g.guiHeight() - 24;
		double time = (client.level.getGameTime() + delta.getGameTimeDeltaPartialTick(false)) / 20.0;

		// The dark track is drawn even when the bar is empty.
		g.fill(x, y, x + width + 2, y + 2, 0xff243e54);

		if (filled <= 0) {
			return;
		}
		g.nextStratum();
		// There are 30 segments of 6 pixels, which covers the 180-pixel width. The last lit
		// segment is cut at the fill edge, and the loop stops at the first segment beyond it.
		for (int i = 0; i < 30; i++) {
			// The brightness wave shifts by 0.29 rad per segment and drifts over time.
			double light = 0.5 + 0.5 * Math.sin(i * 0.29 - time * 0.75);
			int left = x + 1 + i * 6;
			int right = Math.min(left + 6, x + 1 + filled);
			if (right <= left) {
				break;
			}
			// The top row uses the lighter pair of colours and the bottom row the darker pair.
			g.fill(left, y, right, y + 1, mix(0x99d7f4, 0xf0fbff, light));
			g.fill(left, y + 1, right, y + 2, mix(0x609bc5, 0xb6e2fa, light));
		}

		g.nextStratum();
		// Clips the sparkles to the filled part. The finally block always turns the scissor off
		// again.
		g.enableScissor(x + 1, y, x + 1 + filled, y + 2);
		try {
			for (int i = 0; i < 16; i++) {
				// Each sparkle wraps around the width, with its speed set by i % 3.
				double position = (i * 47.3 + time * (1.6 + i % 3 * 0.55)) % width;
				// Fades sparkles within 3 pixels of either end. A position of 1.5 gives an edge
				// value of 0.5.
				double edge = Math.clamp(Math.min(position, width - position) / 3.0, 0.0, 1.0);
				double pulse = 0.5 + 0.5 * Math.sin(time * (1.1 + i % 4 * 0.17) + i * 2.3);
				// The alpha ranges from 85 to 255 with the pulse, and is then scaled by the edge
				// fade.
				int alpha = (int) ((85.0 + 170.0 * pulse) * edge);
				int color = alpha << 24 | (i % 3 == 0 ? 0xc7edff : 0xffffff);
				// Sparkles are drawn at half scale: every fourth one as a small cross,
				// the others as single dots.
				Matrix3x2fStack pose = g.pose();
				pose.pushMatrix();
				try {
					pose.translate((float) (x + 1 + position), y + 1.0F);
					pose.scale(0.5F, 0.5F);
					if (i % 4 == 0) {
						g.fill(-3, 0, 4, 1, color);
						g.fill(0, -2, 1, 2, color);
					} else {
						int row = i % 2 == 0 ? -1 : 0;
						g.fill(0, row, 1, row + 1, color);
					}
				} finally {
					pose.popMatrix();
				}
			}
		} finally {
			g.disableScissor();
		}
	}

	/**
	 * Blends two 0xRRGGBB colours linearly per channel and returns them fully opaque. Inputs must
	 * carry no alpha bits, since a >> 16 would carry them into red. Mixing red 0x99 and 0xf0 at t
	 * = 0.5 gives 196.
	 */
	private static int mix(int a, int b, double t) {
		int r = (int) ((a >> 16) * (1.0 - t) + (b >> 16) * t);
		int g = (int) ((a >> 8 & 0xff) * (1.0 - t) + (b >> 8 & 0xff) * t);
		int blue = (int) ((a & 0xff) * (1.0 - t) + (b & 0xff) * t);
		return 0xff000000 | r << 16 | g << 8 | blue;
	}

	private HisouSwordHud() {
	}
}
