/*
 * Holds an immutable snapshot of one milestone: where its core sits, its lifecycle state and type,
 * who discovered it and when, each player's task assignment keyed by player id, and the set of
 * contributing players. Every change goes through a with, complete or reset method that returns a
 * new record. Each new record passes through the compact constructor, which copies both
 * collections. save writes the record to an NBT compound, and load rebuilds it, tolerating unknown
 * enum names and absent optional keys.
 */
package net.pelvanor.milestone.milestone;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.pelvanor.milestone.task.TaskAssignment;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public record MilestoneRecord(
        UUID id,
        String dimension,
        BlockPos corePos,
        MilestoneState state,
        long createdGameTime,
        MilestoneType type,
        UUID discoveredBy,
        long discoveredGameTime,
        Map<UUID, TaskAssignment> assignments,
        Set<UUID> contributors
) {
    /**
     * Copying into LinkedHashMap/LinkedHashSet keeps later changes to the caller's collections out
     * of the record and preserves insertion order, which save then follows. The unmodifiable
     * wrappers make the exposed collections reject writes, so updates must build a new record.
     */
    public MilestoneRecord {
        assignments = Collections.unmodifiableMap(new LinkedHashMap<>(assignments));
        contributors = Collections.unmodifiableSet(new LinkedHashSet<>(contributors));
    }

    public static MilestoneRecord fresh(UUID id, String dimension, BlockPos corePos, MilestoneState state,
            long createdGameTime) {
        // A null discoverer with a discovered time of -1 marks a milestone nobody has found yet;
        // both reset methods test discoveredBy against null.
        return new MilestoneRecord(id, dimension, corePos, state, createdGameTime, MilestoneType.GENERIC, null, -1L,
                Map.of(), Set.of());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putString("Dimension", dimension);
        tag.putInt("X", corePos.getX());
        tag.putInt("Y", corePos.getY());
        tag.putInt("Z", corePos.getZ());
        tag.putString("State", state.name());
        tag.putLong("CreatedGameTime", createdGameTime);
        tag.putString("Type", type.name());
        // The key is left out when nobody has discovered the milestone, and load's hasUUID check
        // turns its absence back into null.
        if (discoveredBy != null) {
            tag.putUUID("DiscoveredBy", discoveredBy);
        }
        tag.putLong("DiscoveredGameTime", discoveredGameTime);

        ListTag assignmentTag = new ListTag();
        // Only the assignment tags are written, not the map keys, because load re-keys each entry
        // by its playerId.
        for (TaskAssignment assignment : assignments.values()) {
            assignmentTag.add(assignment.save());
        }
        tag.put("Assignments", assignmentTag);

        ListTag contributorTag = new ListTag();
        // Each contributor is wrapped in a compound under "Id", which is the key load checks
        // before reading it back.
        for (UUID contributorId : contributors) {
            CompoundTag contributorEntry = new CompoundTag();
            contributorEntry.putUUID("Id", contributorId);
            contributorTag.add(contributorEntry);
        }
        tag.put("Contributors", contributorTag);

        return tag;
    }

    public static MilestoneRecord load(CompoundTag tag) {
        MilestoneState parsedState;
        try {
            // A stored name that matches no constant makes valueOf throw, so the record loads as
            // DORMANT instead of failing.
            parsedState = MilestoneState.valueOf(tag.getString("State"));
        } catch (IllegalArgumentException exception) {
            parsedState = MilestoneState.DORMANT;
        }

        MilestoneType parsedType;
        try {
            // A tag without "Type" loads as GENERIC, and so does a name that matches no constant.
            parsedType = tag.contains("Type") ? MilestoneType.valueOf(tag.getString("Type")) : MilestoneType.GENERIC;
        } catch (IllegalArgumentException exception) {
            parsedType = MilestoneType.GENERIC;
        }

        UUID discoveredBy = tag.hasUUID("DiscoveredBy") ? tag.getUUID("DiscoveredBy") : null;
        long discoveredGameTime = tag.contains("DiscoveredGameTime") ? tag.getLong("DiscoveredGameTime") : -1L;

        Map<UUID, TaskAssignment> assignments = new LinkedHashMap<>();
        ListTag assignmentList = tag.getList("Assignments", Tag.TAG_COMPOUND);
        for (Tag entry : assignmentList) {
            TaskAssignment assignment = TaskAssignment.load((CompoundTag) entry);
            // If two entries share a playerId, the later one replaces the earlier.
            assignments.put(assignment.playerId(), assignment);
        }

        Set<UUID> contributors = new LinkedHashSet<>();
        ListTag contributorList = tag.getList("Contributors", Tag.TAG_COMPOUND);
        for (Tag entry : contributorList) {
            CompoundTag contributorTag = (CompoundTag) entry;
            // Entries without an "Id" UUID are skipped rather than failing the load.
            if (contributorTag.hasUUID("Id")) {
                contributors.add(contributorTag.getUUID("Id"));
            }
        }

        // Every player whose assignment is completed is added back to the contributors, even if
        // the saved list lacks them; the set ignores any already present.
        for (TaskAssignment assignment : assignments.values()) {
            if (assignment.completed()) {
                contributors.add(assignment.playerId());
            }
        }

        return new MilestoneRecord(
                tag.getUUID("Id"),
                tag.getString("Dimension"),
                new BlockPos(tag.getInt("X"), tag.getInt("Y"), tag.getInt("Z")),
                parsedState,
                tag.getLong("CreatedGameTime"),
                parsedType,
                discoveredBy,
                discoveredGameTime,
                assignments,
                contributors
        );
    }

    public MilestoneRecord withState(MilestoneState newState) {
        return new MilestoneRecord(id, dimension, corePos, newState, createdGameTime, type, discoveredBy,
                discoveredGameTime, assignments, contributors);
    }

    public MilestoneRecord withTypeResetProgress(MilestoneType newType) {
        // A record that has been discovered drops back to DISCOVERED, for example ACTIVE becomes
        // DISCOVERED. An undiscovered one keeps its current state. In both cases all assignments
        // and contributors are dropped, since they belonged to the old type.
        MilestoneState resetState = discoveredBy == null ? state : MilestoneState.DISCOVERED;
        return new MilestoneRecord(id, dimension, corePos, resetState, createdGameTime, newType, discoveredBy,
                discoveredGameTime, Map.of(), Set.of());
    }

    public MilestoneRecord withDiscovery(UUID finder, long gameTime) {
        // Moves to DISCOVERED from any state and overwrites any earlier finder and time.
        return new MilestoneRecord(id, dimension, corePos, MilestoneState.DISCOVERED, createdGameTime, type, finder,
                gameTime, assignments, contributors);
    }

    public Optional<TaskAssignment> assignment(UUID playerId) {
        // Empty when the player has no assignment.
        return Optional.ofNullable(assignments.get(playerId));
    }

    public MilestoneRecord withAssignment(TaskAssignment assignment) {
        // Replaces any assignment the player already had and leaves contributors untouched, so
        // assigning alone never counts a player.
        LinkedHashMap<UUID, TaskAssignment> updatedAssignments = new LinkedHashMap<>(assignments);
        updatedAssignments.put(assignment.playerId(), assignment);
        return new MilestoneRecord(id, dimension, corePos, state, createdGameTime, type, discoveredBy,
                discoveredGameTime, updatedAssignments, contributors);
    }

    public MilestoneRecord completeTask(UUID playerId, long completedAtGameTime) {
        TaskAssignment existing = assignments.get(playerId);
        if (existing == null) {
            // For a player with no assignment, nothing is recorded and the same instance is
            // returned.
            return this;
        }

        LinkedHashMap<UUID, TaskAssignment> updatedAssignments = new LinkedHashMap<>(assignments);
        updatedAssignments.put(playerId, existing.complete(completedAtGameTime));

        LinkedHashSet<UUID> updatedContributors = new LinkedHashSet<>(contributors);
        // Completing a second time keeps the set size unchanged, so contributorCount counts each
        // player once.
        updatedContributors.add(playerId);

        return new MilestoneRecord(id, dimension, corePos, state, createdGameTime, type, discoveredBy,
                discoveredGameTime, updatedAssignments, updatedContributors);
    }

    public MilestoneRecord resetAssignment(UUID playerId) {
        // Removes the player from both the assignments and the contributors. An unknown id yields
        // a copy with the same contents.
        LinkedHashMap<UUID, TaskAssignment> updatedAssignments = new LinkedHashMap<>(assignments);
        updatedAssignments.remove(playerId);

        LinkedHashSet<UUID> updatedContributors = new LinkedHashSet<>(contributors);
        updatedContributors.remove(playerId);

        return new MilestoneRecord(id, dimension, corePos, state, createdGameTime, type, discoveredBy,
                discoveredGameTime, updatedAssignments, updatedContributors);
    }

    public MilestoneRecord withContributor(UUID playerId) {
        // Returning this avoids a copy when the player is already counted.
        if (contributors.contains(playerId)) {
            return this;
        }
        LinkedHashSet<UUID> updatedContributors = new LinkedHashSet<>(contributors);
        updatedContributors.add(playerId);
        return new MilestoneRecord(id, dimension, corePos, state, createdGameTime, type, discoveredBy,
                discoveredGameTime, assignments, updatedContributors);
    }

    public MilestoneRecord clearContributionProgress() {
        LinkedHashMap<UUID, TaskAssignment> resetAssignments = new LinkedHashMap<>();
        for (TaskAssignment assignment : assignments.values()) {
            // Unlike withTypeResetProgress, assignments are kept for every player and reset in
            // place rather than dropped.
            resetAssignments.put(assignment.playerId(), assignment.reset());
        }
        // Undiscovered records fall to DORMANT here, whereas withTypeResetProgress keeps their
        // state.
        MilestoneState resetState = discoveredBy == null ? MilestoneState.DORMANT : MilestoneState.DISCOVERED;
        return new MilestoneRecord(id, dimension, corePos, resetState, createdGameTime, type, discoveredBy,
                discoveredGameTime, resetAssignments, Set.of());
    }

    public int contributorCount() {
        return contributors.size();
    }
}
