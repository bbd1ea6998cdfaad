/*
 * Drapes a fissure path over terrain and returns separate sample runs. trace asks the Probe for
 * ground under each point and breaks the run where none is found. Where the ground jumps between
 * two points, it inserts a vertical two-sample strip at the step so the fissure climbs the face.
 */
package com.syrevel.relics.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public final class HisouFissureTerrain {
	public static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

	@FunctionalInterface
	public interface Probe {
		Vec3 ground(double x, double z, double y);
	}

	public record Sample(Vec3 position, HisouFissureGeometry.Point shape, Vec3 normal) {
	}

	public static List<List<Sample>> trace(List<HisouFissureGeometry.Point> path, Probe probe) {
		return trace(path, probe, 0.0, 0.0);
	}

	public static List<List<Sample>> trace(
			List<HisouFissureGeometry.Point> path,
			Probe probe,
			double reference,
			double inheritedAlong
	) {
		var result = new ArrayList<List<Sample>>();
		var run = new ArrayList<Sample>();
		Vec3 lastFloor = null;
		HisouFissureGeometry.Point lastShape = null;
		double added = inheritedAlong;

		for (var original : path) {
			// The probe gets the previous floor height, or reference for the first point of a run.
			var floor = probe.ground(original.x(), original.z(), lastFloor == null ? reference : lastFloor.y);
			if (floor == null) {
				finish(result, run);
				run = new ArrayList<>();
				lastFloor = null;
				lastShape = null;
				continue;
			}

			var shape = at(original, original.x(), original.z(), original.width(), original.along() + added);
			// Steps over 0.06 are bisected; lastShape is non-null here because it is set and reset
			// together with lastFloor.
			if (lastFloor != null && Math.abs(floor.y - lastFloor.y) > 0.06) {
				// Bisect toward the point where the ground steps.
				double lo = 0.0;
				double hi = 1.0;
				// Six halvings narrow the step to 1/64 of the segment; lo moves forward only while
				// the ground still matches the previous floor's height.
				for (int test = 0; test < 6; test++) {
					double t = (lo + hi) * 0.5;
					var middle = probe.ground(
							lastFloor.x + (floor.x - lastFloor.x) * t,
							lastFloor.z + (floor.z - lastFloor.z) * t,
							lastFloor.y);
					if (middle != null && Math.abs(middle.y - lastFloor.y) < 0.06) {
						lo = t;
					} else {
						hi = t;
					}
				}

				double t = (lo + hi) * 0.5;
				double x = lastFloor.x + (floor.x - lastFloor.x) * t;
				double z = lastFloor.z + (floor.z - lastFloor.z) * t;
				double width = lastShape.width() + (shape.width() - lastShape.width()) * t;
				double along = lastShape.along() + (shape.along() - lastShape.along()) * t;

				var heading = new Vec3(floor.x - lastFloor.x, 0.0, floor.z - lastFloor.z).normalize();
				// Normalizing a zero heading yields a zero vector, so points with the same x and z
				// just split the run.
				if (heading.lengthSqr() < 0.5) {
					finish(result, run);
					run = new ArrayList<>();
				} else {
					// Wall normal points back along the heading when climbing and forward when
					// descending, so it faces the lower side; samples sit 0.028 off the surface.
					var normal = heading.scale(floor.y > lastFloor.y ? -1.0 : 1.0);
					var side = new Vec3(-heading.z, 0.0, heading.x);
					var edge = at(shape, x, z, width, along, side.x, side.z);
					var low = new Vec3(x, lastFloor.y, z).add(UP.add(normal).scale(0.028));
					var high = new Vec3(x, floor.y, z).add(UP.add(normal).scale(0.028));
					run.add(new Sample(low, edge, UP));
					finish(result, run);
					double climb = Math.abs(floor.y - lastFloor.y);
					var upper = at(edge, x, z, width, along + climb);
					result.add(List.of(
							new Sample(low, edge, normal),
							new Sample(high, upper, normal)));
					run = new ArrayList<>();
					run.add(new Sample(high, upper, UP));
					// Along grows by the climb so later samples continue past the wall strip, e.g.
					// a 1.0 step shifts all later along values by 1.0.
					added += climb;
					shape = at(original, original.x(), original.z(), original.width(), original.along() + added);
				}
			}

			run.add(new Sample(floor.add(0.0, 0.028, 0.0), shape, UP));
			lastFloor = floor;
			lastShape = shape;
		}

		finish(result, run);
		return List.copyOf(result);
	}

	private static void finish(List<List<Sample>> result, List<Sample> run) {
		// Runs with fewer than two samples draw nothing and are dropped.
		if (run.size() > 1) {
			result.add(List.copyOf(run));
		}
	}

	private static HisouFissureGeometry.Point at(
			HisouFissureGeometry.Point point,
			double x,
			double z,
			double width,
			double along
	) {
		return at(point, x, z, width, along, point.sideX(), point.sideZ());
	}

	private static HisouFissureGeometry.Point at(
			HisouFissureGeometry.Point point,
			double x,
			double z,
			double width,
			double along,
			double sx,
			double sz
	) {
		return new HisouFissureGeometry.Point(
				x,
				z,
				width,
				along,
				sx,
				sz,
				point.miter(),
				point.leftScale(),
				point.rightScale(),
				point.corner());
	}

	private HisouFissureTerrain() {
	}
}
