// Stand-in for Minecraft 1.21.1's PortalProcessor: the portal block an entity is standing in.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public class PortalProcessor {
    private final BlockPos entryPosition;

    public PortalProcessor(BlockPos entryPosition) {
        this.entryPosition = entryPosition.immutable();
    }

    public BlockPos getEntryPosition() {
        return entryPosition;
    }
}
