/*
 * Persists per-world glow lichen records, each tied to a milestone id and to the support block and
 * face it hangs on. Records are indexed by dimension plus packed block position, so there is at
 * most one record per block, and they are written back in insertion order. load and save use the
 * same five tag keys. Every mutator that actually changes the map calls setDirty so the world save
 * picks up the change.
 */
package net.pelvanor.milestone.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.pelvanor.milestone.resonance.GlowLichenRecord;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public final class GlowLichenSavedData extends SavedData {
	public static final String DATA_NAME = "milestone_glow_lichen";

	/**
	 * Keyed by dimension string and packed position rather than BlockPos, so each lookup builds a
	 * fresh Key that matches by record equality.
	 */
	private final Map<Key, GlowLichenRecord> entries = new LinkedHashMap<>();

	public static GlowLichenSavedData create() {
		return new GlowLichenSavedData();
	}

	public static GlowLichenSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		GlowLichenSavedData data = create();
		// getList yields an empty list when Entries is absent, so a fresh tag loads as an empty
		// store.
		ListTag list = tag.getList("Entries", Tag.TAG_COMPOUND);
		for (Tag raw : list) {
			CompoundTag entryTag = (CompoundTag) raw;
			// Entries without a milestone id are skipped, and the rest of the list still loads.
			if (!entryTag.hasUUID("MilestoneId")) {
				continue;
			}
			String dimension = entryTag.getString("Dimension");
			BlockPos pos = BlockPos.of(entryTag.getLong("Pos"));
			BlockPos supportPos = BlockPos.of(entryTag.getLong("SupportPos"));
			// Face is stored as the direction's 3D data value, the inverse of get3DDataValue in
			// save.
			Direction face = Direction.from3DDataValue(entryTag.getInt("Face"));
			GlowLichenRecord record = new GlowLichenRecord(
					dimension, pos, supportPos, face, entryTag.getUUID("MilestoneId")
			);
			// If two tags share a dimension and position, the later one replaces the earlier.
			data.entries.put(Key.of(dimension, pos), record);
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (GlowLichenRecord record : entries.values()) {
			CompoundTag entryTag = new CompoundTag();
			entryTag.putString("Dimension", record.dimension());
			entryTag.putLong("Pos", record.pos().asLong());
			entryTag.putLong("SupportPos", record.supportPos().asLong());
			entryTag.putInt("Face", record.face().get3DDataValue());
			entryTag.putUUID("MilestoneId", record.milestoneId());
			list.add(entryTag);
		}
		tag.put("Entries", list);
		return tag;
	}

	public Collection<GlowLichenRecord> all() {
		return entries.values();
	}

	/**
	 * Returns null, not an Optional, when no record sits at that block.
	 */
	public GlowLichenRecord get(String dimension, BlockPos pos) {
		return entries.get(Key.of(dimension, pos));
	}

	/**
	 * Scans every record and collects all lichen in the given dimension that rests on supportPos
	 * for the given milestone, which can be several faces of one block. Returns a new list, empty
	 * when nothing matches.
	 */
	public List<GlowLichenRecord> supportedBy(String dimension, BlockPos supportPos, UUID milestoneId) {
		List<GlowLichenRecord> result = new ArrayList<>();
		for (GlowLichenRecord record : entries.values()) {
			if (record.dimension().equals(dimension)
					&& record.supportPos().equals(supportPos)
					&& record.milestoneId().equals(milestoneId)) {
				result.add(record);
			}
		}
		return result;
	}

	public void put(GlowLichenRecord record) {
		entries.put(Key.of(record.dimension(), record.pos()), record);
		setDirty();
	}

	public void remove(String dimension, BlockPos pos) {
		// Marks dirty only when something was actually removed.
		if (entries.remove(Key.of(dimension, pos)) != null) {
			setDirty();
		}
	}

	public void removeMilestone(UUID milestoneId) {
		// Removes every record of the milestone across all dimensions in one pass over the live
		// values view.
		boolean changed = entries.values().removeIf(record -> record.milestoneId().equals(milestoneId));
		if (changed) {
			setDirty();
		}
	}

	/**
	 * Keys are equal when dimension text and packed coordinates are equal, so the same x, y, z in
	 * two dimensions gives two distinct keys.
	 */
	private record Key(String dimension, long pos) {
		static Key of(String dimension, BlockPos pos) {
			return new Key(dimension, pos.asLong());
		}
	}
}
