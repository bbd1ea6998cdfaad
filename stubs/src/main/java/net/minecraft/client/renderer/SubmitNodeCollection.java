// Stand-in for Minecraft's SubmitNodeCollection: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.CustomFeatureRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;

/** The submissions of one order: models and custom geometry, kept per render type, and how many there were. */
public class SubmitNodeCollection implements OrderedSubmitNodeCollector {
    private final ModelFeatureRenderer.Storage modelSubmits = new ModelFeatureRenderer.Storage();
    private final CustomFeatureRenderer.Storage customGeometrySubmits = new CustomFeatureRenderer.Storage();
    private int submitted;

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int lightCoords, int overlayCoords, int tintColor, TextureAtlasSprite sprite,
                                int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        submitted++;
        modelSubmits.add(renderType, new SubmitNodeStorage.ModelSubmit<>(poseStack.last().copy(), model, state,
                lightCoords, overlayCoords, tintColor, sprite, outlineColor, crumblingOverlay));
    }

    /** An item's quads: counted, not kept, since the stand-in draws no quads. */
    @Override
    public void submitItem(PoseStack poseStack, ItemDisplayContext displayContext, int lightCoords, int overlayCoords, int outlineColor,
                           List<BakedQuad> quads, ItemStackRenderState.FoilType foilType) {
        submitted++;
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        submitted++;
        customGeometrySubmits.add(poseStack, renderType, renderer);
    }

    /** How many submissions this order has taken, ever. */
    public int submitted() {
        return submitted;
    }

    public ModelFeatureRenderer.Storage getModelSubmits() {
        return modelSubmits;
    }

    public CustomFeatureRenderer.Storage getCustomGeometrySubmits() {
        return customGeometrySubmits;
    }

    public void clear() {
        modelSubmits.clear();
        customGeometrySubmits.clear();
    }
}
