/*
 * Carries per-frame celestial phantom values from extraction to rendering, including fixed-size
 * ribbon and tail arrays.
 */
package com.syrevel.relics.client.model;

import com.syrevel.relics.client.SoftGlow;

import net.minecraft.client.renderer.entity.state.PhantomRenderState;
import net.minecraft.world.phys.Vec3;

/// Renderer-extracted state for celestial phantoms.
public final class CelestialPhantomRenderState extends PhantomRenderState {
	public boolean dying;
	public float ritualAge = -1;
	public Vec3 ritualSwordPosition;
	public Vec3 ritualTarget = Vec3.ZERO;
	public SoftGlow.Billboard ritualBillboard;
	public float entranceTicks = 180;
	public float launchTicks = 140;
	public final float[] ribbonYaw = new float[12];
	public final float[] ribbonBend = new float[12];
	public final float[] tailTurn = new float[3];
	public int combatStage;
	public float combatTicks;
	public float flightPitch;
	public float flightBank;
	public float flightRoll = -1;

	/**
	 * Smoothstep fade-in over 81 entrance ticks, for example 40.5 gives progress 0.5 and opacity
	 * 0.5; dying phantoms are always fully opaque.
	 */
	public float formationOpacity() {
		if (dying || deathTime > 0) return 1;
		float progress = Math.clamp(entranceTicks / 81, 0, 1);
		return progress * progress * (3 - 2 * progress);
	}
}
