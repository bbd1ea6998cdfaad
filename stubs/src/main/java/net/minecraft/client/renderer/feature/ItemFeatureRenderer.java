// Stand-in for Minecraft's ItemFeatureRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public class ItemFeatureRenderer {
    /** The glint layer drawn over an item (item true) or an entity-worn piece (item false). */
    public static RenderType getFoilRenderType(RenderType baseType, boolean item) {
        return item ? RenderTypes.glint() : RenderTypes.entityGlint();
    }
}
