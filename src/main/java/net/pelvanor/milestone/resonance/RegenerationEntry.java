package net.pelvanor.milestone.resonance;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A stripped position counting down to its regrowth. It keeps the block state expected at the
 * position; regrowth is dropped if the block has changed since.
 */
public record RegenerationEntry(
        String dimension,
        BlockPos pos,
        UUID milestoneId,
        BlockState expectedState,
        long dueGameTime) {}
