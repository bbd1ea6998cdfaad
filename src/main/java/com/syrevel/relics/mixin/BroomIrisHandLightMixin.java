/*
 * Raises the held-item light that Iris computes for each hand, by editing the supplier's fields
 * after its own update. @Pseudo and require = 0 let the game load without failing when Iris or
 * this method is absent. A lantern broom in this hand sets light 15 with a warm colour. When
 * applyOldHandLight is set, a lantern broom in the off hand counts too. A faith light tier then
 * raises the light to 9 + min(6, tier) with a green colour, but only if that is higher than the
 * current value.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.skill.SanaeFaith;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Iris computes its own held-item light; raise it for the lantern broom
 *  and for faith light tiers. */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.IdMapUniforms$HeldItemSupplier",
        remap = false)
public abstract class BroomIrisHandLightMixin {
    /**
     * These shadowed fields are this supplier's own state. Writing lightValue and lightColor
     * changes what Iris reads after update.
     */
    @Shadow @Final private InteractionHand hand;
    @Shadow private int lightValue;
    @Shadow private Vector3f lightColor;
    /**
     * When this flag is true, the off hand's items also count toward this supplier's light.
     */
    @Shadow @Final private boolean applyOldHandLight;

    @Inject(method = "update", at = @At("TAIL"), require = 0)
    private void broom$lantern(CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        // No local player exists outside a world, so nothing is changed.
        if (player == null) return;
        boolean carried = player.getItemInHand(hand).is(ModItems.LANTERN_BROOM)
                || (applyOldHandLight && player.getOffhandItem().is(ModItems.LANTERN_BROOM));
        // The test includes 15, so even an already full light gets the lantern colour.
        if (carried && lightValue <= 15) {
            lightValue = 15;
            lightColor = new Vector3f(1f, .8f, .48f);
        }
        int faith = SanaeFaith.lightTier(player, hand);
        if (applyOldHandLight) faith = Math.max(faith,
                SanaeFaith.lightTier(player, InteractionHand.OFF_HAND));
        // Tier 2 gives 11, and tier 8 is capped at 15. Because the lantern sets 15 and 15 < 15 is
        // false, faith never changes a hand already lit by the lantern.
        if (faith > 0 && lightValue < 9 + Math.min(6, faith)) {
            lightValue = 9 + Math.min(6, faith);
            lightColor = new Vector3f(.55f, 1f, .7f);
        }
    }
}
