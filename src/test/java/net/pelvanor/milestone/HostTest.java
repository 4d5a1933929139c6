package net.pelvanor.milestone;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.pelvanor.milestone.example.MilestoneExample;
import net.pelvanor.milestone.milestone.MilestoneManager;
import net.pelvanor.milestone.milestone.MilestoneRecord;
import net.pelvanor.milestone.task.MilestoneTaskCatalog;
import net.pelvanor.milestone.task.MilestoneTaskDefinition;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Boots the mod through the example, as its users start it: each test gets a fresh server with
 * Dev standing at 0, 64, 0 facing south on a stone floor at y 63.
 */
abstract class HostTest {
    /** Where /milestone spawncore puts the core for Dev at the start. */
    static final BlockPos CORE = new BlockPos(0, 64, 2);

    final List<String> out = new ArrayList<>();
    final MilestoneExample host = new MilestoneExample(out::add);

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        int from = out.size();
        for (String line : lines) {
            host.run(line);
        }
        return String.join("\n", out.subList(from, out.size()));
    }

    void assertSaid(String expected, String output) {
        assertTrue(output.contains(expected), () -> "expected \"" + expected + "\" in:\n" + output);
    }

    ServerLevel level() {
        return host.player().serverLevel();
    }

    MilestoneRecord spawnCore() {
        run("/milestone spawncore");
        return record();
    }

    MilestoneRecord record() {
        return MilestoneManager.nearest(host.server(), level(), CORE, 12).orElseThrow();
    }

    MilestoneTaskDefinition task() {
        return MilestoneTaskCatalog.get(record(), record().assignment(host.player().getUUID()).orElseThrow().taskId());
    }

    /** Rerolls the current player's task until it is of the given kind. */
    <T extends MilestoneTaskDefinition> T rerollTo(Class<T> kind) {
        run("/milestone task view");
        for (int i = 0; i < 20; i++) {
            if (kind.isInstance(task())) {
                return kind.cast(task());
            }
            run("/milestone task reroll");
        }
        return fail("no " + kind.getSimpleName() + " in reach of a reroll");
    }
}
