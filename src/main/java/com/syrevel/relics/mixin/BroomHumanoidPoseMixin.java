/*
 * Overrides HumanoidModel limb rotations after vanilla setupAnim has set them. When the hand in
 * use holds the hakkero, both arms blend toward a forward aim that follows head pitch, and nothing
 * else is applied. Otherwise, when the render state carries a broom pose sample through
 * BroomPlayerAnimation.Access, the animation, ride legs and locomotion are applied in that order
 * with the same sample. After those, during move 14, a kinetic weapon in the off hand is pointed
 * straight ahead.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.BroomPlayerAnimation;
import com.syrevel.relics.client.BroomRideLegs;
import com.syrevel.relics.skill.HakkeroBeam;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Third-person arm and leg poses for hakkero use and broom animations. */
@Mixin(HumanoidModel.class)
public abstract class BroomHumanoidPoseMixin {

    /** Runs at the TAIL of setupAnim, after the vanilla poses are set. */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
            at = @At("TAIL"))
    private void broom$pose(HumanoidRenderState state, CallbackInfo ci) {
        // Hakkero use pose: both arms forward at -90 deg + head pitch,
        // yaw -0.2 / 0.2, no roll, lifted in over the first 6 ticks of use.
        boolean hakkero = state.isUsingItem && HakkeroBeam.isHakkero(
                state.useItemHand == InteractionHand.MAIN_HAND
                        ? (state.mainArm == HumanoidArm.RIGHT
                                ? state.rightHandItemStack : state.leftHandItemStack)
                        : (state.mainArm == HumanoidArm.RIGHT
                                ? state.leftHandItemStack : state.rightHandItemStack));
        // The early return below means no broom animation is layered on while the hakkero is in
        // use.
        if (hakkero) {
            var humanoid = (HumanoidModel<?>) (Object) this;
            // The blend factor reaches 1 after 6 ticks of use. At 3 ticks, each arm sits halfway
            // between its vanilla pitch and the aim.
            float t = Math.min(1f, state.ticksUsingItem / 6f);
            // -π/2 points an arm straight ahead, and adding the head pitch makes it track the
            // look. For example, a head xRot of -0.3 gives an aim of about -1.87.
            float aimX = -1.5707964f + humanoid.head.xRot;
            humanoid.rightArm.xRot = Mth.lerp(t, humanoid.rightArm.xRot, aimX);
            humanoid.leftArm.xRot = Mth.lerp(t, humanoid.leftArm.xRot, aimX);
            humanoid.rightArm.yRot = -0.2f;
            humanoid.leftArm.yRot = 0.2f;
            humanoid.rightArm.zRot = 0f;
            humanoid.leftArm.zRot = 0f;
            return;
        }
        // Render states that do not implement Access get only the vanilla pose.
        if (!(state instanceof BroomPlayerAnimation.Access access)) return;
        BroomPlayerAnimation.apply((HumanoidModel<?>) (Object) this, access.broom$getPose());
        BroomRideLegs.apply((HumanoidModel<?>) (Object) this, access.broom$getPose());
        BroomPlayerAnimation.locomotion((HumanoidModel<?>) (Object) this,
                access.broom$getPose(), state);
        // During move 14, an off-hand kinetic weapon is held straight forward
        var sample = access.broom$getPose();
        // The pose sample may be null, so it is checked before the move is read.
        if (sample != null && sample.move() == 14) {
            boolean rightHanded = state.mainArm == HumanoidArm.RIGHT;
            // The off-hand stack is taken from the side opposite the main arm.
            ItemStack held = rightHanded ? state.leftHandItemStack : state.rightHandItemStack;
            if (held.has(DataComponents.KINETIC_WEAPON)) {
                var humanoid = (HumanoidModel<?>) (Object) this;
                ModelPart grip = rightHanded ? humanoid.leftArm : humanoid.rightArm;
                // The arm points straight ahead with a small yaw mirrored by side and no roll.
                // This overwrites whatever the three calls above set on that arm.
                grip.xRot = -1.5707964f;
                grip.yRot = rightHanded ? 0.12f : -0.12f;
                grip.zRot = 0f;
            }
        }
    }
}
