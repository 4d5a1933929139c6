/*
 * One tracked position: its dimension key, block position, owning milestone and replaced block
 * state.
 */
package net.pelvanor.milestone.resonance;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record ResonanceRecord(String dimension, BlockPos pos, UUID milestoneId, BlockState originalState) {
}
