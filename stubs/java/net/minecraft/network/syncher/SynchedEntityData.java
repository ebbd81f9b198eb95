// Stand-in for Minecraft's SynchedEntityData: per-entity typed value slots (no network sync).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID_BY_CLASS = new HashMap<>();

    private final SyncedDataHolder entity;
    private final Map<Integer, DataItem<?>> itemsById;
    private boolean isDirty;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, DataItem<?>> itemsById) {
        this.entity = entity;
        this.itemsById = itemsById;
    }

    /** Ids continue from the nearest superclass that defined any, like the real one. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz,
                                                                  EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID_BY_CLASS.get(c);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        LAST_ID_BY_CLASS.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        DataItem<?> item = itemsById.get(accessor.id());
        if (item == null) {
            throw new IllegalArgumentException("Data value id " + accessor.id() + " is not defined for " + entity.getClass().getName());
        }
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return getItem(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            isDirty = true;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public boolean isDirty() {
        return isDirty;
    }

    private static final class DataItem<T> {
        private T value;
        private boolean dirty;

        private DataItem(T value) {
            this.value = value;
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, DataItem<?>> itemsById = new HashMap<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (itemsById.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            }
            itemsById.put(accessor.id(), new DataItem<>(value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, itemsById);
        }
    }
}
