// Stand-in for Minecraft's SubmitNodeStorage: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;
import org.joml.Matrix4f;

/** The frame's submissions, one collection per order (order 0 is the default). */
public class SubmitNodeStorage implements SubmitNodeCollector {
    private final Map<Integer, SubmitNodeCollection> submitsPerOrder = new TreeMap<>();

    public SubmitNodeCollection order(int order) {
        return submitsPerOrder.computeIfAbsent(order, ignored -> new SubmitNodeCollection());
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int lightCoords, int overlayCoords, int tintColor, TextureAtlasSprite sprite,
                                int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        order(0).submitModel(model, state, poseStack, renderType, lightCoords, overlayCoords, tintColor, sprite,
                outlineColor, crumblingOverlay);
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemDisplayContext displayContext, int lightCoords, int overlayCoords, int outlineColor,
                           List<BakedQuad> quads, ItemStackRenderState.FoilType foilType) {
        order(0).submitItem(poseStack, displayContext, lightCoords, overlayCoords, outlineColor, quads, foilType);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        order(0).submitCustomGeometry(poseStack, renderType, renderer);
    }

    public Map<Integer, SubmitNodeCollection> getSubmitsPerOrder() {
        return submitsPerOrder;
    }

    /** How many submissions all orders have taken, ever. */
    public int submitted() {
        return submitsPerOrder.values().stream().mapToInt(SubmitNodeCollection::submitted).sum();
    }

    public void clear() {
        submitsPerOrder.values().forEach(SubmitNodeCollection::clear);
    }

    public record CustomGeometrySubmit(PoseStack.Pose pose, SubmitNodeCollector.CustomGeometryRenderer customGeometryRenderer) {
    }

    public record ModelSubmit<S>(PoseStack.Pose pose, Model<? super S> model, S state, int lightCoords, int overlayCoords,
                                 int tintedColor, TextureAtlasSprite sprite, int outlineColor,
                                 ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
    }
}
