/*
 * A task that requires a given advancement; the catalog offers it only to players who have not
 * completed it.
 */
package net.pelvanor.milestone.task;

import net.minecraft.resources.ResourceLocation;

public record AdvancementTaskDefinition(String id, ResourceLocation advancementId, String clue)
		implements MilestoneTaskDefinition {
	@Override
	public MilestoneTaskType type() {
		return MilestoneTaskType.ADVANCEMENT;
	}
}
