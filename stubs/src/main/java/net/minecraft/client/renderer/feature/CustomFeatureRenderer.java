// Stand-in for Minecraft's CustomFeatureRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Replays custom geometry into buffers: solid render types first, then the ones sorted on upload. */
public class CustomFeatureRenderer {
    public void renderSolid(SubmitNodeCollection nodes, MultiBufferSource.BufferSource bufferSource) {
        render(nodes.getCustomGeometrySubmits().solidCustomGeometrySubmits, bufferSource);
    }

    public void renderTranslucent(SubmitNodeCollection nodes, MultiBufferSource.BufferSource bufferSource) {
        render(nodes.getCustomGeometrySubmits().translucentCustomGeometrySubmits, bufferSource);
    }

    private static void render(Map<RenderType, List<SubmitNodeStorage.CustomGeometrySubmit>> submits,
                               MultiBufferSource.BufferSource bufferSource) {
        for (Map.Entry<RenderType, List<SubmitNodeStorage.CustomGeometrySubmit>> entry : submits.entrySet()) {
            VertexConsumer buffer = bufferSource.getBuffer(entry.getKey());
            for (SubmitNodeStorage.CustomGeometrySubmit submit : entry.getValue()) {
                submit.customGeometryRenderer().render(submit.pose(), buffer);
            }
        }
    }

    public static class Storage {
        private final Map<RenderType, List<SubmitNodeStorage.CustomGeometrySubmit>> solidCustomGeometrySubmits = new HashMap<>();
        private final Map<RenderType, List<SubmitNodeStorage.CustomGeometrySubmit>> translucentCustomGeometrySubmits = new HashMap<>();

        public void add(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer) {
            Map<RenderType, List<SubmitNodeStorage.CustomGeometrySubmit>> target =
                    renderType.sortOnUpload() ? translucentCustomGeometrySubmits : solidCustomGeometrySubmits;
            target.computeIfAbsent(renderType, ignored -> new ArrayList<>())
                    .add(new SubmitNodeStorage.CustomGeometrySubmit(poseStack.last().copy(), renderer));
        }

        public void clear() {
            solidCustomGeometrySubmits.values().forEach(List::clear);
            translucentCustomGeometrySubmits.values().forEach(List::clear);
        }
    }
}
