/*
 * Shows a waiting screen while the server reports that celestial travel is being prepared. A
 * network payload sets the static preparing flag, then either starts the timer and opens
 * CelestialWaitingScreen, or resets the state and closes that screen if it is showing; a
 * disconnect also resets it. active, elapsed and preparing read the shared state. render paints a
 * sky gradient, three layers of drifting textured clouds, a title, and a bar that is either filled
 * to the progress or swept back and forth.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.network.CelestialTravelPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

public final class CelestialTravelPresentation {
	private static final Identifier CLOUD = Identifier.fromNamespaceAndPath("syrevel-relics", "textures/gui/celestial_travel_cloud.png");
	private static final int CLOUD_WIDTH = 128;
	private static final int CLOUD_HEIGHT = 48;
	private static final int CLOUD_VARIANTS = 3;
	/**
	 * -1 marks no travel in progress, which active() checks before the 60 second window.
	 */
	private static long started = -1L;
	private static boolean preparing;

	public static boolean preparing() { return preparing; }

	public static void initialize() {
		// The change is queued through client().execute so that it runs on the client's main
		// thread.
		ClientPlayNetworking.registerGlobalReceiver(CelestialTravelPayload.ID, (payload, context) -> context.client().execute(() -> {
			preparing = payload.waiting();
			if (preparing) begin();
			else if (context.client().screen instanceof CelestialWaitingScreen) {
				finish();
				context.client().setScreen(null);
			}
		}));
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> finish());
	}

	public static void begin() {
		started = Util.getMillis();
		Minecraft.getInstance().setScreen(new CelestialWaitingScreen());
	}
	public static boolean active() { return started >= 0L && elapsed() < 60_000L; }
	public static long elapsed() { return Util.getMillis() - started; }
	public static void finish() {
		started = -1L;
		preparing = false;
	}

	public static void render(GuiGraphicsExtractor context, int width, int height, float progress, boolean measured) {
		context.fillGradient(0, 0, width, height, 0xFFD8EDF9, 0xFFFFFFFF);
		float time = elapsed() / 1000.0F;
		for (int depth = 0; depth < 3; depth++) {
			for (int index = 0; index < 7; index++) {
				float scale = width * (0.18F + depth * 0.06F);
				float travel = width + scale * 2.0F;
				// The modulo makes each cloud wrap across a span wider than the screen by twice
				// its size, so it leaves at the right and re-enters from off-screen left; layers
				// move at 4, 7 and 10 pixels per second.
				int x = (int) ((time * (4 + depth * 3) + index * width * 0.23F) % travel - scale);
				int y = (int) (height * (0.12F + depth * 0.31F) + Math.sin(index * 2.1D + depth) * height * 0.09D);
				// Deeper layers are drawn later and more opaque, so they cover the fainter ones
				// behind.
				int opacity = depth == 0 ? 0xBEFFFFFF : depth == 1 ? 0xD1FFFFFF : 0xEBFFFFFF;
				cloud(context, x, y, (int) scale, Math.max(12, (int) (scale * 0.24F)), opacity, (index + depth) % CLOUD_VARIANTS);
			}
		}
		Font font = Minecraft.getInstance().font;
		int center = width / 2;
		int middle = height / 2;
		context.centeredText(font, Component.translatable("screen.syrevel-relics.celestial_travel"), center, middle - 12, 0xFF426A88);
		int barWidth = Math.min(180, width / 2);
		int left = center - barWidth / 2;
		int top = middle + 12;
		context.fill(left, top, left + barWidth, top + 3, 0xFFCCE5F3);
		if (measured) {
			// The progress is clamped, so values outside 0 to 1 give an empty or full bar rather
			// than overflowing it.
			int fill = Math.round(barWidth * Math.clamp(progress, 0.0F, 1.0F));
			context.fill(left, top, left + fill, top + 3, 0xFF69B5E3);
		} else {
			int segment = 24;
			// The 24 pixel segment swings between the bar's left end and barWidth − 24.
			int sweep = (int) ((Math.sin(time * 2.0F) * 0.5D + 0.5D) * (barWidth - segment));
			context.fill(left + sweep, top, left + sweep + segment, top + 3, 0xFF69B5E3);
		}
	}

	private static void cloud(GuiGraphicsExtractor context, int x, int y, int width, int height, int color, int variant) {
		// The texture stacks three 128×48 variants vertically; this blits one row stretched to 7/5
		// of the width and three times the height, shifted a quarter width left and 1.7 heights
		// up.
		context.blit(RenderPipelines.GUI_TEXTURED, CLOUD, x - width / 4, y - (int) (height * 1.7D), 0.0F, variant * CLOUD_HEIGHT, width * 7 / 5, height * 3, CLOUD_WIDTH, CLOUD_HEIGHT, CLOUD_WIDTH, CLOUD_HEIGHT * CLOUD_VARIANTS, color);
	}

	private CelestialTravelPresentation() {}
}
