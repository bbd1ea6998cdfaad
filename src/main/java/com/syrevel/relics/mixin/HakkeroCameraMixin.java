/*
 * At the head of every Camera.update, HakkeroShoulderCamera.update is called to refresh its state.
 * After alignWithEntity has finished vanilla placement, a non-null shoulder position replaces the
 * camera position, and a null position leaves vanilla's placement in place.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.HakkeroShoulderCamera;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

/** Moves the camera to the Hakkero shoulder position when one is provided. */
@Mixin(Camera.class)
public abstract class HakkeroCameraMixin {
    @Shadow
    protected abstract void setPosition(net.minecraft.world.phys.Vec3 position);

    @Inject(method = "update", at = @At("HEAD"))
    private void hakkero$perspective(
            net.minecraft.client.DeltaTracker delta,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci
    ) {
        HakkeroShoulderCamera.update();
    }

    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void hakkero$shoulder(
            float delta,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci
    ) {
        net.minecraft.world.phys.Vec3 position =
                HakkeroShoulderCamera.position(delta);
        // A null position means no shoulder override for this frame.
        if (position != null) {
            setPosition(position);
        }
    }
}
