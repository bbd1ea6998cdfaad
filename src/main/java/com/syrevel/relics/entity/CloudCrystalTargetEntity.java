/*
 * An invisible, still mob without AI that stands in for a CloudCrystalEntity so mobs have
 * something to target. Each server tick it copies the crystal's position and health, and removes
 * itself once the crystal can't be found or has been removed. Damage it receives is passed to the
 * crystal. When removed, it points mobs within 128 blocks that were targeting it at the linked
 * boss.
 */
package com.syrevel.relics.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Invisible stand-in that mobs can target; damage and health come from the linked crystal. */
public final class CloudCrystalTargetEntity extends PathfinderMob {
    private UUID crystalId;
    /**
     * Set only by attach and never saved, so after a reload it is null.
     */
    private UUID bossId;

    public CloudCrystalTargetEntity(EntityType<? extends CloudCrystalTargetEntity> type, Level level) {
        super(type, level);
        setNoAi(true); setNoGravity(true); setInvisible(true); setPersistenceRequired();
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder attributes() {
        // Max health equals the crystal's, so the copied health always fits.
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, CloudCrystalEntity.MAX_HEALTH)
            .add(Attributes.MOVEMENT_SPEED, 0.0);
    }

    public void attach(CloudCrystalEntity crystal) {
        crystalId = crystal.getUUID();
        // Left null when the crystal has no boss it can find, which turns off retargeting on
        // removal.
        if (crystal.boss() != null) bossId = crystal.boss().getUUID();
        setPos(crystal.position());
        setHealth(crystal.getHealth());
    }

    public CloudCrystalEntity crystal() {
        return level() instanceof ServerLevel level && crystalId != null
            && level.getEntity(crystalId) instanceof CloudCrystalEntity crystal ? crystal : null;
    }

    @Override protected void registerGoals() { }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        var crystal = crystal();
        // Also triggers on the client-loaded crystal's absence only on the server, since the
        // client returns above.
        if (crystal == null || crystal.isRemoved()) { discard(); return; }
        setPos(crystal.position());
        setDeltaMovement(Vec3.ZERO);
        setHealth(crystal.getHealth());
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        var crystal = crystal();
        // Returns false without a crystal; the proxy's own health changes only through the copy in
        // tick.
        return crystal != null && crystal.hurtServer(level, source, amount);
    }

    @Override public void remove(RemovalReason reason) {
        super.remove(reason);
        // Runs only when the boss can be found and is alive; otherwise mobs keep the removed proxy
        // as their target.
        if (level() instanceof ServerLevel level && bossId != null
                && level.getEntity(bossId) instanceof CelestialPhantomEntity boss && boss.isAlive()) {
            for (var mob : level.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(128),
                    candidate -> candidate.getTarget() == this)) {
                mob.setTarget(boss);
            }
        }
    }

    @Override public boolean isPushable() { return false; }
    @Override public net.minecraft.network.chat.Component getName() {
        return net.minecraft.network.chat.Component.translatable("entity.syrevel-relics.cloud_crystal");
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (crystalId != null) output.putString("crystal", crystalId.toString());
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing or malformed value leaves crystalId unset, so the proxy discards itself on its
        // next server tick.
        try { crystalId = UUID.fromString(input.getStringOr("crystal", "")); }
        catch (IllegalArgumentException ignored) { }
    }
}
