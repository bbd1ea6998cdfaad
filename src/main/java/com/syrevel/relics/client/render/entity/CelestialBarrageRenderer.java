/*
 * Renders CelestialBarrageEntity projectiles as one of six looks chosen by kind: wind orb,
 * trident, spike, meteor, sword, or hail as the fallback. extractRenderState copies kind, wait,
 * rotation and trail into State, and marks one in eight entities for a warning sigil. submit draws
 * a fading trail for spikes and meteors once waiting ends, plus an optional SoftGlow copy near the
 * camera. It then scales the model in while waiting, turns it to the flight direction and submits
 * it. The culling box is widened to cover the trail so the trail is not culled with the body.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.model.CloudMeteorModel;
import com.syrevel.relics.client.model.CloudSpikeEntityModel;
import com.syrevel.relics.client.model.CloudSwordEntityModel;
import com.syrevel.relics.client.model.HailEntityModel;
import com.syrevel.relics.entity.CelestialBarrageEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.projectile.TridentModel;
import net.minecraft.client.model.object.projectile.WindChargeModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CelestialBarrageRenderer
        extends EntityRenderer<CelestialBarrageEntity, CelestialBarrageRenderer.State> {
    /**
     * kind picks the model, and wait above 0 means the projectile is still waiting. warning marks
     * entities that show a sigil. trail starts empty until extraction.
     */
    public static class State extends EntityRenderState { int kind; int wait; boolean warning;
        float yaw; float pitch; List<Vec3> trail = List.of(); }
    private final TridentModel trident;
    private final CloudSpikeEntityModel spike = new CloudSpikeEntityModel();
    private final CloudMeteorModel meteor = new CloudMeteorModel();
    private final HailEntityModel hail = new HailEntityModel();
    private final CloudSwordEntityModel sword = new CloudSwordEntityModel();

    // The breeze wind-charge orb: the small magical charge a Breeze shoots.
    private final WindChargeModel wind;

    public CelestialBarrageRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Baked straight from the trident's own layer definition rather than through the context's
        // model set.
        this.trident = new TridentModel(TridentModel.createLayer().bakeRoot());
        this.wind = new WindChargeModel(context.bakeLayer(ModelLayers.WIND_CHARGE));
    }

    @Override
    protected AABB getBoundingBoxForCulling(CelestialBarrageEntity entity) {
        // The box grows by 2 blocks and then by a 0.3-block cube around each trail point, so the
        // trail stays visible while the body is off screen.
        AABB bounds = entity.getBoundingBox().inflate(2.0);
        for (Vec3 point : entity.trail()) {
            bounds = bounds.minmax(new AABB(point.add(-.3, -.3, -.3), point.add(.3, .3, .3)));
        }
        return bounds;
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(CelestialBarrageEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Entities whose id is a multiple of 8 show the warning sigil while waiting.
        state.warning = entity.getId() % 8 == 0;
        state.kind = entity.kind();
        state.wait = entity.waiting();
        state.yaw = entity.getYRot();
        state.pitch = entity.getXRot();
        state.trail = entity.trail();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        // Only spikes and meteors have trails, and only after waiting ends.
        if (state.wait == 0 && (state.kind == CelestialBarrageEntity.SPIKE || state.kind == CelestialBarrageEntity.METEOR)) {
            List<Vec3> trail = state.trail;
            // Trail points are made relative to the entity because the pose is already at the
            // entity's position.
            Vec3 origin = new Vec3(state.x, state.y, state.z);
            boolean meteor = state.kind == CelestialBarrageEntity.METEOR;
            collector.submitCustomGeometry(pose, RenderTypes.eyes(CelestialSigil.WHITE), (entry, out) ->
                    drawTrail(entry, out, trail, origin, meteor, null));
            // The glow copy is only drawn within 56 blocks, compared squared against 3136.
            if (SoftGlow.enabled() && camera.pos.distanceToSqr(origin) < 56 * 56) {
                // The camera-facing normal is worked out once here and captured, so every glow
                // stroke faces the viewer.
                Vec3 normal = SoftGlow.billboard(camera.orientation).normal();
                collector.order(1).submitCustomGeometry(pose, SoftGlow.layer(), (entry, out) ->
                        drawTrail(entry, out, trail, origin, meteor, normal));
            }
        }
        pose.pushPose();
        // While waiting, the model grows from 0 to full size over 8 ticks, so age 4 gives 0.5.
        // Once waiting ends, it is shown at full size.
        float arrival = state.wait > 0 ? Math.min(1.0F, state.ageInTicks / 8.0F) : 1.0F;
        pose.scale(arrival, arrival, arrival);
        if (state.kind == CelestialBarrageEntity.WIND) {
            // A scaled-up breeze wind-charge orb.
            pose.scale(1.8F, 1.8F, 1.8F);
            // Unlike most other kinds, the orb takes its world light from state. The texture
            // offset scrolls by 0.03 per tick and wraps every 33.3 ticks or so.
            collector.submitModel(this.wind, state, pose, RenderTypes.breezeWind(
                            Identifier.withDefaultNamespace("textures/entity/projectiles/wind_charge.png"),
                            state.ageInTicks * 0.03F % 1.0F, 0.0F),
                    state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
        } else {
            // Yaw is applied before pitch, so the model's local +z follows the flight direction.
            pose.mulPose(Axis.YP.rotationDegrees(-state.yaw));
            pose.mulPose(Axis.XP.rotationDegrees(state.pitch));
            // The sigil gets its own push and pop so its 0.25 backward shift does not move the
            // model.
            if (state.wait > 0 && state.warning) {
                pose.pushPose();
                pose.translate(0, 0, -.25);
                CelestialSigil.warning(pose, collector, state.ageInTicks);
                pose.popPose();
            }
            if (state.kind == CelestialBarrageEntity.TRIDENT) {
                // Turn the trident model onto the projectile's flight axis.
                pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
                // 15728880 is 0xF000F0, the same full-bright light used for custom vertices, so
                // this model ignores world light.
                collector.order(0).submitModel(this.trident, Unit.INSTANCE, pose,
                    this.trident.renderType(HailEntityModel.TEXTURE), 15728880,
                        OverlayTexture.NO_OVERLAY, -0x1A0801, null, state.outlineColor, null);
            } else if (state.kind == CelestialBarrageEntity.SPIKE) {
                // One stable cloud spike with no roll.
                collector.order(0).submitModel(this.spike, Unit.INSTANCE, pose,
                        this.spike.renderType(HailEntityModel.TEXTURE),
                        15728880, OverlayTexture.NO_OVERLAY, -1, null, state.outlineColor,
                        null);
            } else if (state.kind == CelestialBarrageEntity.METEOR) {
                // The meteor spins 4 degrees per tick around Y, one turn every 90 ticks, on top of
                // a fixed 45-degree Z tilt.
                pose.mulPose(Axis.YP.rotationDegrees(state.ageInTicks * 4.0F));
                pose.mulPose(Axis.ZP.rotationDegrees(45.0F));
                collector.order(0).submitModel(this.meteor, Unit.INSTANCE, pose,
                        this.meteor.renderType(CloudMeteorModel.TEXTURE),
                        15728880, OverlayTexture.NO_OVERLAY, -1, null, state.outlineColor,
                        null);
            } else if (state.kind == CelestialBarrageEntity.SWORD) {
                // First tilt the pixel model's +Y edge onto the projectile's +Z travel axis,
                // then mirror only in its own local space so the tip stays forward.
                pose.mulPose(Axis.XP.rotationDegrees(90.0F));
                pose.scale(.85F, -.85F, .85F);
                collector.order(0).submitModel(this.sword, Unit.INSTANCE, pose,
                        this.sword.renderType(CloudSwordEntityModel.TEXTURE),
                        15728880, OverlayTexture.NO_OVERLAY, -1, null, state.outlineColor,
                        null);
            } else {
                // Hail is shrunk to 0.432 with y mirrored. Like the wind orb, it uses world light
                // instead of full brightness.
                pose.scale(.432F, -.432F, .432F); collector.order(0).submitModel(this.hail, Unit.INSTANCE, pose,
                        this.hail.renderType(HailEntityModel.TEXTURE),
                        state.lightCoords, OverlayTexture.NO_OVERLAY, -1, null, state.outlineColor, null);
            }
        }
        // Pops the scale and rotation before the base submit, so the base call sees the
        // entity-origin pose.
        pose.popPose();
        super.submit(state, pose, collector, camera);
    }

    /**
     * Draws a polyline starting at the entity position (local zero) and passing through each trail
     * point. Width and alpha fade by 1 - i/size, so 4 points give 1, 0.75, 0.5 and 0.25. A null
     * normal draws solid lines at up to alpha 180. Otherwise it draws soft strokes 2.8 × wider at
     * up to alpha 0x42. An empty trail draws nothing.
     */
    private static void drawTrail(PoseStack.Pose pose, VertexConsumer out,
                                  List<Vec3> trail, Vec3 origin, boolean meteor, Vec3 normal) {
        Vec3 last = Vec3.ZERO;
        for (int i = 0; i < trail.size(); i++) {
            Vec3 point = trail.get(i).subtract(origin);
            double fade = 1.0 - i / (double) trail.size();
            // Meteors cycle three colors along the trail, while spikes alternate two.
            int color = meteor ? switch (i % 3) {
                case 0 -> 0xFFE6A6; case 1 -> 0xFFFFFF; default -> 0xBDEAFF; }
                    : i % 2 == 0 ? 0xFFFFFF : 0xBDEAFF;
            double segmentWidth = (meteor ? 0.20 : 0.08) * fade;
            if (normal == null) {
                CelestialSigil.line(pose, out, last, point, segmentWidth, color,
                        (int) (180 * fade));
            } else {
                SoftGlow.stroke(pose, out, last, point, normal, segmentWidth * 2.80, color,
                        (int) (0x42 * fade));
            }
            last = point;
        }
    }
}
