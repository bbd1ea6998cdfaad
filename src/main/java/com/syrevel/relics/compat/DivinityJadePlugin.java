/*
 * Adds a client-side Jade ray-trace callback. When the player looks at a celestial phantom part
 * that has an owner, the callback rebuilds the accessor around that owner, so the tooltip
 * describes the boss instead of the part.
 */
package com.syrevel.relics.compat;

import com.syrevel.relics.entity.CelestialPhantomPartEntity;

import net.minecraft.world.phys.EntityHitResult;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;

public final class DivinityJadePlugin implements IWailaPlugin {
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Redirect Jade's tooltip from a phantom body part to its owning boss.
        registration.addRayTraceCallback((hit, accessor, original) -> {
            if (!(accessor instanceof EntityAccessor entityAccessor)
                    || !(entityAccessor.getEntity() instanceof CelestialPhantomPartEntity part)
                    || part.owner() == null) {
                // Block hits, other entities and parts without an owner all pass through
                // unchanged.
                return accessor;
            }
            // The new hit result points at the owner but keeps the location where the ray actually
            // landed.
            return registration.entityAccessor().from(entityAccessor)
                    .entity(part.owner()).hit(new EntityHitResult(part.owner(), hit.getLocation())).build();
        });
    }
}
