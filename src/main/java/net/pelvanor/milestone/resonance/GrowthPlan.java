/*
 * Holds one milestone's growth front as an immutable record that can round-trip through NBT. A
 * plan starts either from fresh, which sets cursor 0, unpaused, and -1 for every age and applied
 * stage, or from load, which reads the tags that save writes. The compact constructor normalizes
 * every instance, so withProgress and withPaused return copies that stay consistent with the
 * positions list. Ages and appliedStages are indexed like positions, and cursor counts how many
 * positions the front has passed.
 */
package net.pelvanor.milestone.resonance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * The growth front as persistent data. A paused front keeps its cursor, ages and branch plans, so
 * resuming continues the growth instead of replanning it.
 */
public record GrowthPlan(
        UUID milestoneId,
        String dimension,
        BlockPos start,
        BlockPos end,
        List<BlockPos> positions,
        int cursor,
        boolean paused,
        List<Integer> ages,
        List<Integer> appliedStages,
        List<GrowthBranch> branches) {

    /** Format version written by {@link #save()}. */
    public static final int FORMAT_VERSION = 3;

    public GrowthPlan {
        positions = List.copyOf(positions);
        // Clamps cursor to 0..positions.size(); with 5 positions a cursor of 7 becomes 5, so the
        // front reads complete, and -3 becomes 0.
        cursor = Math.max(0, Math.min(cursor, positions.size()));
        // Pads or trims to exactly one entry per position, so index i always matches
        // positions.get(i); with 5 positions and 3 ages, two -1 values are appended.
        ages = normalizedList(ages, positions.size(), -1);
        appliedStages = normalizedList(appliedStages, positions.size(), -1);
        branches = List.copyOf(branches);
    }

    public static GrowthPlan fresh(
            UUID milestoneId,
            String dimension,
            BlockPos start,
            BlockPos end,
            List<BlockPos> positions,
            List<GrowthBranch> branches) {
        // Uses the same -1 fill that the constructor pads with.
        return new GrowthPlan(milestoneId, dimension, start, end, positions, 0, false,
                Collections.nCopies(positions.size(), -1),
                Collections.nCopies(positions.size(), -1),
                branches);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("FormatVersion", FORMAT_VERSION);
        tag.putUUID("MilestoneId", milestoneId);
        tag.putString("Dimension", dimension);
        tag.putLong("Start", start.asLong());
        tag.putLong("End", end.asLong());
        // Each BlockPos is packed into one long with asLong, and load reverses it with
        // BlockPos.of.
        long[] packed = new long[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            packed[i] = positions.get(i).asLong();
        }
        tag.putLongArray("Positions", packed);
        tag.putInt("Cursor", cursor);
        tag.putBoolean("Paused", paused);
        tag.putIntArray("Ages", toIntArray(ages));
        tag.putIntArray("AppliedStages", toIntArray(appliedStages));
        ListTag branchList = new ListTag();
        for (GrowthBranch branch : branches) {
            branchList.add(branch.save());
        }
        tag.put("Branches", branchList);
        return tag;
    }

    public static GrowthPlan load(CompoundTag tag) {
        // Absent array keys read as empty arrays; the constructor then pads ages and stages with
        // -1 and clamps the cursor.
        long[] packed = tag.getLongArray("Positions");
        List<BlockPos> positions = new ArrayList<>(packed.length);
        for (long value : packed) {
            positions.add(BlockPos.of(value));
        }
        List<GrowthBranch> branches = new ArrayList<>();
        ListTag branchList = tag.getList("Branches", Tag.TAG_COMPOUND);
        // getList with TAG_COMPOUND yields only compound entries, so each cast holds.
        for (Tag entry : branchList) {
            branches.add(GrowthBranch.load((CompoundTag) entry));
        }
        return new GrowthPlan(
                tag.getUUID("MilestoneId"),
                tag.getString("Dimension"),
                BlockPos.of(tag.getLong("Start")),
                BlockPos.of(tag.getLong("End")),
                positions,
                tag.getInt("Cursor"),
                tag.getBoolean("Paused"),
                fromIntArray(tag.getIntArray("Ages")),
                fromIntArray(tag.getIntArray("AppliedStages")),
                branches);
    }

    /** Returns a copy with advanced progress. */
    public GrowthPlan withProgress(int newCursor, List<Integer> newAges, List<Integer> newAppliedStages, List<GrowthBranch> newBranches) {
        // Identity, positions and the paused flag carry over; the new cursor and lists pass
        // through the constructor, so they are resized and clamped again.
        return new GrowthPlan(milestoneId, dimension, start, end, positions, newCursor, paused, newAges, newAppliedStages, newBranches);
    }

    public GrowthPlan withPaused(boolean newPaused) {
        return new GrowthPlan(milestoneId, dimension, start, end, positions, cursor, newPaused, ages, appliedStages, branches);
    }

    public int totalPositions() {
        return positions.size();
    }

    public int remainingPositions() {
        return Math.max(0, positions.size() - cursor);
    }

    public boolean frontComplete() {
        // An empty positions list makes the front complete at once, because the cursor is clamped
        // to 0.
        return cursor >= positions.size();
    }

    /**
     * Copies the first size entries of source and fills any missing slots with fill; extra entries
     * are dropped.
     */
    private static List<Integer> normalizedList(List<Integer> source, int size, int fill) {
        ArrayList<Integer> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(i < source.size() ? source.get(i) : fill);
        }
        return List.copyOf(result);
    }

    private static int[] toIntArray(List<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < values.size(); i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    private static List<Integer> fromIntArray(int[] values) {
        ArrayList<Integer> result = new ArrayList<>(values.length);
        for (int value : values) {
            result.add(value);
        }
        return result;
    }
}
