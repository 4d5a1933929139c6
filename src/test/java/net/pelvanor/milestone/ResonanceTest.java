/*
 * Checks covering blocks with Resonance and what happens to them afterwards. The tests cover the
 * resonate and resonatearea commands and their refusals, which blocks cover rejects, and maturing
 * from young to Resonant after forty ticks. They also cover glow lichen that follows its support
 * block and Resonant blocks refusing to break. Each test spawns the core at CORE and aims Dev with
 * look, then reads world blocks, ResonanceManager and GlowLichenManager.
 */
package net.pelvanor.milestone;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.pelvanor.milestone.registry.ModBlocks;
import net.pelvanor.milestone.resonance.GlowLichenManager;
import net.pelvanor.milestone.resonance.GlowLichenRecord;
import net.pelvanor.milestone.resonance.ResonanceManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResonanceTest extends HostTest {
    private static final BlockPos TARGET = new BlockPos(0, 63, 3);

    @Test
    void resonateCoversTheLookedAtBlockAndResonanceinfoNamesWhatItReplaced() {
        // The first 8 characters of the Milestone UUID, as the command output prints it.
        String id = spawnCore().id().toString().substring(0, 8);
        assertSaid("Covered 0, 63, 3 with Resonance owned by Milestone " + id + ".", run("look 0 63 3", "/milestone resonate"));
        assertTrue(level().getBlockState(TARGET).is(ModBlocks.YOUNG_RESONANT_BLOCK.get()));
        assertSaid("Resonance @ 0, 63, 3 | owner=" + id + " | original=minecraft:stone | state=Block{minecraft:stone}",
                run("/milestone resonanceinfo"));
        // The target block is already covered, so covering it again is refused.
        assertSaid("That block cannot be covered by Resonance yet.", run("/milestone resonate"));
        String area = run("/milestone resonatearea 2");
        assertSaid("Milestone " + id + " grew ", area);
        assertSaid("Resonant blocks around 0, 63, 3 (radius 2, skipped ", area);
        // resonatearea accepts a radius from 1 to 12. The parser's messages confirm both bounds.
        assertSaid("Integer must not be more than 12, found 13", run("/milestone resonatearea 13"));
        assertSaid("Integer must not be less than 1, found 0", run("/milestone resonatearea 0"));
    }

    @Test
    void resonateNeedsAnAimedBlockAndANearbyCore() {
        // 0,70,0 is air, so there is no aimed block within reach.
        assertSaid("Look at a block within reach first.", run("look 0 70 0", "/milestone resonate"));
        assertSaid("That position has no saved Resonance record.", run("look 0 63 0", "/milestone resonanceinfo"));
        // No core has been spawned in this test.
        assertSaid("No registered Milestone Core within 32 blocks of that position.", run("/milestone resonate"));
        assertSaid("This command must be run by a player.", run("console /milestone resonatearea 3"));
    }

    @Test
    void unbreakableFluidAndCoreBlocksAreNeverCovered() {
        UUID id = spawnCore().id();
        run("setblock 1 63 1 bedrock", "setblock 2 63 1 water");
        // Bedrock, water and the core block itself are refused. Plain air at 0,70,0 is accepted.
        assertFalse(ResonanceManager.cover(level(), new BlockPos(1, 63, 1), id));
        assertFalse(ResonanceManager.cover(level(), new BlockPos(2, 63, 1), id));
        assertFalse(ResonanceManager.cover(level(), CORE, id));
        assertTrue(ResonanceManager.cover(level(), new BlockPos(0, 70, 0), id));
    }

    @Test
    void aYoungBlockMaturesAfterFortyTicksUnlessItsMilestoneRetracts() {
        UUID id = spawnCore().id();
        // After 39 ticks the block is still young, and the 40th tick matures it.
        run("look 0 63 3", "/milestone resonate", "tick 39");
        assertTrue(level().getBlockState(TARGET).is(ModBlocks.YOUNG_RESONANT_BLOCK.get()));
        run("tick 1");
        assertTrue(level().getBlockState(TARGET).is(ModBlocks.RESONANT_BLOCK.get()));

        // The retraction stalls at its farthest block, in an unloaded chunk, before it reaches 1, 63, 3.
        run("look 1 63 3", "/milestone resonate");
        // 20,63,20 lies in chunk 1,1, which covers x and z 16 to 31. It is the farthest block, so
        // the retraction starts there.
        ResonanceManager.cover(level(), new BlockPos(20, 63, 20), id);
        level().setChunkLoaded(1, 1, false);
        run("/milestone retract", "tick 40");
        // The retraction is stalled at the unloaded block, yet 1,63,3 has not matured after 40
        // ticks.
        assertTrue(level().getBlockState(new BlockPos(1, 63, 3)).is(ModBlocks.YOUNG_RESONANT_BLOCK.get()));
    }

    @Test
    void lichenGrowsOnNewResonantBlocksAndGoesWhenItsSupportDoes() {
        spawnCore();
        // Forty ticks mature the whole radius-4 patch, and lichen appears on the new Resonant
        // blocks.
        run("look 0 63 3", "/milestone resonatearea 4", "tick 40");
        GlowLichenRecord lichen = GlowLichenManager.data(host.server()).all().iterator().next();
        assertTrue(level().getBlockState(lichen.pos()).is(Blocks.GLOW_LICHEN));
        assertTrue(level().getBlockState(lichen.supportPos()).is(ModBlocks.RESONANT_BLOCK.get()));

        // Flag 3 makes the stone replacement notify neighbours and reach clients.
        level().setBlock(lichen.supportPos(), Blocks.STONE.defaultBlockState(), 3);
        run("tick 100");
        assertTrue(level().getBlockState(lichen.pos()).isAir());
        // The lichen block and its saved record are both gone.
        assertEquals(null, GlowLichenManager.data(host.server()).get(lichen.dimension(), lichen.pos()));
    }

    @Test
    void resonantBlocksCannotBeBrokenButOtherBlocksCan() {
        spawnCore();
        run("look 0 63 3", "/milestone resonate");
        // Resonant blocks cannot be broken, whether young or mature. Plain stone beside them can.
        assertSaid("Could not break Block{milestone:young_resonant_block}.", run("break 0 63 3"));
        run("tick 40");
        assertSaid("Could not break Block{milestone:resonant_block}.", run("break 0 63 3"));
        assertSaid("Broke Block{minecraft:stone}.", run("break 2 63 3"));
        assertTrue(level().getBlockState(new BlockPos(2, 63, 3)).isAir());
    }
}
