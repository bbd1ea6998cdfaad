/*
 * Before a container screen or the creative inventory handles a slot click, the click is offered
 * to HakkeroFurnaceScreen.openFromSlot. A true result cancels vanilla handling, so the click is
 * not also applied to the container; a false result lets the click proceed normally.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.HakkeroFurnaceScreen;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Opens the Hakkero furnace screen from a slot click, consuming the click when it does. */
@Mixin({AbstractContainerScreen.class, CreativeModeInventoryScreen.class})
abstract class HakkeroInventoryClickMixin {
    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void syrevel$openFurnace(
            Slot slot,
            int slotId,
            int button,
            ContainerInput input,
            CallbackInfo callback
    ) {
        // The cast holds for both targets because the creative inventory screen is a subclass of
        // AbstractContainerScreen.
        if (HakkeroFurnaceScreen.openFromSlot(
                (AbstractContainerScreen<?>) (Object) this, slot, button, input)) {
            callback.cancel();
        }
    }
}
