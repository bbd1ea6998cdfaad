/*
 * Builds a soft round glow texture when the client starts, then draws camera-facing glow quads
 * with it. initialize registers the generated image under TEXTURE, and LAYER samples that same
 * identifier. layer picks the render type to use, and draw writes one quad per call into the
 * vertex consumer a caller obtained for that type. The texture only exists once the client-started
 * event has fired.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class FamiliarCoreGlow {
    private static final Identifier TEXTURE =
            SyrevelRelics.id("textures/generated/familiar_core_glow.png");
    private static final int SIZE = 64;
    /**
     * LAYER runs on the EYES pipeline with the generated texture bound as Sampler0.
     */
    private static final RenderType LAYER = SupernovaRenderTypeInvoker.createCosmos(
            "syrevel_familiar_core",
            RenderSetup.builder(RenderPipelines.EYES)
                    .withTexture("Sampler0", TEXTURE).createRenderSetup());

    private FamiliarCoreGlow() {}

    /**
     * Returns the stock translucent entity type over the same texture while a shader pack is
     * active, and LAYER otherwise.
     */
    static RenderType layer() {
        return GoheiShaderCompat.isShaderPackActive()
                ? RenderTypes.entityTranslucent(TEXTURE) : LAYER;
    }

    public static void initialize() {
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            NativeImage image = new NativeImage(SIZE, SIZE, false);
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Maps pixel centers into the range -1..1; for example, x = 0 gives -0.984 and
                    // x = 63 gives 0.984.
                    double fx = (x + 0.5) * 2.0 / SIZE - 1.0;
                    double fy = (y + 0.5) * 2.0 / SIZE - 1.0;
                    // falloff is 1 at the center and 0 at distance 1 or beyond, so the corners
                    // stay transparent. Cubing it steepens the edge: at distance 0.5 falloff is
                    // 0.75, and alpha is round(255 × 0.4219) = 108.
                    double falloff = Math.max(0.0, 1.0 - fx * fx - fy * fy);
                    int alpha = (int) Math.round(255.0 * falloff * falloff * falloff);
                    // The color channels stay white and only alpha varies, so the vertex color
                    // supplies the tint.
                    image.setPixel(x, y, alpha << 24 | 0x00ffffff);
                }
            }
            client.getTextureManager().register(TEXTURE,
                    new DynamicTexture(() -> "Familiar core glow", image));
        });
    }

    static void draw(PoseStack.Pose pose, VertexConsumer out, Vec3 center, Vec3 right, Vec3 up,
                     double radius, int color, int alpha) {
        // A non-positive alpha or radius emits no vertices at all.
        if (alpha <= 0 || radius <= 0.0) {
            return;
        }
        Vec3 horizontal = right.scale(radius);
        Vec3 vertical = up.scale(radius);
        // The corners go top-left, bottom-left, bottom-right, top-right, matched to the UV
        // corners, and the quad's normal is right × up.
        Vec3 normal = right.cross(up).normalize();
        vertex(pose, out, center.subtract(horizontal).add(vertical), 0f, 0f, color, alpha, normal);
        vertex(pose, out, center.subtract(horizontal).subtract(vertical), 0f, 1f, color, alpha, normal);
        vertex(pose, out, center.add(horizontal).subtract(vertical), 1f, 1f, color, alpha, normal);
        vertex(pose, out, center.add(horizontal).add(vertical), 1f, 0f, color, alpha, normal);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 point, float u, float v,
                               int color, int alpha, Vec3 normal) {
        // Alpha is ORed into the top byte of color, so color must leave that byte empty. The light
        // value is full block and sky light, so the glow ignores world lighting.
        out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setColor(alpha << 24 | color).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }
}
