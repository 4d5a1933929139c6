/*
 * Checks the /milestone command tree end to end by feeding action lines to the host and matching
 * the reported text, along with the records and states the commands leave behind. Most tests start
 * from one core spawned by Dev. From there they cover placement, lookup, type and state changes,
 * operator-only access, tasks, contributor thresholds and server-wide unlocks.
 */
package net.pelvanor.milestone;

import org.junit.jupiter.api.Test;

import net.pelvanor.milestone.blockentity.MilestoneCoreBlockEntity;
import net.pelvanor.milestone.milestone.MilestoneManager;
import net.pelvanor.milestone.milestone.MilestoneProgressionManager;
import net.pelvanor.milestone.milestone.MilestoneRecord;
import net.pelvanor.milestone.milestone.MilestoneState;
import net.pelvanor.milestone.milestone.MilestoneUnlock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandsTest extends HostTest {
    @Test
    void spawncorePlacesAndRegistersACoreButNotFromTheConsole() {
        // The same command sent from the console source has no player, so it must be refused,
        // while Dev's run places the core.
        String said = run("/milestone spawncore", "console /milestone spawncore");
        MilestoneCoreBlockEntity core = assertInstanceOf(MilestoneCoreBlockEntity.class, level().getBlockEntity(CORE));
        // Reports name a core by the first 8 characters of its UUID string.
        String shortId = core.getMilestoneId().toString().substring(0, 8);
        assertSaid("[Dev] Spawned Milestone " + shortId + " at 0, 64, 2 in state DORMANT.", said);
        assertSaid("[console] This command must be run by a player.", said);
        assertTrue(MilestoneManager.get(host.server(), core.getMilestoneId()).isPresent());
        // The first core still stands at 0, 64, 2, so a second spawn there is refused.
        assertSaid("Could not place a Milestone Core at 0, 64, 2.", run("/milestone spawncore"));
    }

    @Test
    void infoFindsTheNearestCoreAndListShowsAll() {
        MilestoneRecord record = spawnCore();
        String id = record.id().toString().substring(0, 8);
        assertSaid("Milestone " + id + " | type=GENERIC | state=DORMANT | pos=0, 64, 2 | dimension=minecraft:overworld"
                + " | contributors=0 | assignedTasks=0 | resonance=0", run("/milestone info"));
        assertSaid("Registered Milestones: 1\n[Dev] - " + id + " DORMANT contributors=0 @ 0, 64, 2 [minecraft:overworld]",
                run("/milestone list"));
        // From 0, 64, 20 the core at 0, 64, 2 is 18 blocks away, beyond the 12-block search.
        assertSaid("No registered Milestone Core within 12 blocks.", run("tp 0 64 20", "/milestone info"));
    }

    @Test
    void aCoreWhoseBlockIsGoneIsDroppedByTheNextLookup() {
        spawnCore();
        // Removing the block directly leaves the record behind, and info and list then drop it
        // when they look it up.
        String said = run("setblock 0 64 2 air", "/milestone info", "/milestone list");
        assertSaid("No registered Milestone Core within 12 blocks.", said);
        assertSaid("Registered Milestones: 0", said);
    }

    @Test
    void unlocksListsAndClearsTheServerWideUnlocks() {
        spawnCore();
        assertSaid("No server-wide Milestone unlocks have been earned yet.", run("/milestone unlocks"));
        // A nether_gate core that reaches 4 contributors earns the SHARED_NETHER_GATEWAY unlock.
        run("/milestone settype nether_gate", "/milestone contributor addfake 4");
        assertSaid("Server-wide Milestone unlocks (1):\n[Dev] - SHARED_NETHER_GATEWAY", run("/milestone unlocks"));
        assertSaid("Cleared 1 server-wide Milestone unlock(s).", run("/milestone unlocks clear"));
        assertTrue(MilestoneProgressionManager.unlocks(host.server()).isEmpty());
    }

    @Test
    void setstateAndSettypeParseLowerCaseNamesAndRefuseUnknownOnes() {
        MilestoneRecord record = spawnCore();
        // The trailing space asks for the argument after setstate, and the names come back in
        // lower case.
        assertSaid("Suggestions: dormant, germinating, rising, blooming, discovered, active, completed",
                run("suggest /milestone setstate "));
        assertSaid("Suggestions: generic, nether_gate", run("suggest /milestone settype "));
        assertSaid("state -> ACTIVE", run("/milestone setstate active"));
        assertEquals(MilestoneState.ACTIVE, ((MilestoneCoreBlockEntity) level().getBlockEntity(CORE)).getMilestoneState());
        assertSaid("Unknown Milestone state: sleepy", run("/milestone setstate sleepy"));
        assertSaid("Unknown Milestone type: odd", run("/milestone settype odd"));
        // Setting the type a core already has is refused, with no reset.
        assertSaid("is already GENERIC.", run("/milestone settype generic"));
        assertSaid("type -> NETHER_GATE. Tasks and contribution progress were reset.", run("/milestone settype nether_gate"));
        // Changing the type keeps the core's record id.
        assertEquals(record.id(), record().id());
    }

    @Test
    void onlyOperatorsReachTheCommands() {
        spawnCore();
        // Alex was never made an operator, so the command is reported as unknown rather than
        // denied. Dev, an operator, still needs a subcommand.
        assertSaid("[Alex] Unknown or incomplete command", run("as Alex", "/milestone list"));
        assertSaid("[Dev] Unknown or incomplete command", run("as Dev", "/milestone"));
    }

    @Test
    void taskViewShowsAndRerollReplacesTheTask() {
        spawnCore();
        assertSaid("[Dev] Your task: ", run("/milestone task view"));
        String before = task().id();
        assertSaid("Rerolled your prototype Milestone task.", run("/milestone task reroll"));
        // A reroll must replace the task with one of a different id.
        assertNotEquals(before, task().id());
    }

    @Test
    void contributorsAnnounceThresholdsAndMoveTheState() {
        spawnCore();
        String said = run("/milestone contributor addfake 4");
        // Four contributors cross the first threshold and move the core to ACTIVE.
        assertSaid("Awakening Milestone: Primary milestone unlocked (4 contributors).", said);
        assertSaid("Added 4 fake contributor(s). Total=4", said);
        assertEquals(MilestoneState.ACTIVE, record().state());
        // Without a count, addfake adds one, giving a total of 5.
        assertSaid("Total=5", run("/milestone contributor addfake"));
        run("/milestone contributor addfake 1");
        // The sixth contributor moves the core to COMPLETED.
        assertEquals(MilestoneState.COMPLETED, record().state());
        // The count argument is bounded at 64, so 65 fails while the command is parsed.
        assertSaid("Integer must not be more than 64, found 65", run("/milestone contributor addfake 65"));
        assertSaid("Cleared contribution progress. State=DORMANT", run("/milestone contributor clear"));
        assertEquals(0, record().contributorCount());
    }

    @Test
    void anUnlockIsGrantedAndAnnouncedOnlyOnce() {
        spawnCore();
        // Clearing progress keeps the unlock. Reaching 4 contributors again must neither announce
        // it a second time nor lose it.
        run("/milestone settype nether_gate", "/milestone contributor addfake 4", "/milestone contributor clear");
        String again = run("/milestone contributor addfake 4");
        assertTrue(!again.contains("Shared Nether gateway unlocked"), again);
        assertTrue(MilestoneProgressionManager.isUnlocked(host.server(), MilestoneUnlock.SHARED_NETHER_GATEWAY));
    }
}
