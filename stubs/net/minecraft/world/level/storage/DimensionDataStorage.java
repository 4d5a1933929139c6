// Stand-in for Minecraft 1.21.1's DimensionDataStorage: saved data by name, kept as NBT tags between server starts.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> savedTags;
    private final HolderLookup.Provider registries;

    /** savedTags holds what an earlier server saved, by name. */
    public DimensionDataStorage(Map<String, CompoundTag> savedTags, HolderLookup.Provider registries) {
        this.savedTags = new HashMap<>(savedTags);
        this.registries = registries;
    }

    /** The loaded store of that name; read from its saved tag, or made empty, on first use. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = savedTags.get(name);
            data = tag == null ? factory.constructor().get() : factory.deserializer().apply(tag, registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty store to its tag and returns the tags of all stores by name. */
    public Map<String, CompoundTag> save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                savedTags.put(name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
        return new HashMap<>(savedTags);
    }
}
