/*
 * Holds one side branch of a growth plan as an immutable record: its ordered positions, a front
 * cursor, and a per-position age and applied maturity stage. rootIndex names the main-path
 * position whose stage lets the branch start. Progress is made by building a new record through
 * withProgress, and save and load convert it to and from NBT. In both lists -1 marks a slot with
 * no age or no applied stage yet.
 */
package net.pelvanor.milestone.resonance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public record GrowthBranch(
        int rootIndex,
        List<BlockPos> positions,
        int cursor,
        List<Integer> ages,
        List<Integer> appliedStages
) {
    public GrowthBranch {
        positions = List.copyOf(positions);
        // The cursor is clamped to 0..size, so a stored cursor of 7 on 5 positions becomes 5. Both
        // lists are then padded with -1 or cut to exactly one entry per position, which keeps
        // indexes aligned even when loaded arrays have the wrong length.
        cursor = Math.max(0, Math.min(cursor, positions.size()));
        ages = normalizedList(ages, positions.size(), -1);
        appliedStages = normalizedList(appliedStages, positions.size(), -1);
    }

    /**
     * A new branch starts at cursor 0 with every age and stage at -1.
     */
    public static GrowthBranch fresh(int rootIndex, List<BlockPos> positions) {
        return new GrowthBranch(
                rootIndex,
                positions,
                0,
                Collections.nCopies(positions.size(), -1),
                Collections.nCopies(positions.size(), -1)
        );
    }

    /**
     * Positions are packed into longs with asLong, and load turns them back with BlockPos.of.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("RootIndex", rootIndex);
        long[] packedPositions = new long[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            packedPositions[i] = positions.get(i).asLong();
        }
        tag.putLongArray("Positions", packedPositions);
        tag.putInt("Cursor", cursor);
        tag.putIntArray("Ages", toIntArray(ages));
        tag.putIntArray("AppliedStages", toIntArray(appliedStages));
        return tag;
    }

    /**
     * Arrays shorter than the position list are fixed by the constructor's padding rather than
     * rejected.
     */
    public static GrowthBranch load(CompoundTag tag) {
        long[] packedPositions = tag.getLongArray("Positions");
        List<BlockPos> positions = new ArrayList<>(packedPositions.length);
        for (long packed : packedPositions) {
            positions.add(BlockPos.of(packed));
        }
        return new GrowthBranch(
                tag.getInt("RootIndex"),
                positions,
                tag.getInt("Cursor"),
                fromIntArray(tag.getIntArray("Ages")),
                fromIntArray(tag.getIntArray("AppliedStages"))
        );
    }

    public GrowthBranch withProgress(int newCursor, List<Integer> newAges, List<Integer> newAppliedStages) {
        return new GrowthBranch(rootIndex, positions, newCursor, newAges, newAppliedStages);
    }

    public int totalPositions() {
        return positions.size();
    }

    /**
     * A branch with no positions is complete at once, because its cursor 0 already equals its
     * size.
     */
    public boolean frontComplete() {
        return cursor >= positions.size();
    }

    // Pads or truncates to exactly size entries.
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
