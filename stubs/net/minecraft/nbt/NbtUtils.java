// Stand-in for Minecraft 1.21.1's NbtUtils: block states to and from NBT by registry name and property values.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach(properties::putString);
            tag.put("Properties", properties);
        }
        return tag;
    }

    /** An unknown or missing name reads as air; properties the block does not have are skipped. */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // Text that is not a valid location reads as air here; Minecraft parses it strictly and
        // throws.
        ResourceLocation name = ResourceLocation.tryParse(tag.getString("Name"));
        Block block = name == null ? null : blocks.get(ResourceKey.create(Registries.BLOCK, name)).orElse(null);
        if (block == null) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (String property : properties.getAllKeys()) {
            if (state.getValues().containsKey(property)) {
                state = state.setValue(property, properties.getString(property));
            }
        }
        return state;
    }
}
