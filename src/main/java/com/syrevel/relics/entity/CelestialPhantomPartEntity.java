/*
 * Provides an extra hitbox entity tied to a boss. Its synced data holds the owner's entity id and
 * a part index, the index sets its size, and all damage goes to the owner, so every part shares
 * one health pool. The part is never saved. On the server it discards itself whenever its owner
 * can't be found or has been removed. attach sets the link; until then OWNER holds -1.
 */
package com.syrevel.relics.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Hitbox part that shares the one authoritative boss health pool. */
public final class CelestialPhantomPartEntity extends Entity {
    private static final EntityDataAccessor<Integer> OWNER =
        SynchedEntityData.defineId(CelestialPhantomPartEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> INDEX =
        SynchedEntityData.defineId(CelestialPhantomPartEntity.class, EntityDataSerializers.INT);

    private CelestialPhantomEntity owner;

    public CelestialPhantomPartEntity(EntityType<? extends Entity> type, Level world) {
        super(type, world);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The -1 owner id marks a part not yet attached.
        builder.define(OWNER, -1).define(INDEX, 0);
    }

    public void attach(CelestialPhantomEntity parent, int index) {
        owner = parent;
        // The id is synced so that clients can resolve the owner in owner().
        entityData.set(OWNER, parent.getId());
        entityData.set(INDEX, index);
        refreshDimensions();
    }

    public CelestialPhantomEntity owner() {
        // The owner is resolved lazily from the synced id and cached once found. This covers
        // clients and parts whose owner field was never set.
        if (owner == null && level().getEntity(entityData.get(OWNER)) instanceof CelestialPhantomEntity boss) {
            owner = boss;
        }
        return owner;
    }

    @Override
    public Component getName() { return owner() != null ? owner().getName() : Component.translatable("entity.syrevel-relics.celestial_phantom"); }

    public int partIndex() { return entityData.get(INDEX); }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        // The index can arrive after construction on clients, so the hitbox is resized when it
        // does.
        if (INDEX.equals(data)) {
            refreshDimensions();
        }
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        int index = entityData.get(INDEX);
        // Indices 0–5 are 3.4 wide, except every third (2 and 5), which is 2.6. Index 6 is 2.8, 7
        // is 2.2, 8 is 1.6 and any other is 2.0. The first six are 2.2 tall and the rest 1.5. For
        // example, index 5 gives 2.6 by 2.2.
        float width = index < 6 ? (index % 3 == 2 ? 2.6F : 3.4F) :
            index == 6 ? 2.8F : index == 7 ? 2.2F : index == 8 ? 1.6F : 2.0F;
        return EntityDimensions.scalable(width, index < 6 ? 2.2F : 1.5F);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        // Clean-up runs only on the server; client copies go away when the server removes them.
        if (owner() == null || owner.isRemoved()) {
            discard();
        }
    }

    @Override
    public boolean isPickable() { return owner() != null && owner.isAlive(); }

    @Override
    public boolean is(Entity entity) {
        // The owner and any part sharing that owner count as this entity.
        return this == entity || owner() == entity ||
            entity instanceof CelestialPhantomPartEntity part && owner() != null && owner() == part.owner();
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // Damage passes through the owner's own hurt logic. Without a live owner the hit is
        // rejected.
        return owner() != null && owner.isAlive() && owner.hurtServer(world, source, amount);
    }

    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput view) {}
}
