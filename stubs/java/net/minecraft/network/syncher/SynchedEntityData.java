// Stand-in for Minecraft's SynchedEntityData: per-entity typed value slots; the host carries the changed ones to the
// client's copy of the entity.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
        // No upper bound is checked here, whereas Minecraft's defineId throws once an id would
        // pass 254.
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

    /** The values changed since the last call, which clears their dirty marks; null when none changed. */
    public List<DataValue<?>> packDirty() {
        if (!isDirty) {
            return null;
        }
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : itemsById.values()) {
            if (item.dirty) {
                item.dirty = false;
                out.add(item.value());
            }
        }
        isDirty = false;
        return out;
    }

    /** The values that differ from their defaults (what a client is sent when it starts seeing the entity); null when none. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : itemsById.values()) {
            if (!Objects.equals(item.value, item.initialValue)) {
                out.add(item.value());
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** On the client: the values the server sent are set, and the entity is told of each. */
    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            DataItem<Object> item = (DataItem<Object>) itemsById.get(value.id());
            // Here a value whose id has no slot is skipped and its serializer is never compared
            // with the slot's. Minecraft's assignValues throws when they differ, and after the
            // loop it also passes the whole list to the holder.
            if (item != null) {
                item.value = value.value();
                entity.onSyncedDataUpdated(item.accessor);
            }
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    private static final class DataItem<T> {
        private final EntityDataAccessor<T> accessor;
        private final T initialValue;
        private T value;
        private boolean dirty;

        private DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        private DataValue<T> value() {
            return new DataValue<>(accessor.id(), accessor.serializer(), value);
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
            itemsById.put(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, itemsById);
        }
    }
}
