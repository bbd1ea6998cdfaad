/*
 * Changes how a player swings a magic broom held in the main hand. Sweep, strong and weak attack
 * sounds are replaced by heavier versions. Server-side attacks are routed through BroomCombat,
 * which may block them, record that a vanilla hit started, or replace the hit entirely in midair.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.skill.BroomCombat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class MagicBroomAttackMixin {
	@Inject(method = "playServerSideSound", at = @At("HEAD"), cancellable = true)
	private void syrevel_relics$weightySwing(SoundEvent sound, CallbackInfo ci) {
		Player player = (Player) (Object) this;
		if (!MagicBroomItem.isBroom(player.getMainHandItem())) return;
		SoundEvent sweep = SoundEvents.PLAYER_ATTACK_SWEEP;
		if (sound != sweep && sound != SoundEvents.PLAYER_ATTACK_STRONG && sound != SoundEvents.PLAYER_ATTACK_WEAK) return;
		ci.cancel();
		// A null player argument broadcasts the sound to all nearby listeners, the swinger
		// included; volume 1.15 and pitch 0.65 make it louder and deeper than vanilla.
		player.level().playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.PLAYERS, 1.15F, 0.65F);
		// A sweep also gets a quieter, lower strong-hit layer on top.
		if (sound == sweep) player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 0.55F, 0.55F);
	}

	@Inject(method = "attack", at = @At("HEAD"), cancellable = true)
	private void syrevel_relics$areaAttack(Entity target, CallbackInfo ci) {
		Player player = (Player) (Object) this;
		if (!MagicBroomItem.isBroom(player.getMainHandItem())) return;
		// On a client-side player the method returns here, leaving the vanilla attack untouched.
		if (!(player instanceof ServerPlayer server)) return;
		if (BroomCombat.blocksVanillaAttack(server)) {
			ci.cancel();
			return;
		}
		// Grounded or swimming attacks still run vanilla, after BroomCombat is told one started.
		// Only airborne swings are cancelled and replaced by BroomCombat.light.
		if (player.onGround() || player.isInWater()) {
			BroomCombat.vanillaAttackStarted(server);
			return;
		}
		BroomCombat.light(server);
		ci.cancel();
	}
}
