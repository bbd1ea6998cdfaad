/*
 * Keeps recent ritual impulses sent by the server and turns the strongest into a decaying camera
 * shake. The receiver runs on the client thread and stores impulses younger than DURATION ticks.
 * apply, given the camera pose each frame, prunes expired impulses, picks the strongest for the
 * camera's distance and the impulse's age, and translates and rotates the pose. Both paths call
 * reset first, so the list clears whenever the level changes or on disconnect.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.network.HisouRitualImpulsePayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/** Client-side camera shake driven by Hisou ritual impulses. */
public final class HisouRitualShake {
	private static final int DURATION = 15;
	private static final List<HisouRitualImpulsePayload> IMPULSES = new ArrayList<>();
	private static ClientLevel world;

	private HisouRitualShake() {}

	public static void initialize() {
		// execute moves the handling onto the client thread, where apply reads the same list.
		ClientPlayNetworking.registerGlobalReceiver(HisouRitualImpulsePayload.ID, (payload, context) -> context.client().execute(() -> {
			ClientLevel level = context.client().level;
			reset(level);
			if (level != null && level.getGameTime() - payload.tick() < DURATION) {
				IMPULSES.add(payload);
			}
		}));

		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset(null));
	}

	/** Applies the strongest active impulse to the camera pose. */
	public static void apply(PoseStack pose, Vec3 cameraPosition, float partialTick) {
		Minecraft client = Minecraft.getInstance();
		reset(client.level);
		if (world == null || IMPULSES.isEmpty()) {
			return;
		}

		double now = world.getGameTime() + partialTick;
		IMPULSES.removeIf(impulse -> now - impulse.tick() >= DURATION);
		double strongestAge = 0.0D;
		double strength = 0.0D;
		for (HisouRitualImpulsePayload impulse : IMPULSES) {
			double age = Math.max(0.0D, now - impulse.tick());
			double candidate = strength(age, cameraPosition.distanceTo(impulse.origin()));
			if (candidate > strength) {
				strength = candidate;
				strongestAge = age;
			}
		}
		// Scaled by the vanilla damage tilt setting.
		strength *= client.options.damageTiltStrength().get();
		if (strength <= 0.0D) {
			return;
		}

		double decay = Math.exp(-strongestAge * 0.52D);
		double forward = 0.081D * Math.sin(strongestAge * 1.32D) - 0.17D * decay;
		pose.translate(
			0.07D * Math.sin(strongestAge * 1.8D + 0.35D) * strength,
			forward * strength,
			-0.27D * decay * strength
		);
		pose.mulPose(Axis.XP.rotationDegrees((float) ((8.4D * decay + 3.1D * Math.sin(strongestAge * 1.42D)) * strength)));
		pose.mulPose(Axis.YP.rotationDegrees((float) (2.3D * Math.sin(strongestAge * 1.76D + 0.42D) * strength)));
		pose.mulPose(Axis.ZP.rotationDegrees((float) (4.6D * Math.cos(strongestAge * 1.54D) * strength)));
	}

	/**
	 * Full strength within 7 blocks, falling smoothly to zero at 48, times the squared fraction of
	 * DURATION left; 27.5 blocks away and 7.5 ticks old gives 0.5 * 0.25 = 0.125.
	 */
	private static double strength(double age, double distance) {
		double proximity = Math.clamp((48.0D - distance) / 41.0D, 0.0D, 1.0D);
		double eased = proximity * proximity * (3.0D - 2.0D * proximity);
		double timeFade = 1.0D - Math.clamp(age / DURATION, 0.0D, 1.0D);
		return eased * timeFade * timeFade;
	}

	private static void reset(ClientLevel level) {
		if (world != level) {
			world = level;
			IMPULSES.clear();
		}
	}
}
