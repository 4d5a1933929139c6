/*
 * One tracked glow lichen: its dimension, position, supporting block, attached face and owning
 * milestone.
 */
package net.pelvanor.milestone.resonance;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record GlowLichenRecord(
        String dimension,
        BlockPos pos,
        BlockPos supportPos,
        Direction face,
        UUID milestoneId
) {
}
