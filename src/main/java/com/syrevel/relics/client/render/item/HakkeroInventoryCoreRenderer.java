/*
 * Draws a small glowing core for an item: a soft-edged outer disk or halo, a bright inner disk and
 * two spinning translucent cubes, all scaled by the float argument passed to submit. submit turns
 * that argument into a growth factor, moves to a fixed centre and hands one custom-geometry
 * callback to the collector, plus a separate SoftGlow halo submission when the glow path is
 * active. The disk and cube helpers only supply positions and colours, while vertex fixes UV,
 * overlay, light and normal for every vertex they emit.
 */
package com.syrevel.relics.client.render.item;

import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.render.entity.CelestialSigil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class HakkeroInventoryCoreRenderer implements SpecialModelRenderer<Float> {
    /**
     * Corner indices into the points array built by cube, four per face for six faces; a corner
     * index's bits pick the sign of x (bit 0), y (bit 1) and z (bit 2).
     */
    private static final int[][] FACES = {
        {0, 2, 3, 1},
        {4, 5, 7, 6},
        {0, 4, 6, 2},
        {1, 3, 7, 5},
        {0, 1, 5, 4},
        {2, 6, 7, 3}
    };
    /**
     * Lowest and highest corner of the box this renderer reports as its extents, in item-model
     * units.
     */
    private static final Vector3fc[] BOUNDS = {
        new Vector3f(0.25F, 0.25F, 0.05F),
        new Vector3f(0.75F, 0.75F, 0.57F)
    };

    public Vector3fc[] bounds() {
        return BOUNDS;
    }

    public void getExtents(Consumer<Vector3fc> output) {
        for (Vector3fc bound : BOUNDS) {
            output.accept(bound);
        }
    }

    @Override public Float extractArgument(ItemStack stack) {
        return 0.0F;
    }

    @Override public void submit(
        Float held,
        PoseStack pose,
        SubmitNodeCollector nodes,
        int light,
        int overlay,
        boolean foiled,
        int outline
    ) {
        // Nothing is drawn for a null argument or one at or below 25.
        if (held == null || held <= 25.0F) return;

        // full ramps from 0 at 25 to 1 at 38; for example 31.5 gives 6.5 / 13 = 0.5 and a growth
        // of 0.4, and anything past 38 is clamped to a growth of 0.8.
        double full = Math.clamp((held - 25.0F) / 13.0, 0.0, 1.0);
        double growth = 0.8 * full;
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.3103475);
        // When glow is on, the wide warm disk is left out of the main geometry and a SoftGlow halo
        // is submitted separately below; when off, the disk is drawn here instead.
        boolean glow = !GoheiShaderCompat.usesCameraSpaceHands();
        nodes.submitCustomGeometry(pose, EffectRenderLayers.translucent(CelestialSigil.WHITE), (entry, consumer) -> {
            if (!glow) {
                disk(entry, consumer, 0.30 * growth, 0xFFE8A0, 100);
            }
            disk(entry, consumer, 0.105 * growth, 0xFFFFFF, 210);
            // Both cubes spin with the argument, the outer, fainter one turning its pitch the
            // opposite way.
            cube(entry, consumer, 0.105 * growth, held.floatValue() * 0.075, held.floatValue() * 0.100, 0xFFF6CC, 255);
            cube(entry, consumer, 0.145 * growth, -held * 0.055, held.floatValue() * 0.065, 0xFFF1AB, 65);
        });
        if (glow) {
            double visual = 0.38 * growth;
            // The halo goes through nodes.order(1) with half-axes of length visual along x and y,
            // centred on the translated origin.
            nodes.order(1).submitCustomGeometry(
                pose,
                SoftGlow.layer(),
                (entry, consumer) -> SoftGlow.halo(
                    entry,
                    consumer,
                    Vec3.ZERO,
                    new Vec3(visual, 0.0, 0.0),
                    new Vec3(0.0, visual, 0.0),
                    0xFFE299,
                    135
                )
            );
        }
        // Balances the pushPose above so the translation does not carry over to later rendering.
        pose.popPose();
    }

    private static void vertex(
        PoseStack.Pose pose,
        VertexConsumer buffer,
        float x,
        float y,
        float z,
        int rgb,
        int alpha
    ) {
        // Packs alpha into the top byte over the 24-bit rgb, so alpha 210 with 0xFFFFFF gives
        // 0xD2FFFFFF; 0x00F000F0 is full block and sky light, so the core ignores world lighting.
        buffer.addVertex(pose, x, y, z).setColor((alpha << 24) | rgb)
            .setUv(0.5F, 0.5F).setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0x00F000F0).setNormal(pose, 0.0F, 0.0F, -1.0F);
    }

    private static void disk(
        PoseStack.Pose pose,
        VertexConsumer buffer,
        double radius,
        int rgb,
        int alpha
    ) {
        // 24 segments of pi/12, 15 degrees each, close the full circle.
        for (int segment = 0; segment < 24; segment++) {
            double first = Math.PI * segment / 12.0;
            double second = Math.PI * (segment + 1) / 12.0;
            // Each segment emits two quads with a repeated centre vertex, so each is a triangle,
            // and the second runs in reverse so the wedge shows from both sides; centre vertices
            // carry the alpha and rim vertices alpha 0, fading the disk toward its edge.
            vertex(pose, buffer, 0.0F, 0.0F, 0.0F, rgb, alpha);
            vertex(pose, buffer, (float) (Math.cos(first) * radius), (float) (Math.sin(first) * radius), 0.0F, rgb, 0);
            vertex(pose, buffer, (float) (Math.cos(second) * radius), (float) (Math.sin(second) * radius), 0.0F, rgb, 0);
            vertex(pose, buffer, 0.0F, 0.0F, 0.0F, rgb, alpha);
            vertex(pose, buffer, 0.0F, 0.0F, 0.0F, rgb, alpha);
            vertex(pose, buffer, (float) (Math.cos(second) * radius), (float) (Math.sin(second) * radius), 0.0F, rgb, 0);
            vertex(pose, buffer, (float) (Math.cos(first) * radius), (float) (Math.sin(first) * radius), 0.0F, rgb, 0);
            vertex(pose, buffer, 0.0F, 0.0F, 0.0F, rgb, alpha);
        }
    }

    private static void cube(
        PoseStack.Pose pose,
        VertexConsumer buffer,
        double radius,
        double pitch,
        double yaw,
        int rgb,
        int alpha
    ) {
        // Rotates by pitch about X and yaw about Y, with a fixed 0.35 radian tilt about Z.
        Quaternionf rotation = new Quaternionf().rotationXYZ((float) pitch, (float) yaw, 0.35F);
        Vector3f[] points = new Vector3f[8];
        for (int index = 0; index < 8; index++) {
            // Index bits choose each corner's signs; for example index 5 (binary 101) becomes
            // (+radius, -radius, +radius) before rotation.
            points[index] = rotation.transform(new Vector3f(
                (index & 1) == 0 ? (float) -radius : (float) radius,
                (index & 2) == 0 ? (float) -radius : (float) radius,
                (index & 4) == 0 ? (float) -radius : (float) radius
            ));
        }
        // One quad per FACES entry, 24 vertices per cube.
        for (int[] face : FACES) {
            for (int corner : face) {
                Vector3f point = points[corner];
                vertex(pose, buffer, point.x, point.y, point.z, rgb, alpha);
            }
        }
    }
}
