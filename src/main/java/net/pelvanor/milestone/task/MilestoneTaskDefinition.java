package net.pelvanor.milestone.task;

/**
 * id must be unique within one pool. Lookups and assignments identify tasks by it.
 */
public interface MilestoneTaskDefinition {
	String id();

	/** Descriptive clue text for this task. */
	String clue();

	MilestoneTaskType type();
}
