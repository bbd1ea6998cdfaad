/*
 * While the celestial travel presentation is active, it replaces the level loading screen's
 * drawing, given the screen size, smoothed progress and whether the tracker has progress. Closing
 * is refused while elapsed() is under 1400 or the presentation is still preparing. Otherwise
 * finish() runs and vanilla closing continues.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.CelestialTravelPresentation;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelLoadingScreen.class)
public abstract class CelestialLoadingScreenMixin extends Screen {
    /**
     * Exists only so the class compiles as a subclass of Screen.
     */
    protected CelestialLoadingScreenMixin() { super(Component.empty()); }

    @Shadow private LevelLoadTracker loadTracker;
    @Shadow private float smoothedProgress;

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void drawClouds(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (CelestialTravelPresentation.active()) {
            CelestialTravelPresentation.render(context, this.width, this.height, this.smoothedProgress, this.loadTracker.hasProgress());
            // Cancelling skips all vanilla loading-screen drawing for this frame.
            ci.cancel();
        }
    }

    @Inject(method = "onClose", at = @At("HEAD"), cancellable = true)
    private void retainBriefTransition(CallbackInfo ci) {
        if (CelestialTravelPresentation.active()
                && (CelestialTravelPresentation.elapsed() < 1400L || CelestialTravelPresentation.preparing())) {
            ci.cancel();
        } else {
            // This also runs when no presentation is active, before the vanilla close.
            CelestialTravelPresentation.finish();
        }
    }
}
