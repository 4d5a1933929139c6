/*
 * Stores milestone sites keyed by their UUID, with MilestoneRecord owning the tag layout of each
 * entry. Records are written under Milestones in insertion order. Besides lookup by id, removeAt
 * drops sites by dimension and core position, which is not the map key and so needs a full scan.
 */
package net.pelvanor.milestone.world;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.pelvanor.milestone.milestone.MilestoneRecord;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class MilestoneSavedData extends SavedData {
	public static final String DATA_NAME = "milestone_sites";

	private final Map<UUID, MilestoneRecord> milestones = new LinkedHashMap<>();

	public static MilestoneSavedData create() {
		return new MilestoneSavedData();
	}

	public static MilestoneSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		MilestoneSavedData data = create();
		ListTag list = tag.getList("Milestones", Tag.TAG_COMPOUND);
		for (Tag entry : list) {
			// No id check here: each entry goes to MilestoneRecord.load as is, and a later entry
			// with the same id overwrites an earlier one.
			MilestoneRecord record = MilestoneRecord.load((CompoundTag) entry);
			data.milestones.put(record.id(), record);
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (MilestoneRecord record : this.milestones.values()) {
			list.add(record.save());
		}
		tag.put("Milestones", list);
		return tag;
	}

	/**
	 * Live view backed by the map, so callers must not add or remove sites while iterating it.
	 */
	public Collection<MilestoneRecord> all() {
		return this.milestones.values();
	}

	public Optional<MilestoneRecord> get(UUID id) {
		return Optional.ofNullable(this.milestones.get(id));
	}

	public void put(MilestoneRecord record) {
		this.milestones.put(record.id(), record);
		this.setDirty();
	}

	public void remove(UUID id) {
		if (this.milestones.remove(id) != null) {
			this.setDirty();
		}
	}

	/**
	 * Removes every record whose core sits at that block in that dimension. That can be more than
	 * one, because nothing stops two ids from sharing a position.
	 */
	public void removeAt(String dimension, BlockPos pos) {
		boolean changed = this.milestones.values().removeIf(record ->
				record.dimension().equals(dimension) && record.corePos().equals(pos));
		if (changed) {
			this.setDirty();
		}
	}
}
