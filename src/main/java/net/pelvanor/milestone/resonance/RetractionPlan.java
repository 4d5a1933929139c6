/*
 * Holds one Milestone's retraction as an immutable value: the dimension, the core, the ordered
 * positions, and the fade and restore cursors. The compact constructor copies the list and clamps
 * the cursors so that 0 ≤ restoreCursor ≤ fadeCursor ≤ size. save and load map the plan to NBT,
 * with each position packed into a long. The manager never mutates a plan; it stores the copy
 * returned by withCursors.
 */
package net.pelvanor.milestone.resonance;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public record RetractionPlan(UUID milestoneId, String dimension, BlockPos corePos,
		List<BlockPos> positions, int fadeCursor, int restoreCursor) {
	public static final int FORMAT_VERSION = 2;

	public RetractionPlan {
		positions = List.copyOf(positions);
		// Fade is clamped first, so restore is bounded by the clamped fade. With 10 positions,
		// fade 15 becomes 10, and restore 12 then becomes 10.
		fadeCursor = Math.max(0, Math.min(fadeCursor, positions.size()));
		restoreCursor = Math.max(0, Math.min(restoreCursor, fadeCursor));
	}

	public static RetractionPlan fresh(UUID milestoneId, String dimension, BlockPos corePos,
			List<BlockPos> positions) {
		return new RetractionPlan(milestoneId, dimension, corePos.immutable(), positions, 0, 0);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putInt("FormatVersion", FORMAT_VERSION);
		tag.putUUID("MilestoneId", milestoneId);
		tag.putString("Dimension", dimension);
		tag.putLong("CorePos", corePos.asLong());
		long[] packed = new long[positions.size()];
		for (int i = 0; i < positions.size(); i++) {
			packed[i] = positions.get(i).asLong();
		}
		tag.putLongArray("Positions", packed);
		tag.putInt("FadeCursor", fadeCursor);
		tag.putInt("RestoreCursor", restoreCursor);
		return tag;
	}

	/**
	 * Stored cursors that fall out of range pass through the clamping constructor, so a loaded
	 * plan still keeps the cursor ordering.
	 */
	public static RetractionPlan load(CompoundTag tag) {
		long[] packed = tag.getLongArray("Positions");
		List<BlockPos> positions = new ArrayList<>(packed.length);
		for (long value : packed) {
			positions.add(BlockPos.of(value));
		}

		return new RetractionPlan(
				tag.getUUID("MilestoneId"),
				tag.getString("Dimension"),
				BlockPos.of(tag.getLong("CorePos")),
				positions,
				tag.getInt("FadeCursor"),
				tag.getInt("RestoreCursor"));
	}

	public RetractionPlan withCursors(int newFadeCursor, int newRestoreCursor) {
		return new RetractionPlan(milestoneId, dimension, corePos, positions, newFadeCursor, newRestoreCursor);
	}

	public int totalPositions() {
		return positions.size();
	}

	public int fadedPositions() {
		return fadeCursor;
	}

	public int restoredPositions() {
		return restoreCursor;
	}

	/**
	 * Positions already faded but not yet restored: fade 60 and restore 12 give 48.
	 */
	public int youngPositions() {
		return Math.max(0, fadeCursor - restoreCursor);
	}

	public int remainingPositions() {
		return Math.max(0, positions.size() - restoreCursor);
	}

	/**
	 * Matches the manager's removal test, since the restore cursor cannot exceed the list size.
	 */
	public boolean complete() {
		return restoreCursor >= positions.size();
	}
}
