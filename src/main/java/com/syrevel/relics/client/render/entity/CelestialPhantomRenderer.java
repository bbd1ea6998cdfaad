/*
 * Renders the celestial phantom boss on top of the vanilla phantom renderer, using its own model,
 * texture and four layers in place of the inherited ones. During extraction each frame, it copies
 * interpolated boss values into the render state: tail, ribbon, flight, combat, ritual and death
 * clocks. During submit it adds camera-relative ritual data before the base pipeline and layers
 * run. Its render-type and tint overrides hide the body during rituals and after the death burst,
 * and make it translucent while it forms.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.CelestialNameStyle;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.model.CelestialPhantomEntityModel;
import com.syrevel.relics.client.model.CelestialPhantomRenderState;
import com.syrevel.relics.entity.CelestialPhantomEntity;
import com.syrevel.relics.entity.HisouSwordRitualEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.PhantomRenderer;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CelestialPhantomRenderer extends PhantomRenderer {
	public CelestialPhantomRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new CelestialPhantomEntityModel();
		// Inherited layers are dropped so that only these four draw, in the order added.
		this.layers.clear();
		addLayer(new CelestialDeathGlow(this));
		addLayer(new CelestialCombatSigil(this));
		addLayer(new CelestialAscentGlow(this));
		addLayer(new CelestialEmissiveFeature(this));
	}

	@Override
	public void submit(PhantomRenderState state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState camera) {
		if (state instanceof CelestialPhantomRenderState cloud) {
			// A negative entrance clock skips the whole entity, including every layer.
			if (cloud.entranceTicks < 0f) return;
			if (cloud.ritualAge > 0f) {
				// These are computed here rather than during extraction because only submit
				// receives the camera; the ritual layers read them as camera-relative values.
				cloud.ritualBillboard = SoftGlow.billboard(camera.orientation);
				var world = cloud.ritualSwordPosition;
				if (world == null) {
					// The fallback is used when extraction found no gathering sword, and it places
					// the point above the phantom with the gather-phase bob.
					double bob = HisouSwordRitualEntity.floatingOffset(HisouSwordRitualEntity.GATHER, cloud.ritualAge);
					world = new Vec3(state.x, state.y + HisouSwordRitualEntity.LIFT + bob, state.z);
				}
				cloud.ritualTarget = world.subtract(camera.pos);
			}
		}
		super.submit(state, matrices, queue, camera);
	}

	@Override
	public PhantomRenderState createRenderState() {
		return new CelestialPhantomRenderState();
	}

	@Override
	public void extractRenderState(Phantom entity, PhantomRenderState state, float tickDelta) {
		super.extractRenderState(entity, state, tickDelta);
		if (state.nameTag != null) {
			state.nameTag = CelestialNameStyle.text(state.nameTag);
		}
		if (state instanceof CelestialPhantomRenderState celestial) {
			celestial.entranceTicks = entity instanceof CelestialPhantomEntity boss
				? boss.getEntranceTicks() + tickDelta
				: 180f;
		}
		if (!(entity instanceof CelestialPhantomEntity boss
			&& state instanceof CelestialPhantomRenderState celestial)
		) {
			return;
		}
		for (int i = 0; i < 3; ++i) celestial.tailTurn[i] = boss.getTailTurn(i, tickDelta);
		celestial.launchTicks = boss.getLaunchTicks() + tickDelta;
		for (int i = 0; i < 12; ++i) {
			celestial.ribbonYaw[i] = boss.getRibbonInertia(0, i, tickDelta);
			celestial.ribbonBend[i] = boss.getRibbonInertia(1, i, tickDelta);
		}
		celestial.dying = !boss.isAlive();
		// Dying forces combat stage 0 so that combat visuals drop out.
		celestial.combatStage = celestial.dying ? 0 : boss.getCombatStage();
		celestial.combatTicks = boss.combatRenderAge(tickDelta);
		celestial.flightPitch = boss.getXRot(tickDelta);
		celestial.flightBank = boss.getFlightBank(tickDelta);
		celestial.flightRoll = boss.getVisualRoll(tickDelta);
		celestial.ritualAge = boss.ritualRenderAge(tickDelta);
		// Only a sword found by id and still in its gather phase supplies a position; otherwise
		// null triggers the fallback in submit.
		celestial.ritualSwordPosition = celestial.ritualAge > 0f
			&& boss.level().getEntity(boss.getRitualSwordId()) instanceof HisouSwordRitualEntity sword
			&& sword.phase() == HisouSwordRitualEntity.GATHER
				? sword.getPosition(tickDelta)
				: null;
		if (celestial.dying) {
			int deathClock = boss.getDeathAnimationTicks();
			// A zero clock stays exactly 0 rather than gaining tickDelta, which keeps the
			// death-glow checks at their start.
			state.deathTime = deathClock == 0 ? 0f : deathClock + tickDelta;
			if (celestial.ritualAge >= 0f) {
				// During a ritual, death time is capped at 28, for example a clock of 50 renders
				// as 28.
				state.deathTime = Math.min(
					28f,
					state.deathTime);
			}
			// This removes the red hurt overlay while the death animation plays.
			state.hasRedOverlay = false;
		}
	}

	@Override
	protected AABB getBoundingBoxForCulling(Phantom phantom) {
		var bounds = super.getBoundingBoxForCulling(phantom);
		// While a ritual clock is running, the box grows by 9 blocks on each side so that ritual
		// effects around the phantom are not culled.
		return phantom instanceof CelestialPhantomEntity boss && boss.getRitualClock() >= 0
			? bounds.inflate(9.0)
			: bounds;
	}

	@Override
	protected void setupRotations(PhantomRenderState state, PoseStack matrices, float bodyYaw, float scale) {
		float dyingTime = state.deathTime;
		float pitch = state.xRot;
		// The parent call sees a negated pitch and no death time; both are restored afterwards.
		state.xRot = -pitch;
		state.deathTime = 0f;
		// The finally block restores both fields even if the parent call throws, because the
		// layers read deathTime later.
		try {
			super.setupRotations(state, matrices, bodyYaw, scale);
		} finally {
			state.deathTime = dyingTime;
			state.xRot = pitch;
		}
	}

	@Override
	protected RenderType getRenderType(
		PhantomRenderState state, boolean visible, boolean translucent, boolean glowing
	) {
		if (
			state instanceof CelestialPhantomRenderState celestial
				&& celestial.ritualAge > 0f
		) {
			// A null render type keeps the base model from being drawn; the layers still run and
			// draw the ritual and dissolve effects.
			return null;
		}
		if (state.deathTime >= CelestialPhantomEntity.DEATH_BURST_TICK) return null;
		if (
			visible
				&& state instanceof CelestialPhantomRenderState celestial
				&& celestial.formationOpacity() < 1f
		) {
			// A partly formed phantom needs a translucent type so that the alpha from getModelTint
			// takes effect.
			return RenderTypes.entityTranslucentCullItemTarget(this.getTextureLocation(state));
		}
		return super.getRenderType(state, visible, translucent, glowing);
	}

	@Override
	protected int getModelTint(PhantomRenderState state) {
		float opacity = state instanceof CelestialPhantomRenderState celestial
			? celestial.formationOpacity()
			: 1f;
		// Opacity 0.5 gives alpha 128, so the tint is 0x80FFFFFF.
		return (Math.round(255f * opacity) << 24) | 0xFFFFFF;
	}

	@Override
	public Identifier getTextureLocation(PhantomRenderState state) {
		return CelestialPhantomEntityModel.TEXTURE;
	}
}
