/*
 * Checks that growto plans a tendril from the core toward the looked-at block and then grows it
 * over ticks. The tests cover pausing and resuming, the age thresholds of the maturity stages, and
 * a front that waits at an unloaded chunk. Commands run through the example server. GrowthManager
 * plans are read back to inspect the front cursor, the branches and the stage applied at each
 * position.
 */
package net.pelvanor.milestone;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.pelvanor.milestone.resonance.GrowthBranch;
import net.pelvanor.milestone.resonance.GrowthManager;
import net.pelvanor.milestone.resonance.GrowthPlan;
import net.pelvanor.milestone.resonance.ResonanceManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GrowthTest extends HostTest {
    @Test
    void growtoGrowsATendrilThatPausesResumesAndIsDroppedWhenMature() {
        UUID id = spawnCore().id();
        // The core is at 0,64,2 and the target at 0,63,14, so the distance is sqrt(1 + 144) ≈
        // 12.04, printed as 12.0.
        String said = run("tp 0 64 12", "look 0 63 14", "/milestone growto");
        assertSaid("planned a 12.0 block tendril to 0, 63, 14 (", said);
        assertSaid("Growth has started.", said);
        assertSaid("growth RUNNING | front=0/", run("/milestone growthstatus"));
        assertSaid("This Milestone already has an active growth plan.", run("/milestone growto"));
        // While paused, forty ticks leave the front at position 0.
        assertSaid("growth PAUSED | front=0/", run("/milestone pausegrowth", "tick 40", "/milestone growthstatus"));
        assertSaid("That Milestone has no running growth plan to pause.", run("/milestone pausegrowth"));
        // Eight ticks after resuming, the front has reached position 2.
        assertSaid("growth RUNNING | front=2/", run("/milestone resumegrowth", "tick 8", "/milestone growthstatus"));
        assertSaid("That Milestone has no paused growth plan to resume.", run("/milestone resumegrowth"));
        // After 1000 ticks the plan has finished and been dropped, and the grown tendril has left
        // more than 100 Resonant blocks.
        assertSaid("has no active growth plan.", run("tick 1000", "/milestone growthstatus"));
        assertTrue(ResonanceManager.count(level(), id) > 100);
    }

    @Test
    void growtoRefusesTargetsBeyondNinetySixBlocks() {
        spawnCore();
        String said = run("setblock 0 63 100 stone", "tp 0 64 98", "look 0 63 100", "/milestone growto");
        // From the core at 0,64,2 to 0,63,100 the distance is sqrt(98² + 1) ≈ 98.005. That prints
        // as 98.0 and exceeds the 96-block limit.
        assertSaid("Target is 98.0 blocks from the Core; test tendrils are limited to 96 blocks for now.", said);
        assertSaid("Look at the block you want the tendril to grow toward.", run("look 0 80 0", "/milestone growto"));
    }

    @Test
    void stagesFollowTheAgeInGrowthSteps() {
        // Each pair is {age, expected stage}. The stage steps up at ages 8, 22 and 45, and the
        // pairs check the last age of each stage and the first age of the next.
        int[][] ageToStage = {{7, 0}, {8, 1}, {21, 1}, {22, 2}, {44, 2}, {45, 3}};
        for (int[] pair : ageToStage) {
            assertEquals(pair[1], GrowthManager.maturityStageForAge(pair[0]), "age " + pair[0]);
        }
    }

    @Test
    void theFrontWaitsAtAnUnloadedChunkAndBranchesWaitForTheirRootsStageTwo() {
        UUID id = spawnCore().id();
        run("setblock 0 63 20 stone", "tp 0 64 18", "look 0 63 20", "/milestone growto");
        // Chunk 0,1 covers z 16 to 31, so the tendril toward z 20 crosses into it.
        level().setChunkLoaded(0, 1, false);
        GrowthPlan plan = GrowthManager.get(host.server(), id).orElseThrow();
        int firstUnloaded = 0;
        // Finds the first plan position whose chunk is unloaded. That is where the front is
        // expected to stop.
        while (level().hasChunkAt(plan.positions().get(firstUnloaded))) {
            firstUnloaded++;
        }
        for (int step = 0; step < 60; step++) {
            run("tick 4");
            plan = GrowthManager.get(host.server(), id).orElseThrow();
            for (GrowthBranch branch : plan.branches()) {
                // A branch may only have started growing once the plan position it roots at has
                // reached stage 2.
                assertTrue(branch.cursor() == 0 || plan.appliedStages().get(branch.rootIndex()) >= 2);
            }
        }
        // The main front stops exactly at the unloaded position, while at least one branch has
        // kept growing.
        assertEquals(firstUnloaded, plan.cursor());
        assertTrue(plan.branches().stream().anyMatch(branch -> branch.cursor() > 0));
    }
}
