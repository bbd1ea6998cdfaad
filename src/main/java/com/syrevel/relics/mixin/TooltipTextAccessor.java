/*
 * Gives read access to the private formatted text line held by a ClientTextTooltip, through a
 * generated getter.
 */
package com.syrevel.relics.mixin;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTextTooltip;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientTextTooltip.class)
public interface TooltipTextAccessor {
    @Accessor("text")
    FormattedCharSequence hisou$text();
}
