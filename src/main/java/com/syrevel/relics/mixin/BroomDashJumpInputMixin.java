/*
 * While a broom dash is active for the local player, clears the jump key from the keyboard input
 * at the end of each input tick. This keeps a held jump from reaching player movement during the
 * dash, and all other keys pass through unchanged.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.skill.BroomDash;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Input;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardInput.class)
public abstract class BroomDashJumpInputMixin {
    /**
     * TAIL runs after the keyboard state has been read into keyPresses, so the replacement below
     * is what the rest of the tick sees.
     */
    @Inject(
            method = "tick",
            at = @At("TAIL")
    )
    private void broom$reserveJump(CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !BroomDash.active(player)) {
            return;
        }
        // The double cast compiles because the mixin class does not extend ClientInput; at runtime
        // this is the KeyboardInput instance.
        ClientInput input = (ClientInput) (Object) this;
        Input keys = input.keyPresses;
        if (!keys.jump()) {
            return;
        }
        // A new Input is built with only the jump slot forced to false.
        input.keyPresses = new Input(
                keys.forward(),
                keys.backward(),
                keys.left(),
                keys.right(),
                false,
                keys.shift(),
                keys.sprint()
        );
    }
}
