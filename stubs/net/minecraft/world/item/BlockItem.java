// Stand-in for Minecraft 1.21.1's BlockItem: the item form of a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    /** The block it places; the stand-in places blocks by name, not from items. */
    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
    }
}
