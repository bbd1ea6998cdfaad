/*
 * Changes first-person rendering of the broom and the hakkero by hooking two methods of the
 * vanilla held-item renderer. Two HEAD hooks on renderArmWithItem can cancel vanilla drawing of an
 * arm. The first draws a main-hand broom in the heavy grip while a heavy animation sample is
 * active, and can hide the off hand. The second draws an in-use hakkero near screen centre.
 * renderItem is wrapped by a matching pair of hooks: a push plus the combat pose at HEAD, and a
 * pop at RETURN. Both are gated by the same isBroom test on the same stack, so the pose stack
 * stays balanced.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.BroomCombatClient;
import com.syrevel.relics.client.BroomHeavyGrip;
import com.syrevel.relics.client.BroomPlayerAnimation;
import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.skill.HakkeroBeam;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** First-person hand rendering for the broom and the hakkero. */
@Mixin(ItemInHandRenderer.class)
public abstract class BroomHandAnimationMixin {

    /** During a heavy broom move the main hand draws the heavy grip instead of the vanilla arm. */
    @Inject(method = "renderArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;"
            + "FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;"
            + "FLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            at = @At("HEAD"), cancellable = true)
    private void broom$heavyGrip(AbstractClientPlayer player, float partial,
                                 float pitch, InteractionHand hand, float swing,
                                 ItemStack stack, float equip, PoseStack pose,
                                 SubmitNodeCollector collector, int light,
                                 CallbackInfo ci) {
        // The gate reads the player's main-hand item, not the stack being drawn, so off-hand calls
        // also continue past this line while a broom is in the main hand.
        if (!MagicBroomItem.isBroom(player.getMainHandItem())) return;
        // The sample is taken at this partial tick. A null sample or a non-heavy one returns
        // early, so vanilla draws both hands as usual.
        var sample = BroomPlayerAnimation.capture(player, partial);
        if (sample == null || !BroomPlayerAnimation.heavy(sample)) return;
        // Only the main-hand call whose stack is itself a broom is redrawn. The heavy grip draws
        // arm and broom in one go.
        if (hand == InteractionHand.MAIN_HAND && MagicBroomItem.isBroom(stack)) {
            BroomHeavyGrip.firstPerson(player, stack, pose, collector, light, sample);
            // Cancelling keeps vanilla from drawing a second arm and broom over the heavy grip.
            ci.cancel();
        } else if (hand == InteractionHand.OFF_HAND
                && BroomPlayerAnimation.motionPose(sample)[19] > 0.5f) {
            // the off hand is hidden while the motion pose raises this channel
            ci.cancel();
        }
    }

    /** While in use, the hakkero is drawn near screen centre and eased in
     *  over its first 20 ticks with a smoothstep. */
    @Inject(method = "renderArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;"
            + "FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;"
            + "FLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            at = @At("HEAD"), cancellable = true)
    private void hakkero$center(AbstractClientPlayer player, float partial,
                                float pitch, InteractionHand hand, float swing,
                                ItemStack stack, float equip, PoseStack pose,
                                SubmitNodeCollector collector, int light,
                                CallbackInfo ci) {
        // This branch runs only for the hand that is actually using a hakkero. Every other call
        // falls through to vanilla.
        if (!HakkeroBeam.isHakkero(stack) || !player.isUsingItem()
                || player.getUsedItemHand() != hand) return;
        // main is true when the drawn hand sits on the right. For a left-handed player's off hand,
        // false == false gives true, so that hand renders as FIRST_PERSON_RIGHT_HAND.
        boolean main = (hand == InteractionHand.MAIN_HAND)
                == (player.getMainArm() == HumanoidArm.RIGHT);
        // Age is clamped to 0..1 over 20 ticks and then smoothstepped. At 10 ticks, t = 0.5 gives
        // k = 0.25 × 2 = 0.5. At 5 ticks, t = 0.25 gives k = 0.15625.
        float t = Math.clamp(HakkeroBeam.visualAge(player, partial) / 20f, 0f, 1f);
        float k = t * t * (3f - 2f * t);
        pose.pushPose();
        // As k goes from 0 to 1, the depth eases from -0.95 to -0.83, bringing the item slightly
        // closer.
        pose.translate(0.0, -0.30, -0.95 + 0.12 * k);
        // The x and y scale shrinks from 0.85 to 0.782, while z at the next line grows from 0.85
        // to 0.952.
        float s = 0.85f * (1f - 0.08f * k);
        pose.scale(s, s, 0.85f * (1f + 0.12f * k));
        // A 1/16 shift goes left for the right-side hand and right for the left side, pulling the
        // item toward the centre.
        pose.translate(main ? -0.0625 : 0.0625, -0.0625, 0.0);
        ((ItemInHandRenderer) (Object) this).renderItem(player, stack,
                main ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                     : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                pose, collector, light);
        // This pop balances the push above. It must come before the cancel so the caller's pose
        // stack is left as it was received.
        pose.popPose();
        ci.cancel();
    }

    /** Pushes a frame and applies the broom combat pose; popped again in broom$restore. */
    @Inject(method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;"
            + "Lnet/minecraft/world/item/ItemStack;"
            + "Lnet/minecraft/world/item/ItemDisplayContext;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            at = @At("HEAD"))
    private void broom$pose(LivingEntity holder, ItemStack stack,
                            ItemDisplayContext display, PoseStack pose,
                            SubmitNodeCollector collector, int light,
                            CallbackInfo ci) {
        // The test here must match the one in broom$restore exactly, or a push would be left
        // without its pop.
        if (MagicBroomItem.isBroom(stack)) {
            pose.pushPose();
            // The combat pose is applied inside the new frame, so the RETURN hook discards it and
            // it does not leak into later renders.
            BroomCombatClient.pose(pose, holder, display);
        }
    }

    /** Pops the frame pushed in broom$pose. */
    @Inject(method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;"
            + "Lnet/minecraft/world/item/ItemStack;"
            + "Lnet/minecraft/world/item/ItemDisplayContext;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            at = @At("RETURN"))
    private void broom$restore(LivingEntity holder, ItemStack stack,
                               ItemDisplayContext display, PoseStack pose,
                               SubmitNodeCollector collector, int light,
                               CallbackInfo ci) {
        // This injection runs at each return of renderItem and pops the frame that broom$pose
        // pushed for the same stack.
        if (MagicBroomItem.isBroom(stack)) pose.popPose();
    }
}
