/*
 * Holds client-side light points for broom effects in two forms. The first is per-entity frames
 * that capture replaces and points reads back while they are under 3 ticks old. The second is a
 * capped set of short flashes, tied to one client level, whose brightness fades until they expire
 * after 14 ticks. Changing level through either flash method clears all pending flashes.
 */
package com.syrevel.relics.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class BroomEffectLights {
	public record Point(Vec3 position, int luminance) {
	}

	private record Frame(long tick, List<Point> points) {
	}

	/**
	 * Weak keys let a holder's frame be dropped once nothing else references that entity.
	 */
	private static final Map<LivingEntity, Frame> FRAMES = new WeakHashMap<>();

	public static void capture(LivingEntity holder, List<Point> points) {
		// List.copyOf snapshots the points immutably, so later changes to the caller's list do not
		// show, and it rejects null elements.
		FRAMES.put(holder, new Frame(holder.level().getGameTime(), List.copyOf(points)));
	}

	public static List<Point> points(LivingEntity holder) {
		Frame frame = FRAMES.get(holder);
		// Math.abs also accepts a frame from up to 2 ticks ahead, for example when game time jumps
		// backwards.
		return frame != null && Math.abs(holder.level().getGameTime() - frame.tick) < 3
				? frame.points : List.of();
	}

	private record Flash(Vec3 position, long tick) {
	}

	/**
	 * Insertion order makes the first key the oldest, which is the one evicted when 64 are stored.
	 */
	private static final Map<Integer, Flash> FLASHES = new LinkedHashMap<>();
	private static ClientLevel flashWorld;
	private static int nextFlash;

	public static void flash(ClientLevel world, Vec3 position) {
		if (flashWorld != world) {
			FLASHES.clear();
			flashWorld = world;
		}
		if (FLASHES.size() >= 64)
			FLASHES.remove(FLASHES.keySet().iterator().next());
		// The mask keeps ids non-negative after nextFlash overflows past Integer.MAX_VALUE.
		FLASHES.put(nextFlash++ & 0x3FFFFFFF, new Flash(position, world.getGameTime()));
	}

	public static Map<Integer, Point> flashes(ClientLevel world) {
		if (flashWorld != world) {
			FLASHES.clear();
			flashWorld = world;
		}
		long now = world.getGameTime();
		FLASHES.values().removeIf(flash -> now - flash.tick >= 14);
		Map<Integer, Point> lights = new HashMap<>();
		FLASHES.forEach((id, flash) -> lights.put(id, new Point(flash.position,
				(int) Math.max(0, 8.0 - Math.max(0, now - flash.tick - 2) * 1.2))));
		return lights;
	}

	private BroomEffectLights() {
	}
}
