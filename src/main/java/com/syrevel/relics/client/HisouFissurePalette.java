/*
 * Picks a colour family per fissure path and shades points within it. family resolves a path to
 * its root through HisouFissureGeometry.parent, and color blends neighbouring entries of that
 * family's four-colour row by position, age and seed.
 */
package com.syrevel.relics.client;

public final class HisouFissurePalette {
	public static final int DEEP_BLUE = 0;
	public static final int FIRE = 1;
	public static final int WHITE = 2;
	public static final int COUNT = 3;
	private static final int[] FAMILIES = {DEEP_BLUE, FIRE, DEEP_BLUE, WHITE, DEEP_BLUE, FIRE, DEEP_BLUE, WHITE, DEEP_BLUE, FIRE, DEEP_BLUE, FIRE};

	private static final int[][] COLORS = {
			{0x238ccb, 0x286bb8, 0x51b7ec, 0x398bd3},
			{0xf87b2e, 0xffad4c, 0xeb5927, 0xffc26b},
			{0xf4faff, 0xddeeff, 0xffffff, 0xe9ebf3},
	};

	public static int family(long seed, int path) {
		int trunk = path;
		while (HisouFissureGeometry.parent(trunk) != trunk) {
			trunk = HisouFissureGeometry.parent(trunk);
		}
		// Paths sharing a root share a family; roots 0 to 2 use table entry 0, roots 3 to 5 entry
		// 1, and the table wraps every 36 roots.
		return FAMILIES[Math.floorMod(trunk / 3, FAMILIES.length)];
	}

	public static int base(int family) {
		return COLORS[Math.clamp(family, 0, COUNT - 1)][0];
	}

	public static int color(int family, long seed, double x, double z, double age) {
		var palette = COLORS[Math.clamp(family, 0, COUNT - 1)];
		if (!Double.isFinite(x + z + age)) {
			return palette[0];
		}

		double flow = x * 0.14 + z * 0.09 - age * 0.016
				+ HisouFissureGeometry.random(seed, 56) * 4.0
				+ family * 0.67;
		double cell = Math.floor(flow);
		double blend = flow - cell;
		// Smoothstep eases the fraction: flow 5.25 gives blend 0.15625 and index 5 mod 4 = 1, so
		// the result leans toward palette[1] over palette[2].
		blend = blend * blend * (3.0 - 2.0 * blend);

		int index = Math.floorMod((long) cell, palette.length);
		return mix(palette[index], palette[(index + 1) % palette.length], blend);
	}

	private static int mix(int a, int b, double amount) {
		int r = (int) Math.round(((a >> 16) & 255) * (1.0 - amount) + ((b >> 16) & 255) * amount);
		int g = (int) Math.round(((a >> 8) & 255) * (1.0 - amount) + ((b >> 8) & 255) * amount);
		int blue = (int) Math.round((a & 255) * (1.0 - amount) + (b & 255) * amount);
		return r << 16 | g << 8 | blue;
	}

	private HisouFissurePalette() {
	}
}
