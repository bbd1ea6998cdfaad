package com.syrevel.relics.mixin;

import com.syrevel.relics.enchantment.BrokenDivinityHelper;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class BrokenDivinitySwimMixin {

    // === 崩坏之神·鞋子游泳加速 ===
    // 鞋子：游泳时/水下水平速度×2.2
    @Inject(method = "travel", at = @At("RETURN"))
    private void brokenDivinitySwimSpeed(Vec3 movementInput, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level().isClientSide()) return;
        if (!(self instanceof Player)) return;

        ItemStack boots = self.getItemBySlot(EquipmentSlot.FEET);
        if (boots.isEmpty()) return;
        if (!BrokenDivinityHelper.hasBrokenDivinity(boots)) return;

        // Runs after travel has moved the player this tick: the horizontal part of that move is
        // made 2.2 times as long, and the velocity carried into the next tick is left unchanged.
        if (self.isSwimming() || self.isUnderWater()) {
            boolean onGround = self.onGround();
            self.move(MoverType.SELF, new Vec3((self.getX() - self.xo) * 1.2, 0.0, (self.getZ() - self.zo) * 1.2));
            self.setOnGround(onGround);
        }
    }
}
