// Stand-in for Minecraft's ModelFeatureRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.rendertype.RenderType;

public class ModelFeatureRenderer {
    /** The block-breaking overlay drawn over a model: its progress stage and the pose it is drawn in. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }

    public static class Storage {
        private final Map<RenderType, List<SubmitNodeStorage.ModelSubmit<?>>> opaqueModelSubmits = new HashMap<>();
        private final List<SubmitNodeStorage.ModelSubmit<?>> translucentModelSubmits = new ArrayList<>();

        public void add(RenderType renderType, SubmitNodeStorage.ModelSubmit<?> submit) {
            if (renderType.sortOnUpload()) {
                translucentModelSubmits.add(submit);
            } else {
                opaqueModelSubmits.computeIfAbsent(renderType, ignored -> new ArrayList<>()).add(submit);
            }
        }

        public void clear() {
            opaqueModelSubmits.values().forEach(List::clear);
            translucentModelSubmits.clear();
        }
    }
}
