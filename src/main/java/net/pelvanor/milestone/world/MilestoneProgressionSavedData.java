/*
 * Keeps the world-wide set of milestone unlocks and stores it as a list of enum constant names
 * under Unlocks. Loading tolerates names that no longer match a constant. unlock and clear mark
 * the data dirty only when the set really changes, and readers get a frozen copy rather than the
 * live set.
 */
package net.pelvanor.milestone.world;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import net.pelvanor.milestone.milestone.MilestoneUnlock;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public final class MilestoneProgressionSavedData extends SavedData {
	public static final String DATA_NAME = "milestone_progression";

	/**
	 * EnumSet iterates in declaration order, so save writes names in that order whatever order
	 * they were unlocked in.
	 */
	private final EnumSet<MilestoneUnlock> unlocks = EnumSet.noneOf(MilestoneUnlock.class);

	public static MilestoneProgressionSavedData create() {
		return new MilestoneProgressionSavedData();
	}

	public static MilestoneProgressionSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		MilestoneProgressionSavedData data = create();
		ListTag list = tag.getList("Unlocks", Tag.TAG_STRING);
		for (Tag entry : list) {
			try {
				data.unlocks.add(MilestoneUnlock.valueOf(entry.getAsString()));
			} catch (IllegalArgumentException ignored) {
				// Unknown unlock names are skipped; the remaining progress still loads.
			}
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (MilestoneUnlock unlock : this.unlocks) {
			list.add(StringTag.valueOf(unlock.name()));
		}
		tag.put("Unlocks", list);
		return tag;
	}

	public boolean isUnlocked(MilestoneUnlock unlock) {
		return this.unlocks.contains(unlock);
	}

	/**
	 * Returns true only on the first unlock of a constant. A repeat returns false and leaves the
	 * dirty flag alone.
	 */
	public boolean unlock(MilestoneUnlock unlock) {
		if (!this.unlocks.add(unlock)) {
			return false;
		}
		this.setDirty();
		return true;
	}

	public Set<MilestoneUnlock> unlocks() {
		// Copies before wrapping, so later unlocks do not show up in a set already handed out.
		// copyOf of an EnumSet also works when the set is empty.
		return Collections.unmodifiableSet(EnumSet.copyOf(this.unlocks));
	}

	public void clear() {
		// Skips setDirty when nothing is unlocked, so clearing twice saves once.
		if (!this.unlocks.isEmpty()) {
			this.unlocks.clear();
			this.setDirty();
		}
	}
}
