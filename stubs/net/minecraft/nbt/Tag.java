// Stand-in for Minecraft 1.21.1's Tag: an NBT value held in memory, with the type ids the mod passes to getList.
package net.minecraft.nbt;

public interface Tag {
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    byte getId();

    String getAsString();
}
