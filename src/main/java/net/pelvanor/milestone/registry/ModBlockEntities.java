/*
 * Registers the milestone core's block entity type in the "milestone" namespace. The supplier
 * calls ModBlocks.MILESTONE_CORE.get(), which resolves the block only when registration runs.
 */
package net.pelvanor.milestone.registry;

import net.pelvanor.milestone.blockentity.MilestoneCoreBlockEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "milestone");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MilestoneCoreBlockEntity>> MILESTONE_CORE = BLOCK_ENTITIES.register(
            "milestone_core",
            () -> BlockEntityType.Builder.of(MilestoneCoreBlockEntity::new, ModBlocks.MILESTONE_CORE.get()).build(null)
    );

    private ModBlockEntities() {
    }
}
