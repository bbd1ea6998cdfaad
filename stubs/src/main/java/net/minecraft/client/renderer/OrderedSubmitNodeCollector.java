// Stand-in for Minecraft's OrderedSubmitNodeCollector: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Declares only the submissions its callers make; the game's collector also takes others, such as
 * shadows, name tags and text.
 */
public interface OrderedSubmitNodeCollector {
    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
                         int overlayCoords, int tintColor, TextureAtlasSprite sprite, int outlineColor,
                         ModelFeatureRenderer.CrumblingOverlay crumblingOverlay);

    default <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                 int lightCoords, int overlayCoords, int outlineColor,
                                 ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        submitModel(model, state, poseStack, renderType, lightCoords, overlayCoords, -1, null, outlineColor, crumblingOverlay);
    }

    void submitItem(PoseStack poseStack, ItemDisplayContext displayContext, int lightCoords, int overlayCoords, int outlineColor,
                    List<BakedQuad> quads, ItemStackRenderState.FoilType foilType);

    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer);
}
