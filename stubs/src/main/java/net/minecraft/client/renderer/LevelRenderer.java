// Stand-in for Minecraft's LevelRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.renderer.chunk.ChunkSectionLayerGroup;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.feature.CustomFeatureRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/**
 * One level frame: the extraction and submit hooks, then the submitted geometry is replayed into
 * buffers (solid, terrain, translucent) and dropped. No terrain is compiled, so none is drawn.
 */
public class LevelRenderer {
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();
    private final CustomFeatureRenderer customFeatureRenderer = new CustomFeatureRenderer();
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(786_432));
    private final ChunkSectionsToRender chunkSections = new ChunkSectionsToRender();
    /** Only the "fabulous" graphics mode has a separate item-entity target; the stand-in has none. */
    private RenderTarget itemEntityTarget;

    public RenderTarget getItemEntityTarget() {
        return itemEntityTarget;
    }

    /** No compiled sections exist to rebuild. */
    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
    }

    public void renderLevel(LevelRenderState levelState) {
        Frame frame = new Frame(levelState);
        LevelRenderEvents.END_EXTRACTION.invoker().endExtraction(frame);
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(frame);
        for (SubmitNodeCollection nodes : submitNodeStorage.getSubmitsPerOrder().values()) {
            customFeatureRenderer.renderSolid(nodes, bufferSource);
        }
        GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        chunkSections.renderGroup(ChunkSectionLayerGroup.OPAQUE, sampler);
        LevelRenderEvents.AFTER_OPAQUE_TERRAIN.invoker().afterOpaqueTerrain(frame);
        LevelRenderEvents.BEFORE_TRANSLUCENT_TERRAIN.invoker().beforeTranslucentTerrain(frame);
        chunkSections.renderGroup(ChunkSectionLayerGroup.TRANSLUCENT, sampler);
        LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.invoker().afterTranslucentTerrain(frame);
        for (SubmitNodeCollection nodes : submitNodeStorage.getSubmitsPerOrder().values()) {
            customFeatureRenderer.renderTranslucent(nodes, bufferSource);
        }
        bufferSource.endBatch();
        submitNodeStorage.clear();
    }

    private final class Frame implements LevelExtractionContext, LevelRenderContext {
        private final LevelRenderState levelState;

        private Frame(LevelRenderState levelState) {
            this.levelState = levelState;
        }

        @Override
        public LevelRenderState levelState() {
            return levelState;
        }

        @Override
        public SubmitNodeCollector submitNodeCollector() {
            return submitNodeStorage;
        }

        @Override
        public MultiBufferSource.BufferSource bufferSource() {
            return bufferSource;
        }
    }
}
