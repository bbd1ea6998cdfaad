/*
 * extractRenderState copies the age, the formed flag and the beam target into the state; the
 * target is stored as an offset from the interpolated entity position. submit draws only from that
 * state. A formed crystal draws the model at double size, a halo, and a beam of pulsing segments.
 * An unformed one draws no model, only a soft stroke and the vanilla dragon crystal beam.
 * shouldRender keeps drawing while a beam target exists.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.entity.CloudCrystalEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.crystal.EndCrystalModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the cloud crystal with the vanilla End Crystal model, its soft glow and the beam to its
 * target. A formed crystal draws a segmented light beam; an unformed one uses the vanilla crystal beam.
 */
@Environment(EnvType.CLIENT)
public class CloudCrystalRenderer extends EntityRenderer<CloudCrystalEntity, CloudCrystalRenderState> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
			"syrevel-relics",
			"textures/entity/cloud_crystal.png");
	private static final RenderType END_CRYSTAL = RenderTypes.entityCutout(TEXTURE);
	private final EndCrystalModel model;

	public CloudCrystalRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.shadowRadius = 0.5F;
		// Anonymous subclass so the base can be narrowed after every vanilla setupAnim.
		this.model = new EndCrystalModel(context.bakeLayer(ModelLayers.END_CRYSTAL)) {
			@Override
			public void setupAnim(EndCrystalRenderState state) {
				super.setupAnim(state);
				// Narrow the base horizontally after the vanilla animation has been applied.
				this.base.xScale = 0.6666667F;
				this.base.zScale = 0.6666667F;
			}
		};
	}

	@Override
	public void submit(
			CloudCrystalRenderState endCrystalEntityRenderState,
			PoseStack matrixStack,
			SubmitNodeCollector orderedRenderCommandQueue,
			CameraRenderState cameraRenderState) {
		if (endCrystalEntityRenderState.formed) {
			matrixStack.pushPose();
			matrixStack.scale(2.0F, 2.0F, 2.0F);
			// Translation follows the scale, so -0.5 moves the model down one block.
			matrixStack.translate(0.0F, -0.5F, 0.0F);
			orderedRenderCommandQueue.submitModel(this.model, endCrystalEntityRenderState, matrixStack,
					END_CRYSTAL, endCrystalEntityRenderState.lightCoords, OverlayTexture.NO_OVERLAY,
					endCrystalEntityRenderState.outlineColor, null);
			matrixStack.popPose();
		}

		// Two blocks up plus the vanilla crystal bob for the current age.
		Vec3 source = new Vec3(0.0, 2.0F + EndCrystalRenderer.getY(endCrystalEntityRenderState.ageInTicks), 0.0);
		Vec3 target = endCrystalEntityRenderState.beamOffset;
		SoftGlow.Billboard bill = SoftGlow.billboard(cameraRenderState.orientation);
		if (SoftGlow.enabled()) {
			if (endCrystalEntityRenderState.formed) {
				// Halo center is pushed 0.5 along the billboard normal.
				Vec3 center = source.add(bill.normal().scale(0.5));
				orderedRenderCommandQueue.order(1).submitCustomGeometry(
						matrixStack,
						SoftGlow.layer(),
						(p, b) -> bill.halo(p, b, center, 1.55, 1.55, 0xC2F3FF, 64));
			} else if (target != null) {
				orderedRenderCommandQueue.order(1).submitCustomGeometry(
						matrixStack,
						SoftGlow.layer(),
						(p, b) -> SoftGlow.stroke(p, b, source, target, bill.normal(), 0.71,
								0xC0EAFF, 70));
			}
		}

		if (target != null && endCrystalEntityRenderState.formed) {
			double length = source.distanceTo(target);
			// Short beams are skipped, which also avoids dividing by a near-zero length.
			if (length > 0.1) {
				Vec3 direction = target.subtract(source).scale(1.0 / length);
				Vec3 across = direction.cross(bill.normal()).normalize();
				// Normalising leaves unit length unless the beam runs along the view normal, where
				// the cross product vanishes; right is the fallback.
				if (across.lengthSqr() < 0.01) {
					across = bill.right();
				}
				Vec3 right = across;
				float age = endCrystalEntityRenderState.ageInTicks;
				orderedRenderCommandQueue.submitCustomGeometry(
						matrixStack,
						EffectRenderLayers.translucent(CelestialSigil.WHITE),
						(p, b) -> {
							// About one segment per 0.54 blocks, clamped to 8..80; a 10-block beam
							// gives ceil(18.5) = 19.
							int segments = Math.clamp((int) Math.ceil(length / 0.54), 8, 80);
							for (int i = 0; i < segments; i++) {
								double t = (i + 0.5) / segments;
								double pulse = 0.5 + 0.5 * Math.sin(t * length * 3.2 + age * 0.47);
								// Each segment fills 0.08..0.74 of its slot, leaving gaps between
								// segments.
								Vec3 pieceStart = source.lerp(target, (i + 0.08) / segments);
								Vec3 pieceEnd = source.lerp(target, (i + 0.74) / segments);
								// pulse in 0..1 travels along the beam, so width runs 0.045..0.09,
								// alpha 82..152, and every third segment is paler.
								double width = 0.045 + 0.045 * pulse;
								int color = (i % 3 == 0 ? 0xE9FAFF : 0xA7D9F1) | ((int) (82 + 70 * pulse) << 24);
								// Corners go start −w, start +w, end +w, end −w.
								for (int corner = 0; corner < 4; corner++) {
									Vec3 point = (corner < 2 ? pieceStart : pieceEnd).add(right.scale(
											(corner == 0 || corner == 3) ? -width : width));
									b.addVertex(p, (float) point.x, (float) point.y, (float) point.z).setColor(color)
											.setUv(0.5F, 0.5F).setOverlay(OverlayTexture.NO_OVERLAY)
											.setLight(0xF000F0).setNormal(p, 0.0F, 1.0F, 0.0F);
								}
							}
						});
			}
		} else if (target != null) {
			// The vanilla beam is anchored at the target lowered two blocks and given the vector
			// back to the source.
			Vec3 axis = source.subtract(target);
			matrixStack.pushPose();
			matrixStack.translate(target.add(0.0, -2.0, 0.0));
			EnderDragonRenderer.submitCrystalBeams(
					(float) axis.x,
					(float) axis.y,
					(float) axis.z,
					endCrystalEntityRenderState.ageInTicks,
					matrixStack,
					orderedRenderCommandQueue,
					endCrystalEntityRenderState.lightCoords);
			matrixStack.popPose();
		}

		super.submit(endCrystalEntityRenderState, matrixStack, orderedRenderCommandQueue, cameraRenderState);
	}

	@Override
	public CloudCrystalRenderState createRenderState() {
		return new CloudCrystalRenderState();
	}

	@Override
	public void extractRenderState(
			CloudCrystalEntity endCrystalEntity,
			CloudCrystalRenderState endCrystalEntityRenderState,
			float partialTick) {
		super.extractRenderState(endCrystalEntity, endCrystalEntityRenderState, partialTick);
		// Includes the partial tick so the bob and pulse move smoothly between ticks.
		endCrystalEntityRenderState.ageInTicks = endCrystalEntity.tickCount + partialTick;
		endCrystalEntityRenderState.showsBottom = true;
		endCrystalEntityRenderState.formed = endCrystalEntity.formed();
		Vec3 target = endCrystalEntity.beamTarget(partialTick);
		// Null when there is no target; submit checks for null before drawing any beam.
		endCrystalEntityRenderState.beamOffset = target == null
				? null
				: target.subtract(endCrystalEntity.getPosition(partialTick));
	}

	@Override
	public boolean shouldRender(CloudCrystalEntity endCrystalEntity, Frustum frustum, double camX,
			double camY, double camZ) {
		// Also drawn while a beam target exists, even if the crystal itself is outside the
		// frustum.
		return super.shouldRender(endCrystalEntity, frustum, camX, camY, camZ)
				|| endCrystalEntity.beamTarget(1.0F) != null;
	}
}
