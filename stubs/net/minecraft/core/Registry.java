// Stand-in for Minecraft 1.21.1's Registry: values by resource location, and the location of each value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
    ResourceKey<? extends Registry<T>> key();

    ResourceLocation getKey(T value);

    T get(ResourceLocation location);

    boolean containsKey(ResourceLocation location);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation location, T value) {
        ((MappedRegistry<V>) registry).register(ResourceKey.create(registry.key(), location), value);
        return value;
    }
}
