/*
 * Draws and restyles the localized celestial phantom name in GUI text. renderGui builds several
 * glyph sequences from one source through span: blurred shadow copies and a raised faint copy of
 * just the name, then the full line with the name retagged. It can then add mirrored crests at
 * both ends and rising sparks. text() rebuilds a chat component so that each name glyph blends
 * through four cloud colours over time, and bob gives a per-line wobble. Every animation reads the
 * same wall clock through time(), and isPass tells whether an id is one of five fixed pass ids.
 */
package com.syrevel.relics.client;

import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

import org.joml.Matrix3x2fStack;

public final class CelestialNameStyle {
	private static final String NAME_KEY = "entity.syrevel-relics.celestial_phantom";
	public static final String MARKER = "syrevel-relics:celestial_text";
	public static final String GOLD_MARKER = "syrevel-relics:celestial_gold_text";
	private static final String SHADOW_PASS = "syrevel-relics:celestial_text_shadow";
	/**
	 * Anchor colours for cloudColor, which blends each one into the next and wraps from the last
	 * back to the first.
	 */
	private static final int[] CLOUD_COLORS = {0x78B1F2, 0xDAF1FF, 0xFCFDFF, 0xADC6FF};

	public static String name() {
		return Component.translatable(NAME_KEY).getString();
	}

	public static double time() {
		// Seconds on the Util.getMillis clock; every animation here reads it, so calls made in one
		// frame share nearly the same phase.
		return Util.getMillis() / 1000.0D;
	}

	public static float bob(int lineFromFirst) {
		return (float) Math.sin(time() * 1.6D - lineFromFirst * 0.48D) * 0.75F;
	}

	public static boolean isPass(String selectedId) {
		return SHADOW_PASS.equals(selectedId)
			|| "syrevel-relics:celestial_text_render".equals(selectedId)
			|| "syrevel-relics:celestial_text_ghost".equals(selectedId)
			|| "syrevel-relics:celestial_gold_text_render".equals(selectedId)
			|| "syrevel-relics:celestial_gold_text_ghost".equals(selectedId);
	}

	public static void renderBossTitle(GuiGraphicsExtractor context, Font renderer, Component text, int x, int y, boolean boss) {
		// Treats the whole title as the name, from 0 to its UTF-16 length, in opaque white with no
		// vanilla shadow and with effects on.
		renderGui(context, renderer, text.getVisualOrderText(), x, y, 0xFFFFFFFF, false, 0, text.getString().length(), boss, true);
	}

	public static void renderGui(
		GuiGraphicsExtractor context,
		Font renderer,
		FormattedCharSequence text,
		int x,
		int y,
		int textColor,
		boolean originalShadow,
		int nameStart,
		int nameEnd,
		boolean boss,
		boolean effects
	) {
		// The top byte of ARGB is alpha, so a fully transparent colour skips every pass, including
		// the crests and sparks.
		int opacity = textColor >>> 24;
		if (opacity == 0) return;
		// The name-only passes start drawing at x, so they are shifted by the width of the glyphs
		// before the name to sit over it in the full line.
		float prefixWidth = nameStart == 0 ? 0.0F : renderer.getSplitter().stringWidth(span(text, 0, nameStart, null, 0, false));
		String marker = boss ? GOLD_MARKER : MARKER;
		FormattedCharSequence face = span(text, nameStart, nameEnd, HisouCosmicText.ghostMarker(marker), 0xFFFFFF, false);
		int shadow = boss ? 0x382515 : 0x172542;
		FormattedCharSequence faceShadow = span(text, nameStart, nameEnd, SHADOW_PASS, shadow, false);
		int wideGlow = opacity(opacity, 0.77D);
		// Shadow copies go left, right and below at 77% alpha, and then the face goes one pixel up
		// at 62%, all before the full line so that the line lands on top.
		drawOffset(context, renderer, faceShadow, x, y, wideGlow, prefixWidth - 1.0F, 0.0F);
		drawOffset(context, renderer, faceShadow, x, y, wideGlow, prefixWidth + 1.0F, 0.0F);
		drawOffset(context, renderer, faceShadow, x, y, wideGlow, prefixWidth, 1.0F);
		drawOffset(context, renderer, face, x, y, opacity(opacity, 0.62D), prefixWidth, -1.0F);
		// Only this pass keeps the glyphs outside the name, so the prefix and suffix appear once,
		// in their own styles and textColor.
		FormattedCharSequence coloredFace = span(text, nameStart, nameEnd, HisouCosmicText.renderMarker(marker), 0xFFFFFF, true);
		context.text(renderer, coloredFace, x, y, textColor, originalShadow);
		if (effects) {
			float nameWidth = renderer.getSplitter().stringWidth(face);
			double time = time();
			// Crests sit 8 pixels past each end of the name, and the right one is mirrored.
			drawCrest(context, x + prefixWidth - 8.0F, y + 4, opacity(opacity, 0.91D), boss, time, false);
			drawCrest(context, x + prefixWidth + nameWidth + 8.0F, y + 4, opacity(opacity, 0.91D), boss, time, true);
			drawSparks(context, x + prefixWidth, y, nameWidth, opacity, boss, time);
		}
	}

	private static void drawOffset(GuiGraphicsExtractor context, Font renderer, FormattedCharSequence text, int x, int y, int opacity, float dx, float dy) {
		Matrix3x2fStack matrices = context.pose();
		matrices.pushMatrix();
		matrices.translate(dx, dy);
		// The alpha is shifted into the top byte; callers pass the text alpha scaled by ratios
		// below 1, so it stays within 0 to 255.
		context.text(renderer, text, x, y, (opacity << 24) | 0xFFFFFF, false);
		matrices.popMatrix();
	}

	// Restyles the glyphs in [begin, end); glyphs outside the range are skipped unless preserveOthers is set.
	private static FormattedCharSequence span(FormattedCharSequence source, int begin, int end, String marker, int color, boolean preserveOthers) {
		return sink -> {
			// The counter lives in a one-element array so the lambda can advance it, and it is
			// fresh per accept call, so a sequence can be walked repeatedly; face is both drawn
			// and measured.
			int[] cursor = {0};
			return source.accept((index, style, codepoint) -> {
				boolean selected = cursor[0] >= begin && cursor[0] < end;
				// Counts UTF-16 units, the same units as nameStart and nameEnd taken from String
				// lengths.
				cursor[0] += Character.charCount(codepoint);
				if (selected && marker != null) {
					style = style.withInsertion(marker).withColor(color).withShadowColor(0);
				}
				// Skipped glyphs yield true so that iteration goes on; otherwise the sink's answer
				// decides whether to stop.
				return !selected && !preserveOthers || sink.accept(index, style, codepoint);
			});
		};
	}

	private static void drawCrest(GuiGraphicsExtractor context, float x, int y, int opacity, boolean boss, double time, boolean mirrored) {
		int dark = (opacity(opacity, 0.77D) << 24) | (boss ? 0xDBAB60 : 0x78B6F7);
		int bright = (opacity << 24) | (boss ? 0xFFF1C6 : 0xE5F8FF);
		Matrix3x2fStack matrices = context.pose();
		matrices.pushMatrix();
		matrices.translate(x, y);
		// A negative x scale mirrors the shape about the crest point, so the right crest's tail
		// points outward like the left one's.
		matrices.scale(mirrored ? -1.0F : 1.0F, 1.0F);
		context.fill(-4, 0, -2, 1, dark);
		context.fill(-1, -2, 2, 2, dark);
		context.fill(0, -3, 1, 3, bright);
		context.fill(-2, 0, 3, 1, bright);
		// Glitter runs from 0 to 1, and the mirrored crest is offset by 1.7 radians so the two
		// flash at different times. Cubing keeps the flash dim for most of the cycle, within 25%
		// to 80% of the opacity.
		double glitter = 0.5D + 0.5D * Math.sin(time * 2.4D + (mirrored ? 1.7D : 0.0D));
		int flash = opacity(opacity, 0.25D + 0.55D * Math.pow(glitter, 3.0D));
		context.fill(-6, 0, -5, 1, (flash << 24) | (boss ? 0xFFDB89 : 0xA7DCFF));
		matrices.popMatrix();
	}

	private static void drawSparks(GuiGraphicsExtractor context, float x, int y, float width, int opacity, boolean boss, double time) {
		// A zero-width or negative-width name draws no sparks.
		if (width <= 0.0F) return;
		Matrix3x2fStack matrices = context.pose();
		for (int index = 0; index < 7; index++) {
			double period = 0.47D + (index % 3) * 0.065D;
			double local = time * period + index * 0.381D;
			long cycle = (long) local;
			// The fractional part of local is the spark's phase, and age reaches 1 at a fraction
			// of 1/1.56 ≈ 0.64 and then stays clamped. Flash is then sin(π) ≈ 0, so each spark
			// shows for about 64% of its cycle.
			double age = Math.clamp((local - cycle) * 1.56D, 0.0D, 1.0D);
			double flash = Math.sin(Math.PI * age);
			int brightness = opacity(opacity, 0.86D * Math.pow(flash, 2.0D));
			if (brightness <= 5) continue;
			// A repeatable value from 0 to 1 seeded by cycle and index, so each cycle moves a
			// spark to a new spot and tilt while every frame within the cycle agrees.
			double random = 0.5D + 0.5D * Math.sin(cycle * 3.937D + index * 5.21D);
			// Spreads spark 0 at the left edge of the name to spark 6 at its right edge.
			float sideBase = (float) (index / 6.0D);
			float rise = (float) age * 0.85F;
			float sx = x + width * sideBase + (float) ((random - 0.5D) * 5.6D);
			float sy = y + (index % 2 == 0 ? 1.6F : 8.2F) - rise;
			// A spark at full brightness with random 1 scales to 0.39, and one at brightness 0
			// with random 0 scales to 0.17*0.66 ≈ 0.11.
			float scale = (float) (0.17D + 0.22D * random) * (0.66F + 0.34F * brightness / 255.0F);
			int tint = (opacity(brightness, 0.7D) << 24) | (boss ? 0xFFC679 : 0xA8D7FF);
			int core = (brightness << 24) | (boss ? 0xFFF1BF : 0xF3FCFF);
			matrices.pushMatrix();
			matrices.translate(sx, sy);
			matrices.rotate((float) ((random - 0.5D) * 0.45D + age * 0.24D));
			matrices.scale(scale, scale);
			context.fill(-4, -1, 4, 1, tint);
			context.fill(-1, -5, 1, 5, tint);
			context.fill(-2, -2, 2, 2, core);
			matrices.popMatrix();
		}
	}

	private static int opacity(int opacity, double ratio) {
		// For example, an opacity of 255 at 0.77 gives 196.35, which rounds to 196.
		return (int) Math.round(opacity * ratio);
	}

	public static Component text(Component source) {
		String name = name();
		// Only the first occurrence is styled. Start and end index the flattened string, and
		// cursor walks the same UTF-16 units across all parts, so a name that spans several styled
		// parts still matches.
		int start = source.getString().indexOf(name);
		if (start < 0 || name.isEmpty()) return source;
		int end = start + name.length();
		int[] cursor = {0};
		int[] colored = {0};
		double time = time();
		MutableComponent styled = Component.empty();
		source.visit((style, text) -> {
			int offset = 0;
			while (offset < text.length()) {
				int codepoint = text.codePointAt(offset);
				int length = Character.charCount(codepoint);
				boolean nameGlyph = cursor[0] >= start && cursor[0] < end;
				// Colored counts name glyphs only, so the colour phase starts at the first glyph
				// of the name and not at the start of the line.
				int cycle = nameGlyph ? cloudColor(time, colored[0]++) : 0;
				Style glyphStyle = nameGlyph ? style.withColor(cycle).withShadowColor(0xB51E2C53) : style;
				// Each code point becomes its own literal so that every glyph keeps its own
				// colour.
				styled.append(Component.literal(text.substring(offset, offset + length)).setStyle(glyphStyle));
				offset += length;
				cursor[0] += length;
			}
			// Returning empty keeps the visit going through every part.
			return Optional.empty();
		}, Style.EMPTY);
		return styled;
	}

	private static int cloudColor(double time, int glyphIndex) {
		// Position lies in [0, 4) because time is not negative; at time 0, glyph 3 gives 1.14, so
		// the blend goes from colour 1 toward colour 2 at 0.14.
		double position = (time * 0.5D + glyphIndex * 0.38D) % CLOUD_COLORS.length;
		int index = (int) position;
		double blend = position - index;
		// Smoothstep eases each blend in and out; 0.14 becomes 0.14²·(3−0.28) ≈ 0.053.
		blend = blend * blend * (3.0D - 2.0D * blend);
		int first = CLOUD_COLORS[index];
		int second = CLOUD_COLORS[(index + 1) % CLOUD_COLORS.length];
		int red = (int) Math.round(((first >> 16) & 0xFF) * (1.0D - blend) + ((second >> 16) & 0xFF) * blend);
		int green = (int) Math.round(((first >> 8) & 0xFF) * (1.0D - blend) + ((second >> 8) & 0xFF) * blend);
		int blue = (int) Math.round((first & 0xFF) * (1.0D - blend) + (second & 0xFF) * blend);
		return (red << 16) | (green << 8) | blue;
	}

	private CelestialNameStyle() {}
}
