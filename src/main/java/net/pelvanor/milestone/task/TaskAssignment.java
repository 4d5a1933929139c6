/*
 * Records one player's task on a Milestone and its completion state, saved to and loaded from NBT
 * under fixed keys. complete and reset return new copies and never change the record in place.
 */
package net.pelvanor.milestone.task;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record TaskAssignment(UUID playerId, String taskId, boolean completed,
		long assignedGameTime, long completedGameTime) {
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putUUID("PlayerId", playerId);
		tag.putString("TaskId", taskId);
		tag.putBoolean("Completed", completed);
		tag.putLong("AssignedGameTime", assignedGameTime);
		tag.putLong("CompletedGameTime", completedGameTime);
		return tag;
	}

	public static TaskAssignment load(CompoundTag tag) {
		return new TaskAssignment(
				tag.getUUID("PlayerId"),
				tag.getString("TaskId"),
				tag.getBoolean("Completed"),
				tag.getLong("AssignedGameTime"),
				tag.getLong("CompletedGameTime"));
	}

	/**
	 * Completing an assignment that is already complete returns it unchanged, so the first
	 * completion time is kept.
	 */
	public TaskAssignment complete(long gameTime) {
		if (completed) {
			return this;
		}
		return new TaskAssignment(playerId, taskId, true, assignedGameTime, gameTime);
	}

	/**
	 * Keeps the player, task and assignment time, and marks the assignment incomplete with -1 as
	 * its completion time.
	 */
	public TaskAssignment reset() {
		return new TaskAssignment(playerId, taskId, false, assignedGameTime, -1L);
	}
}
