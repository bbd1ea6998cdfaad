/*
 * Hooks the player renderer in two places. After extractRenderState it samples the pocket watch,
 * slam, ready pose and broom animation for the frame. It stores these on the render state through
 * the Access interfaces that BroomAvatarStateMixin adds, and rewrites bodyRot and yRot. After
 * setupRotations it reads back the broom sample stored during extraction and, for move 14, applies
 * the barrel roll.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.BroomHeavyGrip;
import com.syrevel.relics.client.BroomPlayerAnimation;
import com.syrevel.relics.client.HisouReadyPose;
import com.syrevel.relics.client.HisouSlamClient;
import com.syrevel.relics.client.render.entity.PocketWatchWaistLayer;
import com.syrevel.relics.compat.BroomBarrelCompat;
import com.syrevel.relics.entity.RideableBroomEntity;
import com.syrevel.relics.skill.HakkeroBeam;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class BroomAvatarRendererMixin {
    /**
     * Applies the barrel rotation for pose move 14 unless the player is
     * riding as a passenger.
     */
    @Inject(method = "setupRotations(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;"
        + "Lcom/mojang/blaze3d/vertex/PoseStack;FF)V",
        at = @At("TAIL"))
    private void broom$roll(AvatarRenderState state,
            PoseStack pose, float bodyRot, float scale,
            CallbackInfo ci) {
        // A null sample, meaning no broom pose was captured, skips the roll.
        BroomPlayerAnimation.Sample sample =
            ((BroomPlayerAnimation.Access) state).broom$getPose();
        if (sample != null && sample.move() == 14
                && !state.isPassenger) {
            BroomBarrelCompat.rotate(
                state, pose, sample.ridePitch());
        }
    }

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;"
        + "Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
        at = @At("TAIL"))
    private void broom$capture(Avatar player,
            AvatarRenderState state, float delta, CallbackInfo ci) {
        PocketWatchWaistLayer.capture(player, state, delta);
        HisouSlamClient.Sample slam =
            HisouSlamClient.sample(player, delta);
        ((HisouSlamClient.Access) state).hisou$slam(slam);
        HisouReadyPose.Sample ready =
            HisouReadyPose.sample(player, delta);
        ((HisouReadyPose.Access) state).hisou$ready(ready);
        // The four overrides that follow run in a fixed order: ready, slam, beam, then riding a
        // broom. Each one overwrites bodyRot and yRot, so the last one that applies wins. For
        // example, while riding during a slam, the broom's yaw replaces the slam yaw, but
        // isCrouching stays true.
        if (ready != null) {
            // Blend the body toward the player's yaw by the ready weight.
            state.bodyRot = Mth.rotLerp(
                ready.weight(), state.bodyRot,
                player.getYRot(delta));
            // yRot is the head yaw relative to the body, wrapped to the range -180 to 180. For
            // example, a player yaw of -170 with a body of 170 gives -340, which wraps to 20.
            state.yRot = Mth.wrapDegrees(
                player.getYRot(delta) - state.bodyRot);
        }
        if (slam != null) {
            // A slam renders crouched, with the body facing the slam yaw.
            state.isCrouching = true;
            state.bodyRot = slam.yaw();
            state.yRot = Mth.wrapDegrees(
                player.getYRot(delta) - slam.yaw());
        }
        // While the beam is active, the body turns fully to the player's yaw and the head has no
        // offset.
        if (HakkeroBeam.active(player)) {
            state.bodyRot = player.getYRot(delta);
            state.yRot = 0f;
        }
        if (player.getVehicle() instanceof RideableBroomEntity broom) {
            // The body follows the broom's yaw; yRot keeps the head's
            // direction relative to it.
            state.bodyRot = broom.getYRot(delta);
            state.yRot = Mth.wrapDegrees(
                player.getYRot(delta) - state.bodyRot);
        }
        ((BroomPlayerAnimation.Access) state)
            .broom$setSprinting(player.isSprinting());
        BroomPlayerAnimation.Sample broomPose =
            BroomPlayerAnimation.capture(player, delta);
        ((BroomPlayerAnimation.Access) state).broom$setPose(broomPose);

        if (broomPose != null && BroomPlayerAnimation.heavy(broomPose)) {
            // A side of exactly 0 counts as the left hand.
            ItemDisplayContext display = broomPose.side() > 0f
                ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                : ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
            // Uses the sample's bend to adjust the main-hand item state for a heavy grip.
            BroomHeavyGrip.resolve(state.getMainHandItemState(),
                player.getMainHandItem(), player, display,
                broomPose.bend());
        }
    }
}
