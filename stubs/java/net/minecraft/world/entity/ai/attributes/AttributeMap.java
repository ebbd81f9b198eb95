// Stand-in for Minecraft's AttributeMap: the attribute instances of one entity, created on demand from its type's
// supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Set<AttributeInstance> attributesToUpdate = new HashSet<>();
    private final Set<AttributeInstance> attributesToSync = new HashSet<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    private void onAttributeModified(AttributeInstance instance) {
        attributesToUpdate.add(instance);
        if (instance.getAttribute().value().isClientSyncable()) {
            attributesToSync.add(instance);
        }
    }

    /** The instances changed since the last call (the owner reacts to them, e.g. clamps health). */
    public Set<AttributeInstance> getAttributesToUpdate() {
        return attributesToUpdate;
    }

    /** The client-syncable instances changed since the caller last cleared this set (they go to the clients). */
    public Set<AttributeInstance> getAttributesToSync() {
        return attributesToSync;
    }

    public Collection<AttributeInstance> getSyncableAttributes() {
        return attributes.values().stream().filter(i -> i.getAttribute().value().isClientSyncable()).toList();
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, a -> supplier.createInstance(this::onAttributeModified, a));
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.getBaseValue() : supplier.getBaseValue(attribute);
    }

    /** Takes the other map's base values, not its modifiers (a respawned player keeps its base values). */
    public void assignBaseValues(AttributeMap other) {
        other.attributes.forEach((attribute, instance) -> getInstance(attribute).setBaseValue(instance.getBaseValue()));
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            list.add(instance.save());
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            if (id == null) {
                continue;
            }
            BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(holder -> {
                AttributeInstance instance = getInstance(holder);
                if (instance != null) {
                    instance.load(tag);
                }
            });
        }
    }
}
