/*
 * A thrown spear built on the vanilla trident that carries a copy of the thrower's stack, comes
 * back on its own and strikes hard. Each server tick first advances a GungnirLifetime of
 * REAL_TICKS. On expiry, expire() hands the stack to the owner or drops it. Once the recall point
 * passes and the owner is still valid, the dealt-damage flag is set, so the inherited trident
 * tick, driven by the loyalty byte found by reflection, brings the spear back. onHitEntity
 * replaces the trident's hit with fixed-plus-percentage damage, slowness and a lightning bolt. The
 * lifetime's age and absolute deadline are saved and restored, so a reload does not reset the
 * clock.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.mixin.TridentEntityAccessor;

import java.lang.reflect.Field;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;

/**
 * 投出的槍（Gungnir）。
 *
 *  - 生命週期 60 秒，結束時把槍交回主人
 *  - 命中時召喚閃電、附加緩慢
 */
public class GungnirEntity extends ThrownTrident {
    /**
     * Lifetime length in ticks, counted by the lifetime object; at 20 ticks per second, 1200 ticks
     * is one minute.
     */
    private static final int MAX_AGE = GungnirLifetime.REAL_TICKS;
    private final GungnirLifetime lifetime = new GungnirLifetime(MAX_AGE);

    /**
     * Resolved once when the class loads and null when reflection finds nothing; each use below
     * checks for null, so the spear still works, just without the loyalty byte.
     */
    private static final EntityDataAccessor<Byte> LOYALTY = resolveLoyaltyDataAccessor();

    public GungnirEntity(EntityType<? extends GungnirEntity> type, Level world) {
        super(type, world);
    }

    /**
     * Thrower constructor: the pickup stack is a copy of the thrown stack with glint forced on, so
     * later changes to the caller's stack do not reach it, and the spear may be picked up. Loyalty
     * is set to 15 when the accessor was found.
     */
    public GungnirEntity(Level world, LivingEntity owner, ItemStack stack) {
        this(ModEntities.GUNGNIR, world);
        this.setOwner(owner);
        ItemStack pickupStack = stack.copy();
        pickupStack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        this.setPickupItemStack(pickupStack);
        this.pickup = AbstractArrow.Pickup.ALLOWED;
        if (LOYALTY != null) {
            this.getEntityData().set(LOYALTY, (byte) 15);
        }
    }

    /**
     * Position constructor with no owner, placed by raw coordinates; without an owner, expire()
     * drops the stack where the spear is instead of handing it over.
     */
    public GungnirEntity(Level world, double x, double y, double z, ItemStack stack) {
        this(ModEntities.GUNGNIR, world);
        this.setPosRaw(x, y, z);
        ItemStack pickupStack = stack.copy();
        pickupStack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        this.setPickupItemStack(pickupStack);
        this.pickup = AbstractArrow.Pickup.ALLOWED;
        if (LOYALTY != null) {
            this.getEntityData().set(LOYALTY, (byte) 15);
        }
    }

    /**
     * Fallback item used when no pickup stack has been set, as with a spear made through the
     * type-only constructor.
     */
    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(ModItems.GUNGNIR);
    }

    @Override
    public void tick() {
        if (this.isRemoved()) {
            return;
        }

        if (this.level() instanceof ServerLevel serverWorld) {
            // The lifetime is advanced before super.tick, so an expired spear is gone before the
            // trident can move, hit or be picked up this tick.
            if (lifetime.tick(serverWorld.getGameTime())) {
                expire(serverWorld);
                return;
            }

            Entity owner = this.getOwner();
            // After the recall point the spear is forced into its returning state, but only while
            // the owner is a living entity, alive in this same level and not spectating; otherwise
            // it keeps flying or lying until expiry hands the stack back.
            if (lifetime.recallDue(serverWorld.getGameTime())
                    && owner instanceof LivingEntity living && living.isAlive()
                    && living.level() == serverWorld && !living.isSpectator()) {
                ((TridentEntityAccessor) this).divinity$setDealtDamage(true);
            }
        }

        super.tick();

        // super.tick may have removed the spear, for instance when it is picked up, so the
        // particle trail is skipped then.
        if (this.isRemoved()) {
            return;
        }

        if (this.level() instanceof ServerLevel serverWorld) {
            // This value is the squared speed: 0.01 means 0.1 blocks per tick, so a spear at rest
            // emits nothing; above 0.5, about 0.71 blocks per tick, half the ticks add two extra
            // sparks.
            double speed = this.getDeltaMovement().lengthSqr();
            if (speed > 0.01) {
                serverWorld.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    this.getX(), this.getY() + 0.5, this.getZ(),
                    20, 0.2, 0.2, 0.2, 0.0);
                serverWorld.sendParticles(ParticleTypes.FLAME,
                    this.getX(), this.getY() + 0.5, this.getZ(),
                    8, 0.2, 0.2, 0.2, 0.0);
                serverWorld.sendParticles(ParticleTypes.PORTAL,
                    this.getX(), this.getY() + 0.5, this.getZ(),
                    10, 0.3, 0.3, 0.3, 0.1);
                serverWorld.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    this.getX(), this.getY() + 0.5, this.getZ(),
                    7, 0.2, 0.2, 0.2, 0.0);
                if (speed > 0.5 && this.getRandom().nextInt(2) == 0) {
                    serverWorld.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        this.getX(), this.getY() + 0.5, this.getZ(),
                        2, 0.3, 0.3, 0.3, 0.1);
                }
            }
        }
    }

    /**
     * 生命週期結束：把槍交回主人。
     */
    private void expire(ServerLevel world) {
        if (this.isRemoved()) {
            return;
        }
        // The stack and the owner are read before discard(); a spear whose pickup is not ALLOWED
        // returns nothing.
        ItemStack recovered = this.pickup == AbstractArrow.Pickup.ALLOWED
                ? this.getPickupItem() : ItemStack.EMPTY;
        Entity owner = this.getOwner();
        this.discard();
        if (recovered.isEmpty()) {
            return;
        }
        // Only a living, non-spectating player in the same level gets the stack, into the
        // inventory or dropped by the player when it is full; any other owner, or none, gets it
        // dropped where the spear was.
        if (owner instanceof ServerPlayer player && player.isAlive()
                && !player.isSpectator() && player.level() == world) {
            if (!player.getInventory().add(recovered)) {
                player.drop(recovered, false);
            }
        } else {
            this.spawnAtLocation(world, recovered);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Calling deadline() here fixes the deadline if it was still unset, so the saved absolute
        // game time matches the one tick() will use.
        super.addAdditionalSaveData(output);
        output.putInt("GungnirAge", lifetime.age());
        output.putLong("GungnirExpiresAt", lifetime.deadline(level().getGameTime()));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing keys fall back to age 0 and deadline -1, which restore() turns into a full
        // lifetime starting now. Loyalty is written after super's load, so the value in effect
        // afterwards is 15.
        super.readAdditionalSaveData(input);
        lifetime.restore(level().getGameTime(), input.getIntOr("GungnirAge", 0), input.getLongOr("GungnirExpiresAt", -1L));
        if (LOYALTY != null) {
            this.getEntityData().set(LOYALTY, (byte) 15);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        // Only the server applies the hit; on the client this override does nothing.
        if (!(this.level() instanceof ServerLevel serverWorld)) {
            return;
        }

        Entity target = entityHitResult.getEntity();
        DamageSource source = SyrevelRelics.originThunder(serverWorld, this, this.getOwner());
        // Damage is 25 plus 3% of the target's max health, e.g. 25 + 0.03 × 200 = 31 for a
        // 200-health target; a non-living target takes a flat 25. The dealt-damage flag is set
        // before hurting, so the spear counts as spent even if the hit is refused.
        float damage = 25.0f + (target instanceof LivingEntity livingTarget ? 0.03f * livingTarget.getMaxHealth() : 0.0f);

        ((TridentEntityAccessor) this).divinity$setDealtDamage(true);
        if (target.hurtServer(serverWorld, source, damage)) {
            // Enchantment post-attack effects run only on a successful hit; if they break the
            // weapon item, the spear is killed.
            EnchantmentHelper.doPostAttackEffectsWithItemSourceOnBreak(
                serverWorld, target, source, this.getWeaponItem(), item -> this.kill(serverWorld));
            if (target instanceof LivingEntity livingTarget) {
                this.doKnockback(livingTarget, source);
                this.doPostHurtEffects(livingTarget);
            }
        }

        // The spear bounces back off the target and keeps little speed: 2% horizontally and 20%
        // vertically.
        this.deflect(ProjectileDeflection.REVERSE, target, this.owner, false);
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.02, 0.2, 0.02));
        // Slowness and lightning apply whether or not the damage landed: 160 ticks is 8 seconds,
        // and amplifier 3 is level IV.
        if (target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 160, 3));
        }
        this.playSound(SoundEvents.TRIDENT_HIT, 1.0f, 1.0f);

        // A lightning bolt spawns at the target's position on every hit.
        LightningBolt lightning = new LightningBolt(EntityType.LIGHTNING_BOLT, serverWorld);
        lightning.setPos(target.getX(), target.getY(), target.getZ());
        serverWorld.addFreshEntity(lightning);
    }

    /**
     * 反射取得 ThrownTrident 內部的 LOYALTY tracked data。
     */
    private static EntityDataAccessor<Byte> resolveLoyaltyDataAccessor() {
        // 1. 試已知名稱 `ID_LOYALTY`
        String[] candidates = {"ID_LOYALTY"};
        // This is a direct lookup by field name; a field that is found but holds null ends this
        // loop through break and falls through to the scan.
        for (String name : candidates) {
            try {
                Field f = ThrownTrident.class.getDeclaredField(name);
                f.setAccessible(true);
                @SuppressWarnings("unchecked")
                EntityDataAccessor<Byte> accessor = (EntityDataAccessor<Byte>) f.get(null);
                if (accessor != null) {
                    return accessor;
                }
                break;
            } catch (Exception ignored) {
                // 嘗試下一個名字
            }
        }

        // 2. 退而求其次：掃 ThrownTrident 所有欄位，找第一個可讀取的 static
        //    EntityDataAccessor（哪怕名字被混淆成 field_xxxxx 也能用）
        for (Field f : ThrownTrident.class.getDeclaredFields()) {
            // Only fields declared with the raw EntityDataAccessor type are tried; instance fields
            // throw on get(null) and are skipped by the catch, so the first readable static
            // accessor is returned.
            if (f.getType() != EntityDataAccessor.class) {
                continue;
            }
            f.setAccessible(true);
            try {
                Object val = f.get(null);
                if (val instanceof EntityDataAccessor<?> acc) {
                    @SuppressWarnings("unchecked")
                    EntityDataAccessor<Byte> cast = (EntityDataAccessor<Byte>) acc;
                    return cast;
                }
            } catch (Exception ignored) {
                // 繼續下一個
            }
        }

        // Returning null turns off the loyalty byte writes; the spear still flies and expires.
        System.err.println("[GungnirEntity] Warning: Cannot find LOYALTY TrackedData in TridentEntity! Loyalty feature disabled.");
        return null;
    }
}
