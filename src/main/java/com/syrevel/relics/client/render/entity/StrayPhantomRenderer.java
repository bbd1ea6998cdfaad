/*
 * Renders the stray phantom through the vanilla phantom renderer, with its own model, body texture
 * and glowing eye texture.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.model.StrayPhantomEntityModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.PhantomRenderer;
import net.minecraft.client.renderer.entity.layers.PhantomEyesLayer;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Vanilla phantom rendering with a custom model, skin and eyes.
 */
public final class StrayPhantomRenderer extends PhantomRenderer {
    public StrayPhantomRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new StrayPhantomEntityModel();
        // Drops the layers the parent constructor added, so only the eye layer below draws.
        this.layers.clear();
        this.addLayer(new PhantomEyesLayer(this) {
            @Override
            public RenderType renderType() {
                // Eyes render type, so the eye texture glows regardless of light.
                return RenderTypes.eyes(Identifier.fromNamespaceAndPath(
                        "syrevel-relics",
                        "textures/entity/stray_phantom_eyes.png"));
            }
        });
    }

    @Override
    public Identifier getTextureLocation(PhantomRenderState state) {
        // Same texture for every render state.
        return StrayPhantomEntityModel.TEXTURE;
    }
}
