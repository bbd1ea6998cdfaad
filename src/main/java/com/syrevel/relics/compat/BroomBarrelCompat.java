/*
 * Forwards setup and render rotation to a nested class that uses Do a Barrel Roll, calling it only
 * when that mod was found at class initialization.
 */
package com.syrevel.relics.compat;

import com.syrevel.relics.skill.BroomDash;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import nl.enjarai.doabarrelroll.DoABarrelRollClient;
import nl.enjarai.doabarrelroll.api.RollRenderState;

import org.joml.Quaternionf;

/** Keeps Do a Barrel Roll integration optional; its API classes are only touched when the mod is loaded. */
public final class BroomBarrelCompat {
	private static final boolean PRESENT = FabricLoader.getInstance().isModLoaded("do_a_barrel_roll");

	public static void initialize() { if (PRESENT) Installed.initialize(); }
	public static void rotate(AvatarRenderState state, PoseStack pose, float pitch) {
		if (PRESENT) Installed.rotate(state, pose, pitch);
	}

	/**
	 * Holding the mod references in this nested class means they are resolved only when one of its
	 * methods first runs.
	 */
	private static final class Installed {
		static void initialize() {
			// Only the local player follows the mod's fall-flying state.
			BroomDash.elytraControls = player -> player == Minecraft.getInstance().player
					&& DoABarrelRollClient.isFallFlying();
		}

		static void rotate(AvatarRenderState state, PoseStack pose, float pitch) {
			if (state instanceof RollRenderState roll && roll.doABarrelRoll$isRolling()) {
				float p = (float) Math.toRadians(pitch);
				// Rolls about Z inside a frame tilted by the pitch and then undoes the tilt, so
				// the roll turns about the Z axis tilted by that pitch.
				pose.mulPose(new Quaternionf().rotationX(-p)
						.rotateZ((float) Math.toRadians(-roll.doABarrelRoll$getRoll()))
						.rotateX(p));
			}
		}
	}

	private BroomBarrelCompat() {}
}
