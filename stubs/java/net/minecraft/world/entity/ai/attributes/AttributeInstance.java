// Stand-in for Minecraft's AttributeInstance: one entity's base value and modifiers for an attribute; the value is
// base + ADD_VALUE, plus base times each ADD_MULTIPLIED_BASE, then times (1 + each ADD_MULTIPLIED_TOTAL), clamped.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifierById = new LinkedHashMap<>();
    private final Map<ResourceLocation, AttributeModifier> permanentModifiers = new LinkedHashMap<>();
    private double baseValue;
    private final Consumer<AttributeInstance> onDirty;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        if (baseValue != this.baseValue) {
            this.baseValue = baseValue;
            onDirty.accept(this);
        }
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(modifierById.values());
    }

    @Nullable
    public AttributeModifier getModifier(ResourceLocation id) {
        return modifierById.get(id);
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifierById.containsKey(id);
    }

    private void addModifier(AttributeModifier modifier) {
        if (modifierById.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        onDirty.accept(this);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        addModifier(modifier);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addModifier(modifier);
        permanentModifiers.put(modifier.id(), modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
    }

    public boolean removeModifier(ResourceLocation id) {
        AttributeModifier removed = modifierById.remove(id);
        if (removed == null) {
            return false;
        }
        permanentModifiers.remove(id);
        onDirty.accept(this);
        return true;
    }

    public void removeModifiers() {
        for (AttributeModifier modifier : getModifiers()) {
            removeModifier(modifier);
        }
    }

    /**
     * Recomputed on every call here, where Minecraft caches the value until a change marks the
     * instance dirty; the result is the same.
     */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifierById.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
                value += m.amount();
            }
        }
        double result = value;
        for (AttributeModifier m : modifierById.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                result += value * m.amount();
            }
        }
        for (AttributeModifier m : modifierById.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                result *= 1.0 + m.amount();
            }
        }
        return attribute.value().sanitizeValue(result);
    }

    /** Saves the base value and the permanent modifiers (transient ones are not saved). */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ATTRIBUTE.getKey(attribute.value()).toString());
        tag.putDouble("base", baseValue);
        if (!permanentModifiers.isEmpty()) {
            ListTag list = new ListTag();
            for (AttributeModifier m : permanentModifiers.values()) {
                list.add(m.save());
            }
            tag.put("modifiers", list);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        this.baseValue = tag.getDouble("base");
        ListTag list = tag.getList("modifiers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            AttributeModifier m = AttributeModifier.load(list.getCompound(i));
            modifierById.put(m.id(), m);
            permanentModifiers.put(m.id(), m);
        }
        onDirty.accept(this);
    }
}
