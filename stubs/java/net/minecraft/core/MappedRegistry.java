// Stand-in for Minecraft's MappedRegistry: the plain registry (entries in registration order, tags bound per entry).
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> unregisteredIntrusiveHolders = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        // Minecraft's MappedRegistry throws once the registry is frozen, and in a registry built
        // for intrusive holders it throws when the value has none; this stub never freezes and
        // makes a fresh holder whenever none is waiting.
        Holder.Reference<T> holder = unregisteredIntrusiveHolders.remove(value);
        if (holder == null) {
            holder = new Holder.Reference<>(entryKey, value);
        } else {
            holder.bindKey(entryKey);
        }
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        // Minecraft throws here unless the registry was created to use intrusive holders; this
        // stub makes one for any registry.
        return unregisteredIntrusiveHolders.computeIfAbsent(value, v -> new Holder.Reference<>(null, v));
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    /** As ManasCore's skill registry (an Architectury Registrar) offers it: the id of a value, or null. */
    @Nullable
    public ResourceLocation getId(T value) {
        return getKey(value);
    }

    /** As ManasCore's skill registry (an Architectury Registrar) offers it: every registered id. */
    public Set<ResourceLocation> getIds() {
        return keySet();
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> holder : byLocation.values()) {
            out.add(new AbstractMap.SimpleImmutableEntry<>(holder.key(), holder.value()));
        }
        return Collections.unmodifiableSet(out);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return byLocation.containsKey(entryKey.location());
    }

    @Override
    public int size() {
        return byLocation.size();
    }

    @Override
    public Iterator<T> iterator() {
        List<T> values = new ArrayList<>(byLocation.size());
        for (Holder.Reference<T> holder : byLocation.values()) {
            values.add(holder.value());
        }
        return values.iterator();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byLocation.get(entryKey.location()));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    /** Binds the given tags (each to its entries' holders); a tag bound again is replaced, others are kept. */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> tagMap) {
        tagMap.forEach((tag, holders) -> tags.put(tag, List.copyOf(holders)));
        Map<Holder.Reference<T>, Set<TagKey<T>>> perHolder = new IdentityHashMap<>();
        for (Holder.Reference<T> holder : byLocation.values()) {
            perHolder.put(holder, new LinkedHashSet<>());
        }
        tags.forEach((tag, holders) -> {
            for (Holder<T> h : holders) {
                if (h instanceof Holder.Reference<T> ref && perHolder.containsKey(ref)) {
                    perHolder.get(ref).add(tag);
                }
            }
        });
        perHolder.forEach(Holder.Reference::bindTags);
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
