/*
 * Draws phantoms with the stock phantom renderer, but with the creeper phantom geometry and
 * texture.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.model.CreeperPhantomEntityModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.PhantomRenderer;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;
import net.minecraft.resources.Identifier;

/** Phantom renderer that draws the creeper phantom model and texture. */
public final class B2PhantomRenderer extends PhantomRenderer {
    public B2PhantomRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Runs after super, so it replaces the model the parent constructor assigned.
        this.model = new CreeperPhantomEntityModel();
    }

    @Override
    public Identifier getTextureLocation(PhantomRenderState state) {
        // Ignores the state and returns the same texture for every phantom.
        return CreeperPhantomEntityModel.TEXTURE;
    }
}
