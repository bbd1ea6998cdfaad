/*
 * Builds an item model for a pocket watch whose hour and minute needles turn with PocketWatchClock
 * time. The Unbaked record is read through its codec, declares the frame model and both needle
 * models as dependencies, and bakes them into one PocketWatchModel holding the frame as an
 * ordinary body model plus one Hand per needle. At render time update lets the body fill the state
 * first, then adds one layer per hand, rotating each about a fixed pivot by the angle the clock
 * gives for the current time.
 */
package com.syrevel.relics.client.render.item;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.PocketWatchClock;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.item.CuboidItemModelWrapper;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;

public final class PocketWatchModel implements ItemModel {
    /**
     * Point the needles rotate about, in model coordinates on the z = 0 plane.
     */
    private static final float PIVOT_X = 0.5F;
    private static final float PIVOT_Y = 0.43875F;
    /**
     * NEEDLES and TURNS_PER_DAY are matched by index, hour first, so both must keep the same
     * length and order.
     */
    private static final List<Identifier> NEEDLES = List.of(
        SyrevelRelics.id("item/eternal_pocket_watch/hour"),
        SyrevelRelics.id("item/eternal_pocket_watch/minute")
    );
    private static final int[] TURNS_PER_DAY = {PocketWatchClock.HOUR, PocketWatchClock.MINUTE};

    private final ItemModel body;
    private final List<Hand> hands;
    private final ModelRenderProperties properties;
    private final Matrix4fc transform;

    private PocketWatchModel(
        ItemModel body,
        List<Hand> hands,
        ModelRenderProperties properties,
        Matrix4fc transform
    ) {
        this.body = body;
        this.hands = hands;
        this.properties = properties;
        this.transform = transform;
    }

    @Override public void update(
        ItemStackRenderState output,
        ItemStack stack,
        ItemModelResolver resolver,
        ItemDisplayContext display,
        ClientLevel level,
        ItemOwner owner,
        int seed
    ) {
        // Reserves room for one body layer plus one layer per hand.
        output.ensureCapacity(1 + hands.size());
        body.update(output, stack, resolver, display, level, owner, seed);
        Minecraft client = Minecraft.getInstance();
        // Falls back to the client's current level when the caller passes none.
        ClientLevel timeSource = level != null ? level : client.level;
        double time = PocketWatchClock.time(
            timeSource,
            client.getDeltaTracker().getGameTimeDeltaPartialTick(false)
        );
        output.setAnimated();
        // The identity element changes 16 times per unit of time, so time 2.3 gives 36, letting
        // anything that compares model identity see the watch as changed while the needles move.
        output.appendModelIdentityElement((int) Math.floor(time * 16.0));
        for (Hand hand : hands) {
            ItemStackRenderState.LayerRenderState layer = output.newLayer();
            layer.prepareQuadList().addAll(hand.quads());
            layer.setExtents(hand::extents);
            properties.applyToLayer(layer, display);
            // Translating to the pivot, rotating about Z and translating back turns the needle
            // about the pivot rather than the model origin; the baked transform is copied first so
            // the shared matrix stays unchanged.
            layer.setLocalTransform(new Matrix4f(transform)
                .translate(PIVOT_X, PIVOT_Y, 0.0F)
                .rotateZ(PocketWatchClock.angle(time, hand.turnsPerDay()))
                .translate(-PIVOT_X, -PIVOT_Y, 0.0F));
            // Hand layers get the standard glint whenever the stack has foil.
            if (stack.hasFoil()) layer.setFoilType(ItemStackRenderState.FoilType.STANDARD);
        }
    }

    public record Unbaked(Identifier model) implements ItemModel.Unbaked {
        /**
         * Reads a single "model" identifier naming the watch frame.
         */
        public static final MapCodec<Unbaked> CODEC = Identifier.CODEC.fieldOf("model")
            .xmap(Unbaked::new, Unbaked::model);

        @Override public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override public void resolveDependencies(ResolvableModel.Resolver resolver) {
            // Marks the frame and both needles so they are resolved before bake looks them up.
            resolver.markDependency(model);
            NEEDLES.forEach(resolver::markDependency);
        }

        @Override public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
            ModelBaker baker = context.blockModelBaker();
            ResolvedModel frame = baker.getModel(model);
            // Render properties come from the frame and are applied to every needle layer in
            // update.
            ModelRenderProperties properties = ModelRenderProperties.fromResolvedModel(
                baker,
                frame,
                frame.getTopTextureSlots()
            );
            var hands = new ArrayList<Hand>(NEEDLES.size());
            for (int index = 0; index < NEEDLES.size(); index++) {
                ResolvedModel needle = baker.getModel(NEEDLES.get(index));
                // Each needle is baked unrotated; its rotation is applied per frame in update.
                List<BakedQuad> quads = needle.bakeTopGeometry(needle.getTopTextureSlots(), baker, BlockModelRotation.IDENTITY).getAll();
                hands.add(new Hand(
                    quads,
                    CuboidItemModelWrapper.computeExtents(quads),
                    TURNS_PER_DAY[index]
                ));
            }
            // The frame itself is baked as a plain cuboid item model with empty optional and list
            // arguments.
            ItemModel body = new CuboidItemModelWrapper.Unbaked(model, Optional.empty(), List.of()).bake(context, transform);
            return new PocketWatchModel(body, List.copyOf(hands), properties, transform);
        }
    }

    /**
     * One baked needle: its quads, precomputed extents and the turn rate passed to
     * PocketWatchClock.angle.
     */
    private record Hand(List<BakedQuad> quads, Vector3fc[] extents, int turnsPerDay) {}
}
