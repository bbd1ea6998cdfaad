/*
 * Hooks GameRenderer's level rendering to feed several client effect classes. Wrapping the
 * projection-buffer lookup in renderLevel captures the camera state, projection, model-view pose
 * and camera partial tick for the scarlet muzzle. The same hook starts a shader-pack frame, and
 * then the lookup goes through unchanged. After LevelRenderer.renderLevel returns, the two
 * composite hooks run in a fixed order. bobHurt gets shakes at both ends: the Hakkero, slam,
 * scarlet, ritual and Sanae impact shakes at its head, and the death shake at its tail, after
 * vanilla's hurt bob has changed the pose.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.CelestialDeathShake;
import com.syrevel.relics.client.HakkeroScreenShake;
import com.syrevel.relics.client.HisouRitualShake;
import com.syrevel.relics.client.HisouScarletMuzzle;
import com.syrevel.relics.client.HisouScarletScreenShake;
import com.syrevel.relics.client.HisouSlamClient;
import com.syrevel.relics.client.SanaeSkillEffects;
import com.syrevel.relics.client.WorldEffectTransparency;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies the death-animation camera shake through the renderer's bobHurt hook. */
@Mixin(GameRenderer.class)
public abstract class CelestialDeathShakeMixin {
    @WrapOperation(
            method = "renderLevel",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/ProjectionMatrixBuffer;getBuffer(Lorg/joml/Matrix4f;)Lcom/mojang/blaze3d/buffers/GpuBufferSlice;"
            )
    )
    private GpuBufferSlice relics$scarletMuzzle(
            ProjectionMatrixBuffer projectionBuffer,
            Matrix4f projection,
            Operation<GpuBufferSlice> original,
            @Local CameraRenderState cameraState,
            @Local PoseStack modelView,
            @Local(argsOnly = true) DeltaTracker deltaTracker
    ) {
        // The double cast is needed because the mixin class is not statically a GameRenderer.
        GameRenderer renderer = (GameRenderer) (Object) this;
        // The captured pose is the model-view top matrix as it stands when the projection is
        // fetched.
        HisouScarletMuzzle.capture(cameraState, projection,
                modelView.last().pose(),
                renderer.getMainCamera().getCameraEntityPartialTicks(deltaTracker));
        // The lookup runs once per frame before the level renders, so the frame starts here.
        WorldEffectTransparency.beginShaderPackFrame();
        // The original lookup gets the same arguments, so the returned buffer slice is not altered
        // here.
        return original.call(projectionBuffer, projection);
    }

    /**
     * Once the level renderer returns, its composite and any shader pack's composite have run.
     */
    @Inject(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;renderLevel", shift = At.Shift.AFTER))
    private void relics$afterComposites(CallbackInfo ci) {
        // The level composite is reported before the shader-pack composite; both calls fire on
        // every renderLevel pass.
        WorldEffectTransparency.afterLevelComposite();
        WorldEffectTransparency.afterShaderPackComposite();
    }

    @Inject(method = "bobHurt", at = @At("TAIL"))
    private void divinity$deathShake(
            CameraRenderState cameraState,
            PoseStack poseStack,
            CallbackInfo callbackInfo
    ) {
        // The death shake composes onto the pose after the vanilla hurt bob and after every
        // head-applied shake below.
        CelestialDeathShake.apply(
                poseStack,
                Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false)
        );
    }

    @Inject(method = "bobHurt", at = @At("HEAD"))
    private void relics$hakkeroShake(
            CameraRenderState cameraState,
            PoseStack poseStack,
            CallbackInfo callbackInfo
    ) {
        // Every head shake uses one partial tick, read once from the client's delta tracker.
        float delta = Minecraft.getInstance()
                .getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // Each shake transforms the same pose stack in turn, so each later one composes onto the
        // transforms of the earlier ones.
        HakkeroScreenShake.apply(poseStack, delta);
        HisouSlamClient.shake(poseStack, delta);
        HisouScarletScreenShake.apply(poseStack, delta);
        HisouRitualShake.apply(poseStack, cameraState.pos, delta);
        // Only the Sanae impact shake is skipped in panoramic mode; the ritual shake still uses
        // the camera position there.
        if (!cameraState.isPanoramicMode) {
            SanaeSkillEffects.applyImpactShake(poseStack, cameraState.pos, delta);
        }
    }
}
