// Stand-in for Minecraft 1.21.1's ContainerSynchronizer: carries a server menu's data changes to its client copy.
package net.minecraft.world.inventory;

@FunctionalInterface
public interface ContainerSynchronizer {
    void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
