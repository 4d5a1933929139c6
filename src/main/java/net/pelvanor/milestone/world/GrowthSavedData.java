/*
 * Persists one growth plan per milestone id and leaves each plan's tag format to GrowthPlan.load
 * and save. Plans keep insertion order in the map and are written in that order under the Plans
 * list. put and remove call setDirty when the map changes.
 */
package net.pelvanor.milestone.world;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.pelvanor.milestone.resonance.GrowthPlan;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class GrowthSavedData extends SavedData {
	public static final String DATA_NAME = "milestone_growth";

	private final Map<UUID, GrowthPlan> plans = new LinkedHashMap<>();

	public static GrowthSavedData create() {
		return new GrowthSavedData();
	}

	public static GrowthSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		GrowthSavedData data = create();
		ListTag list = tag.getList("Plans", Tag.TAG_COMPOUND);
		for (Tag entry : list) {
			CompoundTag planTag = (CompoundTag) entry;
			if (!planTag.hasUUID("MilestoneId")) {
				continue;
			}
			// Tags with a format version below the current GrowthPlan.FORMAT_VERSION are discarded
			// rather than converted, so an outdated plan disappears on load.
			if (planTag.getInt("FormatVersion") < GrowthPlan.FORMAT_VERSION) {
				continue;
			}
			GrowthPlan plan = GrowthPlan.load(planTag);
			// Keyed by the id the loaded plan reports, so a later duplicate replaces the earlier
			// one.
			data.plans.put(plan.milestoneId(), plan);
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (GrowthPlan plan : this.plans.values()) {
			list.add(plan.save());
		}
		tag.put("Plans", list);
		return tag;
	}

	/**
	 * Live view of the map, so adding or removing plans while iterating it throws
	 * ConcurrentModificationException.
	 */
	public Collection<GrowthPlan> all() {
		return this.plans.values();
	}

	public Optional<GrowthPlan> get(UUID milestoneId) {
		return Optional.ofNullable(this.plans.get(milestoneId));
	}

	public void put(GrowthPlan plan) {
		// Replaces any existing plan for the same milestone.
		this.plans.put(plan.milestoneId(), plan);
		this.setDirty();
	}

	public void remove(UUID milestoneId) {
		if (this.plans.remove(milestoneId) != null) {
			this.setDirty();
		}
	}
}
