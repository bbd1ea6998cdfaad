/*
 * Takes over boss-bar drawing whenever at least one tracked bar is themed. It lays out themed and
 * plain bars itself and then cancels the vanilla pass; with no themed bar, vanilla draws
 * unchanged. The shadowed events map is both what this pass iterates and what divinity$getBars
 * hands out through BarAccess. Bars stack downward from a start row, and each one advances the row
 * by its height plus 12 until the row reaches a third of the screen height.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.CelestialBossPresentation;
import com.syrevel.relics.client.CelestialNameStyle;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.world.BossEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Replaces the boss-bar overlay with the celestial presentation when any themed bar is shown. */
@Mixin(BossHealthOverlay.class)
public abstract class CelestialBossBarHudMixin implements CelestialBossPresentation.BarAccess {
    @Shadow
    @Final
    private Minecraft minecraft;
    @Shadow
    @Final
    private Map<java.util.UUID, net.minecraft.client.gui.components.LerpingBossEvent> events;

    @Shadow
    private void extractBar(
            GuiGraphicsExtractor context, int x, int y, BossEvent bossBar
    ) {
        // Mixin binds this shadow to the overlay's own method, so this body is never meant to run.
        throw new AssertionError();
    }

    @Override
    public Map<java.util.UUID, net.minecraft.client.gui.components.LerpingBossEvent> divinity$getBars() {
        // Returns the overlay's own map object, so callers see the bars as they currently stand.
        return events;
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void divinity$cloudBars(
            GuiGraphicsExtractor context,
            CallbackInfo ci
    ) {
        // With no themed bar the method returns without cancelling, so vanilla rendering proceeds
        // as usual.
        if (events.values().stream()
                .noneMatch(CelestialBossPresentation::isThemed)) {
            return;
        }
        context.nextStratum();
        int center = context.guiWidth() / 2;
        // Only the first bar in the map's iteration order picks the start row: 6 if it is themed,
        // 12 otherwise.
        int y = CelestialBossPresentation.isThemed(
                events.values().iterator().next()
        ) ? 6 : 12;
        for (net.minecraft.client.gui.components.LerpingBossEvent bar : events.values()) {
            boolean themed = CelestialBossPresentation.isThemed(bar);
            net.minecraft.network.chat.Component name = bar.getName();
            int titleX = center - minecraft.font.width(name) / 2;
            int height;
            if (themed) {
                // A themed bar reports its own drawn height, and its title sits 5 pixels above the
                // bar row.
                height = CelestialBossPresentation.render(context, bar, y);
                CelestialNameStyle.renderBossTitle(
                        context, minecraft.font, name, titleX, y - 5,
                        CelestialBossPresentation.isGolden(bar)
                );
            } else {
                // A plain bar uses the shadowed vanilla bar drawer at center minus 91, with its
                // white title 9 pixels above and a fixed height of 5.
                extractBar(context, center - 91, y, bar);
                context.text(minecraft.font, name, titleX, y - 9, 0xFFFFFFFF);
                height = 5;
            }
            // Example: a plain bar at y 12 has height 5, so the next bar starts at 12 + 5 + 12 =
            // 29.
            y += height + 12;
            // Stops once the next row would reach a third of the GUI height; with a height of 240,
            // no bar starts at or below 80.
            if (y >= context.guiHeight() / 3) {
                break;
            }
        }
        // Cancelling stops vanilla from drawing the same bars a second time over this layout.
        ci.cancel();
    }
}
