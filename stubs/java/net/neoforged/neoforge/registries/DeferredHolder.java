// Stand-in for NeoForge's DeferredHolder: a registry entry looked up by id once its registry is filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private Registry<?> registry;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    /**
     * NeoForge's holder finds its registry itself by key, but this one sees values only through
     * the registry that bind hands it.
     */
    void bind(Registry<?> registry) {
        this.registry = registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object value = registry == null ? null : registry.get(key.location());
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return (T) value;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public boolean isBound() {
        return registry != null && registry.get(key.location()) != null;
    }
}
