/*
 * Server-side AI for an enlarged phantom that carries a creeper as a bomb. customServerAiStep
 * advances a B2PhantomRules.Cycle each tick and turns it into a flightTarget: an idle circle when
 * there is no valid target, a high orbit that drops the creeper after holding the drop zone, a
 * wide reload orbit while a new creeper is spawned, and in RAM, circling followed by straight
 * charges. ChargeMoveControl reads flightTarget, charging and the cycle phase to set velocity and
 * rotation, detouring around blocks first. tick() detects charge contact after movement, and the
 * phase, counters and rider flag persist through save data.
 */
package com.syrevel.relics.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * B-2 phase machine: bombs targets with a creeper payload, reloads between
 * drops, and switches to the RAM phase for good once below half health.
 */
public final class B2PhantomEntity extends Phantom {
    /**
     * Point the move control steers towards, rewritten by each AI step; while it is null
     * ChargeMoveControl does nothing.
     */
    private Vec3 flightTarget;
    /**
     * Centre of the idle circle, set to the current position when the target is lost and cleared
     * as soon as a valid target appears.
     */
    private Vec3 idleAnchor;
    /**
     * True during a RAM dash; tick() uses it for contact damage and the move control for faster
     * turning and speed throttling.
     */
    private boolean charging;
    private int chargeTicks;
    /**
     * Cooldown after a dash or hit before the next charge may start; counts down while circling or
     * idle.
     */
    private int recoveryTicks;
    /**
     * Once true, the initial spawn attempt stops; it also gates the check that treats a lost
     * payload in BOMB as a drop.
     */
    private boolean riderCreated;
    /**
     * Target the orbit parameters were last randomised for; a change of target triggers a reset.
     */
    private LivingEntity orbitTarget;
    /**
     * Height above the target for RAM circling, rerolled to 2..3 blocks on each new target and
     * each recovery.
     */
    private double orbitHeight = 2.5D;
    /**
     * Either +1 or -1, choosing which way round the target the orbit runs.
     */
    private int orbitDirection = 1;

    /**
     * Returns the first living creeper among the passengers, or null, so a dead or dismounted
     * creeper counts as no payload.
     */
    private Creeper payload() {
        for (Entity e : this.getPassengers())
            if (e instanceof Creeper c && c.isAlive()) return c;
        return null;
    }

    /**
     * Phase and counters shared by the AI step, the move control and save data.
     */
    private final B2PhantomRules.Cycle cycle = new B2PhantomRules.Cycle();

    public B2PhantomEntity(EntityType<? extends Phantom> entityType, Level level) {
        super(entityType, level);
        this.xpReward = B2PhantomRules.EXPERIENCE;
        // Replaces the inherited move control so steering follows flightTarget.
        this.moveControl = new ChargeMoveControl();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.FOLLOW_RANGE, 64.0D)
                .add(Attributes.SCALE, B2PhantomRules.SIZE_MULTIPLIER);
    }

    @Override
    protected void registerGoals() {
        // Targets players only, with line of sight required and no reachability check.
        this.targetSelector.addGoal(1,
                new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, null));
    }

    @Override
    public LivingEntity getControllingPassenger() { return null; }

    /**
     * Rejects null, dead, spectating or creative targets, allies, its own passengers and anything
     * beyond 96 blocks (compared squared, 9216).
     */
    private boolean validTarget(LivingEntity t) {
        if (t == null || !t.isAlive() || t.isSpectator()) return false;
        if (t instanceof Player p && p.isCreative()) return false;
        if (this.isAlliedTo(t) || this.hasPassenger(t)) return false;
        return this.distanceToSqr(t) <= 96.0D * 96.0D;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Health is checked first so a phantom that falls below half health switches to RAM before
        // any rider spawn or reload this tick.
        cycle.checkHealth(getHealth(), getMaxHealth());
        // Initial payload spawn, retried every tick until it succeeds and skipped once RAM is
        // reached.
        if (!riderCreated && cycle.phase != B2PhantomRules.Phase.RAM) riderCreated = createRider(level);
        // A payload that died or dismounted while bombing is treated as dropped, which starts a
        // reload or, after the last reload, RAM.
        if (riderCreated && cycle.phase == B2PhantomRules.Phase.BOMB && payload() == null) cycle.payloadGone();
        // tickReload keeps returning true past 120 ticks, so a failed spawn is retried each
        // following tick until reloaded() resets the counter.
        if (cycle.tickReload() && createRider(level)) cycle.reloaded();

        LivingEntity target = this.getTarget();
        // Without a valid target, aim progress and any dash are cleared, recovery ticks down, and
        // the phantom circles idly.
        if (!validTarget(target)) {
            cycle.dropTicks = 0;
            this.setTarget(null);
            this.charging = false;
            this.orbitTarget = null;
            if (recoveryTicks > 0) recoveryTicks--;
            if (idleAnchor == null) idleAnchor = this.position();
            // The angle advances 0.025 rad per tick, one lap in about 251 ticks; the id offset
            // spreads phantoms sharing a tick count to different points on their circles.
            double angle = (this.tickCount + this.getId() * 13) * 0.025D;
            // Circle of radius 7, 2 blocks above the anchor.
            flightTarget = idleAnchor.add(Math.cos(angle) * 7.0D, 2.0D, Math.sin(angle) * 7.0D);
            return;
        }
        idleAnchor = null;
        // A new target restarts the drop count, rerolls orbit height and direction, and cancels
        // any dash.
        if (orbitTarget != target) {
            orbitTarget = target; cycle.dropTicks = 0; orbitHeight = 2.0D + this.random.nextDouble();
            orbitDirection = this.random.nextBoolean() ? 1 : -1; charging = false;
        }

        if (cycle.phase != B2PhantomRules.Phase.RAM) {
            this.charging = false;
            // Bombing orbits tight and 8 blocks up, inside the drop zone; reloading orbits 14 out
            // and 16 up, outside it.
            double height = cycle.phase == B2PhantomRules.Phase.BOMB ? 8.0D : 16.0D;
            double radius = cycle.phase == B2PhantomRules.Phase.BOMB ? 2.5D : B2PhantomRules.RELOAD_RADIUS;
            // The current bearing from the target plus 0.55 rad in the orbit direction places the
            // aim point ahead on the circle, so chasing it makes the phantom orbit.
            double angle = Math.atan2(this.getZ() - target.getZ(), this.getX() - target.getX()) + this.orbitDirection * 0.55D;
            // Height is capped 3 below the world's maximum Y.
            flightTarget = new Vec3(target.getX() + Math.cos(angle) * radius, Math.min(level.getMaxY() - 3, target.getY() + height), target.getZ() + Math.sin(angle) * radius);
            if (cycle.phase == B2PhantomRules.Phase.BOMB) {
                double dx = this.getX() - target.getX();
                double dz = this.getZ() - target.getZ();
                // Example: an offset of (3, 4) gives 25, the edge of the zone; at 8 blocks above
                // with line of sight the count advances.
                boolean zone = B2PhantomRules.dropZone(dx * dx + dz * dz, this.getY() - target.getY()) && this.hasLineOfSight(target);
                // Drops after 20 consecutive ticks in the zone; leaving it resets the count.
                if (cycle.aim(zone)) dropPayload();
            }
        } else if (this.charging) {
            this.chargeTicks++;
            flightTarget = new Vec3(target.getX(), target.getY(0.5D), target.getZ());
            // A dash ends after 100 ticks or on any block collision.
            if (this.chargeTicks >= 100 || this.horizontalCollision || this.verticalCollision) beginRecovery();
        } else {
            if (recoveryTicks > 0) recoveryTicks--;
            circle(target);
            // A new dash starts only once recovery is over and the target is visible.
            if (recoveryTicks == 0 && this.hasLineOfSight(target)) beginCharge(target);
        }
    }

    private void circle(LivingEntity target) {
        double angle = Math.atan2(this.getZ() - target.getZ(), this.getX() - target.getX()) + this.orbitDirection * 0.6D;
        // Same leading-point orbit as the bombing phases, at radius 4 and orbitHeight above the
        // target, 0.6 rad ahead.
        flightTarget = new Vec3(target.getX() + Math.cos(angle) * 4.0D, Math.min(level().getMaxY() - 3, target.getY() + orbitHeight), target.getZ() + Math.sin(angle) * 4.0D);
    }

    private void beginCharge(LivingEntity target) {
        this.charging = true; this.chargeTicks = 0;
        flightTarget = new Vec3(target.getX(), target.getY(0.5D), target.getZ());
        // Pitch varies randomly within 0.95..1.05.
        this.playSound(SoundEvents.PHANTOM_SWOOP, 1.5F, 0.95F + this.random.nextFloat() * 0.1F);
    }

    private void beginRecovery() {
        this.charging = false; this.chargeTicks = 0;
        // nextInt(21) gives 0..20, so recovery lasts 40..60 ticks; the save loader clamps to the
        // same 60.
        recoveryTicks = B2PhantomRules.recoveryTicks(this.random.nextInt(21));
        orbitHeight = 2.0D + this.random.nextDouble();
    }

    @Override
    public void tick() {
        // The body centre is taken before super.tick moves the phantom, so the contact test gets
        // both ends of this tick's movement.
        Vec3 before = this.position().add(0.0D, this.getBbHeight() / 2.0F, 0.0D);
        super.tick();
        if (!(level() instanceof ServerLevel level) || !this.isAlive() || this.isRemoved()) return;
        LivingEntity target = this.getTarget();
        // Contact only counts during a dash against a valid, visible target.
        if (this.isNoAi() || !this.charging || !validTarget(target) || !this.hasLineOfSight(target)) return;
        Vec3 after = this.position().add(0.0D, this.getBbHeight() / 2.0F, 0.0D);
        if (ChargingPhantomRules.touches(before, after, target.getBoundingBox(), this.getBbWidth(), this.getBbHeight())) {
            this.doHurtTarget(level, target);
            if (!this.isSilent()) level.levelEvent(1039, this.blockPosition(), 0);
            // A hit ends the dash and starts recovery, so one dash hurts at most once.
            beginRecovery();
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity entity) {
        // Refuses anything validTarget rejects, including its own creeper payload and allies.
        if (!(entity instanceof LivingEntity living) || !validTarget(living)) return false;
        DamageSource source = new DamageSource(this.damageSources().mobAttack(this).typeHolder(), this) {
            @Override public boolean scalesWithDifficulty() { return false; }
        };
        // Damage is fixed per difficulty, not scaled further
        float damage = B2PhantomRules.damage(level.getDifficulty());
        // Example: NORMAL deals 8 and HARD 10, while PEACEFUL deals 0.
        boolean hurt = living.hurtServer(level, source, damage);
        if (hurt) this.setLastHurtMob(entity);
        return hurt;
    }

    private boolean createRider(ServerLevel level) {
        // Already carrying something: reports whether a live creeper is among the passengers
        // instead of spawning another.
        if (this.isVehicle()) return payload() != null;
        Creeper c = EntityType.CREEPER.create(level, EntitySpawnReason.JOCKEY);
        if (c == null) return false;
        c.snapTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0f);
        // Runs normal spawn finalisation for the local difficulty, as a jockey spawn.
        c.finalizeSpawn(level, level.getCurrentDifficultyAt(this.blockPosition()), EntitySpawnReason.JOCKEY, null);
        c.addTag(B2BombAccess.TAG);
        // Kept without AI while carried; dropPayload turns AI back on.
        c.setNoAi(true);
        ((B2BombAccess) c).divinity$setBombCharged(B2PhantomRules.charged(level.isRaining(), level.isThundering(), this.random.nextInt(100)));
        // Counts as attached only if both riding and adding to the world succeed; otherwise the
        // creeper is dismounted and discarded so no stray one remains.
        if (c.startRiding(this, true, false) && level.addFreshEntity(c)) return true;
        c.stopRiding(); c.discard(); return false;
    }

    private void dropPayload() {
        Creeper bomb = payload();
        if (bomb != null) {
            bomb.stopRiding();
            // Places the creeper directly underneath, with its top 0.15 below the phantom's
            // position.
            bomb.snapTo(this.getX(), this.getY() - bomb.getBbHeight() - 0.15, this.getZ(), this.getYRot(), 0.0f);
            bomb.setNoAi(false);
            bomb.fallDistance = 0.0;
            bomb.setDeltaMovement(0.0, -0.25, 0.0);
            bomb.ignite();
        }
        // The cycle advances even if no live payload was found, so a missing creeper still leads
        // into a reload.
        cycle.payloadGone();
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        // Fixed reward, matching the xpReward set in the constructor.
        return B2PhantomRules.EXPERIENCE;
    }
    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        // Saves the rider flag, phase name and cycle counters; charging and chargeTicks are not
        // stored.
        super.addAdditionalSaveData(view); view.putBoolean("b2_initialized", riderCreated); view.putString("b2_phase", cycle.phase.name()); view.putInt("b2_reloads", cycle.reloads); view.putInt("b2_reload_ticks", cycle.reloadTicks); view.putInt("b2_drop_ticks", cycle.dropTicks); view.putInt("b2_recovery", recoveryTicks);
    }
    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        // Unknown phase names fall back to BOMB, and each counter is clamped to its range (reloads
        // 0..9, reload 0..120, drop 0..20, recovery 0..60); a loaded phantom starts out not
        // charging.
        super.readAdditionalSaveData(view); riderCreated = view.getBooleanOr("b2_initialized", false); try { cycle.phase = B2PhantomRules.Phase.valueOf(view.getStringOr("b2_phase", B2PhantomRules.Phase.BOMB.name())); } catch (IllegalArgumentException ignored) { cycle.phase = B2PhantomRules.Phase.BOMB; } cycle.reloads = Mth.clamp(view.getIntOr("b2_reloads", 0), 0, B2PhantomRules.MAX_RELOADS); cycle.reloadTicks = Mth.clamp(view.getIntOr("b2_reload_ticks", 0), 0, B2PhantomRules.RELOAD_TICKS); cycle.dropTicks = Mth.clamp(view.getIntOr("b2_drop_ticks", 0), 0, B2PhantomRules.DROP_DELAY); recoveryTicks = Mth.clamp(view.getIntOr("b2_recovery", 0), 0, 60); this.charging = false;
    }

    /**
     * Steering runs in priority order: an obstacle detour first, then free 3D steering when
     * charging or targetless, otherwise direct velocity control per phase.
     */
    private final class ChargeMoveControl extends MoveControl {
        /**
         * Cruise speed for free steering, eased rather than set; a detour drops it to 0.35.
         */
        private float targetSpeed = 0.1f;
        /**
         * Temporary detour point while avoiding an obstacle; null when there is none.
         */
        private Vec3 avoidancePoint;
        /**
         * Last position where at least 0.2 blocks of progress was seen, used for stall detection.
         */
        private Vec3 lastProgressPosition;
        private int avoidanceTicks, stalledTicks, nextProbeAge;

        /**
         * Tests whether the phantom and its passengers, shrunk by 0.04, could move by offset
         * without hitting blocks or the world border.
         */
        private boolean clearPath(Vec3 offset) {
            AABB box = B2PhantomEntity.this.getBoundingBox().deflate(0.04D);
            for (Entity passenger : B2PhantomEntity.this.getPassengers()) box = box.minmax(passenger.getBoundingBox().deflate(0.04D));
            // Sweeps in steps of at most 0.3 blocks; a 2-block offset uses ceil(6.67) = 7 steps,
            // and a zero offset still checks once.
            int steps = Math.max(1, (int) Math.ceil(offset.length() / 0.3D));
            for (int step = 1; step <= steps; step++) {
                AABB moved = box.move(offset.scale((double) step / steps));
                if (!B2PhantomEntity.this.level().noBlockCollision(B2PhantomEntity.this, moved) || !B2PhantomEntity.this.level().noBorderCollision(B2PhantomEntity.this, moved)) return false;
            }
            return true;
        }

        private boolean avoidObstacle() {
            if (lastProgressPosition == null) lastProgressPosition = B2PhantomEntity.this.position();
            // Moving less than 0.2 blocks (0.04 squared) from the last progress point counts as a
            // stalled tick.
            if (B2PhantomEntity.this.distanceToSqr(lastProgressPosition) < 0.04D) stalledTicks++;
            else {
                stalledTicks = 0;
                lastProgressPosition = B2PhantomEntity.this.position();
            }
            Vec3 wanted = B2PhantomEntity.this.flightTarget.subtract(B2PhantomEntity.this.position());
            if (avoidancePoint != null) {
                Vec3 retained = avoidancePoint.subtract(B2PhantomEntity.this.position());
                // Drops the detour after 32 ticks, within 0.6 blocks of it, after 12 stalled
                // ticks, or when the next 0.8 blocks towards it is blocked.
                if (--avoidanceTicks <= 0 || retained.lengthSqr() < 0.36D || stalledTicks >= 12 || !clearPath(retained.normalize().scale(Math.min(0.8D, retained.length())))) avoidancePoint = null;
            }
            if (avoidancePoint == null && B2PhantomEntity.this.tickCount >= nextProbeAge) {
                // Probes at most every 4 ticks.
                nextProbeAge = B2PhantomEntity.this.tickCount + 4;
                // Looks ahead three ticks of current speed, at least 2 blocks, but never past the
                // flight target.
                Vec3 sweep = wanted.normalize().scale(Math.min(wanted.length(), Math.max(2.0D, B2PhantomEntity.this.getDeltaMovement().length() * 3.0D)));
                Vec3 inertia = B2PhantomEntity.this.getDeltaMovement().scale(2.0D);
                // Any collision, a stall, or a blocked look-ahead triggers a search for a free
                // direction.
                if (B2PhantomEntity.this.horizontalCollision || B2PhantomEntity.this.verticalCollision || stalledTicks >= 12 || !clearPath(sweep) || !clearPath(inertia)) {
                    // escapeOffset gets the wanted direction and this clearance test; null means
                    // no free offset, so normal steering continues.
                    Vec3 free = ChargingPhantomRules.escapeOffset(wanted, this::clearPath);
                    if (free != null) {
                        avoidancePoint = B2PhantomEntity.this.position().add(free);
                        avoidanceTicks = 32;
                        stalledTicks = 0;
                        lastProgressPosition = B2PhantomEntity.this.position();
                        // Being forced into a detour aborts a dash into recovery.
                        if (B2PhantomEntity.this.charging) B2PhantomEntity.this.beginRecovery();
                    }
                }
            }
            if (avoidancePoint == null) return false;
            Vec3 toSafe = avoidancePoint.subtract(B2PhantomEntity.this.position());
            // Heads for the detour at half the remaining distance per tick, capped, blended 45%
            // into the current velocity.
            Vec3 desired = toSafe.normalize().scale(Math.min(0.4513888888888889D, toSafe.length() * 0.5));
            B2PhantomEntity.this.setDeltaMovement(B2PhantomEntity.this.getDeltaMovement().lerp(desired, 0.45));
            if (toSafe.horizontalDistanceSqr() > 1.0E-6D) {
                // Yaw turns at most 12 degrees per tick; subtracting 90 converts the atan2 heading
                // into entity yaw.
                B2PhantomEntity.this.setYRot(Mth.approachDegrees(B2PhantomEntity.this.getYRot(), (float) Math.toDegrees(Math.atan2(toSafe.z, toSafe.x)) - 90.0F, 12.0F));
            }
            B2PhantomEntity.this.yBodyRot = B2PhantomEntity.this.getYRot();
            B2PhantomEntity.this.setXRot((float) Math.toDegrees(Math.atan2(toSafe.y, toSafe.horizontalDistance())));
            this.targetSpeed = 0.35F;
            return true;
        }

        ChargeMoveControl() { super(B2PhantomEntity.this); }

        @Override
        public void tick() {
            if (B2PhantomEntity.this.flightTarget == null) return;
            // An active detour replaces normal steering for this tick.
            if (avoidObstacle()) return;

            // Used during a dash and when there is no valid target, which covers idle circling.
            if (B2PhantomEntity.this.charging || !B2PhantomEntity.this.validTarget(B2PhantomEntity.this.getTarget())) {
                // Generic 3D steering towards the flight target.
                double dx = B2PhantomEntity.this.flightTarget.x - B2PhantomEntity.this.getX();
                double dy = B2PhantomEntity.this.flightTarget.y - B2PhantomEntity.this.getY();
                double dz = B2PhantomEntity.this.flightTarget.z - B2PhantomEntity.this.getZ();
                double horizontal = Math.sqrt(dx * dx + dz * dz);
                // When directly above or below the point, it eases only vertically, clamped to
                // 0.65 per tick.
                if (horizontal < 1.0E-5D) {
                    B2PhantomEntity.this.setDeltaMovement(B2PhantomEntity.this.getDeltaMovement().lerp(new Vec3(0.0D, Mth.clamp(dy * 0.2D, -0.65D, 0.65D), 0.0D), 0.3D));
                    return;
                }
                // Steep targets shrink the horizontal part so the phantom climbs more steeply: dy
                // 5 over 10 horizontally gives 1 - 3.5/10 = 0.65, and the factor never drops below
                // 0.05.
                double climbLimit = Math.max(0.05D, 1.0D - Math.abs(dy * 0.7D) / horizontal);
                dx *= climbLimit;
                dz *= climbLimit;
                horizontal = Math.sqrt(dx * dx + dz * dz);
                double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                float oldYaw = B2PhantomEntity.this.getYRot();
                final float desiredYaw = (float)(Mth.atan2(dz, dx) * 180.0D / Math.PI);
                // Turns at most 7 degrees per tick when charging and 5 otherwise.
                final float turnedYaw = Mth.approachDegrees(Mth.wrapDegrees(B2PhantomEntity.this.getYRot() + 90.0F), Mth.wrapDegrees(desiredYaw), B2PhantomEntity.this.charging ? 7 : 5);
                B2PhantomEntity.this.setYRot(turnedYaw - 90.0F);
                B2PhantomEntity.this.yBodyRot = B2PhantomEntity.this.getYRot();
                // Sharp turns while charging throttle the speed.
                float baseSpeed = 1.8F;
                // A turn over 6 degrees pulls speed towards 0.55; otherwise speed climbs to 1.8 in
                // steps of 0.005*1.8/speed, e.g. 0.09 at speed 0.1 and 0.01 at 0.9.
                if (B2PhantomEntity.this.charging && Mth.degreesDifferenceAbs(oldYaw, B2PhantomEntity.this.getYRot()) > 6.0F) {
                    this.targetSpeed = Mth.approach(this.targetSpeed, 0.55F, 0.025F);
                } else {
                    this.targetSpeed = Mth.approach(this.targetSpeed, baseSpeed, 0.005F * (baseSpeed / Math.max(0.1F, this.targetSpeed)));
                }
                float pitch = (float)(Mth.atan2(dy, horizontal) * 180.0D / Math.PI);
                B2PhantomEntity.this.setXRot(pitch);
                float yawDegrees = B2PhantomEntity.this.getYRot() + 90.0F;
                // Each axis is weighted by its share of the remaining distance.
                double targetX = this.targetSpeed * Math.cos(Math.toRadians(yawDegrees)) * Math.abs(dx / length);
                double targetV = this.targetSpeed * Math.sin(Math.toRadians(pitch)) * Math.abs(dy / length);
                double targetZ = this.targetSpeed * Math.sin(Math.toRadians(yawDegrees)) * Math.abs(dz / length);
                Vec3 desired = new Vec3(targetX, targetV, targetZ).scale(B2PhantomRules.SPEED_MULTIPLIER);
                // Velocity closes 20% of the gap to the desired value each tick.
                B2PhantomEntity.this.setDeltaMovement(B2PhantomEntity.this.getDeltaMovement().add(desired.subtract(B2PhantomEntity.this.getDeltaMovement()).scale(0.2D)));
                return;
            }

            // Tracking a target without charging: direct, velocity-limited control.
            Vec3 desired;
            // Never null here, since the branch above catches invalid targets.
            LivingEntity target = B2PhantomEntity.this.getTarget();
            if (B2PhantomEntity.this.cycle.phase == B2PhantomRules.Phase.BOMB) {
                // Bomber phase: direct 3D steering to the aim point, capped in speed.
                Vec3 seek = B2PhantomEntity.this.flightTarget.subtract(B2PhantomEntity.this.position());
                // Example: 4 blocks away gives 1.0 per tick; 20 away would give 5, which is capped
                // to 2.4.
                desired = seek.scale(0.25);
                if (desired.length() > 2.4) desired = desired.normalize().scale(2.4);
            } else {
                // RAM circles at 4 blocks, matching circle(), while RELOAD holds 14.
                double standoff = B2PhantomEntity.this.cycle.phase == B2PhantomRules.Phase.RELOAD ? B2PhantomRules.RELOAD_RADIUS : 4.0;
                Vec3 fromTarget = new Vec3(B2PhantomEntity.this.getX() - target.getX(), 0.0D, B2PhantomEntity.this.getZ() - target.getZ());
                double horizontalDistance = fromTarget.length();
                // Directly over the target, it falls back to +x so the direction stays defined.
                fromTarget = horizontalDistance < 1.0E-5D ? new Vec3(1.0D, 0.0D, 0.0D) : fromTarget.scale(1.0D / horizontalDistance);
                Vec3 orbit = new Vec3(-fromTarget.z, 0.0D, fromTarget.x).scale(B2PhantomEntity.this.orbitDirection * 0.8D);
                // Radial correction towards the standoff: 10 blocks out with a 14 standoff gives
                // (14-10)*0.8 = 3.2, clamped to 1.2 outward.
                Vec3 radial = fromTarget.scale(Mth.clamp((standoff - horizontalDistance) * 0.8D, -1.2D, 1.2D));
                // Chases the flightTarget height at 0.4 gain, clamped to 0.6.
                Vec3 vertical = new Vec3(0.0D, Mth.clamp((B2PhantomEntity.this.flightTarget.y - B2PhantomEntity.this.getY()) * 0.4D, -0.6D, 0.6D), 0.0D);
                desired = orbit.add(radial).add(vertical).scale(B2PhantomRules.SPEED_MULTIPLIER);
                if (B2PhantomEntity.this.cycle.phase == B2PhantomRules.Phase.RELOAD) desired = desired.scale(B2PhantomRules.RELOAD_SPEED_FACTOR);
            }
            // Blends 35% towards the desired velocity each tick.
            B2PhantomEntity.this.setDeltaMovement(B2PhantomEntity.this.getDeltaMovement().lerp(desired, 0.35));
            Vec3 velocity = B2PhantomEntity.this.getDeltaMovement();
            // Yaw follows actual velocity at up to 24 degrees per tick, and pitch matches its
            // climb angle.
            B2PhantomEntity.this.setYRot(Mth.approachDegrees(B2PhantomEntity.this.getYRot(), (float) Math.toDegrees(Math.atan2(velocity.z, velocity.x)) - 90.0F, 24.0F));
            B2PhantomEntity.this.yBodyRot = B2PhantomEntity.this.getYRot();
            B2PhantomEntity.this.setXRot((float) Math.toDegrees(Math.atan2(velocity.y, velocity.horizontalDistance())));
        }
    }
}
