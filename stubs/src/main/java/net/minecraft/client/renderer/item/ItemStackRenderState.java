// Stand-in for Minecraft's ItemStackRenderState: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** The layers an item model produced for one item in one display context. */
public class ItemStackRenderState {
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private int activeLayerCount;
    private boolean animated;
    private boolean oversizedInGui;
    private LayerRenderState[] layers = {new LayerRenderState()};
    private final List<Object> modelIdentityElements = new ArrayList<>();
    private final List<String> models = new ArrayList<>();
    private Map<String, Integer> modelsSubmitted;

    public void ensureCapacity(int count) {
        int needed = activeLayerCount + count;
        if (needed > layers.length) {
            int old = layers.length;
            layers = Arrays.copyOf(layers, needed);
            for (int i = old; i < needed; i++) layers[i] = new LayerRenderState();
        }
    }

    public LayerRenderState newLayer() {
        ensureCapacity(1);
        return layers[activeLayerCount++];
    }

    public void clear() {
        displayContext = ItemDisplayContext.NONE;
        for (int i = 0; i < activeLayerCount; i++) layers[i].clear();
        activeLayerCount = 0;
        animated = false;
        oversizedInGui = false;
        modelIdentityElements.clear();
        models.clear();
    }

    /** The resolver's model that filled this state, counted in the resolver's record when the state is submitted. */
    void filledBy(String model, Map<String, Integer> modelsSubmitted) {
        models.add(model);
        this.modelsSubmitted = modelsSubmitted;
    }

    public boolean isEmpty() {
        return activeLayerCount == 0;
    }

    public void setAnimated() {
        animated = true;
    }

    public void appendModelIdentityElement(Object element) {
        modelIdentityElements.add(element);
    }

    public void setOversizedInGui(boolean oversized) {
        oversizedInGui = oversized;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        // Submit counting exists only in this stub: each call with at least one active layer adds
        // 1 per filling model name, so a state filled by one model and submitted twice adds 2,
        // while a state with no layers adds nothing.
        if (activeLayerCount > 0) models.forEach(model -> modelsSubmitted.merge(model, 1, Integer::sum));
        for (int i = 0; i < activeLayerCount; i++) {
            layers[i].submit(poseStack, collector, lightCoords, overlayCoords, outlineColor);
        }
    }

    /** The extents of every layer, placed by the layer's transforms. */
    public void visitExtents(Consumer<Vector3fc> output) {
        for (int i = 0; i < activeLayerCount; i++) {
            PoseStack.Pose pose = new PoseStack().last();
            layers[i].applyTransform(pose);
            for (Vector3fc corner : layers[i].extents.get()) {
                output.accept(pose.pose().transformPosition(corner, new Vector3f()));
            }
        }
    }

    public enum FoilType {
        NONE,
        STANDARD,
        SPECIAL
    }

    public class LayerRenderState {
        private final List<BakedQuad> quads = new ArrayList<>();
        private boolean usesBlockLight;
        private FoilType foilType = FoilType.NONE;
        private ItemTransform itemTransform = ItemTransform.NO_TRANSFORM;
        private final Matrix4f localTransform = new Matrix4f();
        private Supplier<Vector3fc[]> extents = () -> new Vector3fc[0];
        private SpecialModelRenderer<Object> specialRenderer;
        private Object argumentForSpecialRendering;

        public void clear() {
            quads.clear();
            usesBlockLight = false;
            foilType = FoilType.NONE;
            itemTransform = ItemTransform.NO_TRANSFORM;
            localTransform.identity();
            extents = () -> new Vector3fc[0];
            specialRenderer = null;
            argumentForSpecialRendering = null;
        }

        public void setUsesBlockLight(boolean usesBlockLight) {
            this.usesBlockLight = usesBlockLight;
        }

        public void setExtents(Supplier<Vector3fc[]> extents) {
            this.extents = extents;
        }

        public void setItemTransform(ItemTransform transform) {
            this.itemTransform = transform;
        }

        public void setLocalTransform(Matrix4fc transform) {
            localTransform.set(transform);
        }

        public void setFoilType(FoilType foilType) {
            this.foilType = foilType;
        }

        public List<BakedQuad> prepareQuadList() {
            return quads;
        }

        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, T argument) {
            this.specialRenderer = (SpecialModelRenderer<Object>) renderer;
            this.argumentForSpecialRendering = argument;
        }

        /** The display transform for the context, then the model's own transform, centred on the item. */
        void applyTransform(PoseStack.Pose pose) {
            boolean leftHand = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                    || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
            itemTransform.apply(leftHand, pose);
            pose.mulPose(localTransform);
            pose.translate(-0.5F, -0.5F, -0.5F);
        }

        /** A special renderer is handed its argument; a plain layer submits its quads (the stand-in bakes none) as an item. */
        void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
            poseStack.pushPose();
            applyTransform(poseStack.last());
            if (specialRenderer == null) {
                collector.submitItem(poseStack, displayContext, lightCoords, overlayCoords, outlineColor, quads, foilType);
            } else {
                specialRenderer.submit(argumentForSpecialRendering, poseStack, collector, lightCoords, overlayCoords,
                        foilType != FoilType.NONE, outlineColor);
            }
            poseStack.popPose();
        }
    }
}
