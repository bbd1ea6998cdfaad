/*
 * Defines a large phantom that spawns carrying an armed skeleton or stray rider and starts diving
 * at players only once that rider is dead. Each server AI step picks a flight target: an idle
 * circle around an anchor, an orbit point around the target, or the target itself while charging.
 * The custom move control turns that target into velocity, and obstacle avoidance takes precedence
 * over it. The entity tick creates the rider, refreshes the rider-dead flag and detects charge
 * hits by sweeping the body centre between ticks. A hit, a timeout, a collision or an avoidance
 * detour ends a charge with a random recovery delay.
 */
package com.syrevel.relics.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class StrayPhantomEntity extends Phantom {
    /**
     * Point the move control steers toward; null until the first AI step, and the move control
     * does nothing while it is null.
     */
    private Vec3 flightTarget;
    /**
     * Centre of the idle circle, fixed at the position where the target was lost and cleared as
     * soon as a valid target exists.
     */
    private Vec3 idleAnchor;
    private boolean charging;
    private int chargeTicks;
    private int recoveryTicks;
    private boolean riderCreated;
    /**
     * Target the current orbit height and direction were rolled for; a different target triggers a
     * fresh roll.
     */
    private LivingEntity orbitTarget;
    private double orbitHeight = 2.5;
    private int orbitDirection = 1;
    private EntityReference<LivingEntity> riderReference;
    /**
     * Sticky flag: once set it is only cleared by loading a save that stored false.
     */
    private boolean riderDead;

    /**
     * Marks the rider dead only when the reference resolves to a living entity that is no longer
     * alive; a rider that cannot be resolved leaves the flag unchanged, so it still counts as
     * alive.
     */
    private boolean riderAlive() {
        LivingEntity rider = EntityReference.getLivingEntity(this.riderReference, this.level());
        if (rider != null && !rider.isAlive()) {
            this.riderDead = true;
        }
        return !this.riderDead;
    }

    public StrayPhantomEntity(EntityType<? extends Phantom> type, Level world) {
        super(type, world);
        this.xpReward = StrayPhantomRules.EXPERIENCE;
        // Replaces the phantom's move control so all flight goes through ChargeMoveControl.
        this.moveControl = new ChargeMoveControl();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Scale 1.5 enlarges the bounding box, which the hit sweep and the path probes use.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.SCALE, StrayPhantomRules.SIZE_MULTIPLIER);
    }

    @Override
    protected void registerGoals() {
        // Only a target goal is registered, and super is not called, so none of the phantom's own
        // behaviour goals run; this class's AI step does all the flying. The goal picks the
        // nearest player, checked on a random interval of 10, and needs sight.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, null));
    }

    @Override
    public LivingEntity getControllingPassenger() {
        // Returning null keeps the mounted rider from being treated as the driver, so movement
        // stays with this entity's AI.
        return null;
    }

    private boolean validTarget(LivingEntity target) {
        return target != null
                && target.isAlive()
                && !target.isSpectator()
                && !(target instanceof Player player && player.isCreative())
                && !this.isAlliedTo(target)
                && !this.hasPassenger(target)
                && this.distanceToSqr(target) <= 9216.0;
    }

    @Override
    protected void customServerAiStep(ServerLevel world) {
        super.customServerAiStep(world);
        LivingEntity target = this.getTarget();
        if (!this.validTarget(target)) {
            this.setTarget(null);
            this.charging = false;
            this.orbitTarget = null;
            // Recovery keeps counting down while idle, so a delay started before the target was
            // lost still expires.
            if (this.recoveryTicks > 0) this.recoveryTicks--;
            if (this.idleAnchor == null) this.idleAnchor = this.position();
            // 0.025 radians per tick completes the 7-block circle in about 251 ticks; adding the
            // entity id times 13 gives nearby phantoms different phases.
            double angle = (this.tickCount + this.getId() * 13) * 0.025;
            this.flightTarget = this.idleAnchor.add(Math.cos(angle) * 7.0, 2.0, Math.sin(angle) * 7.0);
            return;
        }
        this.idleAnchor = null;
        if (this.orbitTarget != target) {
            this.orbitTarget = target;
            // Orbit height is rolled in the range 2 to 3 blocks above the target.
            this.orbitHeight = 2.0 + this.random.nextDouble();
            this.orbitDirection = this.random.nextBoolean() ? 1 : -1;
            this.charging = false;
        }
        // While the rider lives the phantom only circles and never dives.
        if (this.riderAlive()) {
            this.charging = false;
            this.circle(target);
        } else if (this.charging) {
            this.chargeTicks++;
            // Each charging tick re-aims at the target's mid-height so the dive follows a moving
            // target.
            this.flightTarget = new Vec3(target.getX(), target.getY(0.5), target.getZ());
            // A charge lasting 100 ticks, or touching any block, ends in recovery.
            if (this.chargeTicks >= 100 || this.horizontalCollision || this.verticalCollision) this.beginRecovery();
        } else {
            if (this.recoveryTicks > 0) this.recoveryTicks--;
            this.circle(target);
            // false is passed for the rider because this branch only runs once riderAlive has
            // returned false.
            if (StrayPhantomRules.canDive(false, this.recoveryTicks, this.hasLineOfSight(target))) this.beginCharge(target);
        }
    }

    private void circle(LivingEntity target) {
        // Takes the bearing from the target to the phantom and leads it by 0.6 radians in the
        // orbit direction, so the point stays ahead on the circle of radius 5.
        double angle = Math.atan2(this.getZ() - target.getZ(), this.getX() - target.getX()) + this.orbitDirection * 0.6;
        this.flightTarget = new Vec3(
                target.getX() + Math.cos(angle) * StrayPhantomRules.ORBIT_RADIUS,
                Math.min(this.level().getMaxY() - 3, target.getY() + this.orbitHeight),
                target.getZ() + Math.sin(angle) * StrayPhantomRules.ORBIT_RADIUS);
    }

    private void beginCharge(LivingEntity target) {
        this.charging = true;
        this.chargeTicks = 0;
        this.flightTarget = new Vec3(target.getX(), target.getY(0.5), target.getZ());
        this.playSound(SoundEvents.PHANTOM_SWOOP, 1.5F, 0.95F + this.random.nextFloat() * 0.1F);
    }

    private void beginRecovery() {
        this.charging = false;
        this.chargeTicks = 0;
        // nextInt(21) yields 0 to 20, so recovery lasts 40 to 60 ticks.
        this.recoveryTicks = StrayPhantomRules.recoveryTicks(this.random.nextInt(21));
        this.orbitHeight = 2.0 + this.random.nextDouble();
    }

    private final class ChargeMoveControl extends MoveControl {
        /**
         * Current cruising speed; it ramps toward a goal each tick rather than jumping.
         */
        private float targetSpeed = 0.1F;
        private Vec3 avoidancePoint;
        private Vec3 lastProgressPosition;
        private int avoidanceTicks;
        private int stalledTicks;
        /**
         * Tick count before which no new obstacle probe runs.
         */
        private int nextProbeAge;

        /**
         * Sweeps the phantom's box, slightly shrunk and widened to cover passengers, along the
         * offset in steps of at most 0.3 blocks; an offset of length 2.0 gives ceil(6.67) = 7
         * probes. Any probe touching a block or the world border fails the path.
         */
        private boolean clearPath(Vec3 offset) {
            AABB box = StrayPhantomEntity.this.getBoundingBox().deflate(0.04);
            for (Entity passenger : StrayPhantomEntity.this.getPassengers()) box = box.minmax(passenger.getBoundingBox().deflate(0.04));
            int steps = Math.max(1, (int) Math.ceil(offset.length() / 0.3));
            for (int i = 1; i <= steps; i++) {
                AABB probe = box.move(offset.scale((double) i / steps));
                if (!StrayPhantomEntity.this.level().noBlockCollision(StrayPhantomEntity.this, probe)
                        || !StrayPhantomEntity.this.level().noBorderCollision(StrayPhantomEntity.this, probe)) return false;
            }
            return true;
        }

        /**
         * Returns true when it has steered this tick, so the normal steering is skipped. Moving
         * less than 0.2 blocks (0.04 squared) from the last progress point counts as a stalled
         * tick.
         */
        private boolean avoidObstacle() {
            if (this.lastProgressPosition == null) this.lastProgressPosition = StrayPhantomEntity.this.position();
            if (StrayPhantomEntity.this.distanceToSqr(this.lastProgressPosition) < 0.04) this.stalledTicks++;
            else {
                this.stalledTicks = 0;
                this.lastProgressPosition = StrayPhantomEntity.this.position();
            }
            Vec3 wanted = StrayPhantomEntity.this.flightTarget.subtract(StrayPhantomEntity.this.position());
            if (this.avoidancePoint != null) {
                Vec3 offset = this.avoidancePoint.subtract(StrayPhantomEntity.this.position());
                // An existing detour is dropped when its 32 ticks run out, when within 0.6 blocks
                // (0.36 squared) of it, after 12 stalled ticks, or when the next step of up to 0.8
                // blocks is blocked.
                if (--this.avoidanceTicks <= 0 || offset.lengthSqr() < 0.36 || this.stalledTicks >= 12
                        || !this.clearPath(offset.normalize().scale(Math.min(0.8, offset.length())))) this.avoidancePoint = null;
            }
            // Probing runs at most every 4 ticks.
            if (this.avoidancePoint == null && StrayPhantomEntity.this.tickCount >= this.nextProbeAge) {
                this.nextProbeAge = StrayPhantomEntity.this.tickCount + 4;
                // Looks ahead toward the flight target by three times the current speed, at least
                // 2 blocks but never past the target, and separately along twice the current
                // velocity.
                Vec3 ahead = wanted.normalize().scale(Math.min(wanted.length(), Math.max(2.0, StrayPhantomEntity.this.getDeltaMovement().length() * 3.0)));
                Vec3 momentum = StrayPhantomEntity.this.getDeltaMovement().scale(2.0);
                if (StrayPhantomEntity.this.horizontalCollision || StrayPhantomEntity.this.verticalCollision
                        || this.stalledTicks >= 12 || !this.clearPath(ahead) || !this.clearPath(momentum)) {
                    // The escape offset is searched with clearPath as its test; when none is found
                    // no detour is set and normal steering continues.
                    Vec3 escape = ChargingPhantomRules.escapeOffset(wanted, this::clearPath);
                    if (escape != null) {
                        this.avoidancePoint = StrayPhantomEntity.this.position().add(escape);
                        this.avoidanceTicks = 32;
                        this.stalledTicks = 0;
                        this.lastProgressPosition = StrayPhantomEntity.this.position();
                        // Taking a detour aborts a charge into recovery, so the phantom does not
                        // resume a dive from a position it swerved to.
                        if (StrayPhantomEntity.this.charging) StrayPhantomEntity.this.beginRecovery();
                    }
                }
            }
            if (this.avoidancePoint == null) return false;
            Vec3 offset = this.avoidancePoint.subtract(StrayPhantomEntity.this.position());
            // Speed toward the detour point is half the remaining distance, capped, so it slows on
            // approach; the result is blended 45% into the current velocity.
            Vec3 desired = offset.normalize().scale(Math.min(0.29340277777777785, offset.length() * 0.5));
            StrayPhantomEntity.this.setDeltaMovement(StrayPhantomEntity.this.getDeltaMovement().lerp(desired, 0.45));
            if (offset.horizontalDistanceSqr() > 1.0E-6) {
                // Yaw turns at most 12 degrees per tick; atan2 in degrees minus 90 converts the
                // heading to the game's yaw.
                StrayPhantomEntity.this.setYRot(Mth.approachDegrees(StrayPhantomEntity.this.getYRot(),
                        (float) Math.toDegrees(Math.atan2(offset.z, offset.x)) - 90.0F, 12.0F));
            }
            StrayPhantomEntity.this.yBodyRot = StrayPhantomEntity.this.getYRot();
            StrayPhantomEntity.this.setXRot((float) Math.toDegrees(Math.atan2(offset.y, offset.horizontalDistance())));
            // Speed is reset so normal flight resumes at 0.35 after a detour and ramps up again.
            this.targetSpeed = 0.35F;
            return true;
        }

        ChargeMoveControl() {
            super(StrayPhantomEntity.this);
        }

        @Override
        public void tick() {
            if (StrayPhantomEntity.this.flightTarget == null) return;
            if (this.avoidObstacle()) return;
            // Orbiting uses orbitVelocity from the current offset rather than flying to the flight
            // target's position; only its height is used.
            if (!StrayPhantomEntity.this.charging && StrayPhantomEntity.this.validTarget(StrayPhantomEntity.this.getTarget())) {
                LivingEntity target = StrayPhantomEntity.this.getTarget();
                Vec3 desired = StrayPhantomRules.orbitVelocity(StrayPhantomEntity.this.position().subtract(target.position()),
                        StrayPhantomEntity.this.flightTarget.y - target.getY(), StrayPhantomEntity.this.orbitDirection);
                // Blending 35% per tick smooths the orbit; yaw then follows the velocity at up to
                // 24 degrees per tick.
                StrayPhantomEntity.this.setDeltaMovement(StrayPhantomEntity.this.getDeltaMovement().lerp(desired, 0.35));
                Vec3 velocity = StrayPhantomEntity.this.getDeltaMovement();
                StrayPhantomEntity.this.setYRot(Mth.approachDegrees(StrayPhantomEntity.this.getYRot(),
                        (float) Math.toDegrees(Math.atan2(velocity.z, velocity.x)) - 90.0F, 24.0F));
                StrayPhantomEntity.this.yBodyRot = StrayPhantomEntity.this.getYRot();
                StrayPhantomEntity.this.setXRot((float) Math.toDegrees(Math.atan2(velocity.y, velocity.horizontalDistance())));
                return;
            }
            // This path runs while charging or while idle with no valid target.
            double dx = StrayPhantomEntity.this.flightTarget.x - StrayPhantomEntity.this.getX();
            double dy = StrayPhantomEntity.this.flightTarget.y - StrayPhantomEntity.this.getY();
            double dz = StrayPhantomEntity.this.flightTarget.z - StrayPhantomEntity.this.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // A target straight above or below gets only vertical velocity, capped at 0.65,
            // because no heading can be derived.
            if (horizontal < 1.0E-5) {
                StrayPhantomEntity.this.setDeltaMovement(StrayPhantomEntity.this.getDeltaMovement().lerp(
                        new Vec3(0.0, Mth.clamp(dy * 0.2, -0.65, 0.65), 0.0), 0.3));
                return;
            }
            // Steep climbs shrink horizontal travel: dy 3 over horizontal 10 gives factor 1 -
            // 2.1/10 = 0.79, never below 0.05.
            double factor = Math.max(0.05, 1.0 - Math.abs(dy * 0.7) / horizontal);
            dx *= factor;
            dz *= factor;
            horizontal = Math.sqrt(dx * dx + dz * dz);
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            float oldYaw = StrayPhantomEntity.this.getYRot();
            float desiredYaw = (float) (Mth.atan2(dz, dx) * 180.0 / Math.PI);
            // Yaw is turned 7 degrees per tick while charging and 5 otherwise, with a 90-degree
            // shift converting between the game's yaw and the atan2 heading.
            StrayPhantomEntity.this.setYRot(Mth.approachDegrees(Mth.wrapDegrees(StrayPhantomEntity.this.getYRot() + 90.0F),
                    Mth.wrapDegrees(desiredYaw), StrayPhantomEntity.this.charging ? 7 : 5) - 90.0F);
            StrayPhantomEntity.this.yBodyRot = StrayPhantomEntity.this.getYRot();
            float maximum = 1.8F;
            // Slow down while a charge is still turning sharply
            if (StrayPhantomEntity.this.charging && Mth.degreesDifferenceAbs(oldYaw, StrayPhantomEntity.this.getYRot()) > 6.0F)
                this.targetSpeed = Mth.approach(this.targetSpeed, 0.55F, 0.025F);
            else this.targetSpeed = Mth.approach(this.targetSpeed, maximum, 0.005F * (1.8F / Math.max(0.1F, this.targetSpeed)));
            float pitch = (float) (Mth.atan2(dy, horizontal) * 180.0 / Math.PI);
            StrayPhantomEntity.this.setXRot(pitch);
            double yawRadians = Math.toRadians(StrayPhantomEntity.this.getYRot() + 90.0F);
            // Each component is the speed along the current heading and pitch, weighted by that
            // axis's share of the distance, then scaled by 1.3.
            Vec3 desired = new Vec3(
                    this.targetSpeed * Math.cos(yawRadians) * Math.abs(dx / length),
                    this.targetSpeed * Math.sin(Math.toRadians(pitch)) * Math.abs(dy / length),
                    this.targetSpeed * Math.sin(yawRadians) * Math.abs(dz / length)).scale(StrayPhantomRules.SPEED_MULTIPLIER);
            // Velocity moves 20% of the way to the desired value each tick.
            StrayPhantomEntity.this.setDeltaMovement(StrayPhantomEntity.this.getDeltaMovement().add(
                    desired.subtract(StrayPhantomEntity.this.getDeltaMovement()).scale(0.2)));
        }
    }

    @Override
    public void tick() {
        // Body centre before moving, so the hit test can sweep the path travelled this tick.
        Vec3 before = this.position().add(0.0, this.getBbHeight() / 2.0F, 0.0);
        super.tick();
        // Rider handling and hits are server-only and skipped once dead or removed.
        if (!(this.level() instanceof ServerLevel world) || !this.isAlive() || this.isRemoved()) return;
        // Retried every tick until a rider is actually mounted.
        if (!this.riderCreated) this.createRider(world);
        // Called for its side effect of latching the dead flag.
        this.riderAlive();
        LivingEntity target = this.getTarget();
        // Sweeping from the old to the new centre catches a fast dive that passes through the
        // target within a single tick.
        if (!this.isNoAi() && this.charging && this.validTarget(target) && this.hasLineOfSight(target)
                && ChargingPhantomRules.touches(before, this.position().add(0.0, this.getBbHeight() / 2.0F, 0.0),
                target.getBoundingBox(), this.getBbWidth(), this.getBbHeight())) {
            this.doHurtTarget(world, target);
            if (!this.isSilent()) world.levelEvent(1039, this.blockPosition(), 0);
            // Recovery starts even when the hurt call was refused.
            this.beginRecovery();
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel world, Entity target) {
        // Rejects non-living or invalid targets, so creative players and allies take no damage.
        if (!(target instanceof LivingEntity living) || !this.validTarget(living)) return false;
        // Damage is already chosen per difficulty, so the usual scaling is turned off
        DamageSource source = new DamageSource(this.damageSources().mobAttack(this).typeHolder(), this) {
            @Override public boolean scalesWithDifficulty() { return false; }
        };
        boolean hit = living.hurtServer(world, source, StrayPhantomRules.damage(world.getDifficulty()));
        // Last hurt mob is only recorded when damage landed.
        if (hit) this.setLastHurtMob(target);
        return hit;
    }

    private void createRider(ServerLevel world) {
        // A phantom already carrying passengers, for example one reloaded with its rider, adopts
        // the first living one instead of spawning another.
        if (this.isVehicle()) {
            this.riderCreated = true;
            for (Entity passenger : this.getPassengers()) {
                if (passenger instanceof LivingEntity living) {
                    this.riderReference = EntityReference.of(living);
                    break;
                }
            }
            return;
        }
        // A roll below 80 of 0 to 99 picks a skeleton, about 80%; otherwise a stray.
        boolean skeleton = StrayPhantomRules.skeletonRider(this.random.nextInt(100));
        AbstractSkeleton rider = (skeleton ? EntityType.SKELETON : EntityType.STRAY).create(world, EntitySpawnReason.JOCKEY);
        // On failure the flag stays false, so the next tick tries again.
        if (rider == null) return;
        rider.snapTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0F);
        rider.finalizeSpawn(world, world.getCurrentDifficultyAt(this.blockPosition()), EntitySpawnReason.JOCKEY, null);
        rider.setCanPickUpLoot(false);
        Registry<Enchantment> enchantments = world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        ItemStack bow = new ItemStack(Items.BOW);
        // Power level is 4 to 6.
        bow.enchant(enchantments.getOrThrow(Enchantments.POWER), StrayPhantomRules.bowPower(this.random.nextInt(3)));
        rider.setItemSlot(EquipmentSlot.MAINHAND, bow);
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Skeletons get iron armour and strays diamond, each piece with Protection 1 to 5.
        Item[] armor = skeleton
                ? new Item[]{Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS}
                : new Item[]{Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS};
        for (int i = 0; i < slots.length; i++) {
            ItemStack stack = new ItemStack(armor[i]);
            stack.enchant(enchantments.getOrThrow(Enchantments.PROTECTION), 1 + this.random.nextInt(5));
            rider.setItemSlot(slots[i], stack);
        }
        // If mounting or adding to the world fails, the rider is removed and creation retries next
        // tick.
        if (rider.startRiding(this, true, false) && world.addFreshEntity(rider)) {
            this.riderCreated = true;
            this.riderReference = EntityReference.of(rider);
        } else {
            rider.stopRiding();
            rider.discard();
        }
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel world) { return StrayPhantomRules.EXPERIENCE; }

    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        view.putBoolean("stray_rider_created", this.riderCreated);
        view.putBoolean("stray_rider_dead", this.riderDead);
        EntityReference.store(this.riderReference, view, "StrayRider");
        view.putInt("stray_recovery", this.recoveryTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        this.riderReference = EntityReference.read(view, "StrayRider");
        this.riderDead = view.getBooleanOr("stray_rider_dead", false);
        this.riderCreated = view.getBooleanOr("stray_rider_created", false);
        // Recovery is clamped to 0 to 60, the range beginRecovery produces, and charging is
        // cleared so a loaded phantom never resumes mid-dive.
        this.recoveryTicks = Mth.clamp(view.getIntOr("stray_recovery", 0), 0, 60);
        this.charging = false;
    }
}
