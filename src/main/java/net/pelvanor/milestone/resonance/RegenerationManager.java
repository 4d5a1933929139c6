package net.pelvanor.milestone.resonance;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.pelvanor.milestone.milestone.MilestoneManager;
import net.pelvanor.milestone.milestone.MilestoneRecord;
import net.pelvanor.milestone.milestone.MilestoneState;
import net.pelvanor.milestone.world.RegenerationSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Delayed regrowth of stripped resonance traces. A queued trace regrows once its delay has passed and
 * a supporting neighbour exists; a pending retraction cancels it.
 */
public final class RegenerationManager {
    /** Check the regrowth queue every second. */
    public static final int REGEN_TICK_INTERVAL = 20;
    /** Minimum delay before a stripped trace may return: 10 seconds. */
    public static final int STRIP_REGROW_DELAY_TICKS = 200;

    private static final SavedData.Factory<RegenerationSavedData> FACTORY =
            new SavedData.Factory<>(RegenerationSavedData::create, RegenerationSavedData::load);

    private RegenerationManager() {
    }

    public static RegenerationSavedData data(MinecraftServer server) {
        // The queue is kept in the overworld's data storage, so one queue holds the entries of
        // every dimension.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "milestone_regeneration");
    }

    /**
     * Queues a stripped position for regrowth; true if the milestone can regenerate and no retraction
     * is pending.
     */
    public static boolean scheduleAfterStrip(ServerLevel level, ResonanceRecord record) {
        // The milestone must be in a regenerating state and have no retraction. Otherwise nothing
        // is queued and the caller gets false.
        MinecraftServer server = level.getServer();
        if (!canRegenerate(server, record.milestoneId())) {
            return false;
        }
        if (RetractionManager.get(server, record.milestoneId()).isPresent()) {
            return false;
        }
        // The due time is based on the stripping level's game time. A strip at 1000 is due at
        // 1200.
        long due = level.getGameTime() + STRIP_REGROW_DELAY_TICKS;
        data(server).put(new RegenerationEntry(
                record.dimension(),
                record.pos().immutable(),
                record.milestoneId(),
                record.originalState(),
                due));
        return true;
    }

    /** Drops any queued regeneration at the position. */
    public static void cancelAt(MinecraftServer server, String dimension, BlockPos pos) {
        data(server).remove(dimension, pos);
    }

    public static void cancelMilestone(MinecraftServer server, UUID milestoneId) {
        data(server).removeMilestone(milestoneId);
    }

    public static int pendingCount(MinecraftServer server, UUID milestoneId) {
        return data(server).forMilestone(milestoneId).size();
    }

    /** Ticks until the milestone's next regeneration in this level; empty if nothing is pending. */
    public static Optional<Long> ticksUntilNext(ServerLevel level, UUID milestoneId) {
        // Only entries in this level's dimension count. An overdue entry reports 0, so an entry
        // due at 1200 reports 0 at time 1250.
        long now = level.getGameTime();
        long best = Long.MAX_VALUE;
        for (RegenerationEntry entry : data(level.getServer()).forMilestone(milestoneId)) {
            if (!entry.dimension().equals(level.dimension().location().toString())) {
                continue;
            }
            best = Math.min(best, Math.max(0L, entry.dueGameTime() - now));
        }
        return best == Long.MAX_VALUE ? Optional.empty() : Optional.of(best);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The queue is checked on every 20th server tick only. A due entry can therefore wait up
        // to 19 more ticks.
        if (server.getTickCount() % REGEN_TICK_INTERVAL != 0) {
            return;
        }
        RegenerationSavedData saved = data(server);
        // This is a snapshot, because entries are removed from the saved data during the loop.
        List<RegenerationEntry> entries = new ArrayList<>(saved.all());
        List<RegenerationEntry> readyToRegrow = new ArrayList<>();
        for (RegenerationEntry entry : entries) {
            ServerLevel level = findLevel(server, entry.dimension());
            // An entry whose dimension has no loaded level stays queued.
            if (level == null) {
                continue;
            }
            MilestoneRecord milestone = MilestoneManager.data(server).get(entry.milestoneId()).orElse(null);
            if (milestone == null || !canRegenerate(milestone.state())) {
                // A missing milestone, or one in a state without regeneration, loses its pending entries.
                saved.remove(entry.dimension(), entry.pos());
                continue;
            }
            // A retraction drops the entry before its due time is checked.
            if (RetractionManager.get(server, entry.milestoneId()).isPresent()) {
                saved.remove(entry.dimension(), entry.pos());
                continue;
            }
            // An entry that is not yet due, or whose chunk is not loaded, stays queued for a later
            // check.
            if (level.getGameTime() < entry.dueGameTime() || !level.hasChunkAt(entry.pos())) {
                continue;
            }

            // No regrowth over an existing trace or a block that has changed since it was stripped.
            ResonanceRecord existing = ResonanceManager.get(level, entry.pos()).orElse(null);
            if (existing != null) {
                // Traces may not regrow over existing resonance; the entry is resolved.
                saved.remove(entry.dimension(), entry.pos());
                continue;
            }
            if (!level.getBlockState(entry.pos()).equals(entry.expectedState())) {
                saved.remove(entry.dimension(), entry.pos());
                continue;
            }
            if (!hasConnectedSupport(level, milestone, entry.pos())) {
                continue; // the entry stays queued, the support may grow back later
            }
            readyToRegrow.add(entry);
        }
        // Support was judged before any regrowth in this check. A trace regrown here therefore
        // supports its neighbours only from the next check on.
        for (RegenerationEntry entry : readyToRegrow) {
            ServerLevel level = findLevel(server, entry.dimension());
            // The level and chunk are checked again right before each cover.
            if (level == null || !level.hasChunkAt(entry.pos())) {
                continue;
            }
            // The entry stays queued until the cover succeeds.
            if (ResonanceManager.cover(level, entry.pos(), entry.milestoneId())) {
                saved.remove(entry.dimension(), entry.pos());
            }
        }
    }

    /**
     * A regrown trace needs an adjacent trace of its milestone or the milestone's core block, in the
     * milestone's dimension.
     */
    private static boolean hasConnectedSupport(ServerLevel level, MilestoneRecord milestone, BlockPos pos) {
        // If the entry lies outside the milestone's dimension, this is always false, and the entry
        // stays queued without ever regrowing.
        if (!milestone.dimension().equals(level.dimension().location().toString())) {
            return false;
        }
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            // Any neighbour at the core position counts as support, whatever block is there.
            if (neighbour.equals(milestone.corePos())) {
                return true;
            }
            ResonanceRecord neighbourRecord = ResonanceManager.get(level, neighbour).orElse(null);
            if (neighbourRecord != null && neighbourRecord.milestoneId().equals(milestone.id())) {
                return true;
            }
        }
        return false;
    }

    public static boolean canRegenerate(MinecraftServer server, UUID milestoneId) {
        MilestoneRecord record = MilestoneManager.data(server).get(milestoneId).orElse(null);
        return record != null && canRegenerate(record.state());
    }

    public static boolean canRegenerate(MilestoneState state) {
        // The switch covers every enum constant, so adding a MilestoneState without a case here
        // fails to compile.
        return switch (state) {
            case DORMANT, GERMINATING, RISING, BLOOMING -> true;
            case DISCOVERED, ACTIVE, COMPLETED -> false;
        };
    }

    /**
     * Returns null when no loaded level has this dimension id.
     */
    private static ServerLevel findLevel(MinecraftServer server, String dimension) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dimension)) {
                return level;
            }
        }
        return null;
    }
}
