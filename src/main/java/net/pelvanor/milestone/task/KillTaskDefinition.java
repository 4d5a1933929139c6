/*
 * A task asking the player to kill an entity of the target type, described by a clue.
 */
package net.pelvanor.milestone.task;

import net.minecraft.world.entity.EntityType;

public record KillTaskDefinition(String id, EntityType<?> target, String clue)
		implements MilestoneTaskDefinition {
	@Override
	public MilestoneTaskType type() {
		return MilestoneTaskType.KILL;
	}
}
