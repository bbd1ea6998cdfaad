/*
 * A server-simulated projectile covering several attack kinds: stars, falling stars, a stationary
 * drawn figure, a piercing scarlet shot and a steered meteor. On the server, tick moves the entity
 * by a clipped step each tick and checks blocks and enemies along that segment. On contact it
 * deals damage, sends an effect payload and plays sounds, then raises the synced FADING flag
 * instead of discarding at once. On the client, tick only interpolates position and advances a
 * SanaeTrailChain that the visual* getters read for rendering. Kind, radius, draw progress, tint
 * and fading reach clients through synched data, while owner, damage, tier and hit bookkeeping
 * live only on the server instance; configure must run before the entity is added.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.network.SanaeEffectPayload;
import com.syrevel.relics.skill.SanaeDaystarRules;
import com.syrevel.relics.skill.SanaeFaith;
import com.syrevel.relics.sound.DivinitySounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SanaeBulletEntity extends Entity implements TraceableEntity {
    /**
     * Per-kind travel speed in blocks per tick, fade length in ticks, and spacing between trail
     * knots; DRAWING has all zeros because it never moves or trails.
     */
    public enum Kind {
        STAR(2.72, 11, 0.96),
        FALLING_STAR(2.0, 14, 1.05),
        DRAWING(0.0, 0, 0.0),
        SCARLET(2.56, 15, 1.12),
        DAYSTAR_METEOR(3.2724, 20, 1.55);

        private final double speed;
        private final int fadeTicks;
        private final double knotSpacing;

        Kind(double speed, int fadeTicks, double knotSpacing) {
            this.speed = speed;
            this.fadeTicks = fadeTicks;
            this.knotSpacing = knotSpacing;
        }

        public double speed() {
            return speed;
        }

        /**
         * A chain of n knots has n - 1 gaps, so the full trail length is spacing times that gap
         * count.
         */
        public double maxTrailLength() {
            return knotSpacing * (trailKnots() - 1);
        }

        private int trailKnots() {
            return this == DAYSTAR_METEOR ? SanaeTrailChain.METEOR_KNOTS : SanaeTrailChain.KNOTS;
        }
    }

    private static final ResourceKey<DamageType> DANMAKU_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE, SyrevelRelics.id("sanae_danmaku")
    );
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(
            SanaeBulletEntity.class, EntityDataSerializers.INT
    );
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(
            SanaeBulletEntity.class, EntityDataSerializers.FLOAT
    );
    private static final EntityDataAccessor<Float> DRAW = SynchedEntityData.defineId(
            SanaeBulletEntity.class, EntityDataSerializers.FLOAT
    );
    private static final EntityDataAccessor<Integer> TINT = SynchedEntityData.defineId(
            SanaeBulletEntity.class, EntityDataSerializers.INT
    );
    private static final EntityDataAccessor<Boolean> FADING = SynchedEntityData.defineId(
            SanaeBulletEntity.class, EntityDataSerializers.BOOLEAN
    );
    /**
     * Cached because values() returns a fresh array on every call.
     */
    private static final Kind[] KINDS = Kind.values();
    private static final DustParticleOptions WHITE_DUST = new DustParticleOptions(0xe0ffe8, 0.85f);
    public static final int GREEN = 0x62eaa1;
    public static final int RED = 0xff455d;
    public static final double SCARLET_RADIUS = 1.65;

    private final InterpolationHandler interpolation = new InterpolationHandler(this, 2);
    /**
     * Client-only render trail, created lazily in tick and kept null for DRAWING.
     */
    private SanaeTrailChain trail;
    /**
     * UUIDs already hit by this scarlet shot, so each enemy is damaged once; its emptiness also
     * marks whether an impact is the first.
     */
    private final Set<UUID> pierced = new HashSet<>();
    /**
     * Game time until which each enemy ignores the drawing's edges; set to hit time plus 10 ticks.
     */
    private final HashMap<UUID, Long> drawnHits = new HashMap<>();
    private EntityReference<LivingEntity> owner;
    private EntityReference<LivingEntity> meteorTarget;
    /**
     * Angular velocity carried between ticks: its length is the turn angle in radians per tick and
     * its direction is the rotation axis.
     */
    private Vec3 meteorTurn = Vec3.ZERO;
    /**
     * Server ticks of flight, checked against the 70-tick life limit and the meteor launch window;
     * launchScarlet resets it.
     */
    private int age;
    private int fadeAge;
    private int tier;
    private float damage;
    private float previousDraw;
    private float displayedDraw;
    /**
     * Total path travelled on the server, compared against the kind's maximum range.
     */
    private double distance;
    private double previousMeteorDistance;
    /**
     * Client-side path length of a meteor, with its previous value kept for partial-tick
     * interpolation.
     */
    private double meteorDistance;

    public SanaeBulletEntity(EntityType<? extends SanaeBulletEntity> type, Level world) {
        super(type, world);
        // Gravity and collision physics are off because tick computes and clips every movement
        // step itself.
        setNoGravity(true);
        noPhysics = true;
    }

    public void configure(ServerPlayer player, Kind kind, Vec3 position, Vec3 velocity,
                          float damage, int tier, double radius, int color) {
        owner = EntityReference.of(player);
        entityData.set(KIND, kind.ordinal());
        entityData.set(RADIUS, (float) radius);
        entityData.set(TINT, color);
        this.damage = damage;
        this.tier = tier;
        setPos(position);
        setDeltaMovement(velocity);
        // With a near-zero velocity (squared length below 1.0E-8), such as a stationary drawing,
        // the bullet faces the player's look direction instead.
        align(velocity.lengthSqr() > 1.0E-8 ? velocity : player.getLookAngle());
    }

    /**
     * Strokes is fractional progress over five edges: the integer part counts finished edges and
     * the fraction is how far the next one is drawn.
     */
    public void drawAt(Vec3 center, Vec3 direction, float strokes) {
        setPos(center);
        align(direction);
        entityData.set(DRAW, strokes);
    }

    public void guideMeteor(LivingEntity target) {
        if (target != null) {
            meteorTarget = EntityReference.of(target);
        }
    }

    /**
     * Turns the bullet into a scarlet shot with the full five-stroke figure and doubled damage.
     * Age is reset so the 70-tick life restarts, and drawn-hit timers are cleared. The direction's
     * length multiplies the speed, so a unit vector gives 2.56 blocks per tick.
     */
    public void launchScarlet(Vec3 direction) {
        entityData.set(KIND, Kind.SCARLET.ordinal());
        entityData.set(DRAW, 5.0f);
        setDeltaMovement(direction.scale(Kind.SCARLET.speed()));
        align(direction);
        damage *= 2.0f;
        drawnHits.clear();
        age = 0;
    }

    private void align(Vec3 vector) {
        // Yaw from atan2(-x, z): (0, 0, 1) gives 0 and (1, 0, 0) gives -90 degrees; pitch is the
        // negated elevation, so straight up gives -90.
        setYRot((float) Math.toDegrees(Math.atan2(-vector.x, vector.z)));
        setXRot((float) -Math.toDegrees(Math.atan2(
                vector.y, Math.hypot(vector.x, vector.z)
        )));
    }

    public Kind kind() {
        int id = entityData.get(KIND);
        // An out-of-range synced id falls back to STAR rather than throwing.
        return id >= 0 && id < KINDS.length ? KINDS[id] : Kind.STAR;
    }

    public float radius() {
        return entityData.get(RADIUS);
    }

    public int tint() {
        return entityData.get(TINT);
    }

    public float strokes() {
        return entityData.get(DRAW);
    }

    public float visualStrokes(float partial) {
        // Only DRAWING interpolates, because the client tick shifts displayedDraw into
        // previousDraw each tick.
        return kind() == Kind.DRAWING
                ? Mth.lerp(partial, previousDraw, displayedDraw)
                : strokes();
    }

    public List<Vec3> visualTrail(Vec3 anchor, float partial, int subdivisions) {
        return trail == null ? List.of() : trail.visible(anchor, partial, subdivisions);
    }

    public double visualMeteorDistance(float partial) {
        return Mth.lerp(partial, previousMeteorDistance, meteorDistance);
    }

    public boolean fading() {
        return entityData.get(FADING);
    }

    public double visualFade(float partial) {
        return fading()
                ? Math.clamp(((double) (fadeAge - 1) + partial) / kind().fadeTicks, 0.0, 1.0)
                : 0.0;
    }

    public Vec3 facing(float partial) {
        return Vec3.directionFromRotation(getXRot(partial), getYRot(partial));
    }

    @Override
    public InterpolationHandler getInterpolation() {
        return interpolation;
    }

    @Override
    public LivingEntity getOwner() {
        return EntityReference.getLivingEntity(owner, level());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        data.define(KIND, Kind.STAR.ordinal())
                .define(RADIUS, 0.28f)
                .define(DRAW, 0.0f)
                .define(TINT, GREEN)
                .define(FADING, false);
    }

    @Override
    public void tick() {
        super.tick();
        // Client branch: only visuals are updated here, and the method returns before any server
        // logic.
        if (!(level() instanceof ServerLevel world)) {
            // Shift last tick's stroke value before reading the new synced one, for interpolation
            // in visualStrokes.
            previousDraw = displayedDraw;
            displayedDraw = strokes();
            Kind kind = kind();
            boolean fading = fading();
            if (kind == Kind.DRAWING) {
                trail = null;
            } else if (trail == null) {
                trail = new SanaeTrailChain(position(), kind.trailKnots());
            }
            // The position before interpolation lets the meteor's path length grow by exactly this
            // tick's movement; growth stops once fading.
            Vec3 beforeInterpolation = position();
            interpolation.interpolate();
            if (kind == Kind.DAYSTAR_METEOR) {
                previousMeteorDistance = meteorDistance;
                if (!fading) meteorDistance += beforeInterpolation.distanceTo(position());
            }
            if (trail != null) {
                if (fading) {
                    // Fade progress runs from 0 to 1 over fadeTicks and is passed to the trail;
                    // meteors pass only 72% of it, so at most 0.72.
                    double progress = Math.min(1.0, ++fadeAge / (double) kind.fadeTicks);
                    trail.advance(
                            interpolation.position(),
                            kind.knotSpacing,
                            kind == Kind.DAYSTAR_METEOR ? progress * 0.72 : progress
                    );
                } else {
                    trail.advance(position(), kind.knotSpacing, 0.0);
                }
            }
            return;
        }
        if (fading()) {
            // Discards on the tick fadeAge first exceeds fadeTicks + 2; for STAR that is fadeAge
            // 14.
            if (++fadeAge > kind().fadeTicks + 2) discard();
            return;
        }
        // The post-increment compares the old age, so a bullet expires on its 72nd non-fading
        // tick; it also ends when the owner is no longer a living, non-spectator ServerPlayer.
        if (!(getOwner() instanceof ServerPlayer player)
                || !player.isAlive() || player.isSpectator() || age++ > 70) {
            discard();
            return;
        }
        Kind kind = kind();
        if (kind == Kind.DRAWING) {
            // Damage is checked on even ages, i.e. every other tick.
            if (age % 2 == 0) damageDrawing(world, player);
            return;
        }
        Vec3 velocity = kind == Kind.DAYSTAR_METEOR ? meteorVelocity(player) : getDeltaMovement();
        // Integer division floors the tier bonus: tier 5 gives 5 / 2 * 2 = 4, so a STAR reaches 27
        // blocks.
        double maxDistance = kind == Kind.DAYSTAR_METEOR
                ? SanaeDaystarRules.METEOR_RANGE
                : (kind == Kind.FALLING_STAR ? 28 : 23) + tier / 2 * 2;
        // The step is clipped so total distance never exceeds the range. Once distance reaches it,
        // step is zero and the flight ends where it stands, with a STAR still dropping its falling
        // stars.
        double step = Math.min(velocity.length(), maxDistance - distance);
        if (step <= 1.0E-6) {
            if (kind == Kind.STAR) dropStars(world, player, position());
            finishFlight(position());
            return;
        }
        Vec3 start = position();
        Vec3 end = start.add(velocity.normalize().scale(step));
        // Ends silently, with no effect, if the step would land in an unloaded chunk or outside
        // the world border.
        if (!world.hasChunkAt(BlockPos.containing(end))
                || !world.getWorldBorder().isWithinBounds(BlockPos.containing(end))) {
            discard();
            return;
        }
        // Only block colliders stop the bullet; fluids are ignored.
        BlockHitResult block = world.clip(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this
        ));
        boolean hitsBlock = block.getType() != HitResult.Type.MISS;
        Vec3 stop = hitsBlock ? block.getLocation() : end;
        // Scarlet shots pierce every enemy up to the block stop and end only on blocks, using the
        // hit face as the impact normal.
        if (kind == Kind.SCARLET) {
            pierce(world, player, start, stop);
            if (hitsBlock) {
                scarletImpact(
                        world,
                        stop,
                        Vec3.atLowerCornerOf(block.getDirection().getUnitVec3i()),
                        radius(),
                        false
                );
                finishFlight(stop);
                return;
            }
        } else {
            // Hit width is radius times 0.68 but never below 0.23: the default 0.28 radius gives
            // 0.23, and 0.38 gives about 0.258.
            Vec3 target = firstContact(world, player, start, stop,
                    Math.max(0.23, radius() * 0.68));
            if (target != null || hitsBlock) {
                Vec3 impact = target == null ? stop : target;
                // A block hit uses the face direction, while an enemy hit faces back along the
                // travel direction; ground contact means a block face pointing mostly upward.
                Vec3 normal = target == null
                        ? Vec3.atLowerCornerOf(block.getDirection().getUnitVec3i())
                        : velocity.normalize().scale(-1.0);
                splash(
                        world,
                        player,
                        impact,
                        normal,
                        target == null && normal.y > 0.5
                );
                if (kind == Kind.STAR) dropStars(world, player, impact);
                finishFlight(impact);
                return;
            }
        }
        // Nothing was hit, so the bullet advances to the step end.
        setPos(stop);
        distance += start.distanceTo(stop);
    }

    /**
     * Returns this tick's movement step. The stored delta movement keeps the steered velocity
     * without the launch-window scaling.
     */
    private Vec3 meteorVelocity(ServerPlayer player) {
        Vec3 velocity = getDeltaMovement();
        LivingEntity target = EntityReference.getLivingEntity(meteorTarget, level());
        Vec3 next;
        double speedScale = SanaeDaystarRules.METEOR_SPEED_SCALE;
        double speed = Kind.DAYSTAR_METEOR.speed();
        double acceleration = 0.15 * speedScale * speedScale;
        if (target != null && SanaeFaith.isEnemy(player, target)) {
            double travel = velocity.length();
            // Aim for where the target will be when the meteor can plausibly arrive.
            double flight = Math.min(
                    4.0,
                    target.distanceTo(this) / Math.max(travel, 0.8) * 0.38
            );
            Vec3 goal = target.getBoundingBox().getCenter()
                    .add(target.getDeltaMovement().scale(flight));
            Vec3 current = velocity.normalize();
            Vec3 desired = goal.subtract(position()).normalize();
            // During the launch window the heading is held; steering starts only after it.
            if (age > SanaeDaystarRules.METEOR_LAUNCH_TICKS) current = turnMeteor(current, desired);
            // Slow down when close to the goal but not yet facing it.
            double targetSpeed = goal.distanceToSqr(position())
                    < 18.0 * speedScale * speedScale
                    && current.dot(desired) < 0.72
                    ? 1.15 * speedScale
                    : speed;
            // Speed moves toward the target speed by at most the acceleration per tick.
            next = current.scale(Mth.approach(
                    (float) travel,
                    (float) targetSpeed,
                    (float) acceleration
            ));
        } else {
            // Without a valid target the meteor falls, capped at its maximum speed.
            meteorTarget = null;
            next = velocity.add(0.0, -0.054 * speedScale * speedScale, 0.0);
            if (next.lengthSqr() > speed * speed) {
                next = next.normalize().scale(speed);
            }
        }
        setDeltaMovement(next);
        align(next);
        // Inside the launch window only the returned step is rescaled to the launch speed; the
        // stored velocity is untouched.
        if (age <= SanaeDaystarRules.METEOR_LAUNCH_TICKS) {
            double actual = next.length();
            if (actual > 1.0E-6) {
                double launch = SanaeDaystarRules.meteorLaunchSpeed(actual, age);
                return next.scale(launch / actual);
            }
        }
        return next;
    }

    /**
     * Rotates the heading toward the desired direction using the smoothed angular velocity in
     * meteorTurn, so turns ease in instead of snapping.
     */
    private Vec3 turnMeteor(Vec3 current, Vec3 desired) {
        if (desired.lengthSqr() < 1.0E-8) return current;
        double dot = Math.clamp(current.dot(desired), -1.0, 1.0);
        Vec3 axis = current.cross(desired).normalize();
        // Opposite directions give a zero cross product, so a perpendicular axis is built from
        // world up, or from the x axis when the heading is nearly vertical.
        if (axis.lengthSqr() < 1.0E-8 && dot < 0.0) {
            axis = current.cross(Math.abs(current.y) < 0.9
                    ? new Vec3(0.0, 1.0, 0.0)
                    : new Vec3(1.0, 0.0, 0.0)).normalize();
        }
        double speedScale = SanaeDaystarRules.METEOR_SPEED_SCALE;
        // The wanted turn rate is 0.58 times the remaining angle, capped at 0.255 rad: 0.3 rad
        // gives 0.174, while 1 rad is capped.
        Vec3 wanted = axis.scale(Math.min(0.255, 0.58 * Math.acos(dot)) * speedScale);
        Vec3 change = wanted.subtract(meteorTurn);
        // Limit how quickly the turn rate may change per tick.
        double turnRamp = 0.067 * speedScale * speedScale;
        if (change.lengthSqr() > turnRamp * turnRamp) {
            change = change.normalize().scale(turnRamp);
        }
        meteorTurn = meteorTurn.add(change);
        // Removing the component along the heading keeps the axis perpendicular, which the
        // rotation formula below relies on.
        meteorTurn = meteorTurn.subtract(current.scale(meteorTurn.dot(current)));
        double angle = meteorTurn.length();
        if (angle < 1.0E-8) return current;
        // Rodrigues rotation for a perpendicular axis: v·cosθ + (k×v)·sinθ, where meteorTurn is
        // k·θ, so its cross product is divided by θ.
        return current.scale(Math.cos(angle))
                .add(meteorTurn.cross(current).scale(Math.sin(angle) / angle))
                .normalize();
    }

    /**
     * The entity is not discarded here; it stays in place while clients play the fade and the
     * server counts fadeAge.
     */
    private void finishFlight(Vec3 end) {
        setPos(end);
        setDeltaMovement(Vec3.ZERO);
        entityData.set(FADING, true);
    }

    /**
     * Returns the entry point nearest the segment start among enemy boxes grown by width, or null.
     * Damage is applied later by splash, not here.
     */
    private Vec3 firstContact(ServerLevel world, ServerPlayer player, Vec3 start, Vec3 end,
                              double width) {
        Vec3 nearest = null;
        double best = Double.POSITIVE_INFINITY;
        for (LivingEntity enemy : world.getEntitiesOfClass(
                LivingEntity.class, new AABB(start, end).inflate(width),
                candidate -> SanaeFaith.isEnemy(player, candidate)
        )) {
            Vec3 hit = contact(enemy.getBoundingBox().inflate(width), start, end);
            if (hit != null && hit.distanceToSqr(start) < best) {
                best = hit.distanceToSqr(start);
                nearest = hit;
            }
        }
        return nearest;
    }

    /**
     * Gathers every unpierced enemy the segment touches and whose centre is in clear view of the
     * contact point. It then damages them nearest first, so only the shot's very first victim gets
     * the 1.2 effect scale.
     */
    private void pierce(ServerLevel world, ServerPlayer player, Vec3 start, Vec3 end) {
        double width = radius() * 0.82;
        ArrayList<ScarletContact> hits = new ArrayList<>();
        for (LivingEntity enemy : world.getEntitiesOfClass(
                LivingEntity.class, new AABB(start, end).inflate(width),
                candidate -> SanaeFaith.isEnemy(player, candidate)
        )) {
            if (pierced.contains(enemy.getUUID())) continue;
            Vec3 hit = contact(enemy.getBoundingBox().inflate(width), start, end);
            if (hit != null && !blocked(world, hit, enemy.getBoundingBox().getCenter())) {
                hits.add(new ScarletContact(enemy, hit, hit.distanceToSqr(start)));
            }
        }
        hits.sort(Comparator.comparingDouble(ScarletContact::distance));
        if (hits.isEmpty()) return;
        DamageSource source = danmakuSource(world, player);
        for (ScarletContact hit : hits) {
            // Called before the UUID is added, so the first enemy ever pierced still counts as the
            // specific first hit.
            scarletImpact(
                    world,
                    hit.point(),
                    facing(1.0f).scale(-1.0),
                    pierced.isEmpty() ? 1.2 : 0.78,
                    true
            );
            pierced.add(hit.enemy().getUUID());
            hit.enemy().hurtServer(world, source, damage);
        }
    }

    private record ScarletContact(LivingEntity enemy, Vec3 point, double distance) {
    }

    private void scarletImpact(ServerLevel world, Vec3 point, Vec3 normal,
                               double scale, boolean piercedTarget) {
        // Only the shot's first impact, before any enemy is pierced, gets a distinct cue and the
        // hit sound; later impacts send the generic cue silently.
        boolean specific = pierced.isEmpty();
        SanaeEffectPayload.Kind cue = specific
                ? piercedTarget
                        ? SanaeEffectPayload.Kind.SCARLET_FIRST_PIERCE
                        : SanaeEffectPayload.Kind.SCARLET_FIRST_IMPACT
                : SanaeEffectPayload.Kind.SCARLET_IMPACT;
        SanaeEffectPayload.send(
                world,
                cue,
                point,
                normal,
                scale,
                RED
        );
        if (!specific) return;
        world.playSound(
                null,
                point.x,
                point.y,
                point.z,
                DivinitySounds.SANAE_SCARLET_HIT,
                SoundSource.PLAYERS,
                0.95f,
                piercedTarget ? 1.04f : 0.92f
        );
    }

    /**
     * The figure is five straight edges between star tips scaled by radius. Each enemy in the
     * owner's line of sight is damaged by the first edge its slightly grown box touches, then
     * stays immune for 10 ticks.
     */
    private void damageDrawing(ServerLevel world, ServerPlayer player) {
        double radius = radius();
        Frame frame = Frame.along(facing(1.0f));
        double progress = strokes();
        if (progress <= 0) return;
        long time = world.getGameTime();
        DamageSource source = danmakuSource(world, player);
        for (LivingEntity enemy : world.getEntitiesOfClass(
                LivingEntity.class, getBoundingBox().inflate(radius + 0.15),
                candidate -> SanaeFaith.isEnemy(player, candidate)
                        && player.hasLineOfSight(candidate)
        )) {
            UUID id = enemy.getUUID();
            // An entry equal to the current time no longer blocks, so an enemy can be hit again
            // exactly 10 game ticks later.
            if (drawnHits.getOrDefault(id, Long.MIN_VALUE) > time) continue;
            AABB bounds = enemy.getBoundingBox().inflate(0.14);
            // With progress 2.5, edges 0 and 1 are complete and edge 2 is drawn halfway by the
            // lerp factor.
            for (int edge = 0; edge < 5 && edge < progress; edge++) {
                Vec3 start = position().add(frame.tip(edge).scale(radius));
                Vec3 end = start.lerp(position().add(frame.tip(edge + 1).scale(radius)),
                        Math.clamp(progress - edge, 0.0, 1.0));
                Vec3 hit = contact(bounds, start, end);
                if (hit == null) continue;
                drawnHits.put(id, time + 10L);
                enemy.hurtServer(world, source, damage);
                burst(world, hit, RED, 5);
                SanaeEffectPayload.send(
                        world,
                        SanaeEffectPayload.Kind.DRAW_CONTACT,
                        hit,
                        facing(1.0f).scale(-1.0),
                        0.46,
                        RED
                );
                break;
            }
        }
    }

    private boolean blocked(ServerLevel world, Vec3 from, Vec3 to) {
        return world.clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this
        )).getType() != HitResult.Type.MISS;
    }

    private static Vec3 contact(AABB bounds, Vec3 start, Vec3 end) {
        // A start already inside the box counts as the contact; otherwise it is the box entry
        // point, or null on a miss.
        return bounds.contains(start) ? start : bounds.clip(start, end).orElse(null);
    }

    /**
     * Damages every enemy whose box comes within range of the impact and is not walled off, then
     * sends the impact cue and plays per-kind sounds.
     */
    private void splash(ServerLevel world, ServerPlayer player, Vec3 point, Vec3 normal,
                        boolean groundContact) {
        // Tier widens non-meteor blasts: tier 4 gives 1.65 + 0.168 = 1.818 blocks.
        double range = kind() == Kind.DAYSTAR_METEOR
                ? 1.25
                : 1.65 + tier * 0.042;
        // The line-of-sight ray starts 0.06 blocks back along the travel direction, so it begins
        // just before the surface that was hit.
        Vec3 clearOrigin = point.subtract(getDeltaMovement().normalize().scale(0.06));
        // One damage source is shared by every enemy caught in the blast.
        DamageSource source = danmakuSource(world, player);
        for (LivingEntity enemy : world.getEntitiesOfClass(
                LivingEntity.class,
                AABB.ofSize(point, range * 2.0, range * 2.0, range * 2.0),
                candidate -> SanaeFaith.isEnemy(player, candidate)
        )) {
            AABB box = enemy.getBoundingBox();
            // Nearest point of the enemy's box to the impact, so large enemies are reached by
            // their edge rather than their centre.
            Vec3 nearby = new Vec3(
                    Math.clamp(point.x, box.minX, box.maxX),
                    Math.clamp(point.y, box.minY, box.maxY),
                    Math.clamp(point.z, box.minZ, box.maxZ)
            );
            if (nearby.distanceToSqr(point) <= range * range
                    && !blocked(world, clearOrigin, nearby)) {
                enemy.hurtServer(world, source, damage);
            }
        }
        SanaeEffectPayload.Kind kind = switch (kind()) {
            case FALLING_STAR -> groundContact
                    ? SanaeEffectPayload.Kind.FALL_GROUND_IMPACT
                    : SanaeEffectPayload.Kind.FALL_IMPACT;
            case DAYSTAR_METEOR -> SanaeEffectPayload.Kind.DAYSTAR_IMPACT;
            default -> SanaeEffectPayload.Kind.STAR_IMPACT;
        };
        SanaeEffectPayload.send(world, kind, point, normal, range, tint());
        if (kind() == Kind.DAYSTAR_METEOR) return;
        boolean falling = kind() == Kind.FALLING_STAR;
        SoundEvent sound = falling ? DivinitySounds.SANAE_FALLING_HIT : DivinitySounds.SANAE_STAR_HIT;
        // Falling-star volume drops 7.5% per tier pair above one: tier 6 gives a factor of 0.85,
        // so a ground hit plays at about 0.587.
        float volume = falling
                ? (groundContact ? 0.69f : 0.54f) * (1.0f - 0.075f * Math.max(0, tier / 2 - 1))
                : 0.69f;
        float pitch = falling
                ? groundContact ? 0.93f : 1.12f
                : 0.98f + random.nextFloat() * 0.12f;
        world.playSound(null, point.x, point.y, point.z, sound, SoundSource.PLAYERS, volume, pitch);
        if (kind() == Kind.STAR) {
            world.playSound(null, point.x, point.y, point.z, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 0.19f, 1.24f);
        }
    }

    private DamageSource danmakuSource(ServerLevel world, ServerPlayer player) {
        Holder.Reference<DamageType> type = world.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DANMAKU_DAMAGE);
        // The bullet is the direct cause and the player the attacker.
        return new DamageSource(type, this, player);
    }

    /**
     * Spawns tier / 2 falling stars that dive at points spiralling out around the target, and
     * plays a launch sound once at the first star actually added.
     */
    private void dropStars(ServerLevel world, ServerPlayer caster, Vec3 target) {
        Vec3 soundOrigin = null;
        int count = tier / 2;
        for (int i = 0; i < count; i++) {
            // Each star is rotated about 137.5 degrees from the last, and its spread grows 0.26
            // per star; star 0 sits at angle 0.7 and 0.42 blocks out.
            double angle = i * 2.39996323 + 0.7;
            double spread = 0.42 + i * 0.26;
            Vec3 impact = target.add(Math.cos(angle) * spread, 0.36, Math.sin(angle) * spread);
            // Each start is higher by 0.95 per star and 0.9 farther out, so the stars fall inward
            // at the speed of FALLING_STAR.
            Vec3 start = impact.add(Math.cos(angle) * 0.9, 4.6 + i * 0.95, Math.sin(angle) * 0.9);
            if (!world.hasChunkAt(BlockPos.containing(start))
                    || world.isOutsideBuildHeight(BlockPos.containing(start))) continue;
            SanaeBulletEntity star = new SanaeBulletEntity(ModEntities.SANAE_BULLET, world);
            star.configure(caster, Kind.FALLING_STAR, start,
                    impact.subtract(start).normalize().scale(Kind.FALLING_STAR.speed()),
                    damage, tier, 0.38, 0xc3ffac);
            if (world.addFreshEntity(star) && soundOrigin == null) soundOrigin = start;
        }
        if (soundOrigin != null) {
            world.playSound(
                    null,
                    soundOrigin.x, soundOrigin.y, soundOrigin.z,
                    DivinitySounds.SANAE_FALLING_LAUNCH,
                    SoundSource.PLAYERS,
                    0.8f, 1.0f
            );
        }
    }

    /**
     * White dust count uses integer division, so a count of 5 adds only one white particle.
     */
    public static void burst(ServerLevel world, Vec3 point, int color, int count) {
        world.sendParticles(new DustParticleOptions(color, 0.94f), point.x, point.y, point.z,
                count, 0.27, 0.27, 0.27, 0.095);
        world.sendParticles(WHITE_DUST, point.x, point.y, point.z,
                count / 3, 0.19, 0.19, 0.19, 0.06);
    }

    /**
     * Orthonormal frame across a direction, used to lay out the five star tips of the drawing.
     */
    public record Frame(Vec3 right, Vec3 up) {
        public static Frame along(Vec3 direction) {
            Vec3 right = new Vec3(direction.z, 0.0, -direction.x).normalize();
            // A vertical direction has no horizontal perpendicular, so the x axis is used instead.
            if (right.lengthSqr() < 1.0E-8) right = new Vec3(1.0, 0.0, 0.0);
            return new Frame(right, direction.cross(right).normalize());
        }

        public Vec3 tip(int index) {
            // Tips step 144 degrees apart, tracing a five-pointed star; tip 5 returns to tip 0 at
            // 720 degrees.
            double angle = index * Math.PI * 2.0 * 0.4;
            return right.scale(Math.sin(angle)).add(up.scale(Math.cos(angle)));
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSquared) {
        // Render distance is extended by the longest trail so trails stay visible when the head is
        // far away.
        double range = (16.0 + kind().maxTrailLength()) * getViewScale();
        return distanceSquared < range * range;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        return false;
    }
}
