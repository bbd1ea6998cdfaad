/*
 * Lengthens the reach of a kinetic weapon held in the off hand during an active broom dash. It
 * rewrites the range that getAttackRangeWith has already computed: max reach and max creative
 * reach grow by 0.5 and the hitbox margin by 0.2, so a max reach of 3.0 becomes 3.5.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.skill.BroomDash;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.AttackRange;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class BroomSpearRangeMixin {
	@Inject(method = "getAttackRangeWith", at = @At("RETURN"), cancellable = true)
	private void syrevel_relics$lance(ItemStack stack, CallbackInfoReturnable<AttackRange> cir) {
		LivingEntity self = (LivingEntity) (Object) this;
		// This is an identity check, not item equality: only the exact off-hand stack instance
		// qualifies, so an identical copy in the main hand keeps its normal range.
		if (!BroomDash.active(self) || stack != self.getOffhandItem() || !stack.has(DataComponents.KINETIC_WEAPON)) return;
		AttackRange range = cir.getReturnValue();
		cir.setReturnValue(new AttackRange(range.minReach(), range.maxReach() + 0.5F,
				range.minCreativeReach(), range.maxCreativeReach() + 0.5F,
				range.hitboxMargin() + 0.2F, range.mobFactor()));
	}
}
