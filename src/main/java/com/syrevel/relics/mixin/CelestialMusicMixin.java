/*
 * Cancels the music manager's whole tick whenever CelestialBossPresentation asks for vanilla music
 * to be suppressed. No vanilla track is chosen or advanced during those ticks.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.CelestialBossPresentation;

import net.minecraft.client.sounds.MusicManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MusicManager.class)
public abstract class CelestialMusicMixin {
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void divinity$bossMusic(CallbackInfo ci) {
        if (CelestialBossPresentation.suppressVanillaMusic()) ci.cancel();
    }
}
