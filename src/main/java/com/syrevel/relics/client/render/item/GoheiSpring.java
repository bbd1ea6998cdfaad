package com.syrevel.relics.client.render.item;

/** Bounded, deterministic animation-frame spring for the gohei paper. */
public final class GoheiSpring {
	public static final float LIMIT = (float) (Math.PI / 4);
	private float angle, velocity;

	/** Integrates no more than 0.1 seconds after an animator pause. */
	public float advance(float target, double elapsedSeconds) {
		// Both the target and the resulting angle are bounded to ±π/4.
		target = Math.clamp(target, -LIMIT, LIMIT);
		// Negative elapsed time does nothing; 0.1 s runs twelve 1/120 s substeps.
		double remaining = Math.clamp(elapsedSeconds, 0, 0.1);
		while (remaining > 1.0e-6) {
			float dt = (float) Math.min(remaining, 1 / 120.0);
			// Stiffness 12, damping 4.8, using semi-implicit Euler: velocity first, then angle.
			velocity += ((target - angle) * 12f - velocity * 4.8f) * dt;
			angle += velocity * dt;
			// At the limit only velocity pointing back inward is kept, so the angle cannot push
			// past it.
			if (angle > LIMIT) {
				angle = LIMIT;
				velocity = Math.min(velocity, 0);
			}
			if (angle < -LIMIT) {
				angle = -LIMIT;
				velocity = Math.max(velocity, 0);
			}
			remaining -= dt;
		}
		return angle;
	}
}
