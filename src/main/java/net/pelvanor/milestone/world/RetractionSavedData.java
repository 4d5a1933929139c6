/*
 * Persists one retraction plan per milestone id and leaves each plan's tag layout to
 * RetractionPlan. Plans are written under Plans in insertion order. They are read back with the
 * same filters as the growth store: a plan with no milestone id or an older format version is
 * dropped.
 */
package net.pelvanor.milestone.world;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.pelvanor.milestone.resonance.RetractionPlan;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class RetractionSavedData extends SavedData {
	public static final String DATA_NAME = "milestone_retraction";

	private final Map<UUID, RetractionPlan> plans = new LinkedHashMap<>();

	public static RetractionSavedData create() {
		return new RetractionSavedData();
	}

	public static RetractionSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		RetractionSavedData data = create();
		ListTag list = tag.getList("Plans", Tag.TAG_COMPOUND);
		for (Tag entry : list) {
			CompoundTag planTag = (CompoundTag) entry;
			if (!planTag.hasUUID("MilestoneId")) {
				continue;
			}
			// Plans below RetractionPlan.FORMAT_VERSION are discarded, not migrated, so a world
			// saved with older plans loads without them.
			if (planTag.getInt("FormatVersion") < RetractionPlan.FORMAT_VERSION) {
				continue;
			}
			RetractionPlan plan = RetractionPlan.load(planTag);
			data.plans.put(plan.milestoneId(), plan);
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (RetractionPlan plan : this.plans.values()) {
			list.add(plan.save());
		}
		tag.put("Plans", list);
		return tag;
	}

	/**
	 * Live view, so add or remove plans only outside any iteration of it.
	 */
	public Collection<RetractionPlan> all() {
		return this.plans.values();
	}

	public Optional<RetractionPlan> get(UUID milestoneId) {
		return Optional.ofNullable(this.plans.get(milestoneId));
	}

	public void put(RetractionPlan plan) {
		// Allows at most one plan per milestone, so a new plan replaces the current one.
		this.plans.put(plan.milestoneId(), plan);
		this.setDirty();
	}

	public void remove(UUID milestoneId) {
		if (this.plans.remove(milestoneId) != null) {
			this.setDirty();
		}
	}
}
