package com.syrevel.relics.client;

import com.syrevel.relics.item.HakkeroTooltipData;

import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

/**
 * Invisible tooltip part that carries the Mini Hakkero's unlocked-mode mask to HakkeroTooltip,
 * which removes it before layout.
 */
public record HakkeroTooltipUnlocks(int unlockedMask) implements ClientTooltipComponent {
    public static void initialize() {
        // Any other tooltip data returns null, leaving it to the other mappings.
        TooltipComponentCallback.EVENT.register(data -> data instanceof HakkeroTooltipData hakkero
                ? new HakkeroTooltipUnlocks(hakkero.unlockedMask()) : null);
    }

    @Override
    public int getHeight(Font font) {
        return 0;
    }

    @Override
    public int getWidth(Font font) {
        return 0;
    }
}
