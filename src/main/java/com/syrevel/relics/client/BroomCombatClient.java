/*
 * Handles broom combat on the client: input gating, sending input messages, receiving server
 * state, and posing the first-person broom. interceptUse, interceptAttack and press test the
 * shared static flags, and the start-of-tick handler turns the use, focus and attack keys into
 * BroomInputPayload messages. A dash is sent on its rising edge, focus repeats every five ticks of
 * holding and then stops, and an attack hold is cancelled, released or kept alive every ten ticks.
 * Incoming flight, glow and motion payloads update brooms and BroomPlayerAnimation, and local
 * motion is stored in move, charge and started. pose reads those fields as its fallback, and
 * disconnect clears the hold state.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.entity.RideableBroomEntity;
import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.network.BroomFlightPayload;
import com.syrevel.relics.network.BroomGlowPayload;
import com.syrevel.relics.network.BroomInputPayload;
import com.syrevel.relics.network.BroomMotionPayload;
import com.syrevel.relics.skill.BroomCombat;
import com.syrevel.relics.skill.BroomDash;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class BroomCombatClient {
	// Default key 342 is GLFW left alt.
	public static final KeyMapping FOCUS_KEY = KeyMappingHelper.registerKeyMapping(
			new KeyMapping("key.syrevel-relics.broom_focus", InputConstants.Type.KEYSYM,
					342, new KeyMapping.Category(SyrevelRelics.id("category"))));

	/**
	 * Stays true from press until release or cancel, and gates the KEEP heartbeat.
	 */
	private static boolean held;
	/**
	 * Set when a hold is cancelled while attack is still down, it blocks press until the attack
	 * key is released.
	 */
	private static boolean blockedUntilRelease;
	/**
	 * focusing and dashing keep last tick's values so the tick handler can detect rising and
	 * falling edges.
	 */
	private static boolean focusing;
	private static boolean dashing;
	private static int focusHeartbeat;
	private static int heartbeat;
	/**
	 * The hotbar slot at press time; switching to another slot cancels the hold.
	 */
	private static int selectedSlot;
	/**
	 * move, charge and started hold the last motion payload for the local player, with started in
	 * fractional game ticks.
	 */
	private static int move;
	private static int charge;
	private static double started;

	/**
	 * Looking at a broom entity returns false at once, so interacting with the entity itself is
	 * left alone. Otherwise it needs the base gate, the magic glow, and either sprinting or an
	 * active dash.
	 */
	public static boolean interceptUse(Minecraft c) {
		if (c.hitResult instanceof EntityHitResult hit && hit.getEntity() instanceof RideableBroomEntity)
			return false;
		return intercept(c) && BroomPlayerAnimation.magicGlow(c.player)
				&& (c.player.isSprinting() || BroomDash.active(c.player));
	}

	/**
	 * The base gate used by every other check: a player exists, no screen is open, and the player
	 * is not spectating, sneaking or riding. The main-hand item must also be a broom. If it fails
	 * mid-hold, the tick handler cancels the hold.
	 */
	public static boolean intercept(Minecraft c) {
		return c.player != null && c.screen == null && !c.player.isSpectator()
				&& !c.player.isShiftKeyDown() && !c.player.isPassenger()
				&& MagicBroomItem.isBroom(c.player.getMainHandItem());
	}

	/**
	 * Returns true while a hold or dash is in progress, while airborne outside water, or while the
	 * current animation sample counts as heavy. The sample is taken at partial tick 0.
	 */
	public static boolean interceptAttack(Minecraft c) {
		if (!intercept(c)) return false;
		BroomPlayerAnimation.Sample sample = BroomPlayerAnimation.capture(c.player, 0);
		return held || dashing || BroomDash.active(c.player) || (!c.player.onGround() && !c.player.isInWater())
				|| (sample != null && BroomPlayerAnimation.heavy(sample));
	}

	public static void press(Minecraft c) {
		// Ignored while a hold already runs, while it is blocked until release, or during a dash.
		// Resetting heartbeat makes the first KEEP arrive ten ticks after the press.
		if (!intercept(c) || held || blockedUntilRelease || dashing) return;
		held = true;
		heartbeat = 0;
		selectedSlot = c.player.getInventory().getSelectedSlot();
		// 0: attack pressed
		ClientPlayNetworking.send(new BroomInputPayload(BroomInputPayload.PRESS));
	}

	public static void initialize() {
		ClientPlayNetworking.registerGlobalReceiver(BroomFlightPayload.ID, (payload, context) -> {
			// Work is queued with execute onto the client, and snapshots for unknown ids or
			// non-broom entities are dropped.
			context.client().execute(() -> {
				var level = context.client().level;
				if (level == null) return;
				Entity entity = level.getEntity(payload.entity());
				if (entity instanceof RideableBroomEntity broom) broom.acceptFlightSnapshot(payload);
			});
		});
		ClientPlayNetworking.registerGlobalReceiver(BroomGlowPayload.ID,
				(p, c) -> c.client().execute(
						() -> BroomPlayerAnimation.glow(p.entity(), p.stages(), p.magic())));
		ClientPlayNetworking.registerGlobalReceiver(BroomMotionPayload.ID, (payload, context) -> {
			context.client().execute(() -> {
				Minecraft c = context.client();
				// Before the animation is updated, move 14 for the local player lifts it 1.2
				// blocks if it is grounded and not dashing. MoverType.SELF means collisions still
				// apply.
				if (c.player != null && payload.entity() == c.player.getId() && payload.move() == 14
						&& !BroomDash.active(c.player) && c.player.onGround())
					c.player.move(MoverType.SELF, new Vec3(0, 1.2f, 0));
				BroomPlayerAnimation.receive(payload.entity(), payload.move(), payload.charge());
				// Only the local player's motion feeds the fallback pose in pose, stamped with the
				// current fractional game time.
				if (c.player != null && payload.entity() == c.player.getId()) {
					move = payload.move();
					charge = payload.charge();
					started = time(c);
				}
			});
		});
		// Clears the hold, dash and focus flags so a new connection does not begin mid-action, and
		// move = 0 stops the fallback pose.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, c) -> {
			held = false;
			dashing = false;
			focusing = false;
			blockedUntilRelease = false;
			move = 0;
			BroomDash.clearClient();
			BroomPlayerAnimation.clear();
		});
		ClientTickEvents.START_CLIENT_TICK.register(c -> {
			// Dash runs first so that dashing can suppress focus in the same tick. DASH_START is
			// sent only on the tick the use key starts counting, and only when sprinting with the
			// broom off cooldown.
			boolean dash = interceptUse(c) && c.isWindowActive() && c.options.keyUse.isDown();
			// 6: dash started
			if (dash && !dashing && c.player.isSprinting()
					&& !c.player.getCooldowns().isOnCooldown(c.player.getMainHandItem()))
				ClientPlayNetworking.send(new BroomInputPayload(BroomInputPayload.DASH_START));
			dashing = dash;
			// The first focus tick sends FOCUS_START without counting. Later ticks pre-increment
			// focusHeartbeat, which is never reset, so the first repeat comes one to five ticks
			// later and then every fifth tick.
			boolean wantFocus = !dashing && intercept(c) && c.isWindowActive() && FOCUS_KEY.isDown();
			// 4: focus held (repeated every 5 ticks), 5: focus ended
			if (wantFocus && (!focusing || ++focusHeartbeat % 5 == 0))
				ClientPlayNetworking.send(new BroomInputPayload(BroomInputPayload.FOCUS_START));
			// FOCUS_STOP goes out only on the falling edge and only while a connection exists.
			if (!wantFocus && focusing && c.getConnection() != null)
				ClientPlayNetworking.send(new BroomInputPayload(BroomInputPayload.FOCUS_STOP));
			focusing = wantFocus;
			boolean down = c.options.keyAttack.isDown();
			// Letting go of attack clears the block, so the next press can start a new hold.
			if (!down) blockedUntilRelease = false;
			// A lost gate, an unfocused window or a changed slot cancels the hold. Recording down
			// in blockedUntilRelease stops a still-pressed button from restarting the hold at
			// once.
			if (held && (!intercept(c) || !c.isWindowActive()
					|| c.player.getInventory().getSelectedSlot() != selectedSlot)) {
				// 2: hold cancelled
				if (c.getConnection() != null)
					ClientPlayNetworking.send(new BroomInputPayload(BroomInputPayload.CANCEL));
				held = false;
				blockedUntilRelease = down;
				move = 0;
			}
			// Cancel has already cleared held, so after a cancel neither RELEASE nor KEEP is sent.
			// Otherwise KEEP goes out on ticks 10, 20, 30 and so on after the press.
			if (held && !down) {
				// Mouse-up always ends the hold immediately.
				ClientPlayNetworking.send(new BroomInputPayload(BroomInputPayload.RELEASE));
				held = false;
			} else if (held && ++heartbeat % 10 == 0)
				// 3: still holding
				ClientPlayNetworking.send(new BroomInputPayload(BroomInputPayload.KEEP));
		});
	}

	/**
	 * Adds the partial tick so the fallback animation age advances smoothly between ticks, and
	 * returns 0 with no level loaded.
	 */
	private static double time(Minecraft c) {
		return c.level == null ? 0 : c.level.getGameTime() + c.getDeltaTracker().getGameTimeDeltaPartialTick(false);
	}

	/**
	 * Only the local player's held broom is transformed. Moves from the live animation sample are
	 * checked first, in order. Samples with move 0, 1 or 2 leave the pose untouched, and only when
	 * no sample branch applies does it fall back to the last received motion.
	 */
	public static void pose(PoseStack pose, LivingEntity holder, ItemDisplayContext display) {
		Minecraft c = Minecraft.getInstance();
		if (holder != c.player) return;
		BroomPlayerAnimation.Sample sample = BroomPlayerAnimation.capture(c.player,
				c.getDeltaTracker().getGameTimeDeltaPartialTick(false));
		if (sample != null && sample.move() == 0) return;
		if (sample != null && (sample.move() == 1 || sample.move() == 2))
			return;
		if (sample != null && sample.move() == 14) {
			// Smoothstep over 7 ticks: at age 3.5, t = 0.5 and eases to 0.5, so the item sits 0.18
			// down, and from age 7 on it rests at 0.24 down.
			float t = Math.clamp(sample.age() / 7f, 0f, 1f);
			t = t * t * (3f - 2f * t);
			// side is -1 for the left hand, which mirrors every sideways offset and roll.
			float side = display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? -1f : 1f;
			pose.translate(-side * 0.50, -0.12 - 0.12 * t, -0.15);
			pose.mulPose(Axis.XP.rotationDegrees(-90f));
			return;
		}
		if (sample != null && sample.move() == 8) {
			// Over 10 ticks the roll eases from 180 degrees back to 0, while the offset is scaled
			// by the sample's weight.
			float t = Math.clamp(sample.age() / 10f, 0f, 1f);
			float w = BroomPlayerAnimation.weight(sample);
			float side = display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? -1f : 1f;
			pose.translate(-side * 0.12 * w, 0.16 * w, -0.12 * w);
			pose.mulPose(Axis.ZP.rotationDegrees(-side * 180f * (1f - (t * t * (3f - 2f * t)))));
			return;
		}
		if (sample != null && sample.move() == 9 && sample.bend() == 0) {
			float[] v = BroomPlayerAnimation.motionPose(sample);
			float side = display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? -1f : 1f;
			pose.translate(-side * 0.35, -0.1, -0.4);
			pose.mulPose(Axis.YP.rotationDegrees(v[16] * side));
			pose.mulPose(Axis.XP.rotationDegrees(-v[15]));
			pose.translate(0, -(v[14] - 8f) * 1.4285714 / 16.0, 0);
			return;
		}
		// Reads yaw, pitch and roll from motionPose indexes 16, 15 and 17, with yaw damped to 70
		// percent.
		if (sample != null && BroomCombat.comboMove(sample.move())) {
			float[] v = BroomPlayerAnimation.motionPose(sample);
			float side = display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? -1f : 1f;
			pose.translate(-side * 0.20, (-v[4] - 0.12) * 0.15, -Math.max(0f, v[1]) * 0.45);
			pose.mulPose(Axis.YP.rotationDegrees(v[16] * side * 0.7f));
			pose.mulPose(Axis.XP.rotationDegrees(v[15] + 60f));
			pose.mulPose(Axis.ZP.rotationDegrees(v[17] * side));
			return;
		}
		if (sample != null && BroomPlayerAnimation.heavy(sample)) {
			float[] v = BroomHeavyMotion.sample(sample.age(), sample.charge());
			float side = display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? -1f : 1f;
			// The scale comes before the translation, so the vertical offset is stretched by v[22]
			// as well.
			pose.scale(1f, v[22], 1f);
			pose.translate(-side * 0.15, (-v[4] - 0.12) * 0.22, -Math.max(0f, v[1]) * 0.60);
			pose.mulPose(Axis.ZP.rotationDegrees(v[10] * side * 20f));
			pose.mulPose(Axis.XP.rotationDegrees(v[15] + 25f));
			return;
		}
		// The fallback runs only within 0 to 10 ticks after the last local motion payload, and
		// only while move is nonzero.
		double age = time(c) - started;
		if (age < 0 || age > 10 || move == 0) return;
		float side = display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? -1f : 1f;
		// progress reaches 1 at 9 ticks, and arc = sin(progress·π) is 0 at both ends and 1 at age
		// 4.5. This lets swings and thrusts return to rest on their own.
		float progress = (float) Math.clamp(age / 9.0, 0, 1);
		float arc = (float) Math.sin(progress * Math.PI);
		switch (move) {
			case 1, 2 -> {
				// Moves 1 and 2 sweep in opposite directions. At progress 0 the item starts 0.325
				// to one side, yawed 57.5 degrees, and it crosses the centre at progress 0.5.
				float direction = move == 1 ? side : -side;
				pose.translate(direction * (progress - 0.5) * 0.65, arc * 0.15, -arc * 0.35);
				pose.mulPose(Axis.YP.rotationDegrees(direction * (progress - 0.5f) * 115f));
				pose.mulPose(Axis.ZP.rotationDegrees(direction * arc * 55f));
			}
			case 3 -> {
				// Flips the broom 180 degrees about X first, then thrusts it up to 1.25 forward at
				// the peak of arc.
				pose.mulPose(Axis.XP.rotationDegrees(180f));
				pose.translate(-side * 0.20, -0.15, -arc * 1.25);
				pose.mulPose(Axis.XP.rotationDegrees(-65f * arc));
			}
			case 4 -> {
				pose.translate(-side * arc * 0.40, arc * 0.10, -0.30 * arc);
				// A full 360-degree roll over the nine ticks.
				pose.mulPose(Axis.ZP.rotationDegrees(side * progress * 360f));
				pose.mulPose(Axis.YP.rotationDegrees(side * arc * 70f));
			}
			case 6 -> {
				// Not tied to arc, so the pose holds for the whole window. Each charge level lifts
				// it 0.04, and the wobble amplitude in degrees equals charge.
				pose.translate(-side * 0.20, 0.45 + charge * 0.04, -0.20);
				pose.mulPose(Axis.XP.rotationDegrees(65f));
				pose.mulPose(Axis.ZP.rotationDegrees(side * (15f + (float) Math.sin(age * 2) * charge)));
			}
			default -> {
			}
		}
	}
}
