/*
 * Per-block state for a milestone core: a UUID that identifies the milestone and its current
 * MilestoneState, both written to and read back from the block entity's NBT.
 */
package net.pelvanor.milestone.blockentity;

import java.util.UUID;

import net.pelvanor.milestone.milestone.MilestoneState;
import net.pelvanor.milestone.registry.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MilestoneCoreBlockEntity extends BlockEntity{
    /**
     * A new entity starts with a fresh random id, and loadAdditional overwrites it when a saved
     * one exists, so a loaded core keeps the same id across saves.
     */
    private UUID milestoneId = UUID.randomUUID();
    private MilestoneState milestoneState = MilestoneState.DORMANT;

    public MilestoneCoreBlockEntity(BlockPos  pos, BlockState state) {
        super(ModBlockEntities.MILESTONE_CORE.get(), pos, state);
    }

    public UUID getMilestoneId() {
        return milestoneId;
    }

    public MilestoneState getMilestoneState() {
        return milestoneState;
    }
    /**
     * setChanged marks the block entity dirty so the new state is saved; without it the change
     * could be lost when the chunk unloads.
     */
    public void setMilestoneState(MilestoneState milestoneState) {
        this.milestoneState = milestoneState;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries){
        super.saveAdditional(tag, registries);
        tag.putUUID("MilestoneId", milestoneId);
        // The state is saved by its enum constant name, so a saved name that no longer matches a
        // constant loads as DORMANT.
        tag.putString("MilestoneState", milestoneState.name());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // When a key is absent, the field keeps its default: a random id, or DORMANT for the
        // state.
        if (tag.hasUUID("MilestoneId")) {
            milestoneId = tag.getUUID("MilestoneId");
        }
        if (tag.contains("MilestoneState")) {
            // valueOf throws IllegalArgumentException for an unknown name, and that is caught and
            // turned into DORMANT.
            try {
                milestoneState = MilestoneState.valueOf(tag.getString("MilestoneState"));
            } catch (IllegalArgumentException ignored) {
                milestoneState = MilestoneState.DORMANT;
            }
        }
    }
}
