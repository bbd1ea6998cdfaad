/*
 * Runs broom melee on the server as a per-player state machine with three modes: a held press, an
 * airborne dive that ends in a ground slam, and timed combo moves. Client input packets and an
 * end-of-tick loop over all players both drive it, and they share one State per player. That State
 * is created on demand in a weak map, removed on disconnect and cleared when the server stops.
 * Dives and combos end in strikePulse, which picks targets in a shaped area, applies damage and
 * knockback, spends or awards focus through BroomMagic and sets the attack cooldown. Animation
 * codes go out through motion, and forced velocity goes out through syncVelocity.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.enchantment.BroomEnchantments;
import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.network.BroomInputPayload;
import com.syrevel.relics.network.BroomMotionPayload;
import com.syrevel.relics.network.BroomRipplePayload;
import com.syrevel.relics.particle.DivinityParticles;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side broom combat: dives, slams, ground combos and dash input.
 */
public final class BroomCombat {
	/**
	 * Action codes sent to clients in motion payloads; input packets reuse the numbers 0 to 9 with
	 * their own meanings, as read in input.
	 */
	public static final int IDLE = 0, LEFT = 1, RIGHT = 2, THRUST = 3, SPIN = 4, SLAM = 5;
	public static final int CHARGE = 6, IMPACT = 7, FLOURISH = 8, SWEEP = 9, RISING = 10, DOUBLE = 11, WHIRL = 12, FINISH = 13, RIDE = 14;
	/**
	 * Ticks a held press must last before tick turns it into a light attack, and only while the
	 * player is on the ground or in water.
	 */
	public static final int HOLD_TICKS = 6;

	public static boolean comboMove(int action) { return action == LEFT || action == RIGHT || action == SWEEP || action == FINISH; }
	/**
	 * Length of each combo move in ticks. startCombo sets the cooldown 4 ticks before this, and
	 * tick may chain a queued move from that point: LEFT lasts 17, so the next move can start at
	 * tick 13.
	 */
	public static int comboDuration(int action) { return action == FINISH ? 15 : action == SWEEP ? 14 : 17; }
	/**
	 * One pulse offset per move: the hit lands 4 ticks in for FINISH and 3 for the others. tick
	 * walks this array with comboHit.
	 */
	public static int[] comboHits(int action) { return new int[]{action == FINISH ? 4 : action == SWEEP ? 3 : 3}; }

	/**
	 * Dive timeline by charge: at charge 4 the player rises for ticks 0 to 3, hovers until tick 9,
	 * is thrown down at tick 9 and checks for ground from tick 12. At charge 1 the throw comes at
	 * tick 8 and the check from tick 10.
	 */
	public static int contactTicks(int charge) { return charge >= 4 ? 12 : charge >= 2 ? 11 : 10; }
	public static int dropTicks(int charge) { return charge >= 4 ? 9 : 8; }
	/** Ticks the slam locks further attacks after it lands; the client swing ends on the same count. */
	public static int slamRecoveryTicks(int charge) { return 8 + 2 * charge; }
	/**
	 * Weak keys keep a dropped player object from pinning its state; DISCONNECT also removes
	 * entries explicitly.
	 */
	private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();

	/**
	 * Any lookup through here allocates a default State, which is why protectsFall uses get
	 * instead.
	 */
	private static State state(ServerPlayer player) { return STATES.computeIfAbsent(player, ignored -> new State()); }

	/** True for a living, non-spectating player holding a broom in the main hand. */
	public static boolean equipped(ServerPlayer player) { return player.isAlive() && !player.isSpectator() && MagicBroomItem.isBroom(player.getMainHandItem()); }

	public static void initialize() {
		PayloadTypeRegistry.serverboundPlay().register(BroomInputPayload.ID, BroomInputPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(BroomMotionPayload.ID, BroomMotionPayload.CODEC);
		// Each input is queued as a server task rather than handled inside the receiver callback.
		ServerPlayNetworking.registerGlobalReceiver(BroomInputPayload.ID, (payload, context) ->
				context.server().execute(() -> input(context.player(), payload.action())));

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				State state = state(player);
				boolean equipped = equipped(player);
				// equipmentKnown makes the first tick only record the broom, so a player who joins
				// holding one gets no flourish. A change made while any attack mode is active is
				// not announced.
				if (state.equipmentKnown && equipped != state.hadBroom && !state.held && !state.diving && state.activeCombo == IDLE)
					motion(player, equipped ? FLOURISH : IDLE, 0);
				state.equipmentKnown = true;
				state.hadBroom = equipped;
				tick(player);
			}
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> STATES.remove(handler.player));
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> STATES.clear());
	}

	public static void input(ServerPlayer player, int action) {
		// Codes outside 0 to 9 are dropped before any state is created or changed.
		if (action < IDLE || action > SWEEP) return;
		State state = state(player);
		// Input 9, the jump while riding, skips these checks; BroomDash.boost acts only on a ridden broom.
		if (action == 2 || action != SWEEP && (!equipped(player) || player.isShiftKeyDown() || player.isPassenger() || player.isFallFlying())) {
			cancel(player, state);
			BroomDash.stop(player);
			return;
		}
		// Inputs 6 to 9 only steer BroomDash and never reach the attack logic. CHARGE is ignored
		// during a dive so it cannot cancel one.
		if (action >= CHARGE) {
			if (action == FLOURISH) BroomDash.stop(player);
			else if (action == CHARGE && !state.diving) { cancel(player, state); BroomDash.start(player); }
			else if (action == IMPACT) BroomDash.keep(player);
			else if (action == SWEEP) BroomDash.boost(player);
			return;
		}
		// While a dash runs, inputs 0 to 5 do nothing.
		if (BroomDash.active(player)) return;
		// Input 4 keeps focus alive for 12 ticks, so the client must resend it to sustain focus.
		// Input 5 ends it at once.
		if (action == 5) { state.focusUntil = -1; return; }
		if (action == 4) { state.focusUntil = player.tickCount + 12; return; }
		else if (action == 0) {
			// A press during a combo only sets the queue flag, so repeated presses still queue a
			// single follow-up.
			if (state.activeCombo != IDLE) { state.comboQueued = true; return; }
			if (state.held || state.diving || player.tickCount < state.nextAttack) return;
			state.weapon = player.getMainHandItem();
			state.world = player.level();
			// A press on the ground or in water records the weapon and world, then returns without
			// starting an action.
			if (player.onGround() || player.isInWater()) return;
			beginDive(player, state);
		}
		else if (action == 3) { if (state.held) state.heartbeat = player.tickCount; }
		else if (action == 1 && state.held) {
			// Input 1 releases a held press. It rechecks that the same stack is still held in the
			// same world before acting.
			if (!valid(player, state)) { cancel(player, state); return; }
			state.held = false;
			if (state.airborne) beginDive(player, state);
			else if (!state.thrusting) light(player);
			else motion(player, IDLE, 0);
		}
	}

	private static boolean valid(ServerPlayer player, State state) {
		// The stack is compared by identity, so swapping to another broom stack, even an identical
		// one, makes the action invalid.
		return equipped(player) && player.getMainHandItem() == state.weapon && player.level() == state.world && !player.isPassenger() && !player.isFallFlying();
	}

	private static void tick(ServerPlayer player) {
		State state = state(player);
		// Focus replenishes at most once every 4 ticks through nextFocus, and only while no dash,
		// hold, dive or combo is running.
		if (state.focusUntil >= player.tickCount && !BroomDash.active(player)
				&& equipped(player) && !state.held && !state.diving && state.activeCombo == IDLE
				&& !player.isPassenger() && !player.isFallFlying() && player.tickCount >= state.nextFocus) {
			BroomMagic.replenish(player);
			state.nextFocus = player.tickCount + 4;
		}
		if (!state.held && !state.diving && state.activeCombo == IDLE) return;
		// Sneaking aborts any running action, just as losing the broom does.
		if (!valid(player, state) || player.isShiftKeyDown()) {
			cancel(player, state);
			return;
		}
		if (state.activeCombo != IDLE) {
			int elapsed = player.tickCount - state.comboStarted;
			int action = state.activeCombo;
			int[] hits = comboHits(action);
			// The loop catches up on every offset already passed. The post-increment passes the
			// current pulse index before advancing it.
			while (state.comboHit < hits.length && elapsed >= hits[state.comboHit])
				strikePulse(player, action, 0, state.comboHit++);
			// A queued move chains only on the ground; in the air the combo runs to its full
			// length and then goes idle.
			if (elapsed >= comboDuration(action) - 4 && state.comboQueued && player.onGround()) {
				state.activeCombo = IDLE;
				state.comboQueued = false;
				startCombo(player, state);
				return;
			}
			if (elapsed >= comboDuration(action)) {
				state.activeCombo = IDLE;
				state.comboQueued = false;
			}
			return;
		}
		if (state.diving) {
			// Zeroed every dive tick so the slam landing deals no accumulated fall damage.
			player.fallDistance = 0.0;
			int elapsed = player.tickCount - state.diveStarted;
			int drop = dropTicks(state.charge);
			int strike = contactTicks(state.charge);
			// Rises briefly, then drops straight down.
			if (elapsed < drop) {
				Vec3 movement = player.getDeltaMovement();
				// Upward speed for the first 4 ticks is 0.75 at charge 4, 0.38 at charge 2 or 3
				// and 0.30 below that; horizontal speed decays by 0.65 each tick.
				double lift = state.charge >= 4 ? 0.75 : state.charge >= 2 ? 0.38 : 0.30;
				player.setDeltaMovement(movement.x * 0.65, elapsed < 4 ? lift : 0.0, movement.z * 0.65);
				syncVelocity(player);
			} else if (elapsed == drop) {
				player.setDeltaMovement(0.0, state.charge >= 4 ? -1.65 : -1.25, 0.0);
				syncVelocity(player);
			}
			if (elapsed >= strike) {
				BlockHitResult hit = impactHit(player, state.charge);
				// The dive lands when the ray ahead finds a block or the player is grounded or in
				// water. Otherwise it retries every tick.
				if (hit.getType() == HitResult.Type.BLOCK || player.onGround() || player.isInWater()) {
					state.impactCenter = hit.getType() == HitResult.Type.BLOCK ? hit.getLocation() : player.position();
					state.diving = false;
					strike(player, SLAM, state.charge);
				}
			}
			// A dive that never finds ground is cancelled after 65 ticks.
			if (state.diving && elapsed > 65) cancel(player, state);
			return;
		}
		if (!state.held) return;
		// A hold needs an input 3 heartbeat at least every 30 ticks, or it is cancelled.
		if (player.tickCount - state.heartbeat > 30) { cancel(player, state); return; }
		int age = player.tickCount - state.started;
		if (age < HOLD_TICKS) return;
		if (!player.onGround() && !player.isInWater()) { cancel(player, state); return; }
		if (player.tickCount >= state.nextAttack) { state.held = false; light(player); }
	}


	private static void beginDive(ServerPlayer player, State state) {
		// A dive attempted during cooldown cancels everything instead of waiting.
		if (player.tickCount < state.nextAttack) { cancel(player, state); return; }
		state.charge = BroomMagic.stages(player);
		state.diving = true;
		state.impactPlayed = false;
		state.impactCenter = null;
		state.diveStarted = player.tickCount;
		// Horizontal speed drops to 40% and a small hop of 0.16 starts the rise.
		player.setDeltaMovement(player.getDeltaMovement().x * 0.4, 0.16, player.getDeltaMovement().z * 0.4);
		player.fallDistance = 0.0;
		syncVelocity(player);
		motion(player, SLAM, state.charge);
	}

	/** True while a dive is in progress for a player still validly holding the broom. */
	public static boolean protectsFall(ServerPlayer player) {
		State state = STATES.get(player);
		return state != null && state.diving && valid(player, state);
	}

	private static void cancel(ServerPlayer player, State state) {
		// IDLE is sent only if something was running, so repeated cancels don't spam clients;
		// nextAttack is left untouched.
		if (state.held || state.diving || state.activeCombo != IDLE) motion(player, IDLE, 0);
		state.activeCombo = IDLE; state.comboQueued = false;
		state.held = false; state.diving = false; state.impactPlayed = false; state.thrusting = false; state.combo = 0; state.focusUntil = -1;
	}

	public static boolean blocksVanillaAttack(ServerPlayer player) {
		State state = state(player);
		// Unlike protectsFall, this creates state for unknown players.
		return state.diving || BroomDash.active(player) || player.tickCount < state.nextAttack;
	}

	public static void vanillaAttackStarted(ServerPlayer player) { motion(player, IDLE, 0); }

	/** Begins a dive when the player is airborne and not on attack cooldown. */
	public static void light(ServerPlayer player) {
		// Only starts a dive: on the ground or in water it does nothing.
		if (!equipped(player) || blocksVanillaAttack(player) || player.onGround() || player.isInWater()) return;
		State state = state(player);
		state.weapon = player.getMainHandItem();
		state.world = player.level();
		beginDive(player, state);
	}

	private static void startCombo(ServerPlayer player, State state) {
		// After a gap of more than 35 ticks the sequence LEFT, RIGHT, FINISH, LEFT, SWEEP restarts
		// from LEFT; otherwise it wraps after SWEEP.
		if (player.tickCount - state.lastCombo > 35) state.combo = 0;
		int action = new int[]{LEFT, RIGHT, FINISH, LEFT, SWEEP}[state.combo % 5];
		state.combo = (state.combo + 1) % 5;
		state.impactCenter = null;
		state.lastCombo = player.tickCount;
		state.activeCombo = action; state.comboStarted = player.tickCount; state.comboHit = 0;
		state.comboAwarded = false;
		state.weapon = player.getMainHandItem(); state.world = player.level();
		state.nextAttack = player.tickCount + comboDuration(action) - 4;
		if (action == LEFT || action == RIGHT) player.swing(InteractionHand.MAIN_HAND, true);
		motion(player, action, 0);
	}

	public static boolean strike(ServerPlayer player, int action, int charge) {
		return strikePulse(player, action, charge, -1);
	}

	private static boolean strikePulse(ServerPlayer player, int action, int charge, int pulse) {
		State state = state(player);
		// The cooldown gate applies only to single strikes (pulse -1); combo pulses may land
		// during the cooldown set by startCombo.
		if (!equipped(player) || (pulse < 0 && player.tickCount < state.nextAttack) || action < LEFT || (action > SLAM && !comboMove(action))) return false;
		// The charge argument is overwritten: a slam uses the focus consumed now, and every other
		// move uses 0.
		charge = action == SLAM ? BroomMagic.consumeFocus(player) : 0;
		int density = action == SLAM ? BroomEnchantments.density(player.registryAccess(), player.getMainHandItem()) : 0;
		// Reach depends on the move; the slam grows with charge and enchantment density.
		double range = action == THRUST ? 4.5
				: action == SLAM ? 3.0 + charge * 0.45 + BroomEnchantments.radius(density)
				: action == SPIN ? 3.9 : 3.5;
		double mult = action == THRUST ? 1.1 : action == SPIN ? 1.3
				: action == SLAM ? (charge == 0 ? 1.6 : new double[]{1.0, 1.5, 2.5, 4.0, 8.0}[charge])
				: 1.0;
		if (comboMove(action)) mult = action == FINISH ? 1.6 : action == SWEEP ? 1.25 : 1.0;
		// Single strikes and pulse 0 pay the magic cost and record whether they surged; later
		// pulses reuse that result without paying again.
		boolean surged = pulse > 0 ? state.comboMagic
				: BroomMagic.payForAttack(player, action == SLAM ? BroomMagic.HEAVY_ATTACK_COST : BroomMagic.NORMAL_ATTACK_COST);
		if (pulse == 0) state.comboMagic = surged;
		ServerLevel world = player.level(); ItemStack weapon = player.getMainHandItem();
		DamageSource source = player.damageSources().playerAttack(player);
		Vec3 forward = new Vec3(-Math.sin(Math.toRadians(player.getYRot())), 0, Math.cos(Math.toRadians(player.getYRot())));
		// For example, attack damage 7 on a surged charge 3 slam gives 7 × 4.0 × 1.5 = 42 before
		// enchantments.
		float baseDamage = (float)(player.getAttributeValue(Attributes.ATTACK_DAMAGE) * mult * (surged ? 1.5 : 1.0));
		double impulse = 0.7 * (action == SLAM ? 1.2 + charge * 0.15 : action == SPIN ? 1.2 : 1.0) * (surged ? 1.3 : 1.0);
		double lift = 0.42 * (action == SLAM ? 1.2 + charge * 0.2 : 1.0) * (surged ? 1.7 : 1.0);
		// A slam centres on the landing point stored by tick, falling back to a fresh ground ray;
		// other moves centre on the player.
		Vec3 impact = action == SLAM ? (state.impactCenter != null ? state.impactCenter : impactHit(player, charge).getLocation()) : player.position();
		boolean hit = false;
		// The search box spans range horizontally, 2.5 below the centre and 3.5 above it; inShape
		// then narrows it.
		AABB box = new AABB(impact.x - range, impact.y - 2.5, impact.z - range,
				impact.x + range, impact.y + 3.5, impact.z + range);
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, box)) {
			if (!canHit(player, target) || !inShape(impact, target, forward, action, range)) continue;
			Vec3 before = target.getDeltaMovement();
			float damage = EnchantmentHelper.modifyDamage(world, weapon, target, source, baseDamage);
			// Slam damage adds a share of the target's max health scaled by density, then falls
			// off toward the rim.
			if (action == SLAM) {
				damage = (float)((damage * BroomEnchantments.multiplier(density)
						+ target.getMaxHealth() * BroomEnchantments.healthBonus(density))
						* impactFalloff(impact, target, range));
			}
			// A refused hit gives no knockback, no effects and does not count as a hit.
			if (!target.hurtServer(world, source, damage)) continue;
			hit = true;
			player.setLastHurtMob(target);
			EnchantmentHelper.doPostAttackEffectsWithItemSource(world, target, source, weapon);
			if (action == SLAM) {
				// Slowness lasts 100 ticks at amplifier 3 for charge 4 or more, otherwise
				// amplifier 1.
				target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, charge >= 4 ? 3 : 1), player);
				target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0), player);
			}
			// Knockback is scaled by 1 minus resistance; at full resistance vertical speed stays
			// unchanged.
			double resistance = Math.clamp(1.0 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 0.0, 1.0);
			Vec3 outward = action == THRUST ? forward : target.position().subtract(impact).multiply(1, 0, 1).normalize();
			// A target almost at the centre normalizes to a near-zero vector, so forward is used
			// instead.
			if (outward.lengthSqr() < 0.01) outward = forward;
			target.setDeltaMovement(before.x + outward.x * impulse * resistance,
					resistance > 0.0 ? Math.max(0.0, before.y) + lift * resistance : before.y,
					before.z + outward.z * impulse * resistance); target.hurtMarked = true;
			if (target instanceof ServerPlayer targetPlayer) syncVelocity(targetPlayer);
		}
		// Non-slam hits add focus once per single strike, or once per combo move.
		if (hit && action != SLAM && (pulse < 0 || !state.comboAwarded)) {
			BroomMagic.addFocus(player, 40);
			if (pulse >= 0) state.comboAwarded = true;
		}
		// Durability, exhaustion and the attack ticker are charged once per single strike or per
		// combo move (pulse 0).
		if (pulse <= 0) {
			weapon.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
			player.causeFoodExhaustion(0.1F);
			player.resetAttackStrengthTicker();
		}
		// Attack speed 1.6 gives ceil(12.5) = 13 ticks; a charge 2 slam adds 12 recovery ticks, so
		// the next attack is 25 ticks away.
		int cycle = (int)Math.ceil(20.0 / Math.max(0.1, player.getAttributeValue(Attributes.ATTACK_SPEED)));
		if (pulse < 0) state.nextAttack = player.tickCount + Math.max(6, cycle) + (action == SLAM ? slamRecoveryTicks(charge) : 0);
		if (pulse < 0) {
			player.swing(InteractionHand.MAIN_HAND, true);
			motion(player, action == SLAM ? IMPACT : action, charge);
		}
		// A slam shows the ground impact; FINISH reuses it at charge 0, and other moves only play
		// a sound.
		if (action == SLAM) {
			if (!state.impactPlayed) groundImpact(player, charge, true);
			state.impactPlayed = false;
		}
		else if (action == FINISH) groundImpact(player, 0, true);
		else playAttackSound(player, action);
		// Returns true even when nothing was hit; false means only that the gate refused the
		// strike.
		return true;
	}


	/** Combat rules: no self, teammates, owned pets, armor stands, unseen targets or protected players. */
	static boolean canHit(ServerPlayer player, LivingEntity target) {
		if (target == player || !target.isAlive() || target.isSpectator() || player.isAlliedTo(target)
				|| !player.hasLineOfSight(target)) return false;
		if (target instanceof ArmorStand) return false;
		if (target instanceof TamableAnimal pet && pet.isOwnedBy(player)) return false;
		// Other players are hit only when canHarmPlayer allows it.
		return !(target instanceof ServerPlayer other) || player.canHarmPlayer(other);
	}

	/** Reduces damage by up to 45% across the outer 0.75 blocks of the radius. */
	private static float impactFalloff(Vec3 impact, LivingEntity target, double radius) {
		double distance = Math.max(0.0, target.getBoundingBox().getCenter()
				.subtract(impact).horizontalDistance() - target.getBbWidth() * 0.5);
		double inner = radius - 0.75;
		// Smoothstep over the outer band: with radius 4 the band starts at 3.25, so a target edge
		// at 3.625 gives t 0.5 and a factor of 0.775.
		double t = Math.clamp((distance - inner) / (radius - inner), 0.0, 1.0);
		return (float)(1.0 - 0.45 * t * t * (3.0 - 2.0 * t));
	}

	private static boolean inShape(Vec3 impact, LivingEntity target, Vec3 forward, int action, double range) {
		// Measure from the target's bounding-box center rather than its feet.
		Vec3 relative = target.getBoundingBox().getCenter().subtract(impact.add(0, 0.9, 0));
		double targetRadius = Math.min(0.8, target.getBbWidth() * 0.5);
		if (Math.abs(relative.y) > 1.8 + target.getBbHeight() * 0.5)
			return false;
		double facingDistance = relative.dot(forward);
		// This is the perpendicular distance from the forward line, because forward has unit
		// length.
		double side = Math.abs(relative.x * forward.z - relative.z * forward.x);
		// A thrust hits a straight corridor ahead, 0.7 plus the target's radius to each side.
		if (action == THRUST) return facingDistance >= 0 && facingDistance <= range + targetRadius && side <= 0.7 + targetRadius;
		if (relative.horizontalDistance() > range + targetRadius) return false;
		// SPIN, WHIRL and SLAM hit a full circle. Other moves require facingDistance of at least
		// 0.25 times the horizontal distance, which is roughly a 150° arc for a thin target.
		return action == SPIN || action == WHIRL || action == SLAM
				|| facingDistance >= relative.horizontalDistance() * 0.25 - targetRadius;
	}

	/**
	 * A player's own client runs its movement, so the new velocity is sent to it explicitly.
	 */
	private static void syncVelocity(ServerPlayer player) { player.connection.send(new ClientboundSetEntityMotionPacket(player)); }

	static void motion(ServerPlayer player, int action, int charge) {
		BroomMotionPayload payload = new BroomMotionPayload(player.getId(), action, charge);
		ServerPlayNetworking.send(player, payload);
		// The owner gets the payload first; the loop skips the owner so it is not sent twice.
		for (ServerPlayer observer : PlayerLookup.tracking(player)) if (observer != player) ServerPlayNetworking.send(observer, payload);
	}

	private static void playAttackSound(ServerPlayer player, int action) {
		player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
				action == SLAM ? SoundEvents.PLAYER_ATTACK_STRONG : SoundEvents.PLAYER_ATTACK_SWEEP,
				SoundSource.PLAYERS, 0.8F, action == SLAM ? 0.7F : 1.0F);
	}

	private static BlockHitResult impactHit(ServerPlayer player, int charge) {
		Vec3 forward = new Vec3(-Math.sin(Math.toRadians(player.getYRot())), 0,
				Math.cos(Math.toRadians(player.getYRot())));
		// The ray starts 1.8 + 0.2 × charge blocks ahead (2.6 at charge 4) and runs from 1.5 above
		// to 3 below, ignoring fluids.
		Vec3 center = player.position().add(forward.scale(1.8 + charge * 0.2));
		return player.level().clip(new ClipContext(center.add(0, 1.5, 0), center.add(0, -3.0, 0),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
	}

	private static boolean groundImpact(ServerPlayer player, int charge, boolean playAirSound) {
		ServerLevel world = player.level();
		BlockHitResult hit = impactHit(player, charge);
		// With no block below, only the air smash sound plays and no visuals are sent.
		if (hit.getType() != HitResult.Type.BLOCK) {
			if (playAirSound) world.playSound(null, player.getX(), player.getY(), player.getZ(),
					SoundEvents.MACE_SMASH_AIR, SoundSource.PLAYERS, 1.0F, 1.0F);
			return false;
		}
		Vec3 center = state(player).impactCenter != null ? state(player).impactCenter : hit.getLocation();
		// The 0.01 drop makes a point lying exactly on a block top resolve to the block underneath
		// it.
		world.levelEvent(2013,
				BlockPos.containing(center.add(0, -0.01, 0)), 750);
		world.sendParticles(DivinityParticles.BROOM_SLAM_FLASH, center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
		// The ripple goes to every player within 64 blocks of the centre, whether or not they
		// track the attacker.
		for (ServerPlayer near : PlayerLookup.around(world, center, 64.0)) ServerPlayNetworking.send(near, new BroomRipplePayload(center.x, center.y, center.z, charge));
		world.playSound(null, center.x, center.y, center.z,
				charge >= 2 ? SoundEvents.MACE_SMASH_GROUND_HEAVY : SoundEvents.MACE_SMASH_GROUND,
				SoundSource.PLAYERS, 1.0F, 1.0F);
		return true;
	}

	private static final class State {
		/**
		 * nextAttack, heartbeat, started and the other timing fields are tick counts. focusUntil
		 * -1 means not focusing. lastCombo starts at -100 so the first combo always begins at
		 * LEFT. weapon and world pin the action to one stack and level.
		 */
		boolean held, airborne, thrusting, diving, equipmentKnown, hadBroom, impactPlayed, comboQueued, comboMagic, comboAwarded; int activeCombo, comboStarted, comboHit, focusUntil = -1, nextFocus;
		int started, heartbeat, nextAttack, combo, lastCombo = -100, charge, diveStarted; Vec3 impactCenter; ItemStack weapon; ServerLevel world;
	}

}
