/*
 * Replaces first-person hand rendering for the Hisou slam and ready pose. The slam sample is taken
 * first; only when there is none is the ready sample tried. Both are sampled with the frame's
 * partial tick so the pose interpolates between ticks.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.HisouReadyPose;
import com.syrevel.relics.client.HisouSlamAnimation;
import com.syrevel.relics.client.HisouSlamClient;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class HisouSlamHandMixin {
    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void hisou$hands(
            AbstractClientPlayer player, float partial, float pitch, InteractionHand hand,
            float swing, ItemStack stack, float equip, PoseStack pose,
            SubmitNodeCollector nodes, int light,
            CallbackInfo ci
    ) {
        HisouSlamClient.Sample sample = HisouSlamClient.sample(player, partial);
        // With no slam, the ready pose may replace only its own hand; the other hand renders as
        // vanilla.
        if (sample == null) {
            HisouReadyPose.Sample ready = HisouReadyPose.sample(player, partial);
            if (ready != null && hand == ready.hand()) {
                HisouReadyPose.firstPerson(
                        (ItemInHandRenderer) (Object) this, player, ready, stack,
                        pose, nodes, light);
                ci.cancel();
            }
            // Without a slam or a matching ready hand, the vanilla hand render runs.
            return;
        }
        // During a slam only the sample's hand is drawn, by the animation.
        if (hand == sample.hand()) {
            HisouSlamAnimation.firstPerson(
                    (ItemInHandRenderer) (Object) this, player, sample, stack,
                    pose, nodes, light);
        }
        // Cancels for both hands while slamming, so the off hand is hidden for the slam.
        ci.cancel();
    }
}
