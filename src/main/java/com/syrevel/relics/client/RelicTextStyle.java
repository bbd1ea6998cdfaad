/*
 * Returns an RGB colour that drifts through a palette over time, with each index offset by 0.22
 * palette steps.
 */
package com.syrevel.relics.client;

/** Cycles text colour smoothly through a palette chosen by kind. */
public final class RelicTextStyle {
	public static int color(String kind, int index) {
		int[] palette = switch (kind) {
			case "fortune" -> new int[] {0xB77B16, 0xFFDC55, 0xFFF0A1, 0xEBAA25};
			case "density" -> new int[] {0x515866, 0xADB3B9, 0x747B86, 0xCED0D0};
			default -> new int[] {0xFF8DD8, 0xAC92FF, 0x70DCFF, 0x9FFFCB, 0xFFEA8A, 0xFFAB92};
		};
		double phase = (CelestialNameStyle.time() * 0.55 + index * 0.22) % palette.length;
		// Smoothstep blend per channel toward the next colour, wrapping at the end; phase 1.5
		// gives i = 1 and t = 0.5, halfway.
		int i = (int) phase; double t = phase - i; t = t * t * (3.0 - 2.0 * t);
		int a = palette[i], b = palette[(i + 1) % palette.length];
		return (int) (((a >> 16 & 255) * (1 - t) + (b >> 16 & 255) * t)) << 16
				| (int) (((a >> 8 & 255) * (1 - t) + (b >> 8 & 255) * t)) << 8
				| (int) (((a & 255) * (1 - t) + (b & 255) * t));
	}

	private RelicTextStyle() {}
}
