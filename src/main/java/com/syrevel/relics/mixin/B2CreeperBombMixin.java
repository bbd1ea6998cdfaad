/*
 * Gives creepers carrying the B2 bomb tag special handling through three hooks: a setter for the
 * charged flag, a fuse reset at the start of each tick while the creeper rides a B2PhantomEntity,
 * and a refusal of fall damage. Each hook checks the tag itself, so untagged creepers keep vanilla
 * behaviour.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.entity.B2BombAccess;
import com.syrevel.relics.entity.B2PhantomEntity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.Creeper;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets tagged B2 bomb creepers be charged, keeps their fuse idle while carried by a B2 phantom and cancels their fall damage. */
@Mixin(Creeper.class)
public abstract class B2CreeperBombMixin implements B2BombAccess {

    @Shadow @Final private static EntityDataAccessor<Boolean> DATA_IS_POWERED;
    @Shadow @Final private static EntityDataAccessor<Boolean> DATA_IS_IGNITED;
    /**
     * swell is the fuse counter and oldSwell its previous-tick value; both are zeroed together so
     * no fuse progress is left over.
     */
    @Shadow private int swell;
    @Shadow private int oldSwell;

    @Override
    public void divinity$setBombCharged(boolean charged) {
        ((Creeper) (Object) this).getEntityData().set(DATA_IS_POWERED, charged);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void divinity$holdFuse(CallbackInfo ci) {
        Creeper self = (Creeper) (Object) this;
        if (!self.entityTags().contains("syrevel_relics_b2_bomb")) return;

        // This runs at HEAD, so the vanilla tick that follows sees no AI, no target, a shrinking
        // swell direction and an unignited fuse.
        if (self.getVehicle() instanceof B2PhantomEntity) {
            self.setNoAi(true);
            self.setTarget(null);
            self.setSwellDir(-1);
            self.getEntityData().set(DATA_IS_IGNITED, false);
            swell = 0;
            oldSwell = 0;
        } else if (self.isNoAi()) {
            self.setNoAi(false);
        }
    }

    @Inject(method = "causeFallDamage", at = @At("HEAD"), cancellable = true)
    private void divinity$noBombFallDamage(
            double distance, float multiplier, DamageSource source, CallbackInfoReturnable<Boolean> cir
    ) {
        // Returning false skips vanilla fall damage, so a dropped bomb lands unharmed.
        if (((Creeper) (Object) this).entityTags().contains("syrevel_relics_b2_bomb")) {
            cir.setReturnValue(false);
        }
    }
}
