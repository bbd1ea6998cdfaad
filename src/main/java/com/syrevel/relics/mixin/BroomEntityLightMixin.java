/*
 * Passes every entity's packed light through BroomLocalLighting.merge after vanilla has computed
 * it. The sample point is the entity's interpolated position, raised to half its bounding-box
 * height.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.BroomLocalLighting;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderDispatcher.class)
public abstract class BroomEntityLightMixin {

    @Inject(method = "getPackedLightCoords", at = @At("RETURN"),
        cancellable = true)
    private void broom$light(Entity entity, float delta,
            CallbackInfoReturnable<Integer> cir) {
        // For example, an entity at y 64 with height 1.8 is sampled at y 64.9.
        Vec3 pos = entity.getPosition(delta).add(
            0.0, entity.getBbHeight() * 0.5, 0.0);
        // getReturnValueI reads vanilla's packed value, which merge combines with the broom
        // lighting at that point.
        cir.setReturnValue(BroomLocalLighting.merge(
            cir.getReturnValueI(), pos.x, pos.y, pos.z));
    }
}
