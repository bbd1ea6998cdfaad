/*
 * Builds the charge orb's geometry and render types: an age-driven radius, the orb center in
 * hand-model space, a four-corner quad, a UV-mapped sphere and a halo quad set back behind the
 * center. The muzzle uses radius and center to project the orb into the world, so changes to them
 * also move the emission point. The main render type is a custom pipeline derived from the eyes
 * pipeline. It is created once, either on first use or through initialize. The sphere and halo use
 * texture layers.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.skill.HisouScarletRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;

/** Charge orb geometry and its render types. */
public final class HisouScarletOrb {
    private HisouScarletOrb() {
    }

    static double radius(double age) {
        // The formation input runs from 0 at age 4 to 1 at age 19; the muzzle passes pose age
        // minus 3, so in pose age that span is 7 to 22.
        double formation = HisouScarletRules.smooth((age - 4.0) / 15.0);
        return HisouScarletRules.ORB_RADIUS * formation;
    }

    static Vec3 center(Matrix4fc handModel, double currentRadius) {
        // This is the length of the transform's second column, the scale along model Y. Dividing
        // the world radius by it converts to model units, so the orb sits one radius above the
        // tip; scale 0.5 and radius 0.1 give y = TIP + 0.2. The .001 floor avoids dividing by
        // zero.
        double spriteScale = Math.sqrt(handModel.m10() * handModel.m10()
                + handModel.m11() * handModel.m11()
                + handModel.m12() * handModel.m12());
        return new Vec3(.5, HisouScarletRules.TIP + currentRadius / Math.max(.001, spriteScale), .5);
    }

    static void emit(PoseStack.Pose pose, VertexConsumer out, Vec3 center, double currentRadius,
            double charge) {
        float r = (float) currentRadius;
        // Alpha is the rounded charge in the top byte over white, so charge 0.5 gives 128.
        int color = ((int) Math.round(255.0 * charge) << 24) | 0x00FFFFFF;
        // All four corners share the center position; the ±r offsets reach the vertex only as its
        // UV coordinates.
        vertex(pose, out, center, color, -r, -r);
        vertex(pose, out, center, color, r, -r);
        vertex(pose, out, center, color, r, r);
        vertex(pose, out, center, color, -r, r);
    }
    /** Draws a UV-mapped sphere around the orb center, slowly rotating with age. */
    static void emitSphere(PoseStack.Pose pose, VertexConsumer out, Vec3 center,
            HisouScarletEffects.Basis wake, double radius, double age, boolean third) {
        // Third-person spheres use 20 by 10 cells, and all other spheres use 12 by 6.
        int meridians = third ? 20 : 12;
        int latitudes = third ? 10 : 6;
        var horizontal = new Vec3[meridians];
        // Meridian directions turn by 0.13 rad per unit of age; hide rises from .75 of full
        // brightness as charge grows.
        for (int i = 0; i < meridians; i++) horizontal[i] = wake.radial(
                2.0 * Math.PI * i / meridians + age * .13);
        double hide = .75 + .25 * HisouScarletRules.charge(age);

        for (int row = 0; row < latitudes; row++) {
            double southV = (float) row / latitudes;
            double northV = (float) (row + 1) / latitudes;
            for (int i = 0; i < meridians; i++) {
                // next wraps the last column onto the first direction while eastU still reaches
                // 1.0, so the texture spans u 0 to 1 exactly once around.
                int next = (i + 1) % meridians;
                double westU = (float) i / meridians;
                double eastU = (float) (i + 1) / meridians;
                sphereVertex(pose, out, center, wake.depth(), horizontal[i], radius, hide, westU, southV);
                sphereVertex(pose, out, center, wake.depth(), horizontal[next], radius, hide, eastU, southV);
                sphereVertex(pose, out, center, wake.depth(), horizontal[next], radius, hide, eastU, northV);
                sphereVertex(pose, out, center, wake.depth(), horizontal[i], radius, hide, westU, northV);
            }
        }
    }
    private static void sphereVertex(PoseStack.Pose pose, VertexConsumer out, Vec3 center, Vec3 depth,
            Vec3 horizontal, double radius, double hide, double u, double v) {
        // v from 0 to 1 maps to latitude −π/2 to π/2, so the bottom and top rows collapse to the
        // points center ∓ depth·radius.
        double latitude = (v - .5) * Math.PI;
        double latitudeCosine = Math.cos(latitude);
        var radial = horizontal.scale(latitudeCosine).add(depth.scale(Math.sin(latitude)));
        var position = center.add(radial.scale(radius));
        var normal = radial.normalize();
        // Brightness grows toward the poles: with hide 1 the equator gets 170 and a pole gets 255,
        // and with hide .75 the equator gets 128. The gray level is copied into all three channels
        // before tinting.
        int visible = (int) (255.0 * hide * (.67 + .33 * Math.sqrt(Math.abs(Math.sin(latitude)))));
        int color = SoftGlow.tint((visible << 16) | (visible << 8) | visible, 255);
        out.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(color)
                .setUv((float) u, (float) v)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(net.minecraft.client.renderer.LightTexture.FULL_BRIGHT)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }
    /** Draws a halo quad set back behind the orb center. */
    static void emitSoftHalo(PoseStack.Pose pose, VertexConsumer out, Vec3 center,
            HisouScarletEffects.Basis basis, double radius, double energy) {
        int alpha = (int) (255.0 * Math.clamp(energy, 0.0, 1.0));
        // The quad is pushed back by .75 radius along depth and reaches 2.8 radius each way, so
        // radius 0.2 gives a square 1.12 wide; corners run top-left, bottom-left, bottom-right,
        // top-right with UVs from (0,0) to (1,1).
        var origin = center.subtract(basis.depth().scale(radius * .75));
        var right = basis.right().scale(radius * 2.8);
        var up = basis.up().scale(radius * 2.8);
        int color = SoftGlow.tint(0x00FFFFFF, alpha);
        vertex(pose, out, origin.subtract(right).add(up), color, 0, 0);
        vertex(pose, out, origin.subtract(right).subtract(up), color, 0, 1);
        vertex(pose, out, origin.add(right).subtract(up), color, 1, 1);
        vertex(pose, out, origin.add(right).add(up), color, 1, 0);
    }
    private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 center, int color,
            float u, float v) {
        out.addVertex(pose, (float) center.x, (float) center.y, (float) center.z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(net.minecraft.client.renderer.LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0, 0, 1);
    }

    /**
     * Holder class: TYPE is built when Material is first touched, which the JVM does once under
     * its class-initialization lock, so the pipeline is created a single time.
     */
    private static final class Material {
        private static final net.minecraft.client.renderer.rendertype.RenderType TYPE = createMaterial();
    }
    private static net.minecraft.client.renderer.rendertype.RenderType createMaterial() {
        var source = net.minecraft.client.renderer.RenderPipelines.EYES;
        var shader = com.syrevel.relics.SyrevelRelics.id("core/hisou_scarlet_orb");
        // Copies the eyes pipeline's vertex format and mode, draws both faces, tests depth with
        // less-or-equal while still writing depth, and blends translucently.
        var pipeline = com.mojang.blaze3d.pipeline.RenderPipeline.builder()
                .withLocation(com.syrevel.relics.SyrevelRelics.id("pipeline/hisou_scarlet_orb"))
                .withVertexShader(shader)
                .withFragmentShader(shader)
                .withVertexFormat(source.getVertexFormat(), source.getVertexFormatMode())
                .withCull(false)
                .withDepthStencilState(new com.mojang.blaze3d.pipeline.DepthStencilState(com.mojang.blaze3d.platform.CompareOp.LESS_THAN_OR_EQUAL, true))
                .withColorTargetState(new com.mojang.blaze3d.pipeline.ColorTargetState(com.mojang.blaze3d.pipeline.BlendFunction.TRANSLUCENT));
        // Carries over each source uniform, keeping its texture format when one is set.
        for (var uniform : source.getUniforms()) {
            if (uniform.textureFormat() == null) pipeline.withUniform(uniform.name(), uniform.type());
            else pipeline.withUniform(uniform.name(), uniform.type(), uniform.textureFormat());
        }
        // Make sure the Globals uniform block is declared even if the source pipeline lacks it.
        if (source.getUniforms().stream().noneMatch(uniform -> uniform.name().equals("Globals"))) {
            pipeline.withUniform("Globals", com.mojang.blaze3d.shaders.UniformType.UNIFORM_BUFFER);
        }
        var registered = com.syrevel.relics.mixin.SupernovaPipelineInvoker.registerCosmos(pipeline.build());
        return com.syrevel.relics.mixin.SupernovaRenderTypeInvoker.createCosmos(
                "syrevel_hisou_scarlet_orb",
                net.minecraft.client.renderer.rendertype.RenderSetup.builder(registered).createRenderSetup());
    }
    static net.minecraft.client.renderer.rendertype.RenderType material() {
        return Material.TYPE;
    }
    /** Cutout layer for the orb sphere. */
    static net.minecraft.client.renderer.rendertype.RenderType sphereMaterial() {
        return net.minecraft.client.renderer.rendertype.RenderTypes.entityCutout(
                EffectRenderLayers.texture("hisou_scarlet_orb"), false);
    }
    /** Layer for the orb halo. */
    static net.minecraft.client.renderer.rendertype.RenderType haloMaterial() {
        return EffectRenderLayers.textured("hisou_scarlet_halo");
    }

    /**
     * Forces the render type to be built now rather than at first draw.
     */
    public static void initialize() {
        material();
    }
}
