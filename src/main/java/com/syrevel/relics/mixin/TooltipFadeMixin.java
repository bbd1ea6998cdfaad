/*
 * Hooks GUI render state collection for tooltip fading. Each GUI element is passed through
 * TooltipAlphaElement.capture before it is stored, and text submissions are dropped outright while
 * TooltipTransition reports an opacity below 0.02.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.TooltipAlphaElement;
import com.syrevel.relics.client.TooltipTransition;

import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiRenderState.class)
public abstract class TooltipFadeMixin {

    @ModifyVariable(method = "addGuiElement", at = @At("HEAD"), argsOnly = true)
    private net.minecraft.client.renderer.state.gui.GuiElementRenderState hisou$captureAlpha(
            net.minecraft.client.renderer.state.gui.GuiElementRenderState state) {
        return TooltipAlphaElement.capture(state);
    }

    @Inject(method = "addText", at = @At("HEAD"), cancellable = true)
    private void hisou$skipInvisibleText(GuiTextRenderState text, CallbackInfo ci) {
        // Cancelling at HEAD keeps the text out of the render state entirely, instead of drawing
        // it at near-zero alpha.
        if (TooltipTransition.opacity() < 0.02) ci.cancel();
    }
}
