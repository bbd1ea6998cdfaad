// Stand-in for Minecraft's SubmitNodeCollection: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.CustomFeatureRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The submissions of one order: models and custom geometry, kept per render type. */
public class SubmitNodeCollection implements OrderedSubmitNodeCollector {
    private final ModelFeatureRenderer.Storage modelSubmits = new ModelFeatureRenderer.Storage();
    private final CustomFeatureRenderer.Storage customGeometrySubmits = new CustomFeatureRenderer.Storage();

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int lightCoords, int overlayCoords, int tintColor, TextureAtlasSprite sprite,
                                int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        modelSubmits.add(renderType, new SubmitNodeStorage.ModelSubmit<>(poseStack.last().copy(), model, state,
                lightCoords, overlayCoords, tintColor, sprite, outlineColor, crumblingOverlay));
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        customGeometrySubmits.add(poseStack, renderType, renderer);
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
