/*
 * Checks that stripped Resonance is queued and regrows after the strip delay. Regrowth needs a
 * supporting neighbour. A queued entry is dropped when its block changes or when the Milestone's
 * state disables regeneration. resonateAndStrip covers a block, lets it mature and strips it back
 * to stone, and the pending queue is then read through regenerationstatus.
 */
package net.pelvanor.milestone;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.pelvanor.milestone.registry.ModBlocks;
import net.pelvanor.milestone.resonance.ResonanceManager;

import static org.junit.jupiter.api.Assertions.assertTrue;

class RegenerationTest extends HostTest {
    private static final BlockPos BELOW_CORE = new BlockPos(0, 63, 2);
    /**
     * Not next to the core, with no other Resonance around, so it has no supporting neighbour.
     */
    private static final BlockPos APART = new BlockPos(3, 63, 3);

    private void resonateAndStrip(BlockPos pos) {
        // Forty ticks mature the covered block before it is stripped.
        run("look " + pos.getX() + " " + pos.getY() + " " + pos.getZ(), "/milestone resonate", "tick 40");
        assertTrue(ResonanceManager.strip(level(), pos));
        assertTrue(level().getBlockState(pos).is(Blocks.STONE));
    }

    @Test
    void aStrippedTraceBesideItsCoreRegrowsOnceItsDelayHasPassed() {
        spawnCore();
        assertSaid("regeneration=ENABLED | pending=0 | next=none | strip delay=10s", run("/milestone regenerationstatus"));
        resonateAndStrip(BELOW_CORE);
        assertSaid("pending=1 | next=10.0s", run("/milestone regenerationstatus"));
        // Ten seconds are 200 ticks. After 199 the block is still stone, and the 200th tick
        // regrows it as a young block.
        run("tick 199");
        assertTrue(level().getBlockState(BELOW_CORE).is(Blocks.STONE));
        run("tick 1");
        assertTrue(level().getBlockState(BELOW_CORE).is(ModBlocks.YOUNG_RESONANT_BLOCK.get()));
        assertSaid("pending=0 | next=none", run("/milestone regenerationstatus"));
    }

    @Test
    void aTraceWithoutASupportingNeighbourStaysQueued() {
        spawnCore();
        resonateAndStrip(APART);
        // After 400 ticks the delay has run out (next=0.0s), but with no support the entry stays
        // queued and the block stays stone.
        assertSaid("pending=1 | next=0.0s", run("tick 400", "/milestone regenerationstatus"));
        assertTrue(level().getBlockState(APART).is(Blocks.STONE));
    }

    @Test
    void queuedRegrowthIsDroppedWhenTheBlockChangesOrTheStateCannotRegenerate() {
        spawnCore();
        resonateAndStrip(BELOW_CORE);
        // Replacing the stone with dirt makes the queued entry get dropped instead of overwriting
        // the dirt.
        run("setblock 0 63 2 dirt", "tick 200");
        assertTrue(level().getBlockState(BELOW_CORE).is(Blocks.DIRT));
        assertSaid("pending=0", run("/milestone regenerationstatus"));

        resonateAndStrip(APART);
        // Switching to the discovered state disables regeneration and empties the queue, including
        // the entry just queued for APART.
        assertSaid("regeneration=DISABLED | pending=0", run("/milestone setstate discovered", "/milestone regenerationstatus"));
    }
}
