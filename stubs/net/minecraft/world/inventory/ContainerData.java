// Stand-in for Minecraft 1.21.1's ContainerData: numbered int values that a menu syncs to its client copy.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
