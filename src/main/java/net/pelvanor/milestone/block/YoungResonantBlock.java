package net.pelvanor.milestone.block;

import net.pelvanor.milestone.registry.ModBlocks;
import net.pelvanor.milestone.resonance.GlowLichenManager;
import net.pelvanor.milestone.resonance.ResonanceManager;
import net.pelvanor.milestone.resonance.ResonanceRecord;
import net.pelvanor.milestone.resonance.RetractionManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Young form of a {@link ResonantBlock}. When its scheduled tick fires it
 * turns into a real {@link ResonantBlock}, provided it still has a
 * {@link ResonanceRecord} and its milestone is not retracting. After a
 * successful swap, {@link GlowLichenManager} gets a chance to grow glow
 * lichen from the new block.
 */
public class YoungResonantBlock extends ResonantBlock {

    /**
     * Delay in ticks before a young block matures into a resonant block.
     */
    public static final int MATURATION_TICKS = 40;

    public YoungResonantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    // Only a block that is still young at this position matures. If any other block now sits
    // there, this tick does nothing.
    if (!level.getBlockState(pos).is(ModBlocks.YOUNG_RESONANT_BLOCK.get())) return;

    ResonanceRecord resonanceRecord = ResonanceManager.get(level, pos).orElse(null);
    // A block with no resonance record belongs to no milestone, so it stays young.
    if (resonanceRecord == null)  return;
    // While its milestone is retracting, the block is not promoted. It stays young.
    if (RetractionManager.get(level.getServer(), resonanceRecord.milestoneId()).isPresent()) return;

    // UPDATE_ALL updates neighbours and sends the change to clients. Lichen growth runs only when
    // `setBlock` reports that the block actually changed.
    if (level.setBlock(
            pos,
            ModBlocks.RESONANT_BLOCK.get().defaultBlockState(),
            Block.UPDATE_ALL)) {
        GlowLichenManager.tryGrowFrom(level, pos, resonanceRecord.milestoneId());

    }
}
}
