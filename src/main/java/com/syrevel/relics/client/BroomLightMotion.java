/*
 * Eases between the keyframes of one of two pose tracks, then spreads the eight interpolated
 * channels, plus fixed values, into a 23-value pose.
 */
package com.syrevel.relics.client;

/**
 * Keyframed pose tracks for broom moves. Each row is a key time followed by
 * eight channel values.
 */
public final class BroomLightMotion {
	private static final float[][] CHOP = {
		{0, 0, 0, -.35F, -.05F, 18, 125, 0, 0}, {1, -.08F, 0, -2.25F, -.2F, 27, 210, 0, .8F},
		{2, -.12F, 0, -2.8F, -.3F, 28, 240, 0, 1}, {3, .05F, 0, -2.5F, -.35F, 28, 270, 0, 1},
		{4, .58F, 0, -1.15F, -.5F, 28, 332, 0, 1}, {5.5F, .48F, 0, -1.05F, -.4F, 28, 335, 0, 1},
		{8, .2F, 0, -.65F, -.2F, 23, 350, 0, .5F}, {15, 0, 0, -.35F, -.05F, 18, 485, 0, 0}};
	private static final float[][] SWEEP = {
		{0, 0, 0, -.35F, -.05F, 18, 125, 0, 0}, {1, .08F, -.5F, -1.1F, -.2F, 27, 270, -55, .8F},
		{2, .1F, -.55F, -1.2F, -.3F, 28, 270, -65, 1}, {3, .22F, .45F, -1.2F, -.5F, 28, 270, 20, 1},
		{4, .2F, .7F, -1.1F, -.4F, 28, 270, 65, 1}, {6, .1F, .4F, -.8F, -.2F, 24, 240, 40, .5F},
		{14, 0, 0, -.35F, -.05F, 18, 125, 0, 0}};

	/**
	 * Smoothstep easing, with zero slope at both ends so motion starts and stops softly.
	 */
	private static float smooth(float t) {
		t = Math.clamp(t, 0F, 1F);
		return t * t * (3 - 2 * t);
	}

	/** Samples the move's keyframe track, smoothly interpolated, as a flat 23-value pose array. */
	public static float[] sample(float age, final int move) {
		// Move 9 picks SWEEP; every other move uses CHOP.
		final float[][] keys = move == 9 ? SWEEP : CHOP;
		// Past the last key time (15 or 14), the pose holds on the final row.
		age = Math.clamp(age, 0F, keys[keys.length - 1][0]);
		int k = 0;
		while (k < keys.length - 2 && age > keys[k + 1][0]) k++;
		final float t = smooth((age - keys[k][0]) / (keys[k + 1][0] - keys[k][0]));
		final float[] interp = new float[9];
		// Starting at j = 1 skips the time column.
		for (int j = 1; j < interp.length; j++) interp[j] = keys[k][j] + (keys[k + 1][j] - keys[k][j]) * t;
		return new float[] { move == 13 ? 12 + age * .5F : 0, interp[1], interp[2], 0,
				interp[3], interp[3], -.15F, .15F, interp[4], -interp[4] * .5F, 0, 0, 0, 0,
				interp[5], interp[6], interp[7], 0, 0, interp[8], -.2F, .2F, 1 };
	}
}
