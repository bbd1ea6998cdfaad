/*
 * Tilts the camera while a nearby celestial phantom plays its death animation. apply finds the
 * strongest shake among phantoms within 48 blocks, scales it by the player's damage tilt setting
 * and rotates the pose stack by it.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.entity.CelestialPhantomEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;

/** Camera shake during the celestial phantom's death animation, scaled by the damage tilt option. */
public final class CelestialDeathShake
{
	private CelestialDeathShake() {}
	/**
	 * The shake window is 18 ticks starting at death tick 108: it ramps in over 2 ticks, fades
	 * linearly, and falls off to zero at 48 blocks. For example, ticks 110 at 12 blocks gives
	 * 0.889 × 1 × 0.75 ≈ 0.67.
	 */
	public static float strength(float ticks, double distance) { float t = ticks - 108.0F; return t < 0.0F || t >= 18.0F || distance >= 48.0 ? 0.0F : (float) ((1.0F - t / 18.0F) * Math.min(t / 2.0F, 1.0F) * Math.max(0.0, 1.0 - distance / 48.0)); }
	public static void apply(PoseStack matrices, float delta)
	{
		Minecraft client = Minecraft.getInstance(); if (client.level == null || client.player == null) return;
		float amplitude = 0.0F, time = 0.0F;
		// Only the largest shake and its animation time are kept, so several dying phantoms don't
		// add together.
		for (CelestialPhantomEntity boss : client.level.getEntitiesOfClass(CelestialPhantomEntity.class, client.player.getBoundingBox().inflate(48.0), candidate -> candidate.getDeathAnimationTicks() >= 108))
		{ float ticks = boss.getDeathAnimationTicks() + delta, amount = strength(ticks, client.player.distanceTo(boss)); if (amount > amplitude) { amplitude = amount; time = ticks; } }
		// A damage tilt setting of zero turns the shake off entirely.
		amplitude *= client.options.damageTiltStrength().get().floatValue(); if (amplitude <= 0.0F) return;
		// Two sine waves at different rates on roll and pitch make the wobble irregular; peak roll
		// is 0.55 degrees times amplitude.
		matrices.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(time * 2.1F) * 0.55F * amplitude)); matrices.mulPose(Axis.XP.rotationDegrees((float) Math.sin(time * 1.7F) * 0.30F * amplitude));
	}
}
