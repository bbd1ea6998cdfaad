/*
 * Restricts server players inside a CelestialFlightField. Each tick ends by suppressing flight,
 * and the restricted state is sent on entry and then every 10 ticks. Vanilla ability updates are
 * blocked while the player is inside, and the real abilities are resent on the first tick outside.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.entity.CelestialFlightField;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class CelestialFlightAbilitiesMixin {
    /**
     * Records whether the player was inside the field at the end of the previous tick, so entry
     * and exit can be detected.
     */
    @Unique private boolean celestial$restricted;

    @Inject(method = "tick", at = @At("TAIL"))
    private void fieldTick(CallbackInfo ci) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        boolean restricted = CelestialFlightField.contains(player);
        if (restricted) {
            CelestialFlightField.suppress(player);
            if (!celestial$restricted || player.tickCount % 10 == 0) CelestialFlightField.sendRestricted(player);
        } else if (celestial$restricted) {
            // Containment is now false, so this call passes the HEAD check below and vanilla sends
            // the real abilities.
            player.onUpdateAbilities();
        }
        celestial$restricted = restricted;
    }

    @Inject(method = "onUpdateAbilities", at = @At("HEAD"), cancellable = true)
    private void abilities(CallbackInfo ci) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        if (CelestialFlightField.contains(player)) {
            CelestialFlightField.sendRestricted(player);
            ci.cancel();
        }
    }
}
