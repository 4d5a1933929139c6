// Stand-in for Minecraft 1.21.1's CompoundTag: named values in memory with the typed getters that the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public void putString(String key, String value) {
        values.put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void putIntArray(String key, int[] value) {
        // Stores a copy and getIntArray hands out another, so editing an array never changes the
        // tag; Minecraft's keeps and returns the array itself.
        values.put(key, value.clone());
    }

    public void putLongArray(String key, long[] value) {
        values.put(key, value.clone());
    }

    /** Stored as four ints, most significant first, as Minecraft stores ids. */
    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof int[] array && array.length == 4;
    }

    public UUID getUUID(String key) {
        int[] array = getIntArray(key);
        if (array.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + array.length + ".");
        }
        return new UUID((long) array[0] << 32 | array[1] & 0xFFFFFFFFL, (long) array[2] << 32 | array[3] & 0xFFFFFFFFL);
    }

    public String getString(String key) {
        return values.get(key) instanceof StringTag tag ? tag.getAsString() : "";
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public boolean getBoolean(String key) {
        // Reads the whole int, so 256 gives true here; Minecraft reads the low byte, and 256 gives
        // false.
        return getInt(key) != 0;
    }

    public int[] getIntArray(String key) {
        return values.get(key) instanceof int[] array ? array.clone() : new int[0];
    }

    public long[] getLongArray(String key) {
        return values.get(key) instanceof long[] array ? array.clone() : new long[0];
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** Empty when the key holds no list or a list of another element type. */
    public ListTag getList(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public String getAsString() {
        // Gives Java map text, with string values printed as objects, not Minecraft's quoted SNBT
        // form.
        return values.toString();
    }
}
