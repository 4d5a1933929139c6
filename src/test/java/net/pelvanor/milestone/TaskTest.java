/*
 * Drives the task commands against a running host and checks the chat replies and the task state
 * that follow. Most tests first spawn a Core and then give the current player a task, by rerolling
 * to a wanted kind or by viewing one. The tests cover four cases: kill and advancement tasks being
 * completed, an earned advancement never being assigned again, two players never holding the same
 * task across rerolls, and the replies when a task command has no player or no nearby Core.
 */
package net.pelvanor.milestone;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.pelvanor.milestone.task.AdvancementTaskDefinition;
import net.pelvanor.milestone.task.KillTaskDefinition;
import net.pelvanor.milestone.task.MilestoneTaskCatalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TaskTest extends HostTest {
    @Test
    void aKillCompletesAKillTaskAndAnAdvancementAnAdvancementTask() {
        spawnCore();
        KillTaskDefinition kill = rerollTo(KillTaskDefinition.class);
        // Chooses a mob that is not the target, so this kill must not be acknowledged: evoker when
        // the target's string is minecraft:witch, and witch in every other case.
        String other = kill.target().toString().equals("minecraft:witch") ? "evoker" : "witch";
        assertFalse(run("kill " + other).contains("acknowledges"));
        // The kill command is given the registry path without its namespace, for example zombie
        // for minecraft:zombie.
        String said = run("kill " + BuiltInRegistries.ENTITY_TYPE.getKey(kill.target()).getPath());
        assertSaid("The Core acknowledges your hunt.", said);
        assertSaid("Dev contributed to Awakening Milestone (1/4).", said);

        run("as Alex", "/milestone list");
        host.server().getPlayerList().op(host.player().getUUID());
        AdvancementTaskDefinition advancement = rerollTo(AdvancementTaskDefinition.class);
        assertSaid("The Core acknowledges your achievement.", run("advancement " + advancement.advancementId()));
        // Two contributors are expected: Dev from the kill, and the second player from the
        // advancement.
        assertEquals(2, record().contributorCount());
    }

    @Test
    void anEarnedAdvancementIsNeverAssignedAgain() {
        spawnCore();
        AdvancementTaskDefinition advancement = rerollTo(AdvancementTaskDefinition.class);
        run("advancement " + advancement.advancementId());
        assertFalse(MilestoneTaskCatalog.isAvailableTo(host.player(), advancement));
        // Sixteen rerolls give the earned advancement repeated chances to come back, and each
        // result must differ from it.
        for (int i = 0; i < 16; i++) {
            run("/milestone task reroll");
            assertNotEquals(advancement, task());
        }
    }

    @Test
    void playersGetTasksNoOneElseHolds() {
        spawnCore();
        run("/milestone task view");
        String dev = task().id();
        run("as Alex");
        host.server().getPlayerList().op(host.player().getUUID());
        run("/milestone task view");
        assertNotEquals(dev, task().id());
        // Each of fifteen rerolls must change Alex's task and must never land on the task Dev
        // holds.
        for (int i = 0; i < 15; i++) {
            String before = task().id();
            run("/milestone task reroll");
            assertNotEquals(before, task().id());
            assertNotEquals(dev, task().id());
        }
    }

    @Test
    void taskCommandsNeedAPlayerAndACore() {
        // No Core is spawned here, yet the console's view still gets the player message, so the
        // player check runs before the Core lookup.
        assertSaid("This command must be run by a player.", run("console /milestone task view"));
        assertSaid("No registered Milestone Core within 12 blocks.", run("/milestone task reroll"));
        assertTrue(run("/milestone contributor clear").contains("No registered Milestone Core"));
    }
}
