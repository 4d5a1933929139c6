// Stand-in for Minecraft 1.21.1's ServerLevel: block states and block entities by position, chunk loading, scheduled ticks and game time.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    /**
     * Both dimensions use the overworld's limits of -64 up to 320, while in the game the nether
     * spans 0 up to 256.
     */
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final RandomSource random = RandomSource.create(0L);
    private long gameTime;

    /** A new level, or, when previous is given, one that takes over its blocks, block entities, ticks and time. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage, ServerLevel previous) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
        if (previous != null) {
            blocks.putAll(previous.blocks);
            scheduledTicks.addAll(previous.scheduledTicks);
            gameTime = previous.gameTime;
            previous.blockEntities.forEach((pos, old) -> {
                BlockState state = getBlockState(pos);
                BlockEntity entity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                entity.loadWithComponents(old.saveWithoutMetadata(server.registryAccess()), server.registryAccess());
                blockEntities.put(pos, entity);
            });
        }
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * The flags are ignored, so no neighbour updates or change notices follow, while the game uses
     * the flags to choose them.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (pos.getY() < MIN_BUILD_HEIGHT || pos.getY() >= MAX_BUILD_HEIGHT || old.equals(state)) {
            return false;
        }
        BlockPos key = pos.immutable();
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (!old.is(state.getBlock())) {
            blockEntities.remove(key);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                blockEntities.put(key, entityBlock.newBlockEntity(key, state));
            }
        }
        return true;
    }

    /** Every non-air block, by position. */
    public Map<BlockPos, BlockState> getBlockStates() {
        return Map.copyOf(blocks);
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // Each call adds a tick even if one is already pending for this block and position, while
        // the game keeps only one.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return !unloadedChunks.contains(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
    }

    /** Loads or unloads one chunk column; every chunk starts loaded. */
    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        if (loaded) {
            unloadedChunks.remove(chunkKey(chunkX, chunkZ));
        } else {
            unloadedChunks.add(chunkKey(chunkX, chunkZ));
        }
    }

    /** Advances game time and runs the due ticks of loaded chunks whose block is still in place. */
    public void tick() {
        gameTime++;
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(tick -> tick.dueGameTime() <= gameTime && hasChunkAt(tick.pos()) && due.add(tick));
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) {
                state.tick(this, tick.pos(), random);
            }
        }
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | chunkZ & 0xFFFFFFFFL;
    }

    private record ScheduledTick(BlockPos pos, Block block, long dueGameTime) {
    }
}
