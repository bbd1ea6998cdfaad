/*
 * Runs a charged skill orb through three server-driven phases: a charge that floats above its
 * caster's head, then a rise and wobbling hover that sheds guided meteors one at a time, then a
 * burst that fires waves of meteors at nearby enemies. prepare must come first to bind the caster
 * and start time, and a later launch switches tick from following the head to a fixed rise anchor;
 * ready tells callers when the charge has built up. Phase timing is read from synced game-time
 * stamps, so clients can derive visualAge while the server positions the orb and spawns
 * SanaeBulletEntity meteors through meteor. Guided and burst meteors share the enemy search, the
 * line-of-sight test and the golden-angle direction scheme.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.network.SanaeEffectPayload;
import com.syrevel.relics.skill.SanaeDaystarRules;
import com.syrevel.relics.skill.SanaeFaith;
import com.syrevel.relics.sound.DivinitySounds;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class SanaeDaystarEntity extends Entity implements TraceableEntity {
   /**
    * Game time of prepare; charge age and ready are measured from it.
    */
   private static final EntityDataAccessor<Long> STARTED = SynchedEntityData.defineId(SanaeDaystarEntity.class, EntityDataSerializers.LONG);
   /**
    * Game time of launch, or -1 before launch, which is what launched() tests.
    */
   private static final EntityDataAccessor<Long> LAUNCHED = SynchedEntityData.defineId(SanaeDaystarEntity.class, EntityDataSerializers.LONG);
   private static final EntityDataAccessor<Integer> CASTER = SynchedEntityData.defineId(SanaeDaystarEntity.class, EntityDataSerializers.INT);
   /**
    * Caster's yaw at launch in radians, the base angle that every guided and burst direction is
    * rotated from.
    */
   private static final EntityDataAccessor<Float> HEADING = SynchedEntityData.defineId(SanaeDaystarEntity.class, EntityDataSerializers.FLOAT);
   /**
    * Index of the most recent guided meteor that actually spawned, -1 until one does; synced so
    * clients can read it through lastGuided.
    */
   private static final EntityDataAccessor<Integer> LAST_GUIDED = SynchedEntityData.defineId(SanaeDaystarEntity.class, EntityDataSerializers.INT);
   /**
    * The golden angle in radians (about 137.5 degrees); stepping by it spreads successive indices
    * around the circle without lining them up.
    */
   private static final double GOLDEN_ANGLE = 2.399963229728653;
   /**
    * meteorCandidates searches a box inflated by this and then trims it to a sphere of the same
    * radius.
    */
   private static final double METEOR_LOCK_RANGE = 45.0;
   private final InterpolationHandler interpolation = new InterpolationHandler(this, 2);
   /**
    * UUIDs of enemies already picked by a guided meteor, so later guided meteors prefer someone
    * else.
    */
   private final Set<UUID> addressed = new HashSet<>();
   private EntityReference<LivingEntity> owner;
   /**
    * Caster's head position captured at launch; rise and hover positions are offsets from it, so
    * the orb stops following the caster once launched.
    */
   private Vec3 riseBase = Vec3.ZERO;
   private float damage;
   /**
    * Counts of guided meteors and burst waves already released; tick advances each by at most one
    * per tick.
    */
   private int nextGuided;
   private int nextBurstWave;
   /**
    * Ground point under the burst, found at wave 0; null when none was found or once its effect
    * has been sent.
    */
   private Vec3 groundImpact;

   public SanaeDaystarEntity(EntityType<? extends SanaeDaystarEntity> type, Level level) {
      super(type, level);
      // The orb moves only through setPos in tick, so gravity and block physics are turned off.
      this.setNoGravity(true);
      this.noPhysics = true;
   }

   protected void defineSynchedData(SynchedEntityData.Builder data) {
      data.define(STARTED, 0L).define(LAUNCHED, -1L).define(CASTER, -1).define(HEADING, 0.0F).define(LAST_GUIDED, -1);
   }

   public void prepare(ServerPlayer player) {
      this.owner = EntityReference.of(player);
      this.entityData.set(CASTER, player.getId());
      this.entityData.set(STARTED, this.level().getGameTime());
      this.setPos(head(player).add(0.0, SanaeDaystarRules.chargeHeight(0.0), 0.0));
   }

   public boolean ready() {
      // True once CHARGE_TICKS game ticks have passed since prepare; tick still discards an
      // unlaunched charge after 63 ticks.
      return this.level().getGameTime() - this.entityData.get(STARTED) >= SanaeDaystarRules.CHARGE_TICKS;
   }

   public void launch(ServerPlayer player, float damage) {
      this.riseBase = head(player);
      this.entityData.set(HEADING, (float)Math.toRadians((double)player.getYRot()));
      // Stored here and handed to every meteor spawned afterwards.
      this.damage = damage;
      this.entityData.set(LAUNCHED, this.level().getGameTime());
      this.setPos(this.riseBase.add(0.0, SanaeDaystarRules.riseHeight(0.0), 0.0));
      this.level().playSound(null, this, DivinitySounds.SANAE_DAYSTAR_RISE, SoundSource.PLAYERS, 1.0F, 1.0F);
   }

   public boolean launched() {
      return this.entityData.get(LAUNCHED) >= 0L;
   }

   public int casterId() {
      return this.entityData.get(CASTER);
   }

   public int lastGuided() {
      return this.entityData.get(LAST_GUIDED);
   }

   public Vec3 guidedAxis(int index) {
      // Index 0 points along the heading, each next index turns by the golden angle, and the
      // downward tilt cycles -0.18, -0.27, -0.36 with index % 3; e.g. index 4 gets heading + 9.6
      // rad and tilt -0.27.
      double angle = this.entityData.get(HEADING) + index * GOLDEN_ANGLE;
      return direction(angle, -0.18 - 0.09 * (index % 3));
   }

   public double visualAge(float partial) {
      long start = this.entityData.get(this.launched() ? LAUNCHED : STARTED);
      // Ticks since launch, or since prepare before launch, plus the partial tick, never below
      // zero.
      return Math.max(0.0F, this.level().getGameTime() - start + partial);
   }

   public static Vec3 head(LivingEntity player) {
      return player.position().add(0.0, player.getBbHeight(), 0.0);
   }

   /**
    * Looks straight down up to 46 blocks and returns the top-face hit point, or null when the
    * chunk is not loaded, nothing solid is hit, the hit face is not upward, or the ray starts
    * inside a block.
    */
   public static Vec3 groundBelow(Level level, Vec3 center) {
      if (!level.hasChunkAt(BlockPos.containing(center))) {
         return null;
      } else {
         BlockHitResult hit = level.clip(
            new ClipContext(center, center.add(0.0, -46.0, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty())
         );
         return hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP && !hit.isInside() ? hit.getLocation() : null;
      }
   }

   @Override
   public LivingEntity getOwner() {
      return EntityReference.getLivingEntity(this.owner, this.level());
   }

   public InterpolationHandler getInterpolation() {
      return this.interpolation;
   }

   @Override
   public void tick() {
      super.tick();
      // Clients only smooth the synced position; all phase logic runs on the server.
      if (this.level() instanceof ServerLevel world) {
         // The orb is discarded once its caster cannot be resolved as a living, non-spectator
         // ServerPlayer.
         if (this.getOwner() instanceof ServerPlayer player && player.isAlive() && !player.isSpectator()) {
            if (!this.launched()) {
               long age = world.getGameTime() - this.entityData.get(STARTED);
               if (age > 63L) {
                  this.discard();
               } else {
                  this.setPos(head(player).add(0.0, SanaeDaystarRules.chargeHeight(age), 0.0));
               }
            } else {
               long age = world.getGameTime() - this.entityData.get(LAUNCHED);
               if (age <= SanaeDaystarRules.RISE_TICKS) {
                  this.setPos(this.riseBase.add(0.0, SanaeDaystarRules.riseHeight(age), 0.0));
               } else if (age < SanaeDaystarRules.burstAt()) {
                  double motion = SanaeDaystarRules.hoverMotion(age);
                  double hover = age - SanaeDaystarRules.RISE_TICKS;
                  this.setPos(
                     this.riseBase
                        .add(
                           0.31 * motion * Math.sin(hover * 0.104), SanaeDaystarRules.ALTITUDE + 0.52 * motion * Math.sin(hover * 0.147), 0.23 * motion * Math.sin(hover * 0.079 + 0.5)
                        )
                  );
                  // At most one guided meteor per tick, once its guidedAt tick is reached; any
                  // that fall behind follow on successive ticks.
                  if (this.nextGuided < SanaeDaystarRules.GUIDED_COUNT && age >= SanaeDaystarRules.guidedAt(this.nextGuided)) {
                     this.releaseGuided(world, player, this.nextGuided++);
                  }
               } else if (age >= SanaeDaystarRules.burstAt() + SanaeDaystarRules.BURST_TICKS) {
                  this.discard();
               } else {
                  long burstAge = age - SanaeDaystarRules.burstAt();
                  // Wave n fires at burst age n, one wave per tick, until BURST_WAVES have fired.
                  if (this.nextBurstWave < SanaeDaystarRules.BURST_WAVES && burstAge >= (long)this.nextBurstWave) {
                     this.releaseBurstWave(world, player, this.nextBurstWave++);
                  }

                  // The ground effect is sent once, on the first tick the expanding wave radius
                  // reaches the distance from the orb to groundImpact.
                  if (this.groundImpact != null && this.groundImpact.distanceTo(this.position()) <= SanaeDaystarRules.waveRadius(burstAge)) {
                     SanaeEffectPayload.send(world, SanaeEffectPayload.Kind.DAYSTAR_GROUND, this.groundImpact, Vec3.ZERO, 1.0, SanaeDaystarRules.SKY);
                     this.groundImpact = null;
                  }
               }
            }
         } else {
            this.discard();
         }
      } else {
         this.interpolation.interpolate();
      }
   }

   /**
    * Fires the guided meteor for index from a point GUIDED_ORIGIN_RADIUS out along its
    * golden-angle axis; ties in distance fall to the lower entity id, and only enemies with a
    * clear block line from that point qualify.
    */
   private void releaseGuided(ServerLevel world, ServerPlayer player, int index) {
      Vec3 outward = this.guidedAxis(index);
      Vec3 origin = this.position().add(outward.scale(SanaeDaystarRules.GUIDED_ORIGIN_RADIUS));
      // Prefer targets not yet addressed by an earlier meteor, then the nearest ones
      LivingEntity target = this.meteorCandidates(world, player)
         .stream()
         .sorted(
            java.util.Comparator.comparing((LivingEntity entity) -> this.addressed.contains(entity.getUUID()))
               .thenComparingDouble(entity -> entity.distanceToSqr(this))
               .thenComparingInt(Entity::getId)
         )
         .filter(entity -> this.hasMeteorLineOfSight(world, origin, entity))
         .findFirst()
         .orElse(null);
      if (target != null) {
         this.addressed.add(target.getUUID());
         // Blends the outward axis (weight 0.82) with the direction to the target (0.48), so the
         // meteor leaves roughly along its axis and guideMeteor steers it from there.
         Vec3 toward = target.getBoundingBox().getCenter().subtract(origin).normalize();
         outward = outward.scale(0.82).add(toward.scale(0.48)).normalize();
      }

      // The split effect, sound and LAST_GUIDED update happen only if the meteor spawned; pitch
      // steps up with index % 5.
      if (this.meteor(world, player, origin, outward.scale(0.89), target, 0.38, color(index))) {
         this.entityData.set(LAST_GUIDED, index);
         SanaeEffectPayload.send(world, SanaeEffectPayload.Kind.DAYSTAR_SPLIT, origin, outward, 0.64, color(index));
         world.playSound(null, origin.x, origin.y, origin.z, DivinitySounds.SANAE_DAYSTAR_METEOR, SoundSource.PLAYERS, 0.72F, 0.96F + 0.025F * (index % 5));
      }
   }

   /**
    * Spawns one wave of burst meteors; wave 0 also records the ground point and plays the burst
    * sounds.
    */
   private void releaseBurstWave(ServerLevel world, ServerPlayer player, int wave) {
      Vec3 origin = this.position();
      if (wave == 0) {
         this.groundImpact = groundBelow(world, origin);
         SanaeEffectPayload.send(world, SanaeEffectPayload.Kind.DAYSTAR_BURST, origin, Vec3.ZERO, 1.0, SanaeDaystarRules.ICE);
         world.playSound(null, origin.x, origin.y, origin.z, DivinitySounds.SANAE_DAYSTAR_BURST, SoundSource.PLAYERS, 1.35F, 1.0F);
         world.playSound(null, origin.x, origin.y, origin.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 4.8F, 0.86F);
      }

      // Up to BURST_COUNT nearest visible enemies, with sight measured from the orb rather than
      // from each meteor's start.
      List<LivingEntity> targets = this.meteorCandidates(world, player)
         .stream()
         .sorted(java.util.Comparator.comparingDouble((LivingEntity candidate) -> candidate.distanceToSqr(this)).thenComparingInt(Entity::getId))
         .filter(entity -> this.hasMeteorLineOfSight(world, origin, entity))
         .limit(SanaeDaystarRules.BURST_COUNT)
         .toList();
      // Waves take consecutive slices of meteor indices: wave 0 covers [0, burstEndIndex(0)), wave
      // w covers [burstEndIndex(w-1), burstEndIndex(w)).
      int start = wave == 0 ? 0 : SanaeDaystarRules.burstEndIndex(wave - 1);
      int end = SanaeDaystarRules.burstEndIndex(wave);
      int launched = 0;

      for (int i = start; i < end; i++) {
         int sample = SanaeDaystarRules.burstDirectionIndex(i);
         // For sample below BURST_COUNT the tilt runs from about -0.12 toward -0.98, so higher
         // samples dive steeper while y stays in the range direction needs.
         double down = -0.12 - 0.86 * (sample + 0.5) / SanaeDaystarRules.BURST_COUNT;
         Vec3 ray = direction(this.entityData.get(HEADING) + sample * GOLDEN_ANGLE, down);
         // Starts each meteor on a shell of 0.81 to 0.99 times RADIUS around the orb, varying with
         // sample % 5.
         Vec3 source = origin.add(ray.scale(SanaeDaystarRules.RADIUS * (0.81 + 0.045 * (sample % 5))));
         // Targets are shared round-robin; with three targets, index 7 aims at targets[1].
         LivingEntity target = targets.isEmpty() ? null : targets.get(i % targets.size());
         if (target != null) {
            Vec3 toward = target.getBoundingBox().getCenter().subtract(source).normalize();
            ray = ray.scale(0.58).add(toward.scale(0.78)).normalize();
         }

         // Speed varies with sample % 8 and drops by 0.1 per wave; e.g. sample 10 in wave 2 gives
         // 1.34 + 0.176 - 0.2 = 1.316 before METEOR_SPEED_SCALE.
         double speed = 1.34 + sample % 8 * 0.088 - wave * 0.1;
         if (this.meteor(world, player, source, ray.scale(speed), target, 0.23 + sample % 5 * 0.036, color(sample))) {
            launched++;
         }
      }

      // With five meteors launched (binary 101), sounds for bits 0 and 2 play, pitched up by both
      // wave and bit.
      int bit = 0;

      // One wave sound per set bit of the launched meteor count
      for (int mask = launched; mask != 0; mask >>>= 1) {
         if ((mask & 1) != 0) {
            world.playSound(
               null,
               origin.x,
               origin.y,
               origin.z,
               DivinitySounds.daystarWave(bit),
               SoundSource.PLAYERS,
               0.48F,
               0.95F + 0.035F * wave + 0.018F * bit
            );
         }
         bit++;
      }
   }

   /**
    * Enemies of the caster per SanaeFaith whose squared distance is at most 2025, i.e. 45 blocks,
    * which trims the box search to a sphere.
    */
   private List<LivingEntity> meteorCandidates(ServerLevel world, ServerPlayer player) {
      return world.getEntitiesOfClass(
         LivingEntity.class,
         this.getBoundingBox().inflate(METEOR_LOCK_RANGE),
         target -> SanaeFaith.isEnemy(player, target) && target.distanceToSqr(this) <= 2025.0
      );
   }

   /**
    * Clear only when the ray from source to the target's box center hits no collidable block;
    * fluids do not block it.
    */
   private boolean hasMeteorLineOfSight(ServerLevel world, Vec3 source, LivingEntity target) {
      return world.clip(new ClipContext(source, target.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType()
         == HitResult.Type.MISS;
   }

   /**
    * Refuses when the start block is unloaded, outside the world border or a full solid cube, and
    * otherwise reports whether the world accepted the new meteor; callers use this to count or
    * announce meteors.
    */
   private boolean meteor(ServerLevel world, ServerPlayer player, Vec3 start, Vec3 velocity, LivingEntity target, double radius, int color) {
      BlockPos block = BlockPos.containing(start);
      if (world.hasChunkAt(block) && world.getWorldBorder().isWithinBounds(block) && !world.getBlockState(block).isCollisionShapeFullBlock(world, block)) {
         SanaeBulletEntity meteor = new SanaeBulletEntity(ModEntities.SANAE_BULLET, world);
         meteor.configure(player, SanaeBulletEntity.Kind.DAYSTAR_METEOR, start, velocity.scale(SanaeDaystarRules.METEOR_SPEED_SCALE), this.damage, 0, radius, color);
         meteor.guideMeteor(target);
         return world.addFreshEntity(meteor);
      } else {
         return false;
      }
   }

   /**
    * Builds a unit vector with vertical part y at the given angle; needs |y| <= 1, e.g. y = -0.18
    * gives a horizontal length of about 0.984.
    */
   private static Vec3 direction(double angle, double y) {
      double horizontal = Math.sqrt(1.0 - y * y);
      return new Vec3(horizontal * Math.cos(angle), y, horizontal * Math.sin(angle));
   }

   private static int color(int index) {
      return switch (index % 4) {
         case 0 -> SanaeDaystarRules.SKY;
         case 1 -> SanaeDaystarRules.LILAC;
         case 2 -> SanaeDaystarRules.ICE;
         default -> SanaeDaystarRules.WHITE;
      };
   }

   @Override
   public boolean shouldRenderAtSqrDistance(double distance_squared) {
      // Visible up to 80 blocks times the view scale, compared squared to avoid a square root.
      double range = 80.0 * this.getViewScale();
      return distance_squared < range * range;
   }

   @Override
   public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
      // The orb ignores all damage.
      return false;
   }

   @Override
   protected void readAdditionalSaveData(ValueInput input) {
   }

   @Override
   protected void addAdditionalSaveData(ValueOutput output) {
   }
}
