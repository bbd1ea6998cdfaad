/*
 * A rideable flying broom: the server steers it toward the rider's look direction each tick,
 * charges mana for boosts and for every 8 blocks flown, damages entities along its path, and
 * crashes into a dropped item on hard impacts. Clients replay server position snapshots through
 * BroomFlightInterpolation, or use vanilla interpolation when no snapshot pose is ready. Collision
 * bounds come from a BroomCollisionShape that is cached per yaw and lantern flag, so any yaw
 * change rebuilds the box. Travel distance moves between the item's custom data and the entity
 * through setBroom and returnedBroom, so a partial distance carries across placing and picking up
 * the broom.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.network.BroomFlightPayload;
import com.syrevel.relics.skill.BroomDash;
import com.syrevel.relics.skill.BroomMagic;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RideableBroomEntity extends Entity {
	/**
	 * Synced so that clients learn the broom variant and can rebuild the lantern-dependent
	 * collision box.
	 */
	private static final EntityDataAccessor<ItemStack> STACK = SynchedEntityData.defineId(RideableBroomEntity.class,
			EntityDataSerializers.ITEM_STACK);
	/**
	 * Vanilla three-step interpolation, used on the client only when no snapshot pose is
	 * available.
	 */
	private final InterpolationHandler interpolation = new InterpolationHandler(this, 3);
	/**
	 * Client-only; created lazily by acceptFlightSnapshot and cleared in tick once the broom has
	 * no rider.
	 */
	private BroomFlightInterpolation flightInterpolation;
	private static final EntityDataAccessor<Float> FLIGHT_PITCH = SynchedEntityData.defineId(RideableBroomEntity.class,
			EntityDataSerializers.FLOAT);
	private float visualPitch;
	private float previousVisualPitch;

	public float flightPitch(float delta) {
		return 0.0F;
	}

	public static final double HOVER_HEIGHT = 0.82D, SEAT_BACK = 0.18D;
	public static final float MODEL_SCALE = 1.85F;
	public static final double MODEL_PIVOT = 0.65D;
	private BroomCollisionShape collisionShape;
	private boolean lantern;
	private double distance;

	/**
	 * boostStarted starts far in the past, so a new broom passes the 54-tick boost cooldown and
	 * boostFactor returns 0; collisionBrakeUntil is the tick until which target speed is forced to
	 * 0.
	 */
	private int boostStarted = -10_000, collisionBrakeUntil;
	/**
	 * Maps an entity id to the tick it was first hit; entries expire after 20 ticks.
	 */
	private final Map<UUID, Integer> contactHits = new HashMap<>();
	public static final double MAX_SPEED = 1.35D;

	public boolean moving() {
		// 0.0144 is 0.12 squared, so this means moving faster than 0.12 blocks per tick.
		return !getPassengers().isEmpty() && getDeltaMovement().lengthSqr() > 0.0144;
	}

	public void boost(ServerPlayer rider) {
		// A boost needs the rider holding forward without backward, at least 54 ticks since the
		// last boost, and 70 mana, which is then spent.
		if (getFirstPassenger() != rider || !rider.getLastClientInput().forward()
				|| rider.getLastClientInput().backward() || tickCount - boostStarted < 54
				|| BroomMagic.mana(rider) < 70)
			return;
		BroomMagic.setMana(rider, BroomMagic.mana(rider) - 70);
		boostStarted = tickCount;
	}

	private double boostFactor() {
		double age = tickCount - boostStarted;
		// Ramps up over the first 4 ticks, holds until tick 14, then fades out by tick 54. At age
		// 2 this is ease(0.5) × 1 = 0.5; at age 34 it is 1 × (1 − ease(0.5)) = 0.5.
		return age < 0 || age >= 54 ? 0 : ease(age / 4) * (1 - ease((age - 14) / 40));
	}

	private static double ease(double x) {
		x = Math.clamp(x, 0, 1);
		// Smoothstep on x clamped to [0, 1].
		return x * x * (3 - 2 * x);
	}

	public RideableBroomEntity(EntityType<? extends RideableBroomEntity> type, Level level) {
		super(type, level);
		// Gravity is off because tick applies its own sink rates.
		setNoGravity(true);
	}

	public ItemStack broom() {
		return entityData.get(STACK);
	}

	public void setBroom(ItemStack stack) {
		// Stores a single-item copy and resumes the distance saved in the item's custom data,
		// clamped so it is never negative.
		entityData.set(STACK, stack.copyWithCount(1));
		distance = Math.max(0, stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
				.getDoubleOr("broom_travel_distance", 0));
	}

	private ItemStack returnedBroom() {
		ItemStack stack = broom().copy();
		// Writes the current distance into a copy, so the next placement resumes the fuel count.
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putDouble("broom_travel_distance", distance));
		return stack;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder b) {
		b.define(STACK, new ItemStack(ModItems.MAGIC_BROOM));
		b.define(FLIGHT_PITCH, 0F);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
		super.onSyncedDataUpdated(accessor);
		if (STACK.equals(accessor)) {
			// The lantern flag changes the collision shape, so the box is rebuilt after the stack
			// syncs.
			lantern = broom().is(ModItems.LANTERN_BROOM);
			setBoundingBox(makeBoundingBox());
		}
	}

	private BroomCollisionShape bodyShape() {
		// Reuses the cached shape until yaw or lantern changes.
		if (collisionShape == null || !collisionShape.matches(getYRot(), lantern))
			collisionShape = new BroomCollisionShape(getYRot(), lantern);
		return collisionShape;
	}

	@Override
	protected AABB makeBoundingBox(Vec3 position) {
		return bodyShape().boundsAt(position);
	}

	@Override
	public void setYRot(float yaw) {
		float before = getYRot();
		super.setYRot(yaw);
		if (before != getYRot())
			setBoundingBox(makeBoundingBox());
	}

	public boolean canFit() {
		return bodyShape().isClear(this);
	}

	public Vec3 clipBody(Vec3 movement) {
		return bodyShape().clip(this, movement);
	}

	private void turnToward(float direction) {
		// Moves 45% of the shortest angle toward the rider's yaw. The turn is dropped if the
		// rotated shape would not be clear, so the broom keeps its old heading against walls. The
		// shape is cached first, so setYRot's rebuild reuses it.
		float yaw = Mth.rotLerp(.45F, getYRot(), direction);
		if (yaw == getYRot())
			return;
		BroomCollisionShape next = new BroomCollisionShape(yaw, lantern);
		if (next.isClear(this)) {
			collisionShape = next;
			setYRot(yaw);
		}
	}

	public InterpolationHandler getInterpolation() {
		return interpolation;
	}

	public void acceptFlightSnapshot(BroomFlightPayload snapshot) {
		if (!level().isClientSide())
			return;
		if (flightInterpolation == null)
			flightInterpolation = new BroomFlightInterpolation();
		flightInterpolation.offer(snapshot, this);
	}

	@Override
	public boolean isPickable() {
		return true;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public float maxUpStep() {
		return 0;
	}

	@Override
	protected boolean canAddPassenger(Entity e) {
		// Holds only one passenger, and only a player.
		return getPassengers().isEmpty() && e instanceof Player;
	}

	@Override
	public Vec3 getPassengerRidingPosition(Entity passenger) {
		double yaw = Math.toRadians(getYRot());
		// Shifts the seat SEAT_BACK along the yaw direction, using sin for x and −cos for z.
		return position().add(Math.sin(yaw) * SEAT_BACK, 0.15999999999999992D,
				-Math.cos(yaw) * SEAT_BACK).add(passenger.getVehicleAttachmentPoint(this));
	}

	@Override
	public InteractionResult interact(Player p, InteractionHand hand, Vec3 hit) {
		if (p.isSpectator())
			return InteractionResult.PASS;
		// The client reports success without acting; the server decides.
		if (level().isClientSide())
			return InteractionResult.SUCCESS;
		// Sneaking picks the broom up, with its distance, into the inventory, or drops it if the
		// inventory is full; a ridden broom refuses.
		if (p.isShiftKeyDown()) {
			if (!getPassengers().isEmpty())
				return InteractionResult.FAIL;
			ItemStack stack = returnedBroom();
			if (!p.getInventory().add(stack))
				p.drop(stack, false);
			discard();
			return InteractionResult.SUCCESS;
		}
		return MagicBroomItem.cooling(broom(), level()) || p.getCooldowns().isOnCooldown(broom()) || p.isPassenger()
				? InteractionResult.FAIL
				: p.startRiding(this) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
	}

	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide()) {
			// A snapshot pose overrides vanilla interpolation, which is cancelled so the two do
			// not fight. A step longer than 4.5 blocks is treated as a jump, and its delta
			// movement is zeroed.
			if (getFirstPassenger() == null)
				flightInterpolation = null;
			if (flightInterpolation != null) {
				BroomFlightInterpolation.Pose pose = flightInterpolation.advance(tickCount);
				if (pose != null) {
					Vec3 step = pose.position().subtract(position());
					setPos(pose.position());
					setYRot(pose.yaw());
					setDeltaMovement(step.lengthSqr() > Mth.square(4.5D) ? Vec3.ZERO : step);
					interpolation.cancel();
					return;
				}
			}
			interpolation.interpolate();
			return;
		}
		ServerPlayer rider = getFirstPassenger() instanceof ServerPlayer p ? p : null;
		Vec3 velocity = getDeltaMovement();
		// At peak boost this is 2.5 × 1.35 = 3.375 blocks per tick.
		double speedLimit = MAX_SPEED * (1 + 1.5 * boostFactor());
		if (rider != null) {
			Input input = rider.getLastClientInput();
			// Thrust needs 10 mana and less than 8 unpaid blocks; once 8 blocks are owed and mana
			// cannot cover them, the broom coasts down.
			boolean fuel = BroomMagic.mana(rider) >= 10 && distance < 8;
			if (!fuel) {
				// Without fuel, horizontal speed decays 8% per tick and vertical speed eases 18%
				// toward a sink of −0.10.
				velocity = new Vec3(velocity.x * .92D, velocity.y + (-.10D - velocity.y) * .18D, velocity.z * .92D);
			} else {
				Vec3 look = rider.getLookAngle().normalize();
				// Target speed is 0 while braking or holding back, speedLimit when holding
				// forward, and otherwise a 3% coast decay. Speed closes 30% of the gap each tick:
				// from rest with forward held it reaches 0.405.
				double target = tickCount < collisionBrakeUntil ? 0 : input.backward() ? 0
						: input.forward() ? speedLimit : velocity.length() * .97D;
				double nextSpeed =
						velocity.length() + (target - velocity.length()) * (input.backward() ? .30D : .30D);
				// Heading blends 45% toward the look vector, or uses the look vector directly from
				// rest.
				Vec3 heading = velocity.lengthSqr() < .0001 ? look : velocity.normalize()
						.lerp(look, .45D);
				if (heading.lengthSqr() < .0001)
					heading = look;
				velocity = nextSpeed < .005 ? Vec3.ZERO : heading.normalize().scale(nextSpeed);
				// Without forward thrust the broom sinks gently toward −0.055.
				if (!input.forward() || input.backward())
					velocity = new Vec3(velocity.x, velocity.y + (-.055D - velocity.y) * .12D, velocity.z);
			}
			turnToward(rider.getYRot());
			setXRot(0);
			rider.fallDistance = 0;
		} else {
			// A riderless broom loses 20% of its horizontal speed per tick and settles toward
			// −0.065.
			velocity = new Vec3(velocity.x * .80D, velocity.y + (-.065D - velocity.y) * .18D, velocity.z * .80D);
			setXRot(0);
		}
		entityData.set(FLIGHT_PITCH, getXRot());
		if (velocity.length() > speedLimit)
			velocity = velocity.normalize().scale(speedLimit);
		Vec3 before = position();
		setDeltaMovement(velocity);
		move(MoverType.SELF, velocity);
		Vec3 traveled = position().subtract(before);
		if (rider != null) {
			distance += traveled.length();
			// Contact hits apply only above 0.12 blocks per tick. The 1.2 radius grows with the
			// square of the speed ratio, so traveling 2.7 gives a ratio of 2 and a radius of 4.8.
			if (traveled.lengthSqr() > 0.0144) {
				contactHits.entrySet().removeIf(e -> tickCount - e.getValue() >= 20);
				HashSet<UUID> hits = new HashSet<>(contactHits.keySet());
				// Traces the path at the rider's position rather than the broom's origin.
				Vec3 seat = rider.position().subtract(position());
				double speedRatio = Math.max(1, traveled.length() / MAX_SPEED);
				BroomDash.hitAlongPath(rider, broom(), before.add(seat), position().add(seat), hits,
						1.2 * speedRatio * speedRatio);
				for (UUID id : hits)
					contactHits.putIfAbsent(id, tickCount);
			}
			// Pays 10 mana per full 8 blocks while mana lasts; any remainder carries over.
			while (distance >= 8 && BroomMagic.mana(rider) >= 10) {
				BroomMagic.setMana(rider, BroomMagic.mana(rider) - 10);
				distance -= 8;
			}
			// Impact is the speed that collision removed; above 1.30 with a collision, the broom
			// crashes.
			double impact = velocity.subtract(traveled).length();
			if ((horizontalCollision || verticalCollision) && impact > 1.30D) {
				crash(rider, impact);
				return;
			}
		}
		// Floor contact means landing while moving down; a hit counts as hard when it is on the
		// ceiling or stops more than 0.30 of downward speed.
		boolean floorContact = verticalCollision && velocity.y <= 0;
		boolean hardVerticalImpact = verticalCollision && (!floorContact || velocity.y - traveled.y < -0.30D);
		if (horizontalCollision || hardVerticalImpact) {
			// Keeps 8% of the actual travel and brakes for 6 ticks.
			Vec3 slowed = traveled.scale(.08D);
			setDeltaMovement(slowed.lengthSqr() < .0004 ? Vec3.ZERO : slowed);
			collisionBrakeUntil = tickCount + 6;
		} else if (floorContact) {
			setDeltaMovement(new Vec3(velocity.x, 0, velocity.z));
		}
		if (rider != null) {
			// Sent to every tracking player, and to the rider even when the rider is not among
			// them.
			BroomFlightPayload snapshot = new BroomFlightPayload(getId(), level().getGameTime(), position(), getYRot());
			Collection<ServerPlayer> viewers = PlayerLookup.tracking(this);
			for (ServerPlayer viewer : viewers)
				ServerPlayNetworking.send(viewer, snapshot);
			if (!viewers.contains(rider))
				ServerPlayNetworking.send(rider, snapshot);
		}
		fallDistance = 0;
	}

	private void crash(ServerPlayer rider, double speed) {
		ServerLevel world = (ServerLevel) level();
		ItemStack stack = returnedBroom();
		// The dropped item and both broom kinds go on a 100-tick cooldown. Damage is (speed − 0.5)
		// × 12 clamped to [2, 20], so an impact of 1.5 deals 12.
		MagicBroomItem.markCrashCooldown(stack, world.getGameTime() + 100);
		rider.getCooldowns().addCooldown(new ItemStack(ModItems.MAGIC_BROOM), 100);
		rider.getCooldowns().addCooldown(new ItemStack(ModItems.LANTERN_BROOM), 100);
		ejectPassengers();
		rider.hurtServer(world, rider.damageSources().flyIntoWall(), (float) Math.clamp((speed - .5) * 12, 2, 20));
		ItemEntity drop = spawnAtLocation(world, stack);
		if (drop != null)
			drop.setPickUpDelay(10);
		world.playSound(null, getX(), getY(), getZ(), SoundEvents.SHIELD_BREAK, SoundSource.PLAYERS, 1, .8F);
		discard();
	}

	@Override
	public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
		// A ridden broom cannot be broken; otherwise it drops the broom with its distance and
		// removes itself.
		if (isRemoved() || !getPassengers().isEmpty())
			return false;
		if (source.getEntity() instanceof Player p && p.isSpectator())
			return false;
		spawnAtLocation(world, returnedBroom());
		discard();
		return true;
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		// An invalid stored stack falls back to a plain broom. setBroom sets distance from the
		// item, then TravelDistance overwrites it, so this order matters.
		setBroom(input.read("Broom", ItemStack.CODEC)
				.filter(MagicBroomItem::isBroom)
				.orElseGet(() -> new ItemStack(ModItems.MAGIC_BROOM)));
		distance = Math.max(0, input.getDoubleOr("TravelDistance", 0));
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.store("Broom", ItemStack.CODEC, broom());
		output.putDouble("TravelDistance", distance);
	}
}
