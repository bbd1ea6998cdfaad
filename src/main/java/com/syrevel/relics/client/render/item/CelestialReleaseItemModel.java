/*
 * Item model that draws its geometry through CelestialReleaseRenderer as a special model and
 * passes it a tick clock derived from wall time. Unbaked is the codec-registered form: it marks
 * BASE as a dependency and, at bake, reads display settings from BASE and creates a fresh
 * renderer. BASE provides only transforms and textures, not geometry.
 */
package com.syrevel.relics.client.render.item;

import com.syrevel.relics.SyrevelRelics;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;

/**
 * Item-model wrapper for the end crystal body.
 */
public record CelestialReleaseItemModel(CelestialReleaseRenderer renderer, ModelRenderProperties settings)
        implements ItemModel {
    public static final Identifier BASE = SyrevelRelics.id("item/celestial_phantom_release");

    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver,
                       ItemDisplayContext context, ClientLevel level, ItemOwner owner, int seed) {
        // Milliseconds divided by 50 give ticks: 1,234,567 ms gives 24,691.34. The modulo keeps
        // the float precise, at the cost of a jump once every 100,000 ticks, about 83 minutes.
        Float elapsed = (float) ((Util.getMillis() / 50.0) % 100_000.0);
        // Adding the elapsed value to the identity makes each frame's state differ. setAnimated
        // flags the item as changing over time.
        output.appendModelIdentityElement(this);
        output.setAnimated();
        output.appendModelIdentityElement(elapsed);

        ItemStackRenderState.LayerRenderState layer = output.newLayer();
        layer.setupSpecialModel(renderer, elapsed);
        // Extents come from the renderer's unit-cube bounds.
        layer.setExtents(renderer::bounds);
        if (stack.hasFoil()) {
            layer.setFoilType(ItemStackRenderState.FoilType.STANDARD);
        }
        // Applies BASE's display transform for this context, such as hand or GUI.
        settings.applyToLayer(layer, context);
    }

    public record Unbaked() implements ItemModel.Unbaked {
        /**
         * Unit codec, so the JSON definition takes no fields.
         */
        public static final MapCodec<Unbaked> CODEC = MapCodec.unit(new Unbaked());

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            resolver.markDependency(BASE);
        }

        @Override
        @SuppressWarnings("deprecation")
        public ItemModel bake(ItemModel.BakingContext context, Matrix4fc poseTransform) {
            ResolvedModel model = context.blockModelBaker().getModel(BASE);
            return new CelestialReleaseItemModel(
                    new CelestialReleaseRenderer(),
                    ModelRenderProperties.fromResolvedModel(context.blockModelBaker(), model, model.getTopTextureSlots()));
        }
    }
}
