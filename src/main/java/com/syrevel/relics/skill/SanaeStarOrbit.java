/*
 * Places each orbiting star from a fixed per-star motion plus the caller's time, height scale and
 * per-player phase. The motions are built once from a fixed-seed Random, so they are the same on
 * every run. sample adds small sine wobbles to a circle at the star's range and bearing, and count
 * caps how many stars a tier shows.
 */
package com.syrevel.relics.skill;

import java.util.Random;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Deterministic motion for the main star orbit.
 */
public final class SanaeStarOrbit {
	private static final int[] COLORS = {
		0xA3FFBE, 0xD7FFEC, 0x67F7A3, 0xC4D6CD, 0xBFFFE0
	};
	private static final Motion[] STARS = createMotions();
	private static final int BASE_STARS = 13;

	private record Motion(double radius, double bearing, double range, double height,
		double phase, double driftRate, double spin) {
	}

	public record Star(Vec3 offset, double radius, double roll, int color) {
	}

	public static int count(final int tier) {
		// Thirteen stars plus one per tier, capped at the 23 motions; tier 4 gives 17.
		return Math.min(STARS.length, BASE_STARS + tier);
	}

	public static double phase(final Player player) {
		// Maps the UUID hash onto [0, 2π) in 4096 steps, so each player keeps a stable starting
		// angle.
		return Math.floorMod(player.getUUID().hashCode(), 4096)
			* (2.0D * Math.PI / 4096.0D);
	}

	/**
	 * index must be below STARS.length. height scales only the vertical offset, and the roll
	 * advances by spin, which is negative for odd indexes.
	 */
	public static Star sample(final int index, final double height,
		final double time, final double phase) {
		final Motion motion = STARS[index];
		final double bearing = phase + motion.bearing();
		final double localPhase = phase + motion.phase();
		final double drift = time * motion.driftRate() + localPhase;
		final Vec3 offset = new Vec3(
			Math.cos(bearing) * motion.range() + 0.22D * Math.sin(drift),
			height * (motion.height()
				+ 0.13D * Math.sin(drift * 1.19D + localPhase)
				+ 0.033D * Math.sin(drift * 1.87D)),
			Math.sin(bearing) * motion.range()
				+ 0.24D * Math.sin(drift * 0.81D + localPhase));
		return new Star(offset, motion.radius(),
			time * motion.spin() + localPhase,
			COLORS[index % COLORS.length]);
	}

	private SanaeStarOrbit() {
	}

	private static Motion[] createMotions() {
		final double[] radii = {
			0.85, 0.65, 0.51, 0.39, 0.30, 0.24, 0.19, 0.16, 0.133, 0.112,
			0.097, 0.085, 0.075, 0.28, 0.11, 0.19, 0.09, 0.33, 0.12, 0.42,
			0.079, 0.20, 0.14
		};
		final Random random = new Random(369891L);
		final Motion[] motions = new Motion[radii.length];
		for (int i = 0; i < radii.length; i++) {
			final double radius = radii[i];
			motions[i] = new Motion(radius,
				i * 2.39996323D + random.nextDouble(-0.47D, 0.47D),
				random.nextDouble(0.80D, 1.48D) + radius * 0.91D,
				random.nextDouble(-0.40D, 0.47D),
				random.nextDouble(Math.PI * 2.0D), random.nextDouble(0.57D, 1.46D),
				random.nextDouble(0.58D, 1.62D) * (i % 2 == 0 ? 1.0D : -1.0D));
		}
		return motions;
	}
}
