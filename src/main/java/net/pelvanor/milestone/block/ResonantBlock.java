package net.pelvanor.milestone.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Mature resonance. It only marks a claimed position; the records that say who owns it live in
 * the resonance saved data.
 */
public class ResonantBlock extends Block {

    public ResonantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
