/*
 * Gives each text character an RGB color that blends purple and deep blue, with a sine wave that
 * travels along the text over time.
 */
package com.syrevel.relics.client;

/** Pulses between purple and deep blue along the text. */
public final class BroomMagicTextStyle {
	public static int color(final int index) {
		// Phase runs from 0 to 1, and each later index lags by 0.55 radians.
		double phase = 0.5 + 0.5 * Math.sin(CelestialNameStyle.time() * 2.0 - index * 0.55);
		final int purple = 0xBD59FF, blue = 0x253BA8;
		// Phase 0 yields pure purple and phase 1 pure blue.
		final int red = (int) ((purple >> 16 & 255) * (1 - phase) + (blue >> 16 & 255) * phase);
		final int green = (int) ((purple >> 8 & 255) * (1 - phase) + (blue >> 8 & 255) * phase);
		final int blueChannel = (int) ((purple & 255) * (1 - phase) + (blue & 255) * phase);
		return red << 16 | green << 8 | blueChannel;
	}
}
