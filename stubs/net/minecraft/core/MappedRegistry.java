// Stand-in for Minecraft 1.21.1's MappedRegistry: an in-memory registry that refuses a location twice.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> locations = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Only a reused location throws here; Minecraft also throws when the same value is added twice
     * or the registry is frozen, and it returns a holder.
     */
    public T register(ResourceKey<T> valueKey, T value) {
        if (byLocation.containsKey(valueKey.location())) {
            throw new IllegalStateException("Duplicate registration of " + valueKey.location() + " in " + key.location());
        }
        byKey.put(valueKey, value);
        byLocation.put(valueKey.location(), value);
        locations.put(value, valueKey.location());
        return value;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public ResourceLocation getKey(T value) {
        return locations.get(value);
    }

    @Override
    public T get(ResourceLocation location) {
        return byLocation.get(location);
    }

    @Override
    public Optional<T> get(ResourceKey<T> valueKey) {
        return Optional.ofNullable(byKey.get(valueKey));
    }

    @Override
    public boolean containsKey(ResourceLocation location) {
        return byLocation.containsKey(location);
    }
}
