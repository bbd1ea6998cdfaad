/*
 * Turns a barrage row's age and list of directions into pellet geometry, then writes head and
 * trail vertices for each pellet. row() reads distance and opacity from HisouScarletRules once per
 * row and builds one Pellet per direction. head() passes the pellet to HisouScarletLight. trail()
 * walks backwards along the same position() curve that placed the pellet and writes a ribbon of
 * quads behind it. Pellets start offset by the muzzle, and that offset is weighted by 1 -
 * smooth(distance / 5), so it fades as they travel.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HisouScarletRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

/** Geometry and vertex output for the scarlet barrage pellets. */
public final class HisouScarletPellets {
    /**
     * Last axis tried for the trail's side vector, used when both the view-based and the
     * camera-right cross products are degenerate.
     */
    private static final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);

    /**
     * phase is the fractional value from row(), so it lies in [0, 1); age and muzzle are kept so
     * trail() can rebuild points behind the pellet.
     */
    public record Pellet(Vec3 center, Vec3 direction, Vec3 muzzle, double distance, double trailRadius,
            double headRadius, double headPhase, double opacity, double phase, double age) {}

    private HisouScarletPellets() {
    }

    /**
     * Returns an empty list once the rules report the age as expired. Index 0 gets smaller trail
     * and head growth factors than the other directions.
     */
    public static List<Pellet> row(List<Vec3> directions, double age, int row, Vec3 muzzle) {
        if (HisouScarletRules.expired(age)) {
            return List.of();
        }
        double distance = HisouScarletRules.distance(age);
        double opacity = HisouScarletRules.opacity(age);
        double expansion = HisouScarletRules.smooth(distance / 10.0D);
        double headGrowth = HisouScarletRules.smooth(distance / 9.0D);
        ArrayList<Pellet> pellets = new ArrayList<>(directions.size());
        for (int i = 0; i < directions.size(); i++) {
            Vec3 direction = directions.get(i);
            // Spreads phases by row and index and keeps only the fractional part: row 1, i 1 gives
            // 0.38197 + 0.27183 = 0.6538, and row 3, i 0 gives 1.1459, which becomes 0.1459.
            double phase = row * 0.38196601125D + i * 0.271828D;
            phase -= Math.floor(phase);
            // Base 0.31 plus growth, times a cosine ripple of ±6%, times a factor that is 0.65 at
            // opacity 0 and 1.0 at opacity 1. For example, i 1 with expansion 1, phase 0 and
            // opacity 1 gives 2.79.
            double trailRadius = (0.31D + (i == 0 ? 1.95D : 2.48D) * expansion)
                    * (0.94D + 0.06D * Math.cos(phase * Math.PI * 2.0D))
                    * (0.65D + 0.35D * opacity);
            // With full growth, the head radius reaches 3.63 for index 0 and 4.20 for the other
            // indices.
            double headRadius = 0.68D + (i == 0 ? 2.95D : 3.52D) * headGrowth;
            double headPhase = age * 0.15D + row * 0.91D + i * 1.7D;
            pellets.add(new Pellet(position(direction, distance, muzzle), direction, muzzle,
                    distance, trailRadius, headRadius, headPhase, opacity, phase, age));
        }
        return pellets;
    }

    /**
     * trail() uses this same formula for points behind the pellet, so the ribbon lies on the path
     * the pellet actually took.
     */
    private static Vec3 position(Vec3 direction, double distance, Vec3 muzzle) {
        return direction.scale(distance).add(muzzle.scale(1.0D - HisouScarletRules.smooth(distance / 5.0D)));
    }

    public static void head(PoseStack.Pose pose, VertexConsumer out, Pellet pellet,
            SoftGlow.Billboard billboard, boolean near) {
        HisouScarletLight.pelletHead(pose, out, pellet.center(), billboard.right(), billboard.up(),
                pellet.headRadius(), pellet.headPhase(), pellet.opacity(), near);
    }

    /**
     * Untextured trail: each ring carries its own fading alpha.
     */
    public static void trail(PoseStack.Pose pose, VertexConsumer out, Pellet pellet, Vec3 eye,
            Vec3 cameraRight, boolean near) {
        trail(pose, out, pellet, eye, cameraRight, near, false);
    }

    public static void trail(PoseStack.Pose pose, VertexConsumer out, Pellet pellet, Vec3 eye,
            Vec3 cameraRight, boolean near, boolean textured) {
        // Trail length is capped at min(distance, 2.8 + 0.24 × distance) and scaled by 0.72 to 1.0
        // with opacity. At distance 10 and opacity 1 this gives 5.2; at distance 2 it gives 2.
        // With opacity at most 1, the tail never goes past distance 0.
        double length = Math.min(pellet.distance(), 2.8D + pellet.distance() * 0.24D)
                * (0.72D + 0.28D * pellet.opacity());
        if (length < 0.08D) {
            return;
        }
        // The tangent runs from the tail point to the head. If the two points nearly coincide, the
        // pellet's direction is used instead.
        Vec3 tangent = pellet.center().subtract(position(pellet.direction(), pellet.distance() - length,
                pellet.muzzle()));
        if (tangent.lengthSqr() < 1.0E-8D) {
            tangent = pellet.direction();
        }
        // Crossing with the vector toward the eye makes the ribbon face the viewer. Camera right
        // and then world up are tried in turn when that cross product collapses.
        Vec3 side = tangent.cross(eye.subtract(pellet.center())).normalize();
        if (side.lengthSqr() < 1.0E-8D) {
            side = tangent.cross(cameraRight).normalize();
            if (side.lengthSqr() < 1.0E-8D) {
                side = tangent.cross(UP).normalize();
            }
        }

        // Produces sections + 1 rings, with one quad between each pair of consecutive rings.
        int sections = near ? 8 : 4;
        Vec3 previousLeft = null;
        Vec3 previousRight = null;
        int previousTint = 0;
        // Textured ribbons use a single alpha along their whole length; untextured ones fade per
        // ring.
        int texturedTint = SoftGlow.tint(0x00FFFFFF, (int) (255.0D * pellet.opacity()));
        for (int i = 0; i <= sections; i++) {
            float t = (float) i / sections;
            double phase = t * 5.6D + pellet.phase() * Math.PI * 2.0D - pellet.age() * 0.26D;
            // The sideways wiggle is multiplied by sin(t·π), so it is zero at both the head and
            // the tail.
            Vec3 center = position(pellet.direction(), pellet.distance() - length * t, pellet.muzzle())
                    .add(side.scale(Math.sin(phase) * Math.sin(t * Math.PI) * pellet.trailRadius() * 0.2D));
            // The width tapers to zero at the tail (t = 1).
            double width = pellet.trailRadius() * 0.7D * Math.pow(1.0F - t, 0.9D)
                    * (1.0D + 0.12D * t * Math.cos(phase));
            Vec3 left = withinRange(center.subtract(side.scale(width)));
            Vec3 right = withinRange(center.add(side.scale(width)));
            // Alpha is 226 × opacity × (1 - t)^1.35: 226 at the head and 0 at the tail when
            // opacity is 1.
            int tint = SoftGlow.tint(0x00FFFFFF, (int) (226.0D * pellet.opacity() * Math.pow(1.0F - t, 1.35D)));
            // A quad needs the previous ring, so none is written for i = 0. Vertices go
            // previous-left, left, right, previous-right.
            if (i > 0) {
                float previousT = (float) (i - 1) / sections;
                vertex(pose, out, previousLeft, textured ? texturedTint : previousTint, previousT, -1.0F, textured);
                vertex(pose, out, left, textured ? texturedTint : tint, t, -1.0F, textured);
                vertex(pose, out, right, textured ? texturedTint : tint, t, 1.0F, textured);
                vertex(pose, out, previousRight, textured ? texturedTint : previousTint, previousT, 1.0F, textured);
            }
            previousLeft = left;
            previousRight = right;
            previousTint = tint;
        }
    }

    /**
     * Pulls any point farther than 20 from the origin back onto that radius: a point at length 40
     * is scaled by 0.5.
     */
    private static Vec3 withinRange(Vec3 point) {
        double max = 20.0D;
        double squared = point.lengthSqr();
        return squared > max * max ? point.scale(max / Math.sqrt(squared)) : point;
    }

    /**
     * u is the position along the trail (t) and v is -1 or 1 across it. The textured path maps v
     * to 0 or 1 and also sets no overlay, full-bright light and an upward normal.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 point, int tint, float u,
            float v, boolean textured) {
        VertexConsumer vertex = out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setUv(u, textured ? (v + 1.0F) * 0.5F : v).setColor(tint);
        if (textured) {
            vertex.setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(pose, 0.0F, 1.0F, 0.0F);
        }
    }
}
