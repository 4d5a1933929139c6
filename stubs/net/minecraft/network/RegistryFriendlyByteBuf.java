// Stand-in for Minecraft 1.21.1's RegistryFriendlyByteBuf: the extra data sent with an opened menu, kept in memory.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;

public class RegistryFriendlyByteBuf {
    private final Deque<Long> values = new ArrayDeque<>();

    public RegistryFriendlyByteBuf writeBlockPos(BlockPos pos) {
        values.addLast(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(values.removeFirst());
    }

    /** A copy that can be read without using up this one. */
    public RegistryFriendlyByteBuf copy() {
        RegistryFriendlyByteBuf copy = new RegistryFriendlyByteBuf();
        copy.values.addAll(values);
        return copy;
    }
}
