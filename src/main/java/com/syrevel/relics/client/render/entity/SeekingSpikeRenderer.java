/*
 * Draws a homing spike as a crying-obsidian model turned along its heading, followed by a fading
 * ribbon built from its recorded positions. extractRenderState copies angles, position and trail
 * into State each frame, and submit then reads only that State. submit draws the trail before
 * pushing the model's rotation. While held, the spike is drawn at its hover point, facing the
 * hover center, with no trail, and the culling box is widened to cover where it is drawn.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.model.CryingObsidianSpikeEntityModel;
import com.syrevel.relics.entity.SeekingSpikeEntity;
import com.syrevel.relics.skill.SeekingSpikeRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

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

public final class SeekingSpikeRenderer extends EntityRenderer<SeekingSpikeEntity, SeekingSpikeRenderer.State> {
    /**
     * A single model per renderer, baked when the renderer is constructed.
     */
    private final CryingObsidianSpikeEntityModel model = new CryingObsidianSpikeEntityModel(
            CryingObsidianSpikeEntityModel.getTexturedModelData().bakeRoot());

    public SeekingSpikeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected AABB getBoundingBoxForCulling(SeekingSpikeEntity entity) {
        // The entity box alone misses what is drawn, so it is grown. While held, it also covers a
        // 2-block cube at the hover point, since the model is drawn there. Otherwise it covers
        // every trail point, so the trail stays visible when the spike is off screen.
        AABB box = entity.getBoundingBox().inflate(1.0);
        if (entity.held()) {
            Vec3 p = entity.hoverPosition(1);
            return box.minmax(new AABB(p.x - 1, p.y - 1, p.z - 1, p.x + 1, p.y + 1, p.z + 1));
        }
        for (SeekingSpikeEntity.TrailFrame old : entity.trail()) {
            Vec3 p = old.position();
            box = box.minmax(new AABB(p.x - 0.1, p.y - 0.1, p.z - 0.1, p.x + 0.1, p.y + 0.1, p.z + 0.1));
        }
        return box;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SeekingSpikeEntity entity, State state, float delta) {
        super.extractRenderState(entity, state, delta);
        state.yaw = entity.getYRot(delta);
        state.pitch = entity.getXRot(delta);
        // Held spikes get an empty trail, which makes drawTrail return at once.
        state.trail = entity.held() ? List.of() : entity.trail();
        if (entity.held()) {
            // Overwriting the position the parent set moves the whole render origin to the hover
            // point.
            Vec3 p = entity.hoverPosition(delta);
            state.x = p.x;
            state.y = p.y;
            state.z = p.z;
            // Aims the spike at the hover center. Yaw is atan2(-x, z) and pitch is minus the
            // elevation angle, so an inward direction of (1, 0, 0) gives yaw -90 and straight up
            // gives pitch -90. If the two points coincide, the interpolated entity angles are
            // kept.
            Vec3 inward = entity.hoverCenter(delta).subtract(p);
            if (inward.lengthSqr() > 1.0E-10) {
                state.yaw = (float) Math.toDegrees(Math.atan2(-inward.x, inward.z));
                state.pitch = (float) -Math.toDegrees(Math.atan2(
                        inward.y, Math.hypot(inward.x, inward.z)));
            }
        }
    }

    @Override
    public void submit(State state, PoseStack ms, SubmitNodeCollector queue, CameraRenderState camera) {
        Identifier texture = SyrevelRelics.id("textures/entity/crying_obsidian_spike.png");
        // Drawn before pushPose so the trail does not rotate with the model; its points are
        // already relative to the render origin.
        drawTrail(state, ms, queue, texture, camera);
        ms.pushPose();
        orient(state.yaw, state.pitch, ms);
        queue.order(0).submitModel(model, Unit.INSTANCE, ms,
                model.renderType(texture), state.lightCoords, OverlayTexture.NO_OVERLAY, -1, null, state.outlineColor, null);
        ms.popPose();
        super.submit(state, ms, queue, camera);
    }

    private static void drawTrail(State state, PoseStack ms, SubmitNodeCollector queue,
                                  Identifier texture, CameraRenderState camera) {
        if (state.trail.isEmpty()) return;
        // Points are local to the spike and start at its own position, so the trail begins at the
        // model.
        ArrayList<Vec3> points = new ArrayList<>();
        points.add(Vec3.ZERO);
        double total = 0.0;
        for (SeekingSpikeEntity.TrailFrame frame : state.trail) {
            Vec3 p = frame.position().subtract(state.x, state.y, state.z);
            Vec3 previous = points.getLast();
            double distance = p.distanceTo(previous);
            // Frames within 1e-3 of the last kept point are dropped, which avoids zero-length
            // segments with no usable tangent.
            if (distance < 1.0E-3) continue;
            // Caps the total at TRAIL_LENGTH by cutting the crossing segment. With 0.3 of length
            // left and a segment 0.5 long, the last point lands 0.6 of the way along it.
            if (total + distance > SeekingSpikeRules.TRAIL_LENGTH) {
                points.add(previous.lerp(p, (SeekingSpikeRules.TRAIL_LENGTH - total) / distance));
                break;
            }
            points.add(p);
            total += distance;
        }
        // Only the origin remained, so there is no segment to draw.
        if (points.size() < 2) return;
        // Glow is limited to cameras within 48 blocks, compared as squared distance 2304, and
        // faces the camera through the billboard normal.
        if (SoftGlow.enabled()
                && camera.pos.distanceToSqr(state.x, state.y, state.z) < 48 * 48) {
            Vec3 normal = SoftGlow.billboard(camera.orientation).normal();
            queue.order(1).submitCustomGeometry(ms, SoftGlow.layer(), (ribbonPose, buffer) -> {
                double glowTravelled = 0.0;
                for (int i = 1; i < points.size(); i++) {
                    Vec3 a = points.get(i - 1);
                    Vec3 b = points.get(i);
                    // Multiplies a distance falloff by an index falloff; both are 1 at the spike
                    // and fall toward 0 at the tail. Each glow segment uses the value at its start
                    // for both width and alpha.
                    double fade = Math.max(0, 1 - glowTravelled / SeekingSpikeRules.TRAIL_LENGTH)
                            * (1 - (i - 1) / (double) (points.size() - 1));
                    SoftGlow.stroke(ribbonPose, buffer, a, b, normal,
                            0.093 * fade, 0x9144DD, (int) (116 * fade));
                    glowTravelled += a.distanceTo(b);
                }
            });
        }
        queue.submitCustomGeometry(ms, RenderTypes.entityTranslucent(texture), (entry, buffer) -> {
            double travelled = 0.0;
            for (int i = 1; i < points.size(); i++) {
                Vec3 a = points.get(i - 1);
                Vec3 b = points.get(i);
                Vec3 tangent = b.subtract(a).normalize();
                double segment = a.distanceTo(b);
                // The same falloff, taken at both segment ends. With five points, the last end's
                // index factor is 1 - 4/4 = 0, so the tail tapers out.
                double fadeA = Math.max(0, 1 - travelled / SeekingSpikeRules.TRAIL_LENGTH) * (1 - (i - 1) / (double) (points.size() - 1));
                travelled += segment;
                double fadeB = Math.max(0, 1 - travelled / SeekingSpikeRules.TRAIL_LENGTH) * (1 - i / (double) (points.size() - 1));
                // The side axis is horizontal. A vertical segment makes the cross product vanish,
                // so world x is used instead.
                Vec3 side = tangent.cross(new Vec3(0, 1, 0));
                if (side.lengthSqr() < 1.0E-6) side = new Vec3(1, 0, 0);
                else side = side.normalize();
                // Two perpendicular planes make a cross so the thin trail shows from any angle.
                // Each plane is written in both windings so neither side is culled.
                for (int plane = 0; plane < 2; plane++) {
                    Vec3 axis = plane == 0 ? side : tangent.cross(side).normalize();
                    // The 0.001 floor keeps a sliver of width where the fade reaches zero.
                    Vec3 wa = axis.scale(0.035 * fadeA + 0.001);
                    Vec3 wb = axis.scale(0.035 * fadeB + 0.001);
                    Vec3[] corners = {a.add(wa), a.subtract(wa), b.subtract(wb), b.add(wb)};
                    for (int face = 0; face < 2; face++) {
                        for (int vertex = 0; vertex < 4; vertex++) {
                            int index = face == 0 ? vertex : 3 - vertex;
                            Vec3 p = corners[index];
                            // The color has the alpha in the top byte and RGB zero, reaching 110
                            // at full fade; the UV is fixed at the texture's corner.
                            int alpha = (int) (110 * (index < 2 ? fadeA : fadeB));
                            buffer.addVertex(entry, (float) p.x, (float) p.y, (float) p.z)
                                    .setColor(alpha << 24)
                                    .setUv(0, 0)
                                    .setOverlay(OverlayTexture.NO_OVERLAY)
                                    .setLight(state.lightCoords)
                                    .setNormal(entry, 0, 1, 0);
                        }
                    }
                }
            }
        });
    }

    // Turn the model's long axis along the flight direction, then scale and
    // shift it along that axis.
    private static void orient(float yaw, float pitch, PoseStack ms) {
        ms.mulPose(Axis.YP.rotationDegrees(-yaw));
        // Subtracting 90 tips the model's vertical axis toward the heading, so a pitch of 0 lays
        // it horizontal.
        ms.mulPose(Axis.XP.rotationDegrees(pitch - 90));
        ms.scale(0.55f, 0.325f, 0.55f);
        // The shift comes after scaling, so 2.07 model units become 2.07 × 0.325, about 0.67
        // blocks along the long axis.
        ms.translate(0, 2.07, 0);
    }

    /**
     * A per-frame snapshot filled by extractRenderState; the trail defaults to empty, so a fresh
     * state draws no trail.
     */
    public static final class State extends EntityRenderState {
        float yaw;
        float pitch;
        List<SeekingSpikeEntity.TrailFrame> trail = List.of();
    }
}
