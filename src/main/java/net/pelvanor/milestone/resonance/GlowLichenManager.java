/*
 * Keeps glow lichen that hangs off resonant blocks in step with those blocks, recording each
 * placed lichen in one overworld saved-data store whose records carry their own dimension id.
 * tryGrowFrom makes at most one placement per call and records it. The removal methods and the
 * 100-tick sweep in onServerTick clear the block and its record once the support loses its
 * resonance or the lichen can no longer survive. Every removal path skips positions in unloaded
 * chunks, so their records wait for a later pass.
 */
package net.pelvanor.milestone.resonance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.pelvanor.milestone.registry.ModBlocks;
import net.pelvanor.milestone.world.GlowLichenSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class GlowLichenManager {
    private static final double GROW_CHANCE = 0.18D;
    private static final SavedData.Factory<GlowLichenSavedData> FACTORY = new SavedData.Factory<>(
            GlowLichenSavedData::create,
            GlowLichenSavedData::load
    );

    private GlowLichenManager() {
    }

    /**
     * Kept on the overworld's data storage even for other dimensions, so every level shares one
     * store; computeIfAbsent builds it from the factory on first use.
     */
    public static GlowLichenSavedData data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "milestone_glow_lichen");
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % 100 != 0) {
            return;
        }

        GlowLichenSavedData saved = data(server);
        List<GlowLichenRecord> snapshot = new ArrayList<>(saved.all());
        for (GlowLichenRecord record : snapshot) {
            ServerLevel level = findLevel(server, record.dimension());
            // A missing dimension, or an unloaded lichen or support chunk, leaves the record
            // untouched until a later sweep.
            if (level == null || !level.hasChunkAt(record.pos()) || !level.hasChunkAt(record.supportPos())) {
                continue;
            }

            ResonanceRecord support = ResonanceManager.get(level, record.supportPos()).orElse(null);
            // Support counts only while a resonance record for the same milestone exists at
            // supportPos and its block state is still resonant; otherwise both the lichen and its
            // record go.
            boolean validSupport = support != null
                    && support.milestoneId().equals(record.milestoneId())
                    && ResonanceManager.isResonantState(level.getBlockState(record.supportPos()));
            if (!validSupport) {
                removeTrackedBlock(level, record);
                saved.remove(record.dimension(), record.pos());
                continue;
            }

            BlockState state = level.getBlockState(record.pos());
            // Lichen that was broken or replaced is forgotten without changing whatever block now
            // stands there.
            if (!state.is(Blocks.GLOW_LICHEN)) {
                saved.remove(record.dimension(), record.pos());
            }
        }
    }

    /**
     * True only when a record exists here, belongs to the given milestone and the block is still
     * glow lichen, so a stale record reads as not owned.
     */
    public static boolean isOwnedAt(ServerLevel level, BlockPos pos, UUID milestoneId) {
        GlowLichenRecord record = data(level.getServer()).get(dimension(level), pos);
        return record != null
                && record.milestoneId().equals(milestoneId)
                && level.getBlockState(pos).is(Blocks.GLOW_LICHEN);
    }

    /**
     * Forgets only the record and leaves the block in place; no record, or one owned by a
     * different milestone, makes this a no-op.
     */
    public static void consumedByGrowth(ServerLevel level, BlockPos pos, UUID milestoneId) {
        String dimension = dimension(level);
        GlowLichenRecord record = data(level.getServer()).get(dimension, pos);
        if (record != null && record.milestoneId().equals(milestoneId)) {
            data(level.getServer()).remove(dimension, pos);
        }
    }

    public static void tryGrowFrom(ServerLevel level, BlockPos supportPos, UUID milestoneId) {
        if (!level.getBlockState(supportPos).is(ModBlocks.RESONANT_BLOCK.get())) {
            return;
        }

        // Seeded from position and milestone, so the same support block always rolls the same way.
        Random random = new Random(seed(supportPos, milestoneId));
        if (random.nextDouble() >= GROW_CHANCE) {
            return;
        }

        List<Direction> directions = new ArrayList<>(List.of(Direction.values()));
        // The shuffle draws from the same seeded Random after the roll, so the order in which
        // faces are tried is also fixed per support and milestone.
        Collections.shuffle(directions, random);
        MultifaceBlock glowLichen = (MultifaceBlock) Blocks.GLOW_LICHEN;
        String dimension = dimension(level);
        for (Direction outward : directions) {
            // Chunk coordinates come from shifting by 4: a support at x=15 (chunk 0) skips its
            // east neighbour at x=16 (chunk 1), and x=-1 maps to chunk -1, not 0.
            BlockPos lichenPos = supportPos.relative(outward);
            // Only grow within the support block's own chunk column.
            if (lichenPos.getX() >> 4 != supportPos.getX() >> 4
                    || lichenPos.getZ() >> 4 != supportPos.getZ() >> 4
                    || !level.hasChunkAt(lichenPos)) {
                continue;
            }

            BlockState current = level.getBlockState(lichenPos);
            if (!current.isAir() || data(level.getServer()).get(dimension, lichenPos) != null) {
                continue;
            }

            // The lichen's attaching face points back at the support; growing UP puts lichen in
            // the block above with its DOWN face against the support.
            Direction supportFace = outward.getOpposite();
            BlockState placed = glowLichen.getStateForPlacement(current, level, lichenPos, supportFace);
            if (placed == null) {
                continue;
            }

            if (level.setBlock(lichenPos, placed, Block.UPDATE_ALL)) {
                data(level.getServer()).put(new GlowLichenRecord(
                        dimension, lichenPos.immutable(), supportPos.immutable(), supportFace, milestoneId
                ));
            }
            // Returns after the first setBlock attempt whether or not it succeeded, so one call
            // places at most one lichen.
            return;
        }
    }

    public static void removeSupportedBy(ServerLevel level, BlockPos supportPos, UUID milestoneId) {
        String dimension = dimension(level);
        GlowLichenSavedData saved = data(level.getServer());
        List<GlowLichenRecord> records = saved.supportedBy(dimension, supportPos, milestoneId);
        for (GlowLichenRecord record : records) {
            BlockPos pos = record.pos();
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            removeTrackedBlock(level, record);
            saved.remove(dimension, pos);
        }
    }

    /**
     * Checks each former resonance position plus its six neighbours and returns how many lichen
     * blocks were removed; the shared checked set stops adjacent positions' overlapping
     * neighbourhoods from visiting a cell twice.
     */
    public static int cleanupUnsupportedAround(ServerLevel level, List<BlockPos> formerResonance) {
        Set<Long> checked = new HashSet<>();
        int removed = 0;
        for (BlockPos resonancePos : formerResonance) {
            removed += cleanupUnsupportedAt(level, resonancePos, checked);
            for (Direction direction : Direction.values()) {
                removed += cleanupUnsupportedAt(level, resonancePos.relative(direction), checked);
            }
        }
        return removed;
    }

    private static int cleanupUnsupportedAt(ServerLevel level, BlockPos pos, Set<Long> checked) {
        if (!checked.add(pos.asLong()) || !level.hasChunkAt(pos)) {
            return 0;
        }
        BlockState state = level.getBlockState(pos);
        // Lichen that still passes canSurvive stays, tracked or not; lichen that fails is removed
        // even when no record exists.
        if (!state.is(Blocks.GLOW_LICHEN) || state.canSurvive(level, pos)) {
            return 0;
        }

        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        data(level.getServer()).remove(dimension(level), pos);
        return 1;
    }

    /**
     * Matches are collected first and removed afterwards, so the store never changes while all()
     * is being walked; only this level's dimension and the given milestone count.
     */
    public static void removeAllLoaded(ServerLevel level, UUID milestoneId) {
        GlowLichenSavedData saved = data(level.getServer());
        List<GlowLichenRecord> records = new ArrayList<>();
        for (GlowLichenRecord record : saved.all()) {
            if (record.milestoneId().equals(milestoneId) && record.dimension().equals(dimension(level))) {
                records.add(record);
            }
        }
        for (GlowLichenRecord record : records) {
            if (!level.hasChunkAt(record.pos())) {
                continue;
            }
            removeTrackedBlock(level, record);
            saved.remove(record.dimension(), record.pos());
        }
    }

    private static void removeTrackedBlock(ServerLevel level, GlowLichenRecord record) {
        BlockState state = level.getBlockState(record.pos());
        // Only glow lichen turns to air, so any other block now at the recorded position is kept.
        if (state.is(Blocks.GLOW_LICHEN)) {
            level.setBlock(record.pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static ServerLevel findLevel(MinecraftServer server, String dimension) {
        for (ServerLevel level : server.getAllLevels()) {
            if (dimension(level).equals(dimension)) {
                return level;
            }
        }
        return null;
    }

    /**
     * Packs the position, folds in both UUID halves (the low half rotated by 29 bits), then runs
     * the same shift-xor and multiply rounds as GrowthManager.mix64, so neighbouring positions do
     * not give neighbouring seeds.
     */
    private static long seed(BlockPos pos, UUID milestoneId) {
        long value = pos.asLong();
        value ^= milestoneId.getMostSignificantBits();
        value ^= Long.rotateLeft(milestoneId.getLeastSignificantBits(), 29);
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        value *= 0xc4ceb9fe1a85ec53L;
        value ^= value >>> 33;
        return value;
    }

    private static String dimension(ServerLevel level) {
        return level.dimension().location().toString();
    }
}
