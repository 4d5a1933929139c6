// Stand-in for Minecraft 1.21.1's MultifaceBlock: a block such as glow lichen that sits on the solid faces around it.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class MultifaceBlock extends Block {
    public MultifaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        Map<String, String> faces = new HashMap<>();
        for (Direction direction : Direction.values()) {
            faces.put(direction.getName(), "false");
        }
        registerDefaultState(new BlockState(this, faces));
    }

    public static boolean hasFace(BlockState state, Direction direction) {
        return "true".equals(state.getValue(direction.getName()));
    }

    /**
     * Adds a face toward the given direction to the current state; null when that face is already
     * there or the neighbour on that side is not sturdy.
     */
    public BlockState getStateForPlacement(BlockState currentState, BlockGetter level, BlockPos pos, Direction direction) {
        if (currentState.is(this) && hasFace(currentState, direction)) {
            return null;
        }
        BlockPos supportPos = pos.relative(direction);
        if (!level.getBlockState(supportPos).isFaceSturdy(level, supportPos, direction.getOpposite())) {
            return null;
        }
        BlockState base = currentState.is(this) ? currentState : defaultBlockState();
        return base.setValue(direction.getName(), "true");
    }

    /** Survives while it has a face and every face still rests on a sturdy neighbour. */
    @Override
    protected boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        boolean anyFace = false;
        for (Direction direction : Direction.values()) {
            if (hasFace(state, direction)) {
                anyFace = true;
                BlockPos supportPos = pos.relative(direction);
                if (!level.getBlockState(supportPos).isFaceSturdy(level, supportPos, direction.getOpposite())) {
                    return false;
                }
            }
        }
        return anyFace;
    }
}
