/*
 * Lets client-side broom, hakkero and slam handlers claim the use and attack keys before vanilla
 * acts on them. For use, the three handlers are asked in order: slam, then hakkero, then broom
 * combat. A true answer from any one cancels vanilla use. For attack, a claimed press is forwarded
 * to broom combat and vanilla's attack is skipped. A claimed hold cancels vanilla's continued
 * attack.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.BroomCombatClient;
import com.syrevel.relics.client.HakkeroUseInput;
import com.syrevel.relics.client.HisouSlamClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class BroomInputMixin {

    // Use key: slam, hakkero and broom combat can each swallow the use
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void broom$ride(CallbackInfo ci) {
        Minecraft mc = (Minecraft) (Object) this;
        // Because the checks short-circuit, once the slam handler returns true, the hakkero and
        // combat handlers are not called for that use.
        if (HisouSlamClient.blockRepeat(mc)
                || HakkeroUseInput.blockRepeat(mc)
                || BroomCombatClient.interceptUse(mc)) ci.cancel();
    }

    // Attack key: broom combat takes the press and vanilla's attack is skipped
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void broom$press(CallbackInfoReturnable<Boolean> cir) {
        var c = (Minecraft) (Object) this;
        if (BroomCombatClient.interceptAttack(c)) {
            BroomCombatClient.press(c);
            // Setting the return value cancels vanilla startAttack and returns false to its
            // caller, after the press has been passed to broom combat.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void broom$hold(boolean held, CallbackInfo ci) {
        // The held-attack path is blocked under the same condition as the press, so vanilla
        // continued attacking does not run while broom combat owns the key.
        if (BroomCombatClient.interceptAttack((Minecraft) (Object) this)) ci.cancel();
    }
}
