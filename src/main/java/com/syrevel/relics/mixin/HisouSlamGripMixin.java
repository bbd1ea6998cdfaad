/*
 * Draws the held Hisou Sword in third person during the ready pose and the slam. The ready sample
 * is checked first; when present, the slam sample is never consulted. A ready pose replaces the
 * item draw only on the matching arm and leaves other arms to vanilla. During a slam, every arm's
 * vanilla draw is cancelled and only the swing arm's sword is drawn through the slam transform.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.HisouReadyPose;
import com.syrevel.relics.client.HisouSlamAnimation;
import com.syrevel.relics.client.HisouSlamClient;
import com.syrevel.relics.item.HisouSwordItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Places the held Hisou Sword in third person for the ready pose and the slam. */
@Mixin(ItemInHandLayer.class)
public abstract class HisouSlamGripMixin {
    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void hisou$grip(ArmedEntityRenderState state, ItemStackRenderState item, ItemStack stack,
                            HumanoidArm arm, PoseStack pose, SubmitNodeCollector collector, int light,
                            CallbackInfo ci) {
        // The ready pose takes priority; the return at the end of this block means a slam sample
        // is ignored while a ready sample exists.
        if (state instanceof HisouReadyPose.Access access && access.hisou$ready() != null) {
            HisouReadyPose.Sample sample = access.hisou$ready();
            // The sample's hand is mapped to a body arm through the entity's main arm; for a
            // left-handed entity, OFF_HAND gives RIGHT.
            HumanoidArm readyArm = sample.hand() == InteractionHand.MAIN_HAND
                    ? state.mainArm : state.mainArm.getOpposite();
            EntityModel<?> parent = ((ItemInHandLayer<?, ?>) (Object) this).getParentModel();
            // The ready transform needs the humanoid model and render state, so other models fall
            // back to the vanilla draw.
            if (arm == readyArm && HisouSwordItem.isHisouSword(stack)
                    && parent instanceof HumanoidModel<?> humanoid
                    && state instanceof HumanoidRenderState humanoidState) {
                // Push and pop keep the sword transform local, so later layers see the pose stack
                // unchanged.
                pose.pushPose();
                HisouReadyPose.thirdPerson(pose, humanoid, humanoidState, sample);
                item.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
                pose.popPose();
                ci.cancel();
            }
            // If no custom draw happened, vanilla still renders this arm.
            return;
        }
        // The entity must expose a slam sample; otherwise vanilla draws as normal.
        if (!(state instanceof HisouSlamClient.Access access) || access.hisou$slam() == null) return;
        HisouSlamClient.Sample sample = access.hisou$slam();
        HumanoidArm swingArm = sample.hand() == InteractionHand.MAIN_HAND
                ? state.mainArm : state.mainArm.getOpposite();
        // Only the swing arm draws, and only a Hisou Sword.
        if (arm == swingArm && HisouSwordItem.isHisouSword(stack)) {
            pose.pushPose();
            HisouSlamAnimation.thirdPerson(pose, sample);
            item.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
            pose.popPose();
        }
        // Cancels on every arm while slamming, so any other held item is hidden for the whole
        // slam.
        ci.cancel();
    }
}
