/*
 * Plans the debris spawns for one slam field on one tick. It uses only the inputs and seeded draws
 * from HisouFissureGeometry.random, so equal inputs always give the same list. The pieces form
 * three groups: ring pieces near the current radius, crack pieces jittered around anchors inside
 * that radius, and ground pieces scattered over the disc. Their total shrinks as the field fades
 * after release and as the camera moves away, and it is capped by the caller's allocation and
 * GLOBAL_BUDGET. The output puts crack pieces in among the ring pieces and adds the ground pieces
 * last.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HisouSlamRules;

import java.util.ArrayList;
import java.util.List;

/** Deterministic crack-rim ejecta scheduler, independent of Minecraft state. */
public final class HisouDebrisRules {
	public enum Kind {
		RING, CRACK, GROUND
	}

	public record Anchor(double x, double y, double z, double width) {
		public double radius() {
			return Math.hypot(x, z);
		}
	}

	public record Spawn(
			double x,
			double z,
			double reference,
			double vx,
			double vy,
			double vz,
			boolean plume,
			Kind kind) {
	}

	public static final int GLOBAL_BUDGET = 160;
	public static final int MAX_FIELDS = 3;
	public static final int GROUND_PROBES = 48;

	public static List<Spawn> plan(
			long seed,
			long tick,
			double age,
			double releasedAge,
			double cameraDistance,
			int allocation,
			List<Anchor> anchors) {
		// Summing the three doubles makes one finiteness test catch NaN or infinity in any of
		// them.
		if (!Double.isFinite(age + releasedAge + cameraDistance)
				|| age < 0
				|| cameraDistance >= 40
				|| allocation <= 0) {
			return List.of();
		}
		// A negative releasedAge means the field is still held, so there is no fade; otherwise the
		// fade input is releasedAge divided by FADE_TICKS.
		double remaining = releasedAge < 0
				? 1
				: 1 - HisouSlamRules.smooth(releasedAge / HisouSlamRules.FADE_TICKS);
		// The distance fade input runs from 0 at 20 blocks to 1 at 40 blocks, which matches the
		// cutoff above.
		double lod = 1 - HisouSlamRules.smooth((cameraDistance - 20) / 20);
		if (remaining * lod <= 0.001) {
			return List.of();
		}
		// Fresh means held and younger than 28 ticks; such fields get a ring and denser, faster
		// cracks.
		boolean fresh = age < 28 && releasedAge < 0;
		double radius = HisouSlamRules.radius(age);
		int ringBase = fresh ? (int) Math.ceil(32 + radius * 8) : 0;
		int crackBase = fresh ? 42 : 28;
		int looseBase = fresh ? 6 : 4;
		int baseCount = ringBase + crackBase + looseBase;
		// Example: fresh with radius 2 gives ringBase 48 and base 96. With allocation 80 and no
		// fade, count is 80, ringCount is 40, crackCount is min(40, 35) = 35 and looseCount is 5.
		int count = Math.min(Math.min(allocation, GLOBAL_BUDGET), (int) Math.ceil(baseCount * remaining * lod));
		int ringCount = (int) Math.round(count * ringBase / (double) baseCount);
		int crackCount = Math.min(
				count - ringCount,
				(int) Math.round(count * crackBase / (double) baseCount));
		int looseCount = count - ringCount - crackCount;
		// Anchor coordinates are relative to the field centre; only anchors the front has reached
		// (plus 0.05) are used, and fresherAnchors keeps those within 0.85 of the rim.
		List<Anchor> knownAnchors = anchors.stream().filter(anchor -> anchor.radius() <= radius + 0.05).toList();
		List<Anchor> fresherAnchors = knownAnchors.stream().filter(anchor -> anchor.radius() >= radius - 0.85).toList();
		// Without any reachable anchor, crack pieces fall back to ground ejecta.
		if (knownAnchors.isEmpty()) {
			looseCount += crackCount;
			crackCount = 0;
		}
		// Epoch changes every tick, while the ring phase below uses the bare seed, so each field
		// keeps its own fixed angular offset.
		long epoch = seed + tick * -7046029254386353131L;
		ArrayList<Spawn> ring = new ArrayList<>(ringCount);
		for (int index = 0; index < ringCount; index++) {
			// Stepping by the golden angle spreads consecutive pieces evenly around the circle,
			// and the tick term slowly rotates the pattern.
			double angle = index * 2.399963229728653 + tick * 0.13 + random(seed, 1) * Math.PI * 2;
			// The radius is jittered by up to ±0.32 and kept in the range 0 to 12.
			double r = Math.clamp(radius + (random(epoch, 20 + index) - 0.5) * 0.64, 0.0, 12.0);
			double speed = 0.06 + 0.10 * random(epoch, 120 + index);
			ring.add(new Spawn(
					Math.cos(angle) * r,
					Math.sin(angle) * r,
					0,
					Math.cos(angle) * speed,
					0.15 + 0.20 * random(epoch, 220 + index),
					Math.sin(angle) * speed,
					index % 2 == 0,
					Kind.RING));
		}
		ArrayList<Spawn> crack = new ArrayList<>(crackCount);
		for (int index = 0; index < crackCount; index++) {
			// While fresh, about three quarters of the crack pieces come from anchors near the
			// advancing rim.
			List<Anchor> candidates = fresh && !fresherAnchors.isEmpty() && random(epoch, 320 + index) < 0.75
					? fresherAnchors
					: knownAnchors;
			Anchor anchor = candidates.get((int) (random(epoch, 420 + index) * candidates.size()));
			double angle = random(epoch, 520 + index) * Math.PI * 2;
			double sourceWidth = Math.min(0.24, anchor.width() + 0.075);
			// The square root spreads points evenly over the disc area rather than bunching them
			// at its centre.
			double sourceRadius = sourceWidth * Math.sqrt(random(epoch, 620 + index));
			double x = anchor.x() + Math.cos(angle) * sourceRadius;
			double z = anchor.z() + Math.sin(angle) * sourceRadius;
			double distance = Math.hypot(x, z);
			// Points outside the current radius are pulled back onto the rim; the distance > 0
			// test avoids dividing by zero.
			if (distance > radius && distance > 0) {
				x *= radius / distance;
				z *= radius / distance;
			}
			double outward = Math.atan2(z, x);
			double speed = (fresh ? 0.05 : 0.018) + random(epoch, 720 + index) * 0.055;
			crack.add(new Spawn(
					x,
					z,
					anchor.y(),
					Math.cos(outward) * speed,
					(fresh ? 0.15 : 0.06) + random(epoch, 820 + index) * (fresh ? 0.18 : 0.10),
					Math.sin(outward) * speed,
					fresh ? index % 2 == 0 : index % 3 == 0,
					Kind.CRACK));
		}
		ArrayList<Spawn> output = new ArrayList<>(count);
		int crackIndex = 0;
		// Every third ring piece (0, 3, 6, ...) is preceded by a crack piece. With 40 ring and 35
		// crack pieces, 14 cracks are mixed in and 21 follow.
		for (int index = 0; index < ring.size(); index++) {
			if (index % 3 == 0 && crackIndex < crack.size()) {
				output.add(crack.get(crackIndex++));
			}
			output.add(ring.get(index));
		}
		while (crackIndex < crack.size()) {
			output.add(crack.get(crackIndex++));
		}
		// Ground pieces lie evenly over the disc, with slow outward motion and never a plume.
		for (int index = 0; index < looseCount; index++) {
			double angle = random(epoch, 920 + index) * Math.PI * 2;
			double rimRadius = radius * Math.sqrt(random(epoch, 1020 + index));
			double speed = 0.015 + random(epoch, 1120 + index) * 0.045;
			output.add(new Spawn(
					Math.cos(angle) * rimRadius,
					Math.sin(angle) * rimRadius,
					0,
					Math.cos(angle) * speed,
					0.04 + random(epoch, 1220 + index) * 0.065,
					Math.sin(angle) * speed,
					false,
					Kind.GROUND));
		}
		return List.copyOf(output);
	}

	private static double random(long seed, int stream) {
		return HisouFissureGeometry.random(seed, stream);
	}

	private HisouDebrisRules() {
	}
}
