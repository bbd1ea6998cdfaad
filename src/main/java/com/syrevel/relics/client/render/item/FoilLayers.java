package com.syrevel.relics.client.render.item;

import java.util.List;

import net.minecraft.client.renderer.feature.ItemFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Render types for an item, with the foil layer added when it has foil.
 */
public final class FoilLayers {
    private FoilLayers() {}

    public static List<RenderType> forItem(RenderType base, boolean item, boolean foil) {
        // The foil layer comes after the base so it draws over it. Both lists are immutable.
        return foil ? List.of(base, ItemFeatureRenderer.getFoilRenderType(base, item)) : List.of(base);
    }
}
