// Stand-in for Minecraft's SynchedEntityData: not the game, only what syrevel-relics calls.
// Ids are handed out per class after its superclass's; each holder keeps one value per id.
// set() stores a changed value and tells the holder.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final SyncedDataHolder entity;
    private final DataItem<?>[] items;

    private SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] items) {
        this.entity = entity;
        this.items = items;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        synchronized (ID_COUNTS) {
            int id = idCount(owner);
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            ID_COUNTS.put(owner, id + 1);
            return serializer.createAccessor(id);
        }
    }

    /** How many ids the class and its superclasses define: the nearest class that defined any. */
    private static int idCount(Class<?> owner) {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Integer count = ID_COUNTS.get(c);
            if (count != null) return count;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        DataItem<?> item = accessor.id() < items.length ? items[accessor.id()] : null;
        if (item == null) throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        return (DataItem<T>) item;
    }

    public boolean hasItem(EntityDataAccessor<?> accessor) {
        return accessor.id() < items.length && items[accessor.id()] != null;
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return getItem(accessor).value; }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        // No dirty flag is kept here, unlike the game, whose set also marks the changed value and
        // the holder for the next sync packet.
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    /** Every value, as the entity data packet carries them to a client. */
    public java.util.List<DataValue<?>> packAll() {
        java.util.List<DataValue<?>> values = new java.util.ArrayList<>();
        for (DataItem<?> item : items) values.add(item.value());
        return values;
    }

    /** Takes the values a client received; ids this holder does not define are skipped. */
    @SuppressWarnings("unchecked")
    public void assignValues(java.util.List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            if (value.id() >= items.length || items[value.id()] == null) continue;
            var item = (DataItem<Object>) items[value.id()];
            // Only a changed value notifies the holder here, and serializers are not compared; the
            // game notifies for every received value, then once more with the whole list, and
            // throws when a value's serializer differs from its accessor's.
            if (!Objects.equals(value.value(), item.value)) {
                item.value = value.value();
                entity.onSyncedDataUpdated(item.accessor);
            }
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final DataItem<?>[] items;

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
            synchronized (ID_COUNTS) {
                this.items = new DataItem<?>[idCount(entity.getClass())];
            }
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (id >= items.length) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + items.length + ")");
            if (items[id] != null) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            items[id] = new DataItem<>(accessor, value);
            return this;
        }

        public SynchedEntityData build() {
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) throw new IllegalStateException("Entity " + entity.getClass() + " has not defined synched data value " + i);
            }
            return new SynchedEntityData(entity, items);
        }
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        /**
         * The stored value is handed out as it is; the game passes it through the serializer's
         * copy, so an ItemStack here stays the same object as the stored one.
         */
        public DataValue<T> value() { return new DataValue<>(accessor.id(), accessor.serializer(), value); }
    }
}
