/*
 * Tooltip component data that carries one int mask, unlockedMask, to the renderer.
 */
package com.syrevel.relics.item;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public record HakkeroTooltipData(int unlockedMask) implements TooltipComponent {
}
