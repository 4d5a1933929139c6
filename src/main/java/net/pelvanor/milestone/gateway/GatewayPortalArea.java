/*
 * Records a Nether portal's extent as the inclusive box around all portal blocks connected to a
 * starting position, together with the id of the dimension it was found in. capture builds the box
 * with a breadth-first flood fill. contains and samePhysicalArea compare positions and other areas
 * against it. save and load turn it into a compound tag holding the same three fields, and back
 * again.
 */
package net.pelvanor.milestone.gateway;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/**
 * One side of a gateway: the box around the Nether portal blocks connected to a position, in one
 * dimension.
 */
public record GatewayPortalArea(String dimension, BlockPos min, BlockPos max) {

    /**
     * Walks the portal blocks connected to portalPos and keeps their bounds. Returns null when
     * portalPos holds no Nether portal.
     */
    public static GatewayPortalArea capture(ServerLevel level, BlockPos portalPos) {
        // A start that is not a portal block gives no area at all, rather than a box of one block.
        if (!level.getBlockState(portalPos).is(Blocks.NETHER_PORTAL)) return null;
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> open = new ArrayDeque<>();
        // Positions are made immutable before they are stored, because a mutable position held in
        // the set could change under it.
        open.add(portalPos.immutable());
        visited.add(portalPos.immutable());
        int minX = portalPos.getX(), minY = portalPos.getY(), minZ = portalPos.getZ();
        int maxX = minX, maxY = minY, maxZ = minZ;
        while (!open.isEmpty()) {
            BlockPos pos = open.poll();
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
            // All six neighbours are checked, so portal blocks joined on any face end up in one
            // area, even when portals are stacked or side by side. visited.add returns false for a
            // position already seen, which stops revisits and ends the loop.
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (level.getBlockState(next).is(Blocks.NETHER_PORTAL) && visited.add(next)) open.add(next);
            }
        }
        // The dimension is kept as its id string, for example minecraft:the_nether, and that
        // string is what contains compares against.
        return new GatewayPortalArea(level.dimension().location().toString(),
                new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ));
    }

    public boolean contains(String dimension, BlockPos pos) {
        // Both ends of each bound are inclusive, and the test covers the whole box, not only the
        // portal blocks inside it.
        return this.dimension.equals(dimension)
                && pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    /** Same dimension and the same corners. */
    public boolean samePhysicalArea(GatewayPortalArea other) {
        return dimension.equals(other.dimension) && min.equals(other.min) && max.equals(other.max);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Dimension", dimension);
        // Each corner is packed into one long with asLong, and load unpacks it with BlockPos.of.
        tag.putLong("Min", min.asLong());
        tag.putLong("Max", max.asLong());
        return tag;
    }

    public static GatewayPortalArea load(CompoundTag tag) {
        return new GatewayPortalArea(tag.getString("Dimension"),
                BlockPos.of(tag.getLong("Min")), BlockPos.of(tag.getLong("Max")));
    }
}
