// Stand-in for Minecraft's LevelRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.chunk.ChunkSectionLayerGroup;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.CustomFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

/**
 * One level frame: the client level's entities and block entities are extracted through their
 * renderers, the extraction hook runs, their states are submitted, then the submit hook; the
 * submitted geometry is replayed into buffers (solid, terrain, translucent) and dropped. No terrain
 * is compiled, so none is drawn. Which renderer drew each entity and block entity type (submitted
 * something for it) is counted.
 */
public class LevelRenderer {
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();
    private final CustomFeatureRenderer customFeatureRenderer = new CustomFeatureRenderer();
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(786_432));
    private final ChunkSectionsToRender chunkSections = new ChunkSectionsToRender();
    private final Map<Identifier, String> renderersDrawn = new TreeMap<>();
    private Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers;
    /** Only the "fabulous" graphics mode has a separate item-entity target; the stand-in has none. */
    private RenderTarget itemEntityTarget;

    public RenderTarget getItemEntityTarget() {
        return itemEntityTarget;
    }

    /** No compiled sections exist to rebuild. */
    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
    }

    /** The renderer (by class) that submitted something for each entity or block entity type in some frame. */
    public Map<Identifier, String> renderersDrawn() {
        return renderersDrawn;
    }

    /**
     * This stub's frame draws no sky, clouds, weather, particles or block outline, all of which
     * Minecraft's level frame draws.
     */
    public void renderLevel(LevelRenderState levelState) {
        Minecraft minecraft = Minecraft.getInstance();
        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        List<Runnable> submits = new ArrayList<>();
        if (minecraft.level != null) {
            extractEntities(minecraft, levelState.cameraRenderState, partialTick, submits);
            extractBlockEntities(minecraft.level, levelState.cameraRenderState, partialTick, submits);
        }
        Frame frame = new Frame(levelState);
        LevelRenderEvents.END_EXTRACTION.invoker().endExtraction(frame);
        submits.forEach(Runnable::run);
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

    /**
     * Each entity the camera sees and that has a renderer (the camera's own entity only when the
     * camera is detached): its state now, submitted later at its place relative to the camera.
     */
    private void extractEntities(Minecraft minecraft, CameraRenderState camera, float partialTick, List<Runnable> submits) {
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        Vec3 cam = camera.pos;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity == minecraft.getCameraEntity() && minecraft.options.getCameraType().isFirstPerson()) continue;
            EntityRenderer<? super Entity, ?> renderer = dispatcher.getRenderer(entity);
            if (renderer == null || !renderer.shouldRender(entity, camera.cullFrustum, cam.x, cam.y, cam.z)) continue;
            submits.add(extract(renderer, entity, partialTick, camera));
        }
    }

    private <S extends EntityRenderState> Runnable extract(EntityRenderer<? super Entity, S> renderer, Entity entity, float partialTick,
            CameraRenderState camera) {
        S state = renderer.createRenderState(entity, partialTick);
        Identifier type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return () -> {
            PoseStack poseStack = new PoseStack();
            poseStack.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
            int before = submitNodeStorage.submitted();
            renderer.submit(state, poseStack, submitNodeStorage, camera);
            if (submitNodeStorage.submitted() > before) renderersDrawn.put(type, renderer.getClass().getSimpleName());
        };
    }

    /** Each block entity with a renderer that wants to be drawn from the camera's place. */
    @SuppressWarnings("unchecked")
    private void extractBlockEntities(ClientLevel level, CameraRenderState camera, float partialTick, List<Runnable> submits) {
        if (blockEntityRenderers == null) {
            blockEntityRenderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(EntityModelSet.vanilla()));
        }
        for (BlockEntity blockEntity : level.blockEntities()) {
            var renderer = (BlockEntityRenderer<BlockEntity, BlockEntityRenderState>) blockEntityRenderers.get(blockEntity.getType());
            // Only the renderer's own distance test filters block entities here, whereas Minecraft
            // also skips block entities outside the visible sections.
            if (renderer == null || !renderer.shouldRender(blockEntity, camera.pos)) continue;
            BlockEntityRenderState state = renderer.createRenderState();
            // The crumbling overlay is passed as null, so a block entity being mined shows no
            // cracks, unlike Minecraft, which passes the block's breaking progress.
            renderer.extractRenderState(blockEntity, state, partialTick, camera.pos, null);
            Identifier type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
            submits.add(() -> {
                PoseStack poseStack = new PoseStack();
                poseStack.translate(state.blockPos.getX() - camera.pos.x, state.blockPos.getY() - camera.pos.y,
                        state.blockPos.getZ() - camera.pos.z);
                int before = submitNodeStorage.submitted();
                renderer.submit(state, poseStack, submitNodeStorage, camera);
                if (submitNodeStorage.submitted() > before) renderersDrawn.put(type, renderer.getClass().getSimpleName());
            });
        }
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
