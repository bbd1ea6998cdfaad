/*
 * Draws each bullet entity as a star or meteor visual chosen by its kind. extractRenderState
 * copies per-frame values from the entity into a State, such as facing, radius, stroke and fade
 * progress and trail points, and submit later reads only that State to queue geometry. Meteors are
 * handed entirely to SanaeDaystarMeteor. Other kinds first draw their trail, then stop if fading,
 * or else draw a spinning star, a solid scarlet star, or a star being drawn stroke by stroke. The
 * helpers build outlines from the five tips of a SanaeBulletEntity.Frame, scaled by the radius and
 * by an inner-radius ratio for the inner vertices.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SanaeGoheiAura;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.entity.SanaeBulletEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SanaeBulletRenderer extends EntityRenderer<SanaeBulletEntity, SanaeBulletRenderer.State> {
    /**
     * Ratio of inner vertex to tip distance: each inner vertex is its tip vector scaled by this.
     */
    private static final double STAR_INNER_RADIUS = 0.485;
    private static final double SCARLET_INNER_RADIUS = 0.54;
    /**
     * Depth behind the face along the negative facing direction for the scarlet body; inner
     * vertices sit deeper than tips, so the back face slopes.
     */
    private static final double SCARLET_DEPTH = 0.096;
    private static final double SCARLET_TIP_DEPTH = 0.0288;

    /**
     * Snapshot written by extractRenderState and read by submit; trail defaults to empty and its
     * offset to zero.
     */
    public static final class State extends EntityRenderState {
        SanaeBulletEntity.Kind kind;
        Vec3 direction;
        float radius;
        float strokes;
        int tint;
        int seed;
        boolean fading;
        double fade;
        double meteorDistance;
        Vec3 trailOffset = Vec3.ZERO;
        List<Vec3> trail = List.of();
    }

    public SanaeBulletRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    protected AABB getBoundingBoxForCulling(SanaeBulletEntity bullet) {
        // Inflates by the larger of 1.5 times the radius and the longest trail plus 1.5, so a
        // trail reaching past the entity box keeps it rendered; radius 0.4 with a trail length of
        // 3 gives max(0.6, 4.5) = 4.5.
        return bullet.getBoundingBox().inflate(
            Math.max(bullet.radius() * 1.5, bullet.kind().maxTrailLength() + 1.5));
    }

    @Override
    public void extractRenderState(SanaeBulletEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.kind = entity.kind();
        state.direction = entity.facing(partialTick);
        state.radius = entity.radius();
        state.tint = entity.tint();
        // The entity id gives a per-entity seed that stays fixed across frames.
        state.seed = entity.getId();
        state.meteorDistance = entity.visualMeteorDistance(partialTick);
        state.strokes = entity.visualStrokes(partialTick);
        state.fading = entity.fading();
        state.fade = entity.visualFade(partialTick);
        Vec3 renderedPosition = entity.getPosition(partialTick);
        // While fading, the trail is anchored at the interpolation position instead of the
        // partial-tick position; trailOffset is their difference and is later applied as a pose
        // translation, and it is zero when not fading.
        Vec3 trailAnchor = state.fading ? entity.getInterpolation().position() : renderedPosition;
        state.trailOffset = trailAnchor.subtract(renderedPosition);
        // Finer trail subdivision only within 24 blocks of the camera; meteors always use one.
        Entity camera = Minecraft.getInstance().getCameraEntity();
        // The squared distance is compared with 576 to avoid a square root; with no camera entity,
        // one division is used.
        int trailDivisions = state.kind != SanaeBulletEntity.Kind.DAYSTAR_METEOR
            && camera != null && camera.distanceToSqr(entity) <= 24.0 * 24.0 ? 2 : 1;
        // DRAWING bullets get an empty trail, so the trail branch in submit is skipped for them.
        state.trail = state.kind == SanaeBulletEntity.Kind.DRAWING
            ? List.of() : entity.visualTrail(trailAnchor, partialTick, trailDivisions);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        // Nothing is drawn during a shader shadow pass.
        if (GoheiShaderCompat.isShadowPass()) return;

        SoftGlow.Billboard billboard = SoftGlow.billboard(camera.orientation);
        // Camera position relative to the entity origin, used below to pick which star faces are
        // visible.
        Vec3 cameraInEntity = camera.pos.subtract(state.x, state.y, state.z);
        if (state.kind == SanaeBulletEntity.Kind.DAYSTAR_METEOR) {
            pose.pushPose();
            pose.translate(state.trailOffset);
            // The camera is passed relative to the trail anchor because the pose has been
            // translated by trailOffset.
            SanaeDaystarMeteor.submit(collector, pose, billboard,
                state.trail, state.seed, state.ageInTicks, state.meteorDistance, state.direction,
                state.radius, state.tint, cameraInEntity.subtract(state.trailOffset),
                state.fading, state.fade);
            pose.popPose();
            return;
        }

        // A trail needs at least two points to form a segment, and a fade of 1.0 or more skips it.
        if (state.trail.size() >= 2 && state.fade < 1.0D) {
            Vec3 cameraInTrail = cameraInEntity.subtract(state.trailOffset);
            // The scarlet trail starts from a point on the star's outline; other kinds start at
            // the centre.
            Vec3 scarletAttachment = state.kind == SanaeBulletEntity.Kind.SCARLET
                ? scarletTrailAttachment(state.direction, state.radius) : Vec3.ZERO;
            pose.pushPose();
            pose.translate(state.trailOffset);
            SanaeNebulaTrail.submit(collector, pose, state.trail, state.kind, scarletAttachment,
                state.radius, state.tint, state.fade, state.ageInTicks,
                cameraInTrail, billboard);
            pose.popPose();
        }
        // Fading bullets draw only their trail: no body and no super.submit.
        if (state.fading) return;

        SanaeWind.Pass line = SanaeWind.pass();
        RenderType fill = SanaeWind.solidLayer();
        switch (state.kind) {
            case STAR, FALLING_STAR -> {
                // Rotate the billboard axes; the star frame itself spans the bullet radius.
                double spin = state.ageInTicks * 0.15D;
                double cos = Math.cos(spin);
                double sin = Math.sin(spin);
                double renderRadius = state.radius / 0.86D;
                // Rotates the billboard right and up axes by the spin angle within the
                // camera-facing plane.
                Vec3 spinnerRight = billboard.right().scale(cos).add(billboard.up().scale(sin))
                    .scale(renderRadius);
                Vec3 spinnerUp = billboard.up().scale(cos).subtract(billboard.right().scale(sin))
                    .scale(renderRadius);
                SanaeBulletEntity.Frame star = new SanaeBulletEntity.Frame(
                    spinnerRight.scale(0.86D),
                    spinnerUp.scale(0.86D));
                // With the procedural pass, one quad covers the star; otherwise five flat quads
                // are drawn below.
                if (line.procedural()) {
                    collector.submitCustomGeometry(pose, SanaeGoheiAura.projectileMaterial(),
                        (entry, consumer) -> SanaeGoheiAura.starQuad(entry, consumer, Vec3.ZERO,
                            spinnerRight, spinnerUp, SoftGlow.tint(state.tint, 255)));
                } else {
                    // Without the procedural shader, draw the star as flat quads in the solid layer.
                    collector.submitCustomGeometry(pose, fill, (entry, consumer) -> {
                        int color = SoftGlow.tint(state.tint, 255);
                        for (int i = 0; i < 5; i++) {
                            Vec3 outer = star.tip(i);
                            Vec3 nextOuter = star.tip(i + 1);
                            // Each quad joins two adjacent tips to the same tips pulled inward by
                            // STAR_INNER_RADIUS, so the five quads form a pentagonal ring.
                            SanaeWind.quad(entry, consumer, outer, nextOuter,
                                nextOuter.scale(STAR_INNER_RADIUS),
                                outer.scale(STAR_INNER_RADIUS),
                                color, color, color, color, billboard.normal());
                        }
                    });
                }
                if (SanaeWind.hasSoftGlow()) {
                    collector.submitCustomGeometry(pose, SanaeWind.glowLayer(true), (entry, consumer) -> {
                        // Scale is 1.0 because this frame is already scaled to the bullet radius.
                        starGlow(entry, consumer, star, 1.0D, STAR_INNER_RADIUS, state.tint, 44);
                    });
                }
            }
            case DRAWING, SCARLET -> {
                // Built from the facing direction instead of the camera billboard, so these stars
                // face their direction of travel.
                SanaeBulletEntity.Frame frame = SanaeBulletEntity.Frame.along(state.direction);
                if (state.kind == SanaeBulletEntity.Kind.SCARLET) {
                    SanaeWind.Pass face = SanaeRadiance.pass();
                    // scarletBody gets the camera position so it can draw only the walls and face
                    // that can be seen.
                    collector.submitCustomGeometry(pose, face.layer(),
                        (entry, consumer) -> scarletBody(entry, consumer, face.procedural(),
                            state, frame, cameraInEntity));
                    if (SanaeWind.hasSoftGlow()) {
                        // Here the frame is unit-sized, so the radius is passed as scale; the glow
                        // colour is fixed and ignores the tint.
                        collector.submitCustomGeometry(pose, SanaeWind.glowLayer(true),
                            (entry, consumer) -> starGlow(entry, consumer, frame, state.radius,
                                SCARLET_INNER_RADIUS, 0xFF315D, 48));
                    }
                } else {
                    SanaeWind.Pass shine = SanaeRadiance.pass();
                    // Shards and the trace are queued through collector.order(1), while the bands
                    // use the default collector.
                    collector.order(1).submitCustomGeometry(pose, fill,
                        (entry, consumer) -> drawGatheringShards(entry, consumer, state, frame));
                    collector.submitCustomGeometry(pose, line.layer(),
                        (entry, consumer) -> drawingBands(entry, consumer, line.procedural(), state, frame));
                    collector.order(1).submitCustomGeometry(pose, shine.layer(),
                        (entry, consumer) -> trace(entry, consumer, shine.procedural(), state, frame));
                }
            }
            default -> {
                // DAYSTAR_METEOR is handled above.
            }
        }

        // Reached only by bullets that are neither meteors nor fading.
        super.submit(state, pose, collector, camera);
    }

    /**
     * Point on the scarlet star's outline, midway between its tips and inner vertices and slightly
     * behind the face, where the trail attaches.
     */
    private static Vec3 scarletTrailAttachment(Vec3 direction, float radius) {
        SanaeBulletEntity.Frame frame = SanaeBulletEntity.Frame.along(direction);
        // Point 16% of the way from tip 3 to tip 4, scaled by the mean of the outer and inner
        // radius, which is 0.77 times the radius (0.385 for radius 0.5), then pushed 0.0804 back
        // along the facing direction.
        Vec3 front = frame.tip(3).lerp(frame.tip(4), 0.16D);
        double laterallyProjectedRadius = radius * (1.0D + SCARLET_INNER_RADIUS) * 0.5D;
        double protrusion = 0.0804D;
        return front.scale(laterallyProjectedRadius).subtract(direction.scale(protrusion));
    }

    private static void starGlow(PoseStack.Pose pose, VertexConsumer consumer,
                                 SanaeBulletEntity.Frame star, double scale,
                                 double innerRadius, int rgb, int alpha) {
        // The glow band runs radially from 1.05 times scale down to 0.05 below the inner ratio;
        // for a star at scale 1, that is 1.05 to 0.435, giving a centre of 0.7425 and a half-width
        // of 0.3075.
        double outer = scale * 1.05D;
        double inner = scale * (innerRadius - 0.05D);
        double center = (outer + inner) * 0.5D;
        double halfWidth = (outer - inner) * 0.5D;
        int color = SoftGlow.tint(rgb, alpha);
        for (int i = 0; i < 5; i++) {
            Vec3 tip = star.tip(i);
            Vec3 next = star.tip(i + 1);
            // The width vectors point along each tip, so the ribbon spreads radially around the
            // outline at the centre distance.
            SoftGlow.ribbon(pose, consumer, tip.scale(center), next.scale(center),
                tip.scale(halfWidth), next.scale(halfWidth), color, color);
        }
    }

    private static void trace(PoseStack.Pose pose, VertexConsumer c, boolean shader,
                              State state, SanaeBulletEntity.Frame frame) {
        Vec3 normal = state.direction;
        // The trace is offset slightly against the facing direction.
        Vec3 lift = normal.scale(-0.015D);
        // Draws one edge per started stroke, and side is how far along that edge the stroke has
        // got; strokes 2.4 draws edges 0, 1 and 2 with sides 1, 1 and 0.4.
        for (int i = 0; i < 5 && i < state.strokes; i++) {
            double side = Math.clamp(state.strokes - i, 0.0F, 1.0F);
            Vec3 outer0 = frame.tip(i).scale(state.radius);
            Vec3 outer1 = frame.tip(i + 1).scale(state.radius);
            Vec3 inner0 = outer0.scale(SCARLET_INNER_RADIUS);
            Vec3 inner1 = outer1.scale(SCARLET_INNER_RADIUS);
            double join = 0.22999999999999998D;
            // The inner edge starts only once side passes 0.37 and grows 1/0.54 times as fast,
            // reaching full length at side 0.91; side 0.4 gives about 0.056.
            double innerSide = Math.clamp((side - join - 0.14D)
                / SCARLET_INNER_RADIUS, 0.0D, 1.0D);
            Vec3 inner1Reached = inner0.lerp(inner1, innerSide);
            // Adjacent edges alternate between two colours.
            int color = (i % 2 == 0) ? 0xFFFF4B74 : 0xFFF34B56;
            SanaeRadiance.face(pose, c, shader,
                outer0.add(lift), outer0.lerp(outer1, side).add(lift),
                inner1Reached.add(lift), inner0.add(lift),
                frame.right(), frame.up(), normal,
                color, color, 0xFFB72C57, 0xFFB72C57, state.ageInTicks);
        }
    }

    /**
     * Two counter-rotating bands of arcs that grow with the stroke progress.
     */
    private static void drawingBands(PoseStack.Pose pose, VertexConsumer c, boolean shader,
                                     State state, SanaeBulletEntity.Frame frame) {
        Vec3 normal = state.direction;
        // progress maps five strokes onto 0 to 1.
        double progress = state.strokes / 5.0D;
        for (int band = 0; band < 2; band++) {
            double direction = band == 0 ? 1.0D : -1.0D;
            double phase = direction * state.ageInTicks * 0.035D;
            // The second band sits further back, at 0.11 instead of 0.035.
            Vec3 lift = normal.scale(-0.035D - band * 0.075D);
            for (int i = 0; i < 5; i++) {
                // Arcs appear one after another, and the second band lags by 0.34; strokes 2.5
                // gives band 0 sides 1, 1, 1, 0, 0 and band 1 sides 1, 1, 0.66, 0, 0.
                double side = Math.clamp(progress * 6.0D - i - band * 0.34D, 0.0D, 1.0D);
                SanaeWind.arc(pose, c, shader, lift, frame.right(), frame.up(), normal,
                    state.radius * (1.16D + band * 0.14D), 0.025D - band * 0.008D,
                    phase + Math.PI * 2.0D * i / 5.0D,
                    side * (0.77D - band * 0.13D),
                    band == 0 ? 0xF26C83 : 0xD95E90, (int)(side * (114 - band * 26)), 6);
            }
        }
    }

    /**
     * Shards that drift in toward each edge of the star while it is being drawn.
     */
    private static void drawGatheringShards(PoseStack.Pose pose, VertexConsumer c,
                                            State state, SanaeBulletEntity.Frame frame) {
        Vec3 normal = state.direction;
        // The seed comes from the radius, so the shard pattern stays fixed across frames and is
        // shared by bullets of equal radius.
        int stableSeed = Math.round(state.radius * 417.0F);
        for (int side = 0; side < 5; side++) {
            Vec3 from = frame.tip(side).scale(state.radius);
            Vec3 to = frame.tip(side + 1).scale(state.radius);
            for (int i = 0; i < 9; i++) {
                // Shard i sits in the i-th ninth of its edge, shifted by 0.2 plus 0.6 times the
                // noise of its slot.
                double ordered = (i + 0.20D + 0.60D * SanaeWind.noise(stableSeed, i + side * 11))
                    / 9.0D;
                // reveal ramps from 0 to 1 as strokes moves across a window of width 0.94 set by
                // edge and slot; fully hidden and fully settled shards are skipped, so only shards
                // in flight are drawn.
                double reveal = Math.clamp((state.strokes - side - ordered + 0.86D) / 0.94D, 0.0D, 1.0D);
                if (reveal == 0.0D || reveal == 1.0D) continue;
                // The offset from the edge point shrinks as the square of the remaining reveal, so
                // shards land on the edge; reveal 0.5 gives 0.25.
                double crowdedCenter = (1.0D - reveal) * (1.0D - reveal);
                double angle = i * 2.40D + side * 2.12D + state.ageInTicks * 0.12D
                    + crowdedCenter * 2.30D;
                Vec3 origin = from.lerp(to, ordered).add(SanaeWind.radial(frame.right(), frame.up(), angle)
                    .scale(state.radius * crowdedCenter
                        * (0.53D + 0.31D * SanaeWind.noise(stableSeed, i * 83 + side))))
                    .add(normal.scale(0.23D * crowdedCenter * Math.sin(angle * 1.74D)));
                double scale = 0.022D + 0.022D * SanaeWind.noise(stableSeed, i * 37 + side);
                Vec3 inPlane1 = SanaeWind.radial(frame.right(), frame.up(), angle * 0.70D);
                int color = (i % 4 == 0) ? 0xFFC39C : 0xFA607B;
                // Alpha peaks at 218 when reveal is 0.5 and falls to zero at both ends.
                int alpha = (int)(218.0D * Math.sin(Math.PI * reveal));
                SanaeWind.shard(pose, c, origin, inPlane1.scale(scale * 1.60D),
                    normal.cross(inPlane1).scale(scale * 0.65D), color, alpha, normal);
            }
        }
    }

    /**
     * Solid star with depth: outer side walls, inner side walls and a front or back face.
     */
    private static void scarletBody(PoseStack.Pose pose, VertexConsumer c, boolean shader,
                                    State state, SanaeBulletEntity.Frame frame,
                                    Vec3 cameraInEntity) {
        Vec3 normal = state.direction;
        Vec3 depth = normal.scale(-SCARLET_DEPTH);
        Vec3 rear = normal.scale(-SCARLET_TIP_DEPTH);
        Vec3 right = frame.right();
        Vec3 up = frame.up();
        // The camera on the positive side of the facing direction sees the front face; otherwise
        // the back face is drawn.
        boolean viewedFromFront = cameraInEntity.dot(normal) >= 0.0D;
        for (int i = 0; i < 5; i++) {
            Vec3 tip = frame.tip(i).scale(state.radius);
            Vec3 next = frame.tip(i + 1).scale(state.radius);
            Vec3 innerNext = next.scale(SCARLET_INNER_RADIUS);
            Vec3 innerTip = tip.scale(SCARLET_INNER_RADIUS);
            // Tips move back only by SCARLET_TIP_DEPTH and inner vertices by SCARLET_DEPTH, so the
            // body is thicker toward its centre.
            Vec3 rearTip = tip.add(rear);
            Vec3 rearNext = next.add(rear);
            Vec3 rearInnerNext = innerNext.add(depth);
            Vec3 rearInnerTip = innerTip.add(depth);
            // Normal perpendicular to both the outer edge and the facing direction, used to test
            // on which side of the wall the camera is.
            Vec3 sideNormal = normal.cross(next.subtract(tip)).normalize();
            int glow = 0xFFFA5270;
            int gold = 0xFFFF816A;
            int ink = 0xFFB72C57;

            // Side walls are drawn only when the camera is on their visible side.
            if (cameraInEntity.subtract(tip).dot(sideNormal) > 0.0D) {
                SanaeRadiance.face(pose, c, shader, tip, next, rearNext, rearTip, right.add(normal), up,
                    sideNormal, glow, gold, ink, ink, state.ageInTicks);
            }
            // Inner walls face the other way, so the test is reversed and the normal is flipped.
            if (cameraInEntity.subtract(innerNext).dot(sideNormal) < 0.0D) {
                SanaeRadiance.face(pose, c, shader, innerNext, innerTip, rearInnerTip, rearInnerNext,
                    right.add(normal), up, sideNormal.scale(-1.0D), glow, ink, ink, ink, state.ageInTicks);
            }
            if (viewedFromFront) {
                SanaeRadiance.face(pose, c, shader, tip, next, innerNext, innerTip, right, up, normal,
                    gold, gold, glow, glow, state.ageInTicks);
            } else {
                // Seen from behind, draw the back face instead of the front.
                Vec3 rearNormal = rearNext.subtract(rearTip).cross(rearInnerTip.subtract(rearTip))
                    .normalize();
                SanaeRadiance.face(pose, c, shader, rearInnerTip, rearInnerNext, rearNext, rearTip,
                    right, up, rearNormal, glow, glow, gold, gold, state.ageInTicks);
            }
        }
    }
}
