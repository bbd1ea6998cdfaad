/*
 * Stateless math for the field: radius growth, strike cooldown, per-strike damage, the crosses of
 * a burst, how large a burst is drawn, and the overlap test between a cross and a box. Positions
 * are given in a burst's plane coordinates: across, up and depth.
 */
package com.syrevel.relics.skill;

import java.util.SplittableRandom;

/**
 * Pure Kuji Kiri geometry, costs, and hit tests.
 */
public final class SanaeKujiRules {
	public static final String NAME_STYLE = "syrevel-relics:sanae_kuji_text";
	public static final double MAX_RADIUS = 28.0D;
	public static final int GROW_TICKS = 100;
	public static final int FIELD_REFRESH_TICKS = 30;
	public static final int FIELD_TIMEOUT_TICKS = 90;
	public static final int DISSOLVE_TICKS = 30;
	public static final int COST_PER_SECOND = 40;
	public static final int STRIKE_COUNT = 9;
	public static final int STRIKE_LIFE = 10;
	public static final int BURST_TICKS = 18;
	private static final int BURST_OVERLAP_TICKS = 10;
	public static final int MAX_ACTIVE_BURSTS = 12;
	public static final double BLADE_LENGTH = 4.45D;
	public static final double MIN_PITCH = 1.34D;
	public static final double MAX_PITCH = 3.30D;
	public static final double MAX_DEPTH = 3.60D;
	private static final double HIT_HALF_WIDTH = 0.48D;
	private static final double STRIKE_SPREAD = 1.47D;

	/** Per-strike offsets (right, up, depth) before the spread is applied. */
	private static final double[][] OFFSETS = {
		{-1.58, 1.67, -0.16}, {-1.18, 1.30, -0.10}, {-0.75, 0.94, 0.03},
		{-0.36, 0.52, 0.12}, {-0.03, 0.10, 0.17}, {0.30, -0.34, 0.14},
		{0.72, -0.76, 0.05}, {1.11, -1.20, -0.07}, {1.55, -1.69, -0.18}
	};

	private SanaeKujiRules() {
	}

	/**
	 * The same tick, caster and origin always give the same crosses. Strike i turns to middle +
	 * turn × (i/8 − 0.5), so strike 0 sits half a turn before the middle and strike 8 half a turn
	 * after. The right and up offsets are widened by STRIKE_SPREAD, but depth is not.
	 */
	public static Cross[] sweep(final long tick, final int caster, final double x,
		final double y, final double z) {
		final long seed = tick * -7046029254386353131L
			^ caster * -3335678366873096957L
			^ Double.doubleToLongBits(x)
			^ Long.rotateLeft(Double.doubleToLongBits(y), 21)
			^ Long.rotateLeft(Double.doubleToLongBits(z), 42);
		final SplittableRandom random = new SplittableRandom(seed);
		final double middle = Math.toRadians(random.nextDouble(-12.0D, 12.0D));
		final double turn = Math.toRadians(random.nextDouble(16.0D, 29.0D)
			* (random.nextBoolean() ? 1.0D : -1.0D));
		final Cross[] result = new Cross[STRIKE_COUNT];
		for (int i = 0; i < result.length; i++) {
			final double[] offset = OFFSETS[i];
			final double angle = middle + turn
				* (i / (result.length - 1.0D) - 0.5D);
			result[i] = new Cross(offset[0] * STRIKE_SPREAD,
				offset[1] * STRIKE_SPREAD, offset[2], Math.cos(angle),
				Math.sin(angle));
		}
		return result;
	}

	public static double radius(final double age) {
		// Grows linearly over GROW_TICKS: age 50 gives 14, age 100 or more gives 28, and negative
		// ages give 0.
		return MAX_RADIUS
			* Math.clamp(age / (double) GROW_TICKS, 0.0D, 1.0D);
	}

	/**
	 * Scale grows with the largest affected body and the group's span,
	 * capped at MAX_PITCH.
	 */
	public static double pitch(final double groupHalfSpan,
		final double largestBodyHalfExtent) {
		final double bodyScale = MIN_PITCH
			+ 0.48D * Math.sqrt(largestBodyHalfExtent);
		final double coverageScale = groupHalfSpan / 1.4D;
		final double depthScale = groupHalfSpan * 0.26D;
		// Example: a half span of 2.8 and a largest half extent of 1 give 1.82 + 0.728 = 2.548,
		// above the coverage of 2.0, so the result is 2.548.
		return Math.min(MAX_PITCH,
			Math.max(coverageScale, bodyScale + depthScale));
	}

	public static long nextBurst(final long start) {
		// A burst that starts at 100 frees its targets at 108.
		return start + BURST_TICKS - BURST_OVERLAP_TICKS;
	}

	public static float strikeDamage(final float panelDamage) {
		return panelDamage * 0.50F;
	}

	/**
	 * Rejects first on depth. It then runs a separating-axis test in the across and up plane
	 * between each arm, a rectangle turned by the cross angle, and the target's rectangle of
	 * halfRight by halfUp. u and v are the gaps along the arm axes after subtracting the target's
	 * projection onto them.
	 */
	public static boolean contact(final Cross cross, final double pitch,
		final double depth, final double x, final double y, final double z,
		final double halfRight, final double halfUp,
		final double halfDepth) {
		if (Math.abs(z - cross.depth * pitch) > depth + halfDepth) {
			return false;
		}
		final double dx = x - cross.right * pitch;
		final double dy = y - cross.up * pitch;
		final double c = Math.abs(cross.cosine);
		final double s = Math.abs(cross.sine);
		final double u = Math.abs(cross.cosine * dx + cross.sine * dy)
			- (c * halfRight + s * halfUp);
		final double v = Math.abs(cross.cosine * dy - cross.sine * dx)
			- (s * halfRight + c * halfUp);
		final double length = BLADE_LENGTH * pitch;
		final double width = HIT_HALF_WIDTH * pitch;
		// One arm is long along the blade and the other long across it, which makes the cross.
		return arm(u, v, Math.abs(dx) - halfRight, Math.abs(dy) - halfUp,
			c, s, length, width)
			|| arm(u, v, Math.abs(dx) - halfRight, Math.abs(dy) - halfUp,
				c, s, width, length);
	}

	/**
	 * a and b are the arm's half-lengths; the last two checks use the arm's axis-aligned half
	 * extents. At angle zero they reduce to |dx| − halfRight ≤ a and |dy| − halfUp ≤ b.
	 */
	private static boolean arm(final double u, final double v, final double x,
		final double y, final double c, final double s, final double a,
		final double b) {
		return u <= a && v <= b
			&& x <= c * a + s * b && y <= s * a + c * b;
	}

	public record Cross(double right, double up, double depth, double cosine,
		double sine) {
	}
}
