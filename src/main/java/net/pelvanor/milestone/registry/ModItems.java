/*
 * Registers a block item for the milestone core only, so it is the one block here with an item
 * form.
 */
package net.pelvanor.milestone.registry;

import net.minecraft.world.item.BlockItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("milestone");

    public static final DeferredItem<BlockItem> MILESTONE_CORE = ITEMS.registerSimpleBlockItem(ModBlocks.MILESTONE_CORE);

    private ModItems() {
    }
}
