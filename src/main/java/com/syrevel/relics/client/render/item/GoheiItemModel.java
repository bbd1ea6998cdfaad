/*
 * Item model for the standard gohei, which gathers per-frame motion for a GoheiRenderer loaded
 * with its default data. Motion holds interpolated world time, normalised horizontal speed, an id,
 * the level's identity and the display context. It serves both as the special-model argument and
 * as part of the model identity, so state caching notices each change.
 */
package com.syrevel.relics.client.render.item;

import com.syrevel.relics.SyrevelRelics;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;

/**
 * Item-model wrapper. The renderer draws the animated gohei from the motion data gathered here.
 */
public record GoheiItemModel(GoheiRenderer renderer, ModelRenderProperties settings) implements ItemModel {
    public static final Identifier BASE = SyrevelRelics.id("item/hakurei_gohei");

    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext context,
                       ClientLevel level, ItemOwner owner, int seed) {
        // With a null owner, holder is null, so speed is 0 and the seed stands in for the id.
        LivingEntity holder = owner == null ? null : owner.asLivingEntity();
        // Partial tick smooths time between game ticks.
        float partialTick = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // Time is 0 when there is no level.
        double time = level == null ? 0.0 : (double) level.getGameTime() + partialTick;
        // Blocks moved horizontally since the last tick.
        double speed = holder == null ? 0.0 : holder.position().subtract(holder.xOld, holder.yOld, holder.zOld).horizontalDistance();
        GoheiRenderer.Motion motion = new GoheiRenderer.Motion(
                time,
                (float) Math.clamp(speed / 0.28, 0.0, 1.5),
                holder == null ? seed : holder.getId(),
                System.identityHashCode(level),
                context);

        output.appendModelIdentityElement(this);
        output.setAnimated();
        // Motion in the identity keeps animated frames from sharing a cached state.
        output.appendModelIdentityElement(motion);
        ItemStackRenderState.LayerRenderState layer = output.newLayer();
        layer.setupSpecialModel(renderer, motion);
        // Extents come from the renderer's bounds.
        layer.setExtents(renderer::bounds);
        if (stack.hasFoil()) {
            layer.setFoilType(ItemStackRenderState.FoilType.STANDARD);
        }
        // Applies BASE's display transform for the current context.
        settings.applyToLayer(layer, context);
    }

    public record Unbaked() implements ItemModel.Unbaked {
        /**
         * Unit codec with no JSON fields.
         */
        public static final MapCodec<Unbaked> CODEC = MapCodec.unit(new Unbaked());

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            // Marks BASE as a dependency so bake can read it.
            resolver.markDependency(BASE);
        }

        @Override
        @SuppressWarnings("deprecation")
        public ItemModel bake(ItemModel.BakingContext context, Matrix4fc poseTransform) {
            ResolvedModel model = context.blockModelBaker().getModel(BASE);
            return new GoheiItemModel(
                    GoheiRenderer.load(),
                    ModelRenderProperties.fromResolvedModel(context.blockModelBaker(), model, model.getTopTextureSlots()));
        }
    }
}
