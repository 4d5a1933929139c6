/*
 * Rewards a NETHER_GATE threshold grants once enough players contribute.
 */
package net.pelvanor.milestone.milestone;

public enum MilestoneUnlock {
    SHARED_NETHER_GATEWAY,
    NETHER_PUBLIC_GATEWAY_1,
    NETHER_PUBLIC_GATEWAY_2,
    NETHER_PERSONAL_PORTALS
}
