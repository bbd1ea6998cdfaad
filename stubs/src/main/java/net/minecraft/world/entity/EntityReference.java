// Stand-in for Minecraft's EntityReference: not the game, only what syrevel-relics calls.
// A UUID, with the entity itself kept while it is alive; otherwise looked up in the level.
package net.minecraft.world.entity;

import java.lang.ref.WeakReference;
import java.util.UUID;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class EntityReference<StoredEntityType extends Entity> {
    private final UUID uuid;
    /**
     * The entity is held weakly here, so one that gets collected is looked up again by UUID; the
     * game's class holds it strongly until it is removed.
     */
    private WeakReference<StoredEntityType> entity;

    private EntityReference(UUID uuid, StoredEntityType entity) {
        this.uuid = uuid;
        this.entity = entity == null ? null : new WeakReference<>(entity);
    }

    public static <T extends Entity> EntityReference<T> of(T entity) {
        return new EntityReference<>(entity.getUUID(), entity);
    }

    public static <T extends Entity> EntityReference<T> of(UUID uuid) {
        return new EntityReference<>(uuid, null);
    }

    public UUID getUUID() { return uuid; }

    public boolean matches(Entity other) { return other != null && uuid.equals(other.getUUID()); }

    public StoredEntityType getEntity(Level level, Class<StoredEntityType> type) {
        StoredEntityType cached = entity == null ? null : entity.get();
        if (cached != null && !cached.isRemoved()) return cached;
        Entity found = level.getEntity(uuid);
        // A found entity is cached and returned even if it is already removed, whereas the game's
        // lookup also rejects a removed entity.
        if (type.isInstance(found)) {
            StoredEntityType typed = type.cast(found);
            entity = new WeakReference<>(typed);
            return typed;
        }
        return null;
    }

    public void store(ValueOutput output, String key) {
        output.store(key, UUIDUtil.CODEC, uuid);
    }

    public static void store(EntityReference<?> reference, ValueOutput output, String key) {
        if (reference != null) reference.store(output, key);
    }

    public static <T extends Entity> EntityReference<T> read(ValueInput input, String key) {
        return input.read(key, UUIDUtil.CODEC).map(uuid -> EntityReference.<T>of(uuid)).orElse(null);
    }

    public static LivingEntity getLivingEntity(EntityReference<LivingEntity> reference, Level level) {
        return reference == null ? null : reference.getEntity(level, LivingEntity.class);
    }

    @Override public boolean equals(Object o) { return o instanceof EntityReference<?> other && uuid.equals(other.uuid); }
    @Override public int hashCode() { return uuid.hashCode(); }
}
