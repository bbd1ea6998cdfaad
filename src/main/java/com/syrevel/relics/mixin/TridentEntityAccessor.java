/*
 * Gives a setter for a thrown trident's dealtDamage field, reached by casting the trident to this
 * interface.
 */
package com.syrevel.relics.mixin;

import net.minecraft.world.entity.projectile.arrow.ThrownTrident;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ThrownTrident.class)
public interface TridentEntityAccessor {
    @Accessor("dealtDamage")
    void divinity$setDealtDamage(boolean dealtDamage);
}
