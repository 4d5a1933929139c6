/*
 * Milestone lifecycle states; records save them by name, so a renamed constant loads back as
 * DORMANT.
 */
package net.pelvanor.milestone.milestone;

public enum MilestoneState {
    DORMANT,
    GERMINATING,
    RISING,
    BLOOMING,
    DISCOVERED,
    ACTIVE,
    COMPLETED
}
