/*
 * Wraps the chunk-section group render so that translucent terrain goes through
 * SanaeKujiTerrainShade while that shade is active. Every other group, and translucent terrain
 * when the shade is off, goes straight to the wrapped render with the same arguments.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.SanaeKujiTerrainShade;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.textures.GpuSampler;

import net.minecraft.client.renderer.chunk.ChunkSectionLayerGroup;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ChunkSectionsToRender.class)
abstract class SanaeKujiTranslucentTerrainMixin {
    @WrapMethod(method = "renderGroup")
    private void syrevel$shadeTranslucentTerrain(ChunkSectionLayerGroup group, GpuSampler sampler,
                                                  Operation<Void> render) {
        if (group == ChunkSectionLayerGroup.TRANSLUCENT && SanaeKujiTerrainShade.active()) {
            // The original render is handed over as a callback, so the shade decides when it runs
            // against the group's output target.
            SanaeKujiTerrainShade.renderTranslucentTerrain(group.outputTarget(), () -> render.call(group, sampler));
        } else {
            render.call(group, sampler);
        }
    }
}
