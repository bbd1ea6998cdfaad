/*
 * Drives a large hostile flying mob that targets players, circles them on a randomized orbit,
 * dives at them in a timed charge, and backs off into a recovery pause after each ram or
 * collision. customServerAiStep decides each server tick where the mob should fly by writing
 * flightTarget. The inner ChargeMoveControl reads flightTarget and turns it into velocity,
 * detouring when blocks are in the way. tick detects ram contact along the segment flown during
 * the tick and applies damage through doHurtTarget. On its first server tick the mob also spawns
 * an armored zombie or husk rider, and a saved flag stops a second one after reload.
 */
package com.syrevel.relics.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.zombie.Zombie;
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

/**
 * A Phantom that only ever falls out of its circling to ram.
 */
public final class ChargingPhantomEntity extends Phantom {
    /**
     * Point the move control steers toward; it stays null until the first server AI step, and the
     * move control does nothing while it is null.
     */
    private Vec3 flightTarget;
    /**
     * Centre of the idle circle, set to the current position when the mob has no valid target and
     * cleared once one exists, so each idle spell circles where it began.
     */
    private Vec3 idleAnchor;
    /**
     * True during a dive; chargeTicks counts the dive's ticks and recoveryTicks counts down the
     * pause before another dive may start.
     */
    private boolean charging;
    private int chargeTicks;
    private int recoveryTicks;

    /**
     * Set once a rider has been mounted and added, or a passenger was already present; it is saved
     * so reloading does not spawn another rider.
     */
    private boolean riderCreated;
    /**
     * Orbit state belongs to orbitTarget; beginOrbit resets all of it whenever the target changes
     * or a charge ends.
     */
    private LivingEntity orbitTarget;
    private int orbitTicks;
    private double orbitRadius;
    private double orbitHeight;
    private int orbitDirection;
    /**
     * Bearing from target to mob on the previous tick, in radians; orbitTravel sums signed
     * progress around the target in orbitDirection, floored at zero.
     */
    private double lastOrbitAngle;
    private double orbitTravel;

    public ChargingPhantomEntity(EntityType<? extends Phantom> entityType, Level level) {
        super(entityType, level);
        this.xpReward = ChargingPhantomRules.EXPERIENCE;
        // Replaces the inherited move control so flight follows flightTarget.
        this.moveControl = new ChargeMoveControl();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 100.0D)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 20.0D)
                .add(Attributes.ATTACK_DAMAGE, 12.0D)
                .add(Attributes.FOLLOW_RANGE, 64.0D)
                .add(Attributes.SCALE, ChargingPhantomRules.SIZE_MULTIPLIER);
    }

    @Override
    protected void registerGoals() {
        // Goals from super are not added, so this player targeting, which requires sight (the true
        // argument), is the only goal.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                this, Player.class, 10, true, false, null));
    }

    @Override
    public LivingEntity getControllingPassenger() {
        // Returning null reports no steering passenger even while the rider sits on top.
        return null;
    }

    /**
     * A target stays valid only while alive, not a spectator or creative player, not allied, not
     * riding this mob, and within 96 blocks, compared squared to avoid a square root.
     */
    private boolean validTarget(LivingEntity candidate) {
        return candidate != null && candidate.isAlive() && !candidate.isSpectator()
                && (!(candidate instanceof Player player) || !player.isCreative())
                && !this.isAlliedTo(candidate) && !this.hasPassenger(candidate)
                && this.distanceToSqr(candidate) <= 96.0D * 96.0D;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        LivingEntity target = this.getTarget();
        // Without a valid target the mob drops it along with any charge or orbit, keeps counting
        // recovery down, and circles idleAnchor.
        if (!this.validTarget(target)) {
            this.setTarget(null);
            this.charging = false;
            this.orbitTarget = null;
            if (this.recoveryTicks > 0) this.recoveryTicks--;
            if (this.idleAnchor == null) this.idleAnchor = this.position();
            // The angle advances 0.025 rad per tick, so one lap of radius 7, 2 blocks above the
            // anchor, takes about 251 ticks; adding 13 times the entity id puts different phantoms
            // at different points on their circles.
            double angle = (this.tickCount + this.getId() * 13) * 0.025D;
            this.flightTarget = this.idleAnchor.add(Math.cos(angle) * 7.0D, 2.0D, Math.sin(angle) * 7.0D);
            return;
        }

        this.idleAnchor = null;
        // A new or changed target starts a fresh orbit with a new random radius, height and
        // direction.
        if (this.orbitTarget != target) this.beginOrbit(target);
        if (this.charging) {
            this.chargeTicks++;
            // While charging, the aim tracks the target's mid-height every tick; the charge ends
            // after 100 ticks or on touching a block, and a hit in tick ends it earlier.
            this.flightTarget = new Vec3(target.getX(), target.getY(0.5D), target.getZ());
            if (this.chargeTicks >= 100 || this.horizontalCollision || this.verticalCollision) {
                this.beginRecovery();
            }
        } else {
            if (this.recoveryTicks > 0) this.recoveryTicks--;
            this.orbitTicks++;
            // Bearing of the mob as seen from the target, in radians.
            double angle = Math.atan2(this.getZ() - target.getZ(), this.getX() - target.getX());
            // Wraps the change since last tick into [-π, π]: moving from 3.1 to -3.1 gives a raw
            // -6.2 but a step of about +0.08, so crossing the ±π seam does not count as a
            // near-full lap backwards.
            double step = Math.atan2(Math.sin(angle - this.lastOrbitAngle),
                    Math.cos(angle - this.lastOrbitAngle));
            double horizontalDistance = Math.hypot(this.getX() - target.getX(), this.getZ() - target.getZ());
            // Progress counts only near the orbit ring; for radius 12.8 the band is 8.32 to 19.2
            // blocks horizontally.
            if (horizontalDistance >= this.orbitRadius * 0.65D
                    && horizontalDistance <= this.orbitRadius * 1.5D) {
                this.orbitTravel = Math.max(0.0D, this.orbitTravel + step * this.orbitDirection);
            }
            this.lastOrbitAngle = angle;
            // Aiming 0.55 rad ahead of the current bearing in orbitDirection keeps the steering
            // point moving, which makes the mob circle rather than settle; height is capped 3
            // below the world top.
            double aimAngle = angle + this.orbitDirection * 0.55D;
            this.flightTarget = new Vec3(
                    target.getX() + Math.cos(aimAngle) * this.orbitRadius,
                    Math.min(this.level().getMaxY() - 3, target.getY() + this.orbitHeight),
                    target.getZ() + Math.sin(aimAngle) * this.orbitRadius);
            // Altitude is measured from the target's feet, and sight is checked fresh every tick.
            if (ChargingPhantomRules.readyToDive(this.orbitTicks, this.recoveryTicks, this.orbitTravel,
                    this.getY() - target.getY(), this.hasLineOfSight(target))) {
                this.beginCharge(target);
            }
        }
    }

    /**
     * Radius is 12.8 to 17.6 blocks (selector 0 to 6), height 7 to 10 above the target, direction
     * ±1; lastOrbitAngle starts at the current bearing so the first step is near zero.
     */
    private void beginOrbit(LivingEntity target) {
        this.orbitTarget = target;
        this.charging = false;
        this.orbitTicks = 0;
        this.orbitTravel = 0.0D;
        this.orbitRadius = ChargingPhantomRules.orbitRadius(this.random.nextInt(7));
        this.orbitHeight = 7 + this.random.nextInt(4);
        this.orbitDirection = this.random.nextBoolean() ? 1 : -1;
        this.lastOrbitAngle = Math.atan2(this.getZ() - target.getZ(), this.getX() - target.getX());
    }

    private void beginCharge(LivingEntity target) {
        this.charging = true;
        this.chargeTicks = 0;
        this.flightTarget = new Vec3(target.getX(), target.getY(0.5D), target.getZ());
        // The swoop sound plays once at dive start, pitched between 0.95 and 1.05.
        this.playSound(SoundEvents.PHANTOM_SWOOP, 1.5F, 0.95F + this.random.nextFloat() * 0.1F);
    }

    /**
     * Recovery lasts 60 to 80 ticks; if the target is still valid, a new orbit with fresh random
     * parameters begins at once, so the next dive must meet the orbit conditions again.
     */
    private void beginRecovery() {
        this.charging = false;
        this.chargeTicks = 0;
        this.recoveryTicks = ChargingPhantomRules.recoveryTicks(this.random.nextInt(21));
        if (this.validTarget(this.getTarget())) this.beginOrbit(this.getTarget());
    }

    @Override
    public void tick() {
        // The centre is captured before super.tick moves the mob, so with the centre after it the
        // contact test covers the whole segment flown this tick and a fast pass cannot skip the
        // target.
        Vec3 oldCenter = this.position().add(0.0D, this.getBbHeight() / 2.0D, 0.0D);
        super.tick();
        // Rider creation and ramming run only on the server, for a living, present mob.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive() || this.isRemoved()) return;
        // Retried every tick until it succeeds, since createRider leaves the flag false when the
        // rider cannot be created or added.
        if (!this.riderCreated) this.createRider(level);

        LivingEntity target = this.getTarget();
        // A ram needs an active charge, a valid visible target and swept contact; recovery then
        // starts at once, so one dive damages at most once.
        if (!this.isNoAi() && this.charging && this.validTarget(target)
                && this.hasLineOfSight(target)
                && ChargingPhantomRules.touches(oldCenter,
                        this.position().add(0.0D, this.getBbHeight() / 2.0D, 0.0D),
                        target.getBoundingBox(), this.getBbWidth(), this.getBbHeight())) {
            this.doHurtTarget(level, target);
            if (!this.isSilent()) level.levelEvent(1039, this.blockPosition(), 0);
            this.beginRecovery();
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity victim) {
        // Rejects non-living victims and any that validTarget refuses, including the mob's own
        // rider.
        if (!(victim instanceof LivingEntity target) || !this.validTarget(target)) return false;
        // The mob-attack source reports no difficulty scaling, so the per-difficulty amount from
        // damage() is applied as is, e.g. 15 on hard.
        DamageSource source = new DamageSource(this.damageSources().mobAttack(this).typeHolder(), this) {
            @Override
            public boolean scalesWithDifficulty() {
                return false;
            }
        };
        boolean hurt = target.hurtServer(level, source, ChargingPhantomRules.damage(level.getDifficulty()));
        // The last hurt mob is recorded only when the damage landed.
        if (hurt) this.setLastHurtMob(victim);
        return hurt;
    }

    private void createRider(ServerLevel level) {
        // An existing passenger counts as the rider, so none is added.
        if (this.isVehicle()) {
            this.riderCreated = true;
            return;
        }
        // nextInt(100) below 60 picks a zombie, so about 60 in 100 riders are zombies and the rest
        // husks.
        EntityType<? extends Zombie> riderType = ChargingPhantomRules.zombieRider(this.random.nextInt(100))
                ? EntityType.ZOMBIE : EntityType.HUSK;
        Zombie rider = riderType.create(level, EntitySpawnReason.JOCKEY);
        // Returning without setting riderCreated makes tick try again next tick.
        if (rider == null) return;

        rider.snapTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0F);
        rider.finalizeSpawn(level, level.getCurrentDifficultyAt(this.blockPosition()),
                EntitySpawnReason.JOCKEY, new Zombie.ZombieGroupData(false, false));
        // These override the result of finalizeSpawn: adult, no loot pickup, and max health fixed
        // at 60.
        rider.setBaby(false);
        rider.setCanPickUpLoot(false);
        AttributeInstance health = rider.getAttribute(Attributes.MAX_HEALTH);
        // Removing every modifier first leaves max health at exactly the 60 base.
        health.removeModifiers();
        health.setBaseValue(60.0D);
        rider.setHealth(60.0F);

        Registry<Enchantment> enchantments =
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        ItemStack spear = new ItemStack(Items.DIAMOND_SPEAR);
        // The spear gets Sharpness 4, and each armor piece below gets Protection 1 to 5 drawn
        // separately.
        spear.enchant(enchantments.getOrThrow(Enchantments.SHARPNESS), 4);
        rider.setItemSlot(EquipmentSlot.MAINHAND, spear);
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET};
        Item[] armor = {Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE,
                Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS};
        for (int i = 0; i < slots.length; i++) {
            ItemStack piece = new ItemStack(armor[i]);
            piece.enchant(enchantments.getOrThrow(Enchantments.PROTECTION), 1 + this.random.nextInt(5));
            rider.setItemSlot(slots[i], piece);
        }

        // Mounting happens before the rider joins the level; if either step fails the rider is
        // dismounted and discarded and riderCreated stays false, so another attempt follows next
        // tick.
        if (rider.startRiding(this, true, false)) {
            if (level.addFreshEntity(rider)) this.riderCreated = true;
            else {
                rider.stopRiding();
                rider.discard();
            }
        } else {
            rider.stopRiding();
            rider.discard();
        }
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return ChargingPhantomRules.EXPERIENCE;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        // Only the rider flag and remaining recovery are saved; orbit and charge state restart
        // after loading.
        view.putBoolean("charge_rider_created", this.riderCreated);
        view.putInt("charge_recovery", this.recoveryTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        AttributeInstance scale = this.getAttribute(Attributes.SCALE);
        // A saved scale base of 2.0 (within 1e-6) is replaced by SIZE_MULTIPLIER; any other saved
        // value is kept.
        if (Math.abs(scale.getBaseValue() - 2.0D) < 1.0E-6D) {
            scale.setBaseValue(ChargingPhantomRules.SIZE_MULTIPLIER);
        }
        this.riderCreated = view.getBooleanOr("charge_rider_created", false);
        // Clamped to 0 to 80, the range recoveryTicks can produce.
        this.recoveryTicks = net.minecraft.util.Mth.clamp(
                view.getIntOr("charge_recovery", 0), 0, 80);
        this.charging = false;
    }

    /**
     * Each tick either steers toward a temporary avoidance point or, with none, eases velocity
     * toward flightTarget at a speed set by the charge state.
     */
    private final class ChargeMoveControl extends MoveControl {
        /**
         * Speed before SPEED_MULTIPLIER, eased toward a goal each tick rather than jumping.
         */
        private float targetSpeed = 0.1F;
        /**
         * A world position to detour through; avoidanceTicks limits its life, lastProgressPosition
         * and stalledTicks detect a stuck mob, and nextProbeAge spaces obstacle probes 4 ticks
         * apart.
         */
        private Vec3 avoidancePoint;
        private Vec3 lastProgressPosition;
        private int avoidanceTicks;
        private int stalledTicks;
        private int nextProbeAge;

        /**
         * Tests whether the mob and its passengers, as one box shrunk by 0.04, can move by offset
         * without hitting blocks or the world border, sampling at most 0.3 blocks apart: length 2
         * gives ceil(6.67) = 7 samples, and a zero offset tests the current box once.
         */
        private boolean clearPath(Vec3 offset) {
            AABB swept = ChargingPhantomEntity.this.getBoundingBox().deflate(0.04D);
            for (net.minecraft.world.entity.Entity passenger : ChargingPhantomEntity.this.getPassengers()) {
                swept = swept.minmax(passenger.getBoundingBox().deflate(0.04D));
            }
            int steps = Math.max(1, (int) Math.ceil(offset.length() / 0.3D));
            for (int i = 1; i <= steps; i++) {
                AABB box = swept.move(offset.scale((double) i / steps));
                if (!ChargingPhantomEntity.this.level().noBlockCollision(ChargingPhantomEntity.this, box)
                        || !ChargingPhantomEntity.this.level().noBorderCollision(ChargingPhantomEntity.this, box)) {
                    return false;
                }
            }
            return true;
        }

        private boolean avoidObstacle() {
            if (this.lastProgressPosition == null) {
                this.lastProgressPosition = ChargingPhantomEntity.this.position();
            }
            // 0.04 is 0.2 squared, so staying within 0.2 blocks of the last progress point counts
            // as a stalled tick.
            if (ChargingPhantomEntity.this.distanceToSqr(this.lastProgressPosition) < 0.04D) {
                this.stalledTicks++;
            } else {
                this.stalledTicks = 0;
                this.lastProgressPosition = ChargingPhantomEntity.this.position();
            }

            Vec3 egocentricTarget = ChargingPhantomEntity.this.flightTarget
                    .subtract(ChargingPhantomEntity.this.position());
            if (this.avoidancePoint != null) {
                Vec3 egocentric = this.avoidancePoint.subtract(ChargingPhantomEntity.this.position());
                // The detour is dropped after 32 ticks, within 0.6 blocks of the point, after 12
                // stalled ticks, or when the next 0.8 blocks toward it are blocked.
                if (--this.avoidanceTicks <= 0 || egocentric.lengthSqr() < 0.36D
                        || this.stalledTicks >= 12
                        || !this.clearPath(egocentric.normalize().scale(Math.min(0.8D,
                                egocentric.length())))) {
                    this.avoidancePoint = null;
                }
            }
            if (this.avoidancePoint == null
                    && ChargingPhantomEntity.this.tickCount >= this.nextProbeAge) {
                this.nextProbeAge = ChargingPhantomEntity.this.tickCount + 4;
                // Probes look toward flightTarget by three times the current speed, at least 2
                // blocks but never past the target, and also along twice the current velocity.
                Vec3 lookahead = egocentricTarget.normalize()
                        .scale(Math.min(egocentricTarget.length(), Math.max(2.0D,
                                ChargingPhantomEntity.this.getDeltaMovement().length() * 3.0D)));
                Vec3 movement = ChargingPhantomEntity.this.getDeltaMovement().scale(2.0D);
                if (ChargingPhantomEntity.this.horizontalCollision
                        || ChargingPhantomEntity.this.verticalCollision
                        || this.stalledTicks >= 12
                        || !this.clearPath(lookahead) || !this.clearPath(movement)) {
                    // Only a clear escape offset starts a detour, and a charge that meets an
                    // obstacle turns into recovery.
                    Vec3 offset = ChargingPhantomRules.escapeOffset(egocentricTarget, this::clearPath);
                    if (offset != null) {
                        this.avoidancePoint = ChargingPhantomEntity.this.position().add(offset);
                        this.avoidanceTicks = 32;
                        this.stalledTicks = 0;
                        this.lastProgressPosition = ChargingPhantomEntity.this.position();
                        if (ChargingPhantomEntity.this.charging) ChargingPhantomEntity.this.beginRecovery();
                    }
                }
            }
            if (this.avoidancePoint == null) return false;

            Vec3 egocentric = this.avoidancePoint.subtract(ChargingPhantomEntity.this.position());
            // Velocity moves 45% toward the detour direction at up to 0.65 per tick, slowing to
            // half the remaining distance, e.g. 0.5 when 1 block away.
            ChargingPhantomEntity.this.setDeltaMovement(ChargingPhantomEntity.this.getDeltaMovement()
                    .lerp(egocentric.normalize().scale(Math.min(0.65D, egocentric.length() * 0.5D)), 0.45D));
            if (egocentric.horizontalDistanceSqr() > 1.0E-6D) {
                // Turning is limited to 12 degrees per tick; the -90 converts the atan2 bearing to
                // the game's yaw convention.
                float desiredYaw = (float) Math.toDegrees(Math.atan2(egocentric.z, egocentric.x)) - 90.0F;
                ChargingPhantomEntity.this.setYRot(net.minecraft.util.Mth.approachDegrees(
                        ChargingPhantomEntity.this.getYRot(), desiredYaw, 12.0F));
            }
            ChargingPhantomEntity.this.yBodyRot = ChargingPhantomEntity.this.getYRot();
            ChargingPhantomEntity.this.setXRot((float) Math.toDegrees(Math.atan2(egocentric.y,
                    egocentric.horizontalDistance())));
            // Normal steering resumes from this speed after the detour.
            this.targetSpeed = 0.35F;
            return true;
        }

        ChargeMoveControl() {
            super(ChargingPhantomEntity.this);
        }

        @Override
        public void tick() {
            if (ChargingPhantomEntity.this.flightTarget == null) return;
            if (this.avoidObstacle()) return;
            double deltaX = ChargingPhantomEntity.this.flightTarget.x - ChargingPhantomEntity.this.getX();
            double deltaY = ChargingPhantomEntity.this.flightTarget.y - ChargingPhantomEntity.this.getY();
            double deltaZ = ChargingPhantomEntity.this.flightTarget.z - ChargingPhantomEntity.this.getZ();
            double horizontal = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            // Directly above or below the target, only vertical speed is steered: 20% of the gap,
            // limited to ±0.65, blended in at 30%.
            if (horizontal < 1.0E-5D) {
                ChargingPhantomEntity.this.setDeltaMovement(ChargingPhantomEntity.this.getDeltaMovement()
                        .lerp(new Vec3(0.0D,
                                net.minecraft.util.Mth.clamp(deltaY * 0.2D, -0.65D, 0.65D), 0.0D), 0.3D));
                return;
            }

            // Steep climbs trade horizontal speed for height: with a gap of 10 up and 20 across
            // the factor is 1 - 7/20 = 0.65, and it never drops below 0.05.
            double climbPriority = Math.max(0.05D, 1.0D - Math.abs(deltaY * 0.7D) / horizontal);
            deltaX *= climbPriority;
            deltaZ *= climbPriority;
            horizontal = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
            float oldYaw = ChargingPhantomEntity.this.getYRot();
            float desiredYaw = (float) (net.minecraft.util.Mth.atan2(deltaZ, deltaX)
                    * 180.0D / Math.PI);
            // Yaw turns at most 7 degrees per tick while charging and 5 otherwise; the ±90 shifts
            // align the game's yaw with the atan2 bearing.
            ChargingPhantomEntity.this.setYRot(net.minecraft.util.Mth.approachDegrees(
                    net.minecraft.util.Mth.wrapDegrees(ChargingPhantomEntity.this.getYRot() + 90.0F),
                    net.minecraft.util.Mth.wrapDegrees(desiredYaw),
                    ChargingPhantomEntity.this.charging ? 7.0F : 5.0F) - 90.0F);
            ChargingPhantomEntity.this.yBodyRot = ChargingPhantomEntity.this.getYRot();

            float maxSpeed = ChargingPhantomRules.flightSpeed(
                    ChargingPhantomEntity.this.charging, ChargingPhantomEntity.this.chargeTicks);
            // A charge that turned more than 6 degrees this tick eases toward 0.55; otherwise
            // speed approaches flightSpeed, faster while charging (0.045 against 0.025 per tick).
            if (ChargingPhantomEntity.this.charging && net.minecraft.util.Mth.degreesDifferenceAbs(
                    oldYaw, ChargingPhantomEntity.this.getYRot()) > 6.0F) {
                this.targetSpeed = net.minecraft.util.Mth.approach(this.targetSpeed, 0.55F, 0.025F);
            } else {
                this.targetSpeed = net.minecraft.util.Mth.approach(this.targetSpeed, maxSpeed,
                        ChargingPhantomEntity.this.charging ? 0.045F : 0.025F);
            }

            float desiredPitch = (float) (net.minecraft.util.Mth.atan2(deltaY, horizontal)
                    * 180.0D / Math.PI);
            ChargingPhantomEntity.this.setXRot(desiredPitch);
            double yaw = Math.toRadians(ChargingPhantomEntity.this.getYRot() + 90.0F);
            // Each axis is weighted by its share of the distance and the result is scaled by
            // SPEED_MULTIPLIER; a charge at 1.8 flying straight along one axis wants about 5.18
            // blocks per tick.
            Vec3 desired = new Vec3(
                    this.targetSpeed * Math.cos(yaw) * Math.abs(deltaX / distance),
                    this.targetSpeed * Math.sin(Math.toRadians(desiredPitch)) * Math.abs(deltaY / distance),
                    this.targetSpeed * Math.sin(yaw) * Math.abs(deltaZ / distance))
                    .scale(ChargingPhantomRules.SPEED_MULTIPLIER);
            // Velocity closes 20% of the gap to the desired vector each tick.
            ChargingPhantomEntity.this.setDeltaMovement(ChargingPhantomEntity.this.getDeltaMovement()
                    .add(desired.subtract(ChargingPhantomEntity.this.getDeltaMovement()).scale(0.2D)));
        }
    }
}
