/*
 * Keeps every Milestone record in a single SavedData stored on the overworld under the key
 * `milestone_sites`, whichever level a caller passes. Each record carries its dimension as a
 * string id. `levelFor` parses that id back into a level, and `nearest` and `unregisterAt` match
 * against it. `save` writes the record and then copies its state onto the Core block entity at the
 * record's position, if that block entity is present.
 */
package net.pelvanor.milestone.milestone;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;

import net.pelvanor.milestone.blockentity.MilestoneCoreBlockEntity;
import net.pelvanor.milestone.registry.ModBlocks;
import net.pelvanor.milestone.world.MilestoneSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide registry of Milestone records.
 *
 * <p>The registry lives in the overworld's SavedData and holds records for all dimensions, each
 * keyed by its stored dimension and Core position.</p>
 */
public final class MilestoneManager {

    /**
     * Builds a new store with `create` when none exists and reads an existing one with `load`.
     */
    private static final SavedData.Factory<MilestoneSavedData> FACTORY = new SavedData.Factory<>(
            MilestoneSavedData::create,
            MilestoneSavedData::load
    );

    private MilestoneManager() {
    }

    public static MilestoneSavedData data(MinecraftServer server) {
        // Fetched from the overworld on every call, so records from every dimension share one
        // store.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "milestone_sites");
    }

    /** Creates and stores a fresh record for a live Core block entity. */
    public static MilestoneRecord register(ServerLevel level, MilestoneCoreBlockEntity core) {
        // The record's id, state and position are taken from the live block entity, and its
        // dimension from the level passed in.
        MilestoneRecord record = MilestoneRecord.fresh(
                core.getMilestoneId(),
                level.dimension().location().toString(),
                core.getBlockPos(),
                core.getMilestoneState(),
                level.getGameTime()
        );
        data(level.getServer()).put(record);
        return record;
    }

    public static Optional<MilestoneRecord> get(MinecraftServer server, UUID milestoneId) {
        return data(server).get(milestoneId);
    }

    public static ServerLevel levelFor(MinecraftServer server, MilestoneRecord record) {
        // A malformed dimension string or an unknown dimension key yields null, so callers must
        // check before using the level.
        ResourceLocation location = ResourceLocation.tryParse(record.dimension());
        if (location == null) return null;
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, location));
    }

    /**
     * Used by every gameplay change so the stored record and the Core's block state stay in step.
     */
    public static MilestoneRecord save(ServerLevel level, MilestoneRecord record) {
        data(level.getServer()).put(record);
        // Keep the Core block entity's state in line with the stored record.
        if (level.getBlockEntity(record.corePos()) instanceof MilestoneCoreBlockEntity core) {
            core.setMilestoneState(record.state());
        }
        return record;
    }

    /**
     * Saves the record with the new state, so the Core block entity is updated too.
     */
    public static MilestoneRecord setState(ServerLevel level, MilestoneRecord record, MilestoneState state) {
        return save(level, record.withState(state));
    }

    public static void unregister(ServerLevel level, UUID milestoneId) {
        data(level.getServer()).remove(milestoneId);
    }

    /**
     * Removes by dimension string and position, for callers that hold no id.
     */
    public static void unregisterAt(ServerLevel level, BlockPos pos) {
        String dimension = level.dimension().location().toString();
        data(level.getServer()).removeAt(dimension, pos);
    }

    /** Copies the Core block entity's state into its stored record, registering the record if missing. */
    public static void updateState(ServerLevel level, MilestoneCoreBlockEntity core) {
        MilestoneSavedData data = data(level.getServer());
        MilestoneRecord existing = data.get(core.getMilestoneId()).orElseGet(() -> register(level, core));
        // Unlike `save`, nothing is written back to the block entity, because the state comes from
        // it.
        data.put(existing.withState(core.getMilestoneState()));
    }

    /**
     * Sorts every stored record by squared distance, then returns the first one in the same
     * dimension within the radius whose Core block still stands. Records that fail the block check
     * are deleted along the way.
     */
    public static Optional<MilestoneRecord> nearest(
            MinecraftServer server,
            ServerLevel level,
            BlockPos pos,
            int radius
    ) {
        String dimension = level.dimension().location().toString();
        // Widened to long before squaring so a large radius cannot overflow int. For example, a
        // radius of 16 gives 256.
        long radiusSquared = (long) radius * radius;
        MilestoneSavedData data = data(server);
        ArrayList<MilestoneRecord> candidates = new ArrayList<>(data.all());
        candidates.sort(Comparator.comparingDouble(record -> record.corePos().distSqr(pos)));
        for (MilestoneRecord record : candidates) {
            if (!record.dimension().equals(dimension) || record.corePos().distSqr(pos) > radiusSquared) continue;
            // Drop records whose Core block is gone.
            if (!level.getBlockState(record.corePos()).is(ModBlocks.MILESTONE_CORE.get())) {
                // Safe to remove here because the loop walks the candidate copy, not the store.
                data.remove(record.id());
                continue;
            }
            return Optional.of(record);
        }
        return Optional.empty();
    }
}
