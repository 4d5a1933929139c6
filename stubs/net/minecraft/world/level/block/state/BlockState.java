// Stand-in for Minecraft 1.21.1's BlockState: a block with property values; equal when block and values match.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState {
    private final Block block;
    private final Map<String, String> values;

    public BlockState(Block block, Map<String, String> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new TreeMap<>(values));
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.properties.isAir;
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    public FluidState getFluidState() {
        return block.properties.liquid ? FluidState.SOURCE : FluidState.EMPTY;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.properties.destroyTime;
    }

    /** A face holds up an attached block when the block has collision and is neither air nor fluid. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // The face, position and block shape are ignored here; Minecraft checks whether the
        // block's shape fully covers that face.
        return block.properties.hasCollision && !isAir() && getFluidState().isEmpty();
    }

    public boolean canSurvive(BlockGetter level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        block.tick(this, level, pos, random);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return block.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
            BlockHitResult hitResult) {
        return block.useItemOn(stack, this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    public RenderShape getRenderShape() {
        return block.getRenderShape(this);
    }

    public Map<String, String> getValues() {
        return values;
    }

    public String getValue(String property) {
        // An unknown property gives null in this stub, unlike Minecraft, which throws.
        return values.get(property);
    }

    /**
     * Each call here builds a new state object, and equals compares block and values; Minecraft
     * instead returns the one shared instance for those values, so its states can be compared by
     * identity.
     */
    public BlockState setValue(String property, String value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        Map<String, String> changed = new TreeMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && block == state.block && values.equals(state.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(block), values);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}");
        if (!values.isEmpty()) {
            StringBuilder properties = new StringBuilder();
            values.forEach((name, value) -> properties.append(properties.isEmpty() ? "" : ",").append(name).append('=').append(value));
            text.append('[').append(properties).append(']');
        }
        return text.toString();
    }
}
