/*
 * Describes each milestone kind by its display text, a minimum contributor count and a list of
 * contributor thresholds. Each threshold may carry an unlock. nextThresholdAfter scans the list in
 * order and finalThreshold reads its last entry, so every list is written in ascending contributor
 * order. Records persist the type by constant name.
 */
package net.pelvanor.milestone.milestone;

import java.util.List;

public enum MilestoneType {
    GENERIC(
            "Awakening Milestone",
            "Prototype Milestone used for general testing.",
            4,
            List.of(
                    new RewardThreshold(4, null, "Primary milestone unlocked"),
                    new RewardThreshold(5, null, "Bonus participation tier I"),
                    new RewardThreshold(6, null, "Bonus participation tier II")
            )
    ),
    NETHER_GATE(
            "Nether Milestone",
            "A communal awakening that opens the server's path into the Nether.",
            4,
            List.of(
                    new RewardThreshold(4, MilestoneUnlock.SHARED_NETHER_GATEWAY, "Shared Nether gateway unlocked"),
                    new RewardThreshold(5, MilestoneUnlock.NETHER_PUBLIC_GATEWAY_1, "First additional public gateway unlocked"),
                    new RewardThreshold(6, MilestoneUnlock.NETHER_PUBLIC_GATEWAY_2, "Second additional public gateway unlocked"),
                    new RewardThreshold(7, MilestoneUnlock.NETHER_PERSONAL_PORTALS, "Ordinary personal Nether portals unlocked")
            )
    );

    private final String displayName;
    private final String description;
    private final int minimumContributors;
    private final List<RewardThreshold> thresholds;

    MilestoneType(String displayName, String description, int minimumContributors, List<RewardThreshold> thresholds) {
        this.displayName = displayName;
        this.description = description;
        this.minimumContributors = minimumContributors;
        // List.copyOf yields an immutable list and throws on a null element.
        this.thresholds = List.copyOf(thresholds);
    }

    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }

    public int minimumContributors() {
        return minimumContributors;
    }

    public List<RewardThreshold> thresholds() {
        return thresholds;
    }

    /**
     * Returns the first threshold above the given count. For GENERIC, a count of 4 gives the 5
     * tier, and a count of 6 or more gives null because no tier is left.
     */
    public RewardThreshold nextThresholdAfter(int contributorCount) {
        for (RewardThreshold threshold : thresholds) {
            if (threshold.contributors() > contributorCount) {
                return threshold;
            }
        }
        return null;
    }

    public int finalThreshold() {
        // Falls back to minimumContributors when there are no thresholds. Otherwise it uses the
        // last entry: 6 for GENERIC and 7 for NETHER_GATE.
        return thresholds.isEmpty() ? minimumContributors : thresholds.get(thresholds.size() - 1).contributors();
    }

    /**
     * unlock is null for a tier that grants nothing.
     */
    public record RewardThreshold(int contributors, MilestoneUnlock unlock, String description) {
    }
}
