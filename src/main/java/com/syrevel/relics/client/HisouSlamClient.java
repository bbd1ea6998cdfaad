/*
 * Tracks slams by entity id on the client, from server payloads, so that renderers can animate
 * them and the camera can shake. Each payload starts, refreshes or ends a Motion and may add or
 * end ground cracks. A start-of-tick pass ends the local slam when the use key is up and prunes
 * finished or invalid entries. The sample method converts a Motion into a Sample with age and
 * fade. All of the state lives in static fields. It is cleared when the level object changes or
 * the client disconnects, and reset runs before each payload and tick uses it.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.item.HisouSwordItem;
import com.syrevel.relics.network.HisouSlamPayload;
import com.syrevel.relics.skill.HisouModes;
import com.syrevel.relics.skill.HisouSlamRules;
import com.syrevel.relics.skill.HisouSwordUse;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side tracking of Hisou Sword slams per entity id. Drives the slam animation,
 * the ground cracks and the camera shake.
 */
public final class HisouSlamClient {
	/**
	 * Keyed by entity id. A Motion's ended field is -1 while the slam is held, and otherwise holds
	 * the game time of release.
	 */
	private static final Map<Integer, Motion> MOTIONS = new HashMap<>();
	/**
	 * The level last seen. reset compares it by identity to detect a world change.
	 */
	private static Object world;
	/**
	 * Set by blockRepeat and cleared on any tick where the use key is up.
	 */
	private static boolean needsRelease;

	public static void initialize() {
		// The handler runs through execute, so the map is only touched on the client thread.
		ClientPlayNetworking.registerGlobalReceiver(HisouSlamPayload.ID, (payload, context) -> context.client().execute(() -> {
			Minecraft mc = context.client();
			reset(mc);
			if (mc.level == null) {
				return;
			}
			double now = mc.level.getGameTime();
			InteractionHand hand = payload.offhand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
			Motion old = MOTIONS.get(payload.entity());
			// Phases 2 and 3 only end the slam with this seed. Other phases start or refresh it.
			if (payload.phase() == 2 || payload.phase() == 3) {
				end(payload.entity(), payload.seed(), now);
				return;
			}
			// A repeat of a slam that has already ended is ignored so that it cannot restart.
			if (old != null && old.seed() == payload.seed() && old.ended() >= 0.0) {
				return;
			}
			// The start is backdated by the payload's age. A repeat with the same seed keeps the
			// earlier start, so with a start of 100, now 105 and age 3, min(100, 102) gives 100.
			double start = old != null && old.seed() == payload.seed()
					? Math.min(old.started(), now - payload.age())
					: now - payload.age();
			MOTIONS.put(payload.entity(), new Motion(start, payload.yaw(), hand, payload.seed(), -1.0));
			Entity actor = mc.level.getEntity(payload.entity());
			if (actor instanceof LivingEntity living) {
				HisouSwordUse.activateSlam(living, hand, payload.age());
			}
			boolean local = mc.player != null && mc.player.getId() == payload.entity();
			// If the local player let go of the key before the payload arrived, the slam ends at
			// once.
			boolean alreadyReleased = local && !mc.options.keyUse.isDown();
			if (alreadyReleased) {
				end(payload.entity(), payload.seed(), now);
			} else if (payload.phase() == 1 || payload.phase() == 4) {
				// Only phases 1 and 4 add cracks. Their age is measured from the contact tick, so
				// it is negative before contact.
				HisouGroundCracks.add(payload.entity(), new Vec3(payload.x(), payload.y(), payload.z()),
						payload.seed(), payload.age() - HisouSlamRules.CONTACT_TICK, payload.yaw());
			}
		}));
		ClientTickEvents.START_CLIENT_TICK.register(mc -> {
			reset(mc);
			if (!mc.options.keyUse.isDown()) {
				needsRelease = false;
			}
			if (mc.level == null) {
				return;
			}
			double now = mc.level.getGameTime();
			// Releasing the use key ends the local player's slam right away.
			if (mc.player != null && !mc.options.keyUse.isDown()) {
				Motion own = MOTIONS.get(mc.player.getId());
				if (own != null) {
					end(mc.player.getId(), own.seed(), now);
				}
			}
			// Drops entries whose entity is missing, dead or no longer holds a Hisou sword in the
			// recorded hand, ending their cracks. It also drops entries released at least
			// RELEASE_TICKS ago.
			MOTIONS.entrySet().removeIf(entry -> {
				Motion motion = entry.getValue();
				Entity actor = mc.level.getEntity(entry.getKey());
				boolean gone = !(actor instanceof LivingEntity living) || !living.isAlive()
						|| !HisouSwordItem.isHisouSword(living.getItemInHand(motion.hand()));
				if (gone) {
					HisouGroundCracks.end(entry.getKey(), motion.seed());
				}
				return gone || motion.ended() >= 0.0 && now - motion.ended() >= HisouSlamRules.RELEASE_TICKS;
			});
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			MOTIONS.clear();
			needsRelease = false;
			world = null;
		});
	}

	private static void reset(Minecraft mc) {
		if (world != mc.level) {
			MOTIONS.clear();
			needsRelease = false;
			world = mc.level;
		}
	}

	/**
	 * Records the release time only on the first end for a matching seed, and only then calls
	 * HisouSwordUse.end. Cracks for the seed are ended either way.
	 */
	private static void end(int entity, long seed, double now) {
		Motion old = MOTIONS.get(entity);
		if (old != null && old.seed() == seed && old.ended() < 0.0) {
			MOTIONS.put(entity, new Motion(old.started(), old.yaw(), old.hand(), old.seed(), now));
			Minecraft mc = Minecraft.getInstance();
			if (mc.level != null && mc.level.getEntity(entity) instanceof LivingEntity living) {
				HisouSwordUse.end(living);
			}
		}
		HisouGroundCracks.end(entity, seed);
	}

	/** While sneaking with a Hisou sword, blocks repeated use until the use key is released. */
	public static boolean blockRepeat(Minecraft mc) {
		// The first call while sneaking with the sword returns false and arms the flag. Later
		// calls return true until a tick sees the use key up.
		if (mc.player == null || !mc.player.isShiftKeyDown() || !HisouModes.holding(mc.player)) {
			return false;
		}
		if (needsRelease) {
			return true;
		}
		needsRelease = true;
		return false;
	}

	/**
	 * Returns null when nothing should be shown. After release, age freezes at the release time
	 * and fade counts up from it. For a start of 100, a release at 110 and now 112.5, age is 10
	 * and fade is 2.5. While the slam is held, fade is -1.
	 */
	public static Sample sample(LivingEntity entity, float tickDeltaPartial) {
		if (entity == null || !entity.isAlive() || entity.isSpectator()) {
			return null;
		}
		Motion motion = MOTIONS.get(entity.getId());
		if (motion == null) {
			return null;
		}
		// A released slam stops showing once a new forward use has started.
		if (motion.ended() >= 0.0 && HisouSwordUse.forward(entity)) {
			return null;
		}
		double now = entity.level().getGameTime() + tickDeltaPartial;
		float age = (float) ((motion.ended() >= 0.0 ? motion.ended() : now) - motion.started());
		float fade = motion.ended() < 0.0 ? -1.0F : (float) (now - motion.ended());
		// A negative age means the start lies in the future. Once fade reaches RELEASE_TICKS, the
		// release has faded out.
		if (age < 0.0F || fade >= HisouSlamRules.RELEASE_TICKS
				|| !HisouSwordItem.isHisouSword(entity.getItemInHand(motion.hand()))) {
			return null;
		}
		return new Sample(age, motion.yaw(), motion.hand(), fade);
	}

	/** Camera kick and shake from nearby slam impacts, scaled by the damage tilt option. */
	public static void shake(PoseStack poseStack, float tickDeltaPartial) {
		Minecraft mc = Minecraft.getInstance();
		// Only applies when the camera follows the local player.
		if (mc.player == null || mc.level == null || mc.getCameraEntity() != mc.player) {
			return;
		}
		double now = mc.level.getGameTime() + tickDeltaPartial;
		double option = mc.options.damageTiltStrength().get();
		HisouSlamRules.Impact impact = HisouGroundCracks.impact(mc.player.getEyePosition(tickDeltaPartial), now);
		// The damage tilt option scales both the impact kick and the shake, so 0 disables both.
		poseStack.mulPose(Axis.XP.rotationDegrees((float) (impact.pitch() * option)));
		poseStack.mulPose(Axis.YP.rotationDegrees((float) (impact.yaw() * option)));
		poseStack.mulPose(Axis.ZP.rotationDegrees((float) (impact.roll() * option)));
		poseStack.translate(0.0, impact.vertical() * option, impact.backward() * option);
		double amount = HisouGroundCracks.shake(mc.player.getEyePosition(tickDeltaPartial), now) * option;
		if (amount <= 0.0) {
			return;
		}
		// Each axis uses its own frequencies and phases, scaled by the shake amount at the eye
		// position.
		poseStack.mulPose(Axis.XP.rotationDegrees((float) ((Math.sin(now * 1.73) * 0.75 + Math.sin(now * 2.71) * 0.2) * amount)));
		poseStack.mulPose(Axis.YP.rotationDegrees((float) (Math.sin(now * 1.43 + 0.8) * 0.32 * amount)));
		poseStack.mulPose(Axis.ZP.rotationDegrees((float) (Math.sin(now * 1.91 + 1.3) * 0.48 * amount)));
		poseStack.translate(Math.sin(now * 2.2) * 0.009 * amount, Math.sin(now * 2.9) * 0.012 * amount, 0.0);
	}

	/**
	 * releaseAge carries the fade value, which is -1 while the slam is held.
	 */
	public record Sample(float age, float yaw, InteractionHand hand, float releaseAge) {
	}

	public interface Access {
		Sample hisou$slam();

		void hisou$slam(Sample sample);
	}

	private record Motion(double started, float yaw, InteractionHand hand, long seed, double ended) {
	}

	private HisouSlamClient() {
	}
}
