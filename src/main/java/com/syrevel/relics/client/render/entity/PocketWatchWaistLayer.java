/*
 * Adds a layer to avatar renderers that draws pocket watch runes on the body and, when the watch
 * hangs at the waist, a watch item model there. initialize registers the layer. capture stores a
 * WatchVisual, or null, in the avatar's render state through Fabric render-state data, and submit
 * reads it back. capture must therefore run on a state before submit draws from it.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.PocketWatchClock;
import com.syrevel.relics.client.PocketWatchRunes;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.item.PocketWatchItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renders the pocket watch runes on the player's body and the watch hanging at the waist. */
public final class PocketWatchWaistLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * waist is null when the watch is not hung at the waist. worldTime comes from
     * PocketWatchClock, and animationTime is game time in seconds.
     */
    private record WatchVisual(ItemStackRenderState waist,
            double worldTime, double animationTime) {
    }

    private static final RenderStateDataKey<WatchVisual> WATCH =
            RenderStateDataKey.create(() -> "pocket_watch_visual");

    private PocketWatchWaistLayer(AvatarRenderer<?> parent) {
        super(parent);
    }

    public static void initialize() {
        // Only AvatarRenderer instances get the layer; any other renderer type is left alone.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register(
                (type, renderer, helper, context) -> {
                    if (renderer instanceof AvatarRenderer<?> avatar) {
                        helper.register(new PocketWatchWaistLayer(avatar));
                    }
                });
    }

    /** Captures the watch visual for this avatar into its render state, or clears it. */
    public static void capture(Avatar avatar, AvatarRenderState state, float partialTick) {
        // Storing null makes submit draw nothing for an invisible, spectating, dead or watch-less
        // avatar.
        if (state.isInvisible || state.isSpectator || !avatar.isAlive()
                || !PocketWatchItem.carries(avatar)) {
            ((FabricRenderState) state).setData(WATCH, null);
            return;
        }
        Minecraft client = Minecraft.getInstance();
        ItemStackRenderState waist = null;
        if (PocketWatchItem.hangsAtWaist(avatar)) {
            waist = new ItemStackRenderState();
            client.getItemModelResolver().updateForLiving(
                    waist, WaistStack.STACK, ItemDisplayContext.NONE, avatar);
        }
        ClientLevel level = client.level;
        // Ticks plus the partial tick, divided by 20, gives seconds; for example, 100 ticks plus
        // 0.5 gives 5.025. Without a level the value is 0.
        double animationTime = level == null ? 0.0
                : ((double) level.getGameTime() + partialTick) / 20.0;
        ((FabricRenderState) state).setData(WATCH,
                new WatchVisual(waist, PocketWatchClock.time(level, partialTick), animationTime));
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords,
            AvatarRenderState state, float yRot, float xRot) {
        WatchVisual visual = ((FabricRenderState) state).getData(WATCH);
        if (visual == null) return;
        // Worn chest or leg armour moves the watch further out from the body.
        boolean torsoArmour = !state.legsEquipment.isEmpty() || !state.chestEquipment.isEmpty();
        pose.pushPose();
        // Applying the root and then the body transform makes the runes and the watch follow the
        // torso's movement.
        getParentModel().root().translateAndRotate(pose);
        getParentModel().body.translateAndRotate(pose);
        // Runes are skipped in the shadow pass, while the waist watch is still drawn.
        if (!GoheiShaderCompat.isShadowPass()) {
            PocketWatchRunes.submit(pose, collector, visual.worldTime(), visual.animationTime(),
                    torsoArmour, GoheiShaderCompat.isShaderPackActive());
        }
        if (visual.waist() != null && !visual.waist().isEmpty()) {
            // Offsets in body space; worn armour pushes the watch further out to the side and
            // forward.
            pose.translate(torsoArmour ? 0.285f : 0.247f, 0.59f,
                    torsoArmour ? -0.179f : -0.147f);
            pose.mulPose(Axis.YP.rotationDegrees(-42f));
            pose.mulPose(Axis.XP.rotationDegrees(180f));
            pose.scale(0.31f, 0.31f, 0.31f);
            // This fine offset comes after the 0.31 scale, so it is measured in scaled model
            // units.
            pose.translate(0.034999996f, -0.77125f,
                    0.004999995f);
            visual.waist().submit(pose, collector, lightCoords, OverlayTexture.NO_OVERLAY,
                    state.outlineColor);
        }
        pose.popPose();
    }

    /**
     * A holder class, so the stack is built only when first used. That happens after ModItems is
     * available, and the one stack is shared by every avatar.
     */
    private static final class WaistStack {
        private static final ItemStack STACK = new ItemStack(ModItems.ETERNAL_POCKET_WATCH);
        static {
            // Swaps the item model for the waist variant while leaving the item itself unchanged.
            STACK.set(DataComponents.ITEM_MODEL, SyrevelRelics.id("eternal_pocket_watch_waist"));
        }
    }
}
