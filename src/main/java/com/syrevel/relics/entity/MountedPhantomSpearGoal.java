/*
 * Drives a zombie riding a ChargingPhantomEntity that holds a kinetic-weapon item. Every tick it
 * rechecks the mount and item, and every SCAN_INTERVAL ticks it picks a target: the mount's, then
 * the rider's, then the nearest valid player. It turns the rider toward a point ahead of the
 * target at a capped rate, then cycles item use while the target is within READY_RANGE. stop()
 * undoes item use, aggression and the rider target this goal set.
 */
package com.syrevel.relics.entity;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.phys.Vec3;

/** Lets a zombie riding a charging phantom aim and use its kinetic-weapon item. */
public final class MountedPhantomSpearGoal extends Goal {
	/**
	 * Used both to inflate the player search box and as the distance cap in valid, compared
	 * squared.
	 */
	public static final double TARGET_RANGE = 64.0;
	public static final double READY_RANGE = 24.0;
	/**
	 * With the post-decrement in tick, a scan happens when scanTicks is 0 and then resets to 4, so
	 * scans run on ticks 1, 6, 11 and so on: once every 5 ticks.
	 */
	public static final int SCAN_INTERVAL = 5;
	private final Zombie rider;
	private LivingEntity target;
	private int scanTicks;

	public MountedPhantomSpearGoal(Zombie rider) {
		this.rider = rider;
		// Claiming MOVE and LOOK keeps other goals that use those flags from running alongside
		// this one.
		setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		return rider.isAlive()
				&& rider.getVehicle() instanceof ChargingPhantomEntity mount
				&& mount.isAlive() && !mount.isRemoved()
				&& rider.getMainHandItem().has(DataComponents.KINETIC_WEAPON);
	}

	@Override
	public boolean canContinueToUse() {
		return canUse();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void start() {
		scanTicks = 0;
		// Pathing is halted because the phantom, not the zombie, does the moving.
		rider.getNavigation().stop();
	}

	@Override
	public void stop() {
		rider.stopUsingItem();
		rider.setAggressive(false);
		// The rider's target is cleared only if it is still the one this goal chose, so a target
		// set elsewhere survives.
		if (rider.getTarget() == target) {
			rider.setTarget(null);
		}
		target = null;
	}

	private boolean valid(LivingEntity candidate) {
		return candidate != null && candidate != rider && candidate != rider.getVehicle()
				&& candidate.isAlive() && !candidate.isSpectator()
				&& !rider.isAlliedTo(candidate)
				&& (!(candidate instanceof Player player) || !player.isCreative())
				&& rider.distanceToSqr(candidate) <= TARGET_RANGE * TARGET_RANGE
				&& rider.hasLineOfSight(candidate);
	}

	@Override
	public void tick() {
		// The canUse conditions are rechecked here because the goal ticks every tick and the mount
		// or item can vanish between checks.
		if (!(rider.getVehicle() instanceof ChargingPhantomEntity mount)
				|| !mount.isAlive() || mount.isRemoved() || !rider.isAlive()
				|| !rider.getMainHandItem().has(DataComponents.KINETIC_WEAPON)) {
			stop();
			return;
		}
		if (target != null && !valid(target)) {
			target = null;
			// Zeroing scanTicks forces a rescan on this same tick instead of waiting up to 4 ticks
			// with no target.
			scanTicks = 0;
		}
		if (scanTicks-- <= 0) {
			scanTicks = SCAN_INTERVAL - 1;
			// Prefer the mount's target, then the rider's own, then the nearest valid player.
			if (target == null && valid(mount.getTarget())) {
				target = mount.getTarget();
			}
			if (target == null && valid(rider.getTarget())) {
				target = rider.getTarget();
			}
			if (target == null) {
				target = rider.level().getEntitiesOfClass(Player.class,
								rider.getBoundingBox().inflate(TARGET_RANGE), this::valid).stream()
						.min(Comparator.comparingDouble(rider::distanceToSqr)).orElse(null);
			}
		}
		rider.setTarget(target);
		if (target == null) {
			rider.stopUsingItem();
			rider.setAggressive(false);
			return;
		}

		// The lead is half the target's velocity, capped at 0.35 blocks; a velocity of (1,0,0)
		// gives 0.5, which is cut to 0.35.
		Vec3 lead = target.getDeltaMovement().scale(0.5);
		if (lead.lengthSqr() > 0.35 * 0.35) {
			lead = lead.normalize().scale(0.35);
		}
		// The aim point sits 65% up the target's height, plus the lead.
		Vec3 delta = new Vec3(target.getX(), target.getY(0.65), target.getZ())
				.add(lead).subtract(rider.getEyePosition());
		// Subtracting 90 maps atan2 onto Minecraft yaw, where 0 faces +Z: delta (0,0,1) gives 90 -
		// 90 = 0. Pitch is negated so that upward is negative.
		float wantedYaw = (float) Math.toDegrees(Math.atan2(delta.z, delta.x)) - 90.0f;
		float wantedPitch = (float) -Math.toDegrees(Math.atan2(delta.y, delta.horizontalDistance()));
		// Turning is limited to 55 degrees of yaw and 35 degrees of pitch per tick.
		float yaw = Mth.approachDegrees(rider.getYRot(), wantedYaw, 55.0f);
		float pitch = Mth.approachDegrees(rider.getXRot(), wantedPitch, 35.0f);
		rider.setYRot(yaw);
		rider.yBodyRot = yaw;
		rider.yHeadRot = yaw;
		// The look point follows the capped rotation at the target's distance, at least 1 block,
		// so the head turns no faster than the body.
		Vec3 aim = rider.getEyePosition()
				.add(Vec3.directionFromRotation(pitch, yaw)
						.scale(Math.max(1.0, delta.length())));
		rider.getLookControl().setLookAt(aim.x, aim.y, aim.z, 60.0f, 90.0f);

		KineticWeapon weapon = rider.getMainHandItem().get(DataComponents.KINETIC_WEAPON);
		if (weapon == null) {
			return;
		}
		if (rider.distanceToSqr(target) > READY_RANGE * READY_RANGE) {
			rider.stopUsingItem();
			rider.setAggressive(false);
		} else {
			rider.setAggressive(true);
			if (!rider.isUsingItem()) {
				rider.startUsingItem(InteractionHand.MAIN_HAND);
			} else if (rider.getTicksUsingItem() >= weapon.computeDamageUseDuration()) {
				rider.stopUsingItem();
			}
		}
	}
}
