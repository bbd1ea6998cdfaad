/*
 * Changes third-person held-item drawing on the item-in-hand layer through three hooks on
 * submitArmWithItem. For a heavy broom sample, the off hand can be hidden, and a main-hand broom
 * is submitted in the heavy grip frame instead of vanilla's. An in-use hakkero is redrawn centred
 * in front of the face at head pitch. For articulated but non-heavy samples, nothing is cancelled.
 * Instead, a wrist rotation, a length stretch and a grip offset are added to the pose just before
 * vanilla's own submit call.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.BroomHeavyGrip;
import com.syrevel.relics.client.BroomPlayerAnimation;
import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.skill.HakkeroBeam;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Third-person held-item placement for the broom and the hakkero. */
@Mixin(ItemInHandLayer.class)
public abstract class BroomThirdPersonGripMixin {

    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void broom$heavyGrip(ArmedEntityRenderState state, ItemStackRenderState item,
                                 ItemStack stack, HumanoidArm arm, PoseStack pose,
                                 SubmitNodeCollector collector, int light, CallbackInfo ci) {
        // Render states without Access carry no broom sample, so vanilla draws them.
        if (!(state instanceof BroomPlayerAnimation.Access access)) return;
        var sample = access.broom$getPose();
        if (sample == null || !BroomPlayerAnimation.heavy(sample)) return;
        // off hand: hidden while the motion pose raises this channel
        if (arm != state.mainArm) {
            // The return happens whether or not the hand is hidden, so an off-hand call never
            // reaches the main-hand branch.
            if (BroomPlayerAnimation.motionPose(sample)[19] > 0.5f) ci.cancel();
            return;
        }
        var parent = ((ItemInHandLayer<?, ?>) (Object) this).getParentModel();
        // BroomHeavyGrip needs humanoid model parts. Any other parent model, or a non-broom stack,
        // is drawn by vanilla.
        if (!MagicBroomItem.isBroom(stack) || !(parent instanceof HumanoidModel<?> humanoid)) return;
        // main hand: the broom is drawn in the heavy grip frame
        pose.pushPose();
        BroomHeavyGrip.thirdPerson(pose, humanoid, sample);
        item.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
        // The pop balances the push before cancelling, and the cancel keeps vanilla from
        // submitting a second copy of the broom.
        pose.popPose();
        ci.cancel();
    }

    /** While in use, the hakkero is held centred in front at head pitch. */
    @Inject(method = "submitArmWithItem(Lnet/minecraft/client/renderer/"
            + "entity/state/ArmedEntityRenderState;"
            + "Lnet/minecraft/client/renderer/item/ItemStackRenderState;"
            + "Lnet/minecraft/world/item/ItemStack;"
            + "Lnet/minecraft/world/entity/HumanoidArm;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            at = @At("HEAD"), cancellable = true)
    private void hakkero$center(ArmedEntityRenderState state, ItemStackRenderState item,
                                ItemStack stack, HumanoidArm arm, PoseStack pose,
                                SubmitNodeCollector collector, int light, CallbackInfo ci) {
        if (!HakkeroBeam.isHakkero(stack)) return;
        // A positive use time for this arm limits the redraw to the hand that is actually using
        // the item.
        if (!(state instanceof HumanoidRenderState hum) || !hum.isUsingItem
                || hum.ticksUsingItem(arm) <= 0f) return;
        pose.pushPose();
        pose.translate(0.0, -0.015, 0.0);
        // The item rotates about X by the head pitch in degrees. The forward push that follows
        // happens along the rotated axis, so the item stays in front of the face as the head
        // tilts.
        pose.mulPose(Axis.XP.rotationDegrees(hum.xRot));
        pose.translate(0.0, 0.0, -0.5875);
        // A 180° turn about Z flips the model around the view axis.
        pose.mulPose(Axis.ZP.rotationDegrees(180f));
        item.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
        pose.popPose();
        ci.cancel();
    }

    /** For articulated, non-heavy broom moves, applies the animated wrist,
     *  grip stretch and grip offset just before the item is submitted. */
    @Inject(method = "submitArmWithItem", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/item/ItemStackRenderState"
                    + ";submit(Lcom/mojang/blaze3d/vertex/PoseStack;"
                    + "Lnet/minecraft/client/renderer/SubmitNodeCollector;III)V"))
    private void broom$grip(ArmedEntityRenderState state, ItemStackRenderState item,
                            ItemStack stack, HumanoidArm arm, PoseStack pose,
                            SubmitNodeCollector collector, int light, CallbackInfo ci) {
        // Only the main-arm broom on a state carrying a sample is adjusted here.
        if (!MagicBroomItem.isBroom(stack) || arm != state.mainArm
                || !(state instanceof BroomPlayerAnimation.Access access)) return;
        var sample = access.broom$getPose();
        if (sample == null || BroomPlayerAnimation.heavy(sample)
                || !BroomPlayerAnimation.articulated(sample)) return;
        // Nothing is pushed here. The rotation, scale and offset compose onto the pose that
        // vanilla's submit call, which this hook runs just before, is about to use.
        pose.mulPose(BroomPlayerAnimation.heavyWrist(sample));
        // Channel 22 stretches the item along y, and a value of 1 leaves its length unchanged.
        pose.scale(1f, BroomPlayerAnimation.motionPose(sample)[22], 1f);
        // A gripY of 8 gives no offset. A gripY of 15 gives -(7 × 1.8571428) / 16 = -0.8125,
        // moving the item down by 13/16.
        pose.translate(0f, -(BroomPlayerAnimation.gripY(sample) - 8f) * 1.8571428f / 16f, 0f);
    }
}
