/*
 * Checks how a Milestone's Resonance retracts. Blocks fade farthest-first and are then restored to
 * their original blocks, with the lichen removed. The tests also check that retract refuses with
 * no Resonance or a second time, cancels an active growth plan, and leaves alone a block that was
 * replaced meanwhile. Progress is read through retractionstatus and the RetractionManager plan.
 */
package net.pelvanor.milestone;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.pelvanor.milestone.resonance.GlowLichenManager;
import net.pelvanor.milestone.resonance.GrowthManager;
import net.pelvanor.milestone.resonance.ResonanceManager;
import net.pelvanor.milestone.resonance.RetractionManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RetractionTest extends HostTest {
    @Test
    void retractFadesThenRestoresTheOriginalBlocksTwelveAtATime() {
        UUID id = spawnCore().id();
        run("look 0 63 3", "/milestone resonatearea 4", "tick 40");
        int total = ResonanceManager.count(level(), id);
        assertSaid("began retracting " + total + " Resonant blocks.", run("/milestone retract"));
        // After ten ticks, 60 blocks have faded. Of these, 48 are still young and 12 have been
        // restored, the first batch of twelve.
        assertSaid("faded=60/" + total + " | young=48 | restored=12/" + total, run("tick 10", "/milestone retractionstatus"));
        assertSaid("is not retracting.", run("tick 400", "/milestone retractionstatus"));
        assertEquals(0, ResonanceManager.count(level(), id));
        assertTrue(GlowLichenManager.data(host.server()).all().isEmpty());
        // Scans the box around the core. With the core skipped, every block at y 63 must be stone
        // again and every other block air.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-5, 58, -2), new BlockPos(5, 68, 8))) {
            if (!pos.equals(CORE)) {
                assertEquals(pos.getY() == 63 ? Blocks.STONE : Blocks.AIR, level().getBlockState(pos).getBlock(), pos.toString());
            }
        }
    }

    @Test
    void theFarSideFadesFirst() {
        UUID id = spawnCore().id();
        run("look 0 63 3", "/milestone resonatearea 4", "/milestone retract");
        // The planned positions, farthest from the core first.
        List<BlockPos> order = RetractionManager.get(host.server(), id).orElseThrow().positions();
        for (int i = 1; i < order.size(); i++) {
            // A jitter below 3 may swap positions whose squared distances differ by less than that.
            assertTrue(order.get(i).distSqr(CORE) <= order.get(i - 1).distSqr(CORE) + 3, order.get(i).toString());
        }
    }

    @Test
    void retractRefusesWithoutResonanceOrTwiceAndCancelsGrowth() {
        UUID id = spawnCore().id();
        assertSaid("This Milestone has no Resonance to retract.", run("/milestone retract"));
        run("tp 0 64 12", "look 0 63 14", "/milestone growto", "tick 40");
        // The growth plan running after 40 ticks is cancelled as part of retracting.
        assertSaid("Resonant blocks (active growth cancelled).", run("/milestone retract"));
        assertTrue(GrowthManager.get(host.server(), id).isEmpty());
        assertSaid("This Milestone is already retracting.", run("/milestone retract"));
        assertSaid("This Milestone is currently retracting.", run("/milestone growto"));
    }

    @Test
    void aBlockReplacedMeanwhileIsLeftAsItIs() {
        UUID id = spawnCore().id();
        // The block is turned to dirt after the retraction has started. The retraction neither
        // restores it nor counts it.
        run("look 0 63 3", "/milestone resonate", "tick 40", "/milestone retract", "setblock 0 63 3 dirt", "tick 20");
        assertTrue(level().getBlockState(new BlockPos(0, 63, 3)).is(Blocks.DIRT));
        assertEquals(0, ResonanceManager.count(level(), id));
    }
}
