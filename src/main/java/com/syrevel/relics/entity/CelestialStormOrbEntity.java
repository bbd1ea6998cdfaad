/*
 * A boss-owned projectile that drifts above the ground toward the boss's target and explodes on
 * contact with living entities. It can be struck back to hit its own boss. All movement runs on
 * the server: each tick checks the boss and the lifetime, steers, sweeps the step against blocks
 * and bounces off them, then tests for boss contact (only after a reflection) and then for
 * victims. hurtServer switches it to the reflected state, which tick() and explode() then read.
 * The synced thunder flag selects the name, blast size, damage, effects, lightning, particles and
 * sound.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.particle.DivinityParticles;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CelestialStormOrbEntity extends Entity {
  /**
   * Synced so that thunder() returns the same variant on the client as on the server; it is set in
   * configure() and readAdditionalSaveData().
   */
  private static final EntityDataAccessor<Boolean> THUNDER =
      SynchedEntityData.defineId(CelestialStormOrbEntity.class, EntityDataSerializers.BOOLEAN);
  /**
   * Resolved on every server tick; the orb is discarded whenever this does not resolve to a living
   * CelestialPhantomEntity.
   */
  private UUID bossId;
  /**
   * The entity that last struck the orb; explode() credits it as the attacker and tick() ignores
   * it as a victim while hitGrace lasts.
   */
  private UUID deflector;
  /**
   * Displacement applied by tick() through setPos each tick, so the orb never moves by vanilla
   * physics.
   */
  private Vec3 motion = Vec3.ZERO;
  private boolean reflected;
  private boolean homing;
  private int life;
  /**
   * Counts down once per tick from 5 after a deflection, so the striker is not hit by the orb
   * while it is still inside or next to them.
   */
  private int hitGrace;
  /**
   * Only driven on the client side of tick(); the server moves the orb directly.
   */
  private final InterpolationHandler interpolation = new InterpolationHandler(this, 2);

  public CelestialStormOrbEntity(EntityType<? extends CelestialStormOrbEntity> type, Level world) {
    super(type, world);
    setNoGravity(true);
  }

  public InterpolationHandler getInterpolation() {
    return interpolation;
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    builder.define(THUNDER, false);
  }

  public boolean thunder() {
    return entityData.get(THUNDER);
  }

  @Override
  public Component getName() {
    return hasCustomName()
        ? getCustomName()
        : Component.translatable(
            thunder()
                ? "entity.syrevel-relics.celestial_thunder_orb"
                : "entity.syrevel-relics.celestial_storm_orb");
  }

  public boolean homing() {
    return homing;
  }

  public boolean reflected() {
    return reflected;
  }

  public boolean belongsTo(CelestialPhantomEntity boss) {
    return boss.getUUID().equals(bossId);
  }

  /**
   * Must be called before the orb is added; without a boss id, the first server tick looks up the
   * orb's own UUID, fails the boss check and discards it.
   */
  public void configure(CelestialPhantomEntity boss, boolean thunder, Vec3 pos) {
    bossId = boss.getUUID();
    entityData.set(THUNDER, thunder);
    setPos(pos);
    // Sets a random horizontal heading at 0.12 blocks per tick, which the wander steering in
    // tick() then blends away from.
    motion = new Vec3(0.12, 0.0, 0.0).yRot(random.nextFloat() * 6.283f);
  }

  @Override
  public boolean isPickable() {
    // Being pickable lets players aim at the orb and strike it, which routes into hurtServer.
    return !isRemoved();
  }

  @Override
  public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
    // Only a positive hit with a living source entity deflects the orb; anything else leaves its
    // state untouched.
    if (isRemoved()
        || amount <= 0.0f
        || !(source.getEntity() instanceof LivingEntity hitter)) {
      return false;
    }
    reflected = true;
    deflector = hitter.getUUID();
    hitGrace = 5;
    // The new heading follows where the striker is looking, at a fixed speed of 1.1 blocks per
    // tick.
    motion = Vec3.directionFromRotation(hitter.getXRot(), hitter.getYRot()).normalize().scale(1.1);
    Entity owner = world.getEntity(bossId == null ? getUUID() : bossId);
    // Homing is turned on only if that heading lies within 50 degrees of the line from the
    // striker's eyes to the boss centre (dot product at least cos 50°, about 0.643).
    homing =
        owner instanceof CelestialPhantomEntity boss
            && motion
                    .normalize()
                    .dot(boss.getBoundingBox().getCenter().subtract(hitter.getEyePosition()).normalize())
                >= Math.cos(Math.toRadians(50.0));
    setDeltaMovement(motion);
    // Forces the new velocity out to clients at once instead of on the next periodic sync.
    needsSync = true;
    world.playSound(
        null,
        getX(),
        getY(),
        getZ(),
        SoundEvents.BREEZE_DEFLECT,
        SoundSource.HOSTILE,
        1.0f,
        1.2f);
    return true;
  }

  @Override
  public void tick() {
    super.tick();
    if (level().isClientSide()) {
      interpolation.interpolate();
      return;
    }
    ServerLevel world = (ServerLevel) level();
    // With no boss id, this looks up the orb's own UUID, which fails the type check below.
    Entity owner = world.getEntity(bossId == null ? getUUID() : bossId);
    if (!(owner instanceof CelestialPhantomEntity boss)
        || !boss.isAlive()
        || ++life >= 240) {
      discard();
      return;
    }
    if (hitGrace > 0) {
      hitGrace--;
    }
    if (!reflected) {
      // Each component is a slow sine of life offset by the entity id, so orbs spawned together
      // drift along different paths.
      Vec3 wander =
          new Vec3(
              Math.sin((life + getId() * 13) * 0.035),
              Math.sin((life + getId()) * 0.021) * 0.25,
              Math.cos((life + getId() * 7) * 0.029));
      LivingEntity target = boss.getTarget();
      Vec3 desired = wander.scale(0.12);
      if (target != null && target.isAlive()) {
        // The pull toward the target (0.16) outweighs the wander (0.12), so the orb keeps closing
        // in while it weaves.
        desired = desired.add(
                target.getBoundingBox().getCenter().subtract(position()).normalize().scale(0.16));
      }
      // Probes the floor under a point five steps ahead and one block up, so the orb reacts to
      // terrain before reaching it.
      Vec3 probe = position().add(desired.x * 5.0, 1.0, desired.z * 5.0);
      BlockHitResult floor =
          world.clip(
              new ClipContext(
                  probe,
                  probe.add(0.0, -16.0, 0.0),
                  ClipContext.Block.COLLIDER,
                  ClipContext.Fluid.NONE,
                  this));
      if (floor.getType() != HitResult.Type.MISS) {
        // Hovers about 2.5 blocks above the floor, bobbing by 0.35; the vertical speed is the gap
        // times 0.16, clamped to 0.25, so a 4-block gap gives 0.64 clamped to 0.25.
        double desiredY = floor.getLocation().y + 2.5 + 0.35 * Math.sin((life + getId() * 11) * 0.025);
        desired = new Vec3(desired.x, Math.clamp((desiredY - getY()) * 0.16, -0.25, 0.25), desired.z);
      } else {
        // No floor within 16 blocks ahead means a drop or void, so the horizontal motion is
        // reversed and the orb turns back.
        desired = new Vec3(-motion.x, 0.0, -motion.z);
      }
      // Blending only 12 percent toward the desired vector each tick smooths the turns.
      motion = motion.lerp(desired, 0.12);
    } else if (homing) {
      Vec3 direction = boss.getBoundingBox().getCenter().subtract(position()).normalize();
      // Renormalising after the blend keeps a homing orb at exactly 1.1 blocks per tick while it
      // curves toward the boss.
      motion = motion.lerp(direction.scale(1.1), 0.18).normalize().scale(1.1);
    }
    Vec3 from = position();
    Vec3 to = from.add(motion);
    BlockHitResult hit =
        world.clip(
            new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));
    if (hit.getType() != HitResult.Type.MISS) {
      to = hit.getLocation();
      Vec3 n = Vec3.atLowerCornerOf(hit.getDirection().getUnitVec3i());
      // Mirrors the motion across the face normal: moving (0.5, 0, 0) into a face with normal (-1,
      // 0, 0) gives a dot of -0.5 and a new motion of (-0.5, 0, 0).
      motion = motion.subtract(n.scale(2.0 * motion.dot(n)));
      // Pushing the end point 0.15 off the face keeps the orb from resting inside the block it
      // hit.
      to = to.add(n.scale(0.15));
    }
    if (reflected) {
      // Contact is checked both at the start point and along the swept segment, so a fast
      // 1.1-speed orb cannot pass through the boss or its parts between ticks.
      boolean touches =
          boss.getBoundingBox().inflate(0.5).contains(from)
              || boss.getBoundingBox().inflate(0.5).clip(from, to).isPresent();
      for (CelestialPhantomPartEntity part : boss.getHitParts()) {
        touches |=
            part.getBoundingBox().inflate(0.45).contains(from)
                || part.getBoundingBox().inflate(0.45).clip(from, to).isPresent();
      }
      // A reflected orb that reaches its boss stuns it for 160 ticks and vanishes without calling
      // explode(), so nothing is damaged.
      if (touches) {
        boss.stun(160);
        burstParticles(world);
        discard();
        return;
      }
    }
    for (LivingEntity victim :
        world.getEntitiesOfClass(
            LivingEntity.class,
            new AABB(from, to).inflate(0.7),
            e -> valid(e, boss) && (hitGrace <= 0 || !e.getUUID().equals(deflector)))) {
      if (victim.getBoundingBox().inflate(0.45).contains(from)
          || victim.getBoundingBox().inflate(0.45).clip(from, to).isPresent()) {
        // Places the orb where the segment enters the victim's box grown by 0.1, or at the start
        // point if the segment begins inside it, so the blast centres on the impact.
        setPos(victim.getBoundingBox().inflate(0.1).clip(from, to).orElse(from));
        explode(world, boss);
        return;
      }
    }
    setPos(to);
    // The velocity is stored only so clients can see it; the next tick moves the orb by motion
    // again.
    setDeltaMovement(motion);
    // Trail particles appear every fifth tick of life.
    if (life % 5 == 0) {
      world.sendParticles(
          thunder() ? DivinityParticles.YELLOW_STAR : DivinityParticles.SKY_STAR,
          getX(),
          getY() + 0.5,
          getZ(),
          2,
          0.35,
          0.35,
          0.35,
          0.01);
    }
  }

  private boolean valid(LivingEntity e, CelestialPhantomEntity boss) {
    // Excludes the owning boss, every CelestialPhantomEntity, cloud crystal targets, spectators,
    // creative players and the boss's allies; explode() applies the same filter.
    return e != boss
        && e.isAlive()
        && !e.isSpectator()
        && !(e instanceof CelestialPhantomEntity)
        && !(e instanceof CloudCrystalTargetEntity)
        && !(e instanceof Player p && p.isCreative())
        && !boss.isAlliedTo(e);
  }

  private void explode(ServerLevel world, CelestialPhantomEntity boss) {
    // Half-width of the cubic blast box: 2.5 blocks across for thunder, 2 for storm.
    double half = thunder() ? 1.25 : 1.0;
    Vec3 center = position();
    // lookupOrThrow and getOrThrow throw if the mod's damage type is not registered.
    Holder.Reference<DamageType> type =
        world
            .registryAccess()
            .lookupOrThrow(Registries.DAMAGE_TYPE)
            .getOrThrow(
                ResourceKey.create(
                    Registries.DAMAGE_TYPE, SyrevelRelics.id("celestial_storm_orb")));
    // Falls back to the boss when nobody deflected the orb or the deflector can no longer be
    // resolved.
    Entity attacker = deflector == null ? boss : world.getEntity(deflector);
    if (attacker == null) {
      attacker = boss;
    }
    for (LivingEntity target :
        world.getEntitiesOfClass(
            LivingEntity.class,
            new AABB(
                center.add(-half, -half, -half),
                center.add(half, half, half)),
            e -> valid(e, boss))) {
      target.hurtServer(
          world,
          new DamageSource(type, this, attacker),
          ((thunder() ? 30 : 20) + target.getMaxHealth() * (thunder() ? 0.15f : 0.10f))
              * 0.8f);
      // Slowness II for 5 seconds; storm orbs also add 15 seconds of Levitation I.
      target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1), boss);
      if (!thunder()) {
        target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 300, 0), boss);
      }
    }
    if (thunder()) {
      LightningBolt lightning =
          EntityType.LIGHTNING_BOLT.create(world, EntitySpawnReason.TRIGGERED);
      if (lightning != null) {
        lightning.setPos(center);
        // Visual-only lightning gives the thunder effect without causing extra damage or fire.
        lightning.setVisualOnly(true);
        world.addFreshEntity(lightning);
      }
    }
    burstParticles(world);
    discard();
  }

  private void burstParticles(ServerLevel world) {
    // One emitter particle at the orb's position; both explode() and a boss hit in tick() share
    // this burst.
    world.sendParticles(
        thunder() ? ParticleTypes.EXPLOSION_EMITTER : ParticleTypes.GUST_EMITTER_SMALL,
        getX(),
        getY(),
        getZ(),
        1,
        0,
        0,
        0,
        0);
    world.playSound(
        null,
        getX(),
        getY(),
        getZ(),
        SoundEvents.GENERIC_EXPLODE.value(),
        SoundSource.HOSTILE,
        1.2f,
        thunder() ? 0.8f : 1.4f);
  }

  @Override
  protected void addAdditionalSaveData(ValueOutput output) {
    if (bossId != null) output.putString("boss", bossId.toString());
    if (deflector != null) output.putString("deflector", deflector.toString());
    output.putBoolean("thunder", thunder());
    output.putBoolean("reflected", reflected);
    output.putBoolean("homing", homing);
    output.putInt("life", life);
    // hitGrace and interpolation are not written, so a reloaded orb starts with no deflection
    // grace.
    output.store("motion", Vec3.CODEC, motion);
  }

  @Override
  protected void readAdditionalSaveData(ValueInput input) {
    try {
      // A missing or unparseable value makes fromString throw; the catch leaves the field as it
      // was.
      bossId = UUID.fromString(input.getStringOr("boss", ""));
    } catch (IllegalArgumentException ignored) {
    }
    try {
      deflector = UUID.fromString(input.getStringOr("deflector", ""));
    } catch (IllegalArgumentException ignored) {
    }
    entityData.set(THUNDER, input.getBooleanOr("thunder", false));
    reflected = input.getBooleanOr("reflected", false);
    homing = input.getBooleanOr("homing", false);
    life = input.getIntOr("life", 0);
    // A missing motion loads as zero, so the orb then moves only as the steering in tick()
    // rebuilds it.
    motion = input.read("motion", Vec3.CODEC).orElse(Vec3.ZERO);
  }

}
