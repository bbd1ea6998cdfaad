/*
 * Takes over tooltip drawing for the Sanae gohei, Hisou sword, Hakurei and dark Hakurei gohei, and
 * Hakkero styles. Each branch compares the style id and opens a TooltipTransition scope around the
 * mod renderer, then cancels vanilla drawing. An unmatched style, a null style or an empty
 * component list falls through to the vanilla tooltip untouched.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.GoheiTooltip;
import com.syrevel.relics.client.HakkeroTooltip;
import com.syrevel.relics.client.HisouSwordTooltip;
import com.syrevel.relics.client.SanaeGoheiTooltip;
import com.syrevel.relics.client.TooltipTransition;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the vanilla tooltip with the mod's own renderers when the tooltip
 * style id names one of the relics.
 */
@Mixin(GuiGraphicsExtractor.class)
public abstract class HakkeroTooltipMixin {

    @Inject(method = "tooltip", at = @At("HEAD"), cancellable = true)
    private void hakkeroTooltip(Font font, List<ClientTooltipComponent> components,
                                int x, int y, ClientTooltipPositioner positioner,
                                Identifier style, CallbackInfo ci) {
        // The style id is the receiver of equals, so a null style simply fails the test and falls
        // through.
        if (SyrevelRelics.id("sanae_gohei").equals(style) && !components.isEmpty()) {
            // Try-with-resources closes the transition scope even when rendering throws, so the
            // transition never stays open past this tooltip.
            try (TooltipTransition.Scope transition =
                    TooltipTransition.begin(style, components)) {
                SanaeGoheiTooltip.render(
                        (GuiGraphicsExtractor) (Object) this, font, components, x, y, positioner);
            }
            // The vanilla tooltip is cancelled only after the custom render finishes; without
            // this, both tooltips would draw.
            ci.cancel();
            return;
        }
        if (SyrevelRelics.id("hisou_sword").equals(style) && !components.isEmpty()) {
            try (TooltipTransition.Scope transition =
                    TooltipTransition.begin(style, components)) {
                HisouSwordTooltip.render(
                        (GuiGraphicsExtractor) (Object) this, font, components, x, y, positioner);
            }
            ci.cancel();
            return;
        }
        // Both gohei styles share one renderer, and this flag picks the dark variant.
        boolean darkGohei = SyrevelRelics.id("dark_hakurei_gohei").equals(style);
        if (SyrevelRelics.id("hakurei_gohei").equals(style) || darkGohei) {
            // An empty tooltip returns without cancelling, so vanilla handles it, as in the other
            // branches.
            if (components.isEmpty()) {
                return;
            }
            try (TooltipTransition.Scope transition =
                    TooltipTransition.begin(style, components)) {
                GoheiTooltip.render(
                        (GuiGraphicsExtractor) (Object) this, font, components, x, y,
                        positioner, darkGohei);
            }
            ci.cancel();
            return;
        }
        // Hakkero is the final case, so any style not matched above leaves the vanilla tooltip in
        // place.
        if (!SyrevelRelics.id("hakkero").equals(style) || components.isEmpty()) {
            return;
        }
        try (TooltipTransition.Scope transition =
                TooltipTransition.begin(style, components)) {
            HakkeroTooltip.render(
                    (GuiGraphicsExtractor) (Object) this, font, components, x, y, positioner);
        }
        ci.cancel();
    }
}
