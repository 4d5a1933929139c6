/*
 * Tracks blocks scheduled to be restored, one entry per dimension and block position. Each entry
 * holds the milestone it belongs to, the block state expected there and a due game time. Entries
 * are keyed by dimension plus packed position and saved under Entries in insertion order. Block
 * states go through NbtUtils and are read back against the world's block registry, which load
 * fetches once before the loop.
 */
package net.pelvanor.milestone.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.pelvanor.milestone.resonance.RegenerationEntry;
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

public class RegenerationSavedData extends SavedData {
	public static final String DATA_NAME = "milestone_regeneration";

	private final Map<Key, RegenerationEntry> entries = new LinkedHashMap<>();

	public static RegenerationSavedData create() {
		return new RegenerationSavedData();
	}

	public static RegenerationSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		RegenerationSavedData data = create();
		ListTag list = tag.getList("Entries", Tag.TAG_COMPOUND);
		// lookupOrThrow throws if the provider has no block registry. The lookup is fetched once
		// and reused for every entry.
		HolderLookup.RegistryLookup<Block> blockLookup = registries.lookupOrThrow(Registries.BLOCK);
		for (Tag raw : list) {
			CompoundTag entryTag = (CompoundTag) raw;
			// An entry without a milestone id is skipped before any other field is read.
			if (!entryTag.hasUUID("MilestoneId")) {
				continue;
			}
			String dimension = entryTag.getString("Dimension");
			BlockPos pos = BlockPos.of(entryTag.getLong("Pos"));
			// Rebuilds the state from its stored compound using the block lookup, the inverse of
			// writeBlockState in save.
			BlockState expectedState = NbtUtils.readBlockState(blockLookup, entryTag.getCompound("ExpectedState"));
			RegenerationEntry entry = new RegenerationEntry(
					dimension,
					pos,
					entryTag.getUUID("MilestoneId"),
					expectedState,
					entryTag.getLong("DueGameTime")
			);
			// A duplicate dimension and position keeps the last entry read.
			data.entries.put(Key.of(dimension, pos), entry);
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (RegenerationEntry entry : this.entries.values()) {
			CompoundTag entryTag = new CompoundTag();
			entryTag.putString("Dimension", entry.dimension());
			entryTag.putLong("Pos", entry.pos().asLong());
			entryTag.putUUID("MilestoneId", entry.milestoneId());
			entryTag.put("ExpectedState", NbtUtils.writeBlockState(entry.expectedState()));
			entryTag.putLong("DueGameTime", entry.dueGameTime());
			list.add(entryTag);
		}
		tag.put("Entries", list);
		return tag;
	}

	public Optional<RegenerationEntry> get(String dimension, BlockPos pos) {
		return Optional.ofNullable(this.entries.get(Key.of(dimension, pos)));
	}

	public Collection<RegenerationEntry> all() {
		return this.entries.values();
	}

	/**
	 * Matches on milestone alone, across every dimension, and returns a fresh list, empty when
	 * nothing matches.
	 */
	public List<RegenerationEntry> forMilestone(UUID milestoneId) {
		List<RegenerationEntry> result = new ArrayList<>();
		for (RegenerationEntry entry : this.entries.values()) {
			if (entry.milestoneId().equals(milestoneId)) {
				result.add(entry);
			}
		}
		return result;
	}

	public void put(RegenerationEntry entry) {
		// Scheduling a block that already has an entry replaces it, including its due time.
		this.entries.put(Key.of(entry.dimension(), entry.pos()), entry);
		this.setDirty();
	}

	public void remove(String dimension, BlockPos pos) {
		if (this.entries.remove(Key.of(dimension, pos)) != null) {
			this.setDirty();
		}
	}

	public void removeMilestone(UUID milestoneId) {
		// Drops all of the milestone's pending restorations at once and marks dirty only if at
		// least one was removed.
		boolean changed = this.entries.values().removeIf(entry -> entry.milestoneId().equals(milestoneId));
		if (changed) {
			this.setDirty();
		}
	}

	/**
	 * A value record, so equal dimension and coordinates give equal keys. BlockPos.asLong packs x,
	 * y and z into one long.
	 */
	private record Key(String dimension, long pos) {
		static Key of(String dimension, BlockPos pos) {
			return new Key(dimension, pos.asLong());
		}
	}
}
