/*
 * A short-lived spear that cannot be picked up, ignores gravity and blocks, and replaces the
 * trident's tick entirely with its own. On the server it moves by its velocity; hurts, slows and
 * strikes with lightning each living entity near it; trails particles; and then decays its
 * velocity. A GungnirLifetime of SHADOW_TICKS ends it with a plain discard. Its age and deadline
 * are saved and restored like those of the thrown spear.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.item.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 投槍的"影階"實作。
 *
 * 此階段投槍維持 12 秒、不可被拾取，之後自行消失。
 */
public class GungnirShadowEntity extends ThrownTrident {
    private static final int SHADOW_DURATION_TICKS = GungnirLifetime.SHADOW_TICKS; // 12 seconds
    private final GungnirLifetime lifetime = new GungnirLifetime(SHADOW_DURATION_TICKS);

    public GungnirShadowEntity(EntityType<? extends GungnirShadowEntity> type, Level world) {
        super(type, world);
    }

    /**
     * The pickup stack keeps one item of the thrown stack and is never pickable; no gravity and no
     * physics let the manual movement in tick() run straight through terrain.
     */
    public GungnirShadowEntity(Level world, LivingEntity owner, ItemStack stack) {
        this(ModEntities.GUNGNIR_SHADOW, world);
        this.setOwner(owner);

        ItemStack pickupStack = stack.copyWithCount(1);
        pickupStack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        this.setPickupItemStack(pickupStack);
        this.pickup = AbstractArrow.Pickup.DISALLOWED;

        this.setNoGravity(true);
        this.setNoPhysics(true); // 影階穿透方塊
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(ModItems.GUNGNIR);
    }

    @Override
    public void tick() {
        // super.tick is never called, so the inherited trident movement, collision and pickup
        // never run, and the client does nothing here.
        if (this.isRemoved() || this.level().isClientSide()) {
            return;
        }

        // 壽命結束即消失
        if (lifetime.tick(level().getGameTime())) {
            // With 240 ticks the shadow lasts 12 seconds of game time, and nothing is dropped when
            // it ends.
            this.discard();
            return;
        }

        // 沿速度移動，並持續對範圍內目標造成傷害
        Vec3 velocity = this.getDeltaMovement();
        // The position is advanced by the full velocity each tick, with no collision check.
        Vec3 currentPos = new Vec3(this.getX(), this.getY(), this.getZ());
        Vec3 newPos = currentPos.add(velocity);
        this.setPos(newPos);

        // Each living entity overlapping the box grown by 2.5 blocks is hit, and hit again on
        // every tick it stays inside, so a target near the path is damaged repeatedly.
        AABB boundingBox = this.getBoundingBox().inflate(2.5);
        for (Entity entity : this.level().getEntities(this, boundingBox)) {
            if (!(entity instanceof LivingEntity target)) {
                continue;
            }
            if (!(this.level() instanceof ServerLevel serverWorld)) {
                continue;
            }
            DamageSource damageSource = SyrevelRelics.originThunder(serverWorld, this, this.getOwner());
            // Damage is 18 plus 1% of max health, e.g. 19 for a 100-health target; slowness lasts
            // 200 ticks at amplifier 4, which is level V.
            target.hurtServer(serverWorld, damageSource, 18.0f + 0.01f * target.getMaxHealth());
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 200, 4));
            this.playSound(SoundEvents.TRIDENT_HIT, 1.0f, 1.0f);

            // One bolt spawns per target per tick.
            LightningBolt lightning = new LightningBolt(EntityType.LIGHTNING_BOLT, serverWorld);
            lightning.setPos(entity.getX(), entity.getY(), entity.getZ());
            serverWorld.addFreshEntity(lightning);
        }

        if (this.level() instanceof ServerLevel serverWorld) {
            // The same squared-speed gates as the thrown spear: above 0.01 means faster than 0.1
            // blocks per tick.
            double speed = this.getDeltaMovement().lengthSqr();
            if (speed > 0.01) {
                serverWorld.sendParticles(ParticleTypes.PORTAL,
                    this.getX(), this.getY() + 0.5, this.getZ(),
                    8, 0.3, 0.3, 0.3, 0.1);
                serverWorld.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    this.getX(), this.getY() + 0.5, this.getZ(),
                    7, 0.2, 0.2, 0.2, 0.0);
                serverWorld.sendParticles(ParticleTypes.FLAME,
                    this.getX(), this.getY() + 0.5, this.getZ(),
                    6, 0.2, 0.2, 0.2, 0.0);
                if (speed > 0.5 && this.getRandom().nextInt(2) == 0) {
                    serverWorld.sendParticles(ParticleTypes.PORTAL,
                        this.getX(), this.getY() + 0.5, this.getZ(),
                        3, 0.3, 0.3, 0.3, 0.1);
                }
            }
        }

        // Velocity decays by 0.8% per tick from the value read before moving; over the 240-tick
        // life it falls to about 0.992^240 ≈ 0.15 of the launch speed.
        Vec3 deceleratedVelocity = velocity.scale(0.992);
        this.setDeltaMovement(deceleratedVelocity);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("GungnirAge", lifetime.age());
        output.putLong("GungnirExpiresAt", lifetime.deadline(level().getGameTime()));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        lifetime.restore(level().getGameTime(), input.getIntOr("GungnirAge", 0), input.getLongOr("GungnirExpiresAt", -1L));
        // No gravity and no physics are set again after loading, so the shadow keeps passing
        // through blocks.
        this.setNoGravity(true);
        this.setNoPhysics(true);
    }

    @Override
    public void tickDespawn() {
        // 影階不走原版 despawn 計時，由我們自己 discard
    }
}
