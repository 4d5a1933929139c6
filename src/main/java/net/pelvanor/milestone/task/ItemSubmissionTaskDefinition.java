/*
 * A task asking the player to submit count units of one item, described to them by a clue.
 */
package net.pelvanor.milestone.task;

import net.minecraft.world.item.Item;

public record ItemSubmissionTaskDefinition(String id, Item item, int count, String clue)
		implements MilestoneTaskDefinition {
	@Override
	public MilestoneTaskType type() {
		return MilestoneTaskType.ITEM_SUBMISSION;
	}
}
