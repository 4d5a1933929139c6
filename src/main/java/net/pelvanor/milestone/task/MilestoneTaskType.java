/*
 * Lists the three task kinds that each definition reports through type().
 */
package net.pelvanor.milestone.task;

public enum MilestoneTaskType {
	ITEM_SUBMISSION,
	KILL,
	ADVANCEMENT
}
