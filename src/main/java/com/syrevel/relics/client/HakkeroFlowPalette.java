/*
 * Generates two client textures when the client starts and supplies the render layers that sample
 * them. The first is a 256x4 palette strip whose top two rows sweep hue at low saturation and
 * whose bottom two rows are one fixed colour; the second is a 128x64 texture of blended colour
 * bands that tiles seamlessly. Both are registered under generated identifiers, so layers built
 * from those identifiers only find real pixels if initialize ran before the client-started event
 * fired. flow() and veil() choose, on every call, between the layers here and the
 * EffectRenderLayers variants, depending on whether a shader pack is active.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.awt.Color;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** Rainbow to shrine-white palette and mixed flow textures generated at client start. */
public final class HakkeroFlowPalette {
    private static final Identifier TEXTURE = SyrevelRelics.id("textures/generated/hakkero_flow_palette.png");
    private static final Identifier FLOW_TEXTURE = SyrevelRelics.id("textures/generated/hakkero_mixed_flow.png");
    /**
     * Repeat wrapping lets UVs outside 0..1 tile the flow texture; the sampler is fetched through
     * a supplier rather than at class load.
     */
    private static final RenderType FLOW = WorldEffectTransparency.layer(SupernovaRenderTypeInvoker.createCosmos("syrevel_hakkero_mixed_flow",
            RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE)
                    .useOverlay()
                    .withTexture("Sampler0", FLOW_TEXTURE, () -> RenderSystem.getSamplerCache()
                            .getRepeat(FilterMode.LINEAR))
                    .createRenderSetup()));
    /** Eyes-pipeline layer for glyphs drawn with the palette texture. */
    public static final RenderType GLYPHS = WorldEffectTransparency.layer(SupernovaRenderTypeInvoker.createCosmos("syrevel_hakkero_glyph_flow",
            RenderSetup.builder(RenderPipelines.EYES)
                    .withTexture("Sampler0", TEXTURE, () -> RenderSystem.getSamplerCache()
                            .getRepeat(FilterMode.LINEAR))
                    .createRenderSetup()));
    /**
     * Samples the palette strip, not the flow texture, through the same translucent emissive
     * pipeline as FLOW.
     */
    private static final RenderType VEIL = WorldEffectTransparency.layer(SupernovaRenderTypeInvoker.createCosmos("syrevel_hakkero_veil_flow",
            RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE)
                    .useOverlay()
                    .withTexture("Sampler0", TEXTURE, () -> RenderSystem.getSamplerCache()
                            .getRepeat(FilterMode.LINEAR))
                    .createRenderSetup()));

    private HakkeroFlowPalette() {
    }

    public static RenderType flow() {
        // Touching Textured here is what initializes that nested class, so its layers are created
        // only once a shader pack has been reported active.
        return GoheiShaderCompat.isShaderPackActive() ? Textured.FLOW : FLOW;
    }

    public static RenderType veil() {
        return GoheiShaderCompat.isShaderPackActive() ? Textured.VEIL : VEIL;
    }

    private static final class Textured {
        private static final RenderType FLOW = EffectRenderLayers.repeated("syrevel_hakkero_flow_pack",
                FLOW_TEXTURE, FilterMode.LINEAR);
        private static final RenderType VEIL = EffectRenderLayers.repeated("syrevel_hakkero_veil_pack",
                TEXTURE, FilterMode.LINEAR);
    }

    public static void initialize() {
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // Hue is x/256, so column 0 is hue 0 and column 255 stops just short of 1; the strip
            // never repeats its first colour at the right edge, and the horizontal repeat joins
            // smoothly.
            NativeImage image = new NativeImage(256, 4, false);
            for (int y = 0; y < 4; y++) {
                for (int x = 0; x < 256; x++) {
                    int color = y < 2
                            ? Color.HSBtoRGB(x / 256.0f, 0.30f, 1.0f)
                            : 0xFFF8FFFF;
                    image.setPixel(x, y, color);
                }
            }
            client.getTextureManager().register(TEXTURE, new DynamicTexture(() -> "Hakkero GPU color flow", image));

            NativeImage flow = new NativeImage(128, 64, false);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 128; x++) {
                    // u and v each cover exactly one 2π period across the width and height, and
                    // every sine below uses whole multiples of them, so opposite edges match and
                    // the texture tiles.
                    double u = x * Math.PI * 2.0 / 128.0;
                    double v = y * Math.PI * 2.0 / 64.0;
                    double warp = u + 1.10 * Math.sin(v * 3.0 + u) + 0.5 * Math.sin(u * 2.0 - v * 2.0);
                    // Each dye weight is a sine mapped into 0..1 and raised to a power; higher
                    // powers (5, 8) give narrower, rarer bands, and the trailing factors lower the
                    // peaks of gold, green and white.
                    double cyan = Math.pow(0.5 + 0.5 * Math.sin(warp + Math.sin(v * 2.0)), 3.0);
                    double pink = Math.pow(0.5 + 0.5 * Math.sin(warp * 2.0 - v * 3.0 + 2.1), 3.0);
                    double gold = Math.pow(0.5 + 0.5 * Math.sin(warp - v * 4.0 + 4.3), 5.0) * 0.65;
                    double green = Math.pow(0.5 + 0.5 * Math.sin(warp * 3.0 - v + 1.2), 5.0) * 0.45;
                    double white = Math.pow(0.5 + 0.5 * Math.sin(warp * 2.0 + v * 5.0), 8.0) * 0.70;
                    // The 0.001 keeps the division defined when every weight is zero; in that case
                    // each channel falls back to its offset, e.g. r = 93.
                    double sum = cyan + pink + gold + green + white + 0.001;
                    // Each channel is the weight-averaged dye colour, compressed by 0.62 and
                    // lifted by an offset, so the top is about 251/253/255 and no value spills
                    // into the neighbouring byte; pure cyan gives roughly r 133, g 240, b 254.
                    int r = (int) (((cyan * 65.0 + pink * 255.0 + gold * 255.0
                            + green * 105.0 + white * 255.0) / sum) * 0.62 + 93.1);
                    int g = (int) (((cyan * 235.0 + pink * 75.0 + gold * 215.0
                            + green * 255.0 + white * 255.0) / sum) * 0.62 + 95.0);
                    int b = (int) (((cyan * 255.0 + pink * 235.0 + gold * 70.0
                            + green * 145.0 + white * 255.0) / sum) * 0.62 + 96.9);
                    // Alpha is forced to fully opaque.
                    flow.setPixel(x, y, 0xFF000000 | (r << 16) | (g << 8) | b);
                }
            }
            client.getTextureManager().register(FLOW_TEXTURE, new DynamicTexture(() -> "Hakkero mixed dye flow", flow));
        });
    }
}
