/*
 * Remembers the original block state of each block a milestone has changed, keyed by dimension
 * plus packed position, so it can be looked up by block or gathered per milestone. Records are
 * saved under Records, with the state written through NbtUtils and read back against the block
 * registry. put always marks the data dirty; remove does so only when a record existed.
 */
package net.pelvanor.milestone.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.pelvanor.milestone.resonance.ResonanceRecord;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public class ResonanceSavedData extends SavedData {
	public static final String DATA_NAME = "milestone_resonance";

	private final Map<Key, ResonanceRecord> records = new LinkedHashMap<>();

	public static ResonanceSavedData create() {
		return new ResonanceSavedData();
	}

	public static ResonanceSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		ResonanceSavedData data = create();
		ListTag list = tag.getList("Records", Tag.TAG_COMPOUND);
		// Fails through lookupOrThrow if the provider has no block registry.
		HolderLookup.RegistryLookup<Block> blockLookup = registries.lookupOrThrow(Registries.BLOCK);
		for (Tag entry : list) {
			CompoundTag recordTag = (CompoundTag) entry;
			String dimension = recordTag.getString("Dimension");
			BlockPos pos = BlockPos.of(recordTag.getLong("Pos"));
			// The original state is decoded before the milestone id check, so it is parsed for
			// entries that are then skipped too.
			BlockState originalState = NbtUtils.readBlockState(blockLookup, recordTag.getCompound("OriginalState"));
			if (!recordTag.hasUUID("MilestoneId")) {
				continue;
			}
			ResonanceRecord record = new ResonanceRecord(dimension, pos, recordTag.getUUID("MilestoneId"), originalState);
			// A later record at the same block replaces an earlier one.
			data.records.put(Key.of(dimension, pos), record);
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (ResonanceRecord record : this.records.values()) {
			CompoundTag recordTag = new CompoundTag();
			recordTag.putString("Dimension", record.dimension());
			recordTag.putLong("Pos", record.pos().asLong());
			recordTag.putUUID("MilestoneId", record.milestoneId());
			recordTag.put("OriginalState", NbtUtils.writeBlockState(record.originalState()));
			list.add(recordTag);
		}
		tag.put("Records", list);
		return tag;
	}

	public Optional<ResonanceRecord> get(String dimension, BlockPos pos) {
		return Optional.ofNullable(this.records.get(Key.of(dimension, pos)));
	}

	public Collection<ResonanceRecord> all() {
		return this.records.values();
	}

	/**
	 * Filters on both dimension and milestone, so the milestone's records in other dimensions are
	 * left out. The result is a new list.
	 */
	public List<ResonanceRecord> forMilestone(String dimension, UUID milestoneId) {
		List<ResonanceRecord> matches = new ArrayList<>();
		for (ResonanceRecord record : this.records.values()) {
			if (record.dimension().equals(dimension) && record.milestoneId().equals(milestoneId)) {
				matches.add(record);
			}
		}
		return matches;
	}

	public void put(ResonanceRecord record) {
		// Replaces any earlier record for the block, so calling it twice for one block keeps only
		// the second original state.
		this.records.put(Key.of(record.dimension(), record.pos()), record);
		this.setDirty();
	}

	public void remove(String dimension, BlockPos pos) {
		if (this.records.remove(Key.of(dimension, pos)) != null) {
			this.setDirty();
		}
	}

	/**
	 * Dimension text plus packed coordinates, compared by value as a record.
	 */
	private record Key(String dimension, long pos) {
		static Key of(String dimension, BlockPos pos) {
			return new Key(dimension, pos.asLong());
		}
	}
}
