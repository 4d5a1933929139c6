/*
 * Drives the staged, persisted growth of a planned tendril and its side branches for one
 * milestone. start asks ResonanceManager for a path and branches and stores a GrowthPlan in
 * overworld saved data. On every fourth server tick, onServerTick ages the positions already
 * reached, moves the front one position forward, and calls coverGrowthVolume with a wider radius
 * whenever a position's age reaches a new stage. A branch only grows after its root position on
 * the main path has been applied at stage 2. Once every main position holds stage 3 and every
 * branch position holds stage 2, the plan is deleted.
 */
package net.pelvanor.milestone.resonance;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.pelvanor.milestone.world.GrowthSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class GrowthManager {
    /**
     * Growth steps run on server ticks divisible by 4, so the ages below count steps, not ticks.
     */
    public static final int GROWTH_TICK_INTERVAL = 4;
    public static final int POSITIONS_PER_STEP = 1;
    public static final int BRANCH_POSITIONS_PER_STEP = 1;
    public static final int MAX_MATURITY_STAGE = 3;
    public static final int MAX_BRANCH_MATURITY_STAGE = 2;
    public static final int BRANCH_TRIGGER_STAGE = 2;

    /**
     * Age thresholds in growth steps: at 4 ticks per step, stage 1 arrives 32 ticks after a
     * position is reached, stage 2 after 88 and stage 3 after 180.
     */
    private static final int STAGE_ONE_AGE = 8;
    private static final int STAGE_TWO_AGE = 22;
    private static final int STAGE_THREE_AGE = 45;

    private static final SavedData.Factory<GrowthSavedData> FACTORY = new SavedData.Factory<>(
            GrowthSavedData::create,
            GrowthSavedData::load
    );

    private GrowthManager() {
    }

    public static GrowthSavedData data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "milestone_growth");
    }

    public static StartResult start(ServerLevel level, BlockPos start, BlockPos end, UUID milestoneId) {
        GrowthSavedData data = data(level.getServer());
        if (data.get(milestoneId).isPresent()) {
            return new StartResult(false, 0, 0, "This Milestone already has an active growth plan.");
        }
        if (RetractionManager.get(level.getServer(), milestoneId).isPresent()) {
            return new StartResult(false, 0, 0, "This Milestone is currently retracting.");
        }

        List<BlockPos> positions = ResonanceManager.planTendril(start, end, milestoneId);
        if (positions.isEmpty()) {
            return new StartResult(false, 0, 0, "The tendril planner produced no positions.");
        }

        List<GrowthBranch> branches = ResonanceManager.planBranches(positions, milestoneId);
        GrowthPlan plan = GrowthPlan.fresh(
                milestoneId,
                level.dimension().location().toString(),
                start.immutable(),
                end.immutable(),
                positions,
                branches
        );
        // Stored with immutable copies of start and end and the level's dimension id, which
        // onServerTick later resolves back to a level.
        data.put(plan);
        return new StartResult(true, positions.size(), branches.size(), null);
    }

    public static Optional<GrowthPlan> get(MinecraftServer server, UUID milestoneId) {
        return data(server).get(milestoneId);
    }

    /**
     * Returns false when there is no plan or it is already paused, and true only when the flag is
     * switched; resume mirrors this.
     */
    public static boolean pause(MinecraftServer server, UUID milestoneId) {
        GrowthSavedData data = data(server);
        GrowthPlan plan = data.get(milestoneId).orElse(null);
        if (plan == null || plan.paused()) {
            return false;
        }
        data.put(plan.withPaused(true));
        return true;
    }

    public static boolean resume(MinecraftServer server, UUID milestoneId) {
        GrowthSavedData data = data(server);
        GrowthPlan plan = data.get(milestoneId).orElse(null);
        if (plan == null || !plan.paused()) {
            return false;
        }
        data.put(plan.withPaused(false));
        return true;
    }

    public static boolean cancel(MinecraftServer server, UUID milestoneId) {
        GrowthSavedData data = data(server);
        if (data.get(milestoneId).isEmpty()) {
            return false;
        }
        data.remove(milestoneId);
        return true;
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % GROWTH_TICK_INTERVAL != 0) {
            return;
        }

        GrowthSavedData data = data(server);
        // Copied because plans are put or removed in the store during the loop.
        ArrayList<GrowthPlan> plans = new ArrayList<>(data.all());
        for (GrowthPlan plan : plans) {
            if (plan.paused()) {
                continue;
            }

            ServerLevel level = findLevel(server, plan.dimension());
            if (level == null) {
                continue;
            }

            ArrayList<Integer> ages = new ArrayList<>(plan.ages());
            ArrayList<Integer> appliedStages = new ArrayList<>(plan.appliedStages());
            ArrayList<GrowthBranch> branches = new ArrayList<>(plan.branches());
            int cursor = plan.cursor();
            boolean changed = false;
            // Only positions the front has passed get older, and -1 slots are not incremented.
            // Aging runs before the front moves, so a newly reached position keeps age 0 for this
            // step.
            for (int i = 0; i < cursor; i++) {
                if (ages.get(i) >= 0) {
                    ages.set(i, ages.get(i) + 1);
                    changed = true;
                }
            }

            int added = 0;
            while (cursor < plan.totalPositions() && added < POSITIONS_PER_STEP) {
                BlockPos center = plan.positions().get(cursor);
                // An unloaded chunk halts the front at this position without skipping it; the
                // front moves on once the chunk loads.
                if (!level.hasChunkAt(center)) {
                    break;
                }
                ages.set(cursor, 0);
                cursor++;
                added++;
                changed = true;
            }

            for (int i = 0; i < cursor; i++) {
                int desiredStage = maturityStageForAge(ages.get(i));
                int appliedStage = appliedStages.get(i);
                if (desiredStage > appliedStage) {
                    double radius = radiusForStage(plan, i, desiredStage);
                    // A result with unloaded blocks leaves appliedStages unchanged, so the
                    // position is covered again on later steps, possibly at a higher stage, until
                    // its whole volume loads.
                    ResonanceManager.GrowthVolumeResult result = ResonanceManager.coverGrowthVolume(
                            level,
                            plan.positions().get(i),
                            radius,
                            plan.milestoneId()
                    );
                    // Only record the stage once the whole volume was loaded and covered.
                    if (result.unloaded() == 0) {
                        appliedStages.set(i, desiredStage);
                        changed = true;
                    }
                }
            }

            for (int branchIndex = 0; branchIndex < branches.size(); branchIndex++) {
                GrowthBranch branch = branches.get(branchIndex);
                int rootIndex = branch.rootIndex();
                // A branch waits until its root position on the main path has been applied at
                // BRANCH_TRIGGER_STAGE; an out-of-range root index skips the branch.
                if (rootIndex < 0 || rootIndex >= appliedStages.size()
                        || appliedStages.get(rootIndex) < BRANCH_TRIGGER_STAGE) {
                    continue;
                }

                // Branches age, advance and cover just as the main path does, but with their own
                // cursor and lists.
                ArrayList<Integer> branchAges = new ArrayList<>(branch.ages());
                ArrayList<Integer> branchStages = new ArrayList<>(branch.appliedStages());
                int branchCursor = branch.cursor();
                boolean branchChanged = false;
                for (int i = 0; i < branchCursor; i++) {
                    if (branchAges.get(i) >= 0) {
                        branchAges.set(i, branchAges.get(i) + 1);
                        branchChanged = true;
                    }
                }

                int branchAdded = 0;
                while (branchCursor < branch.totalPositions() && branchAdded < BRANCH_POSITIONS_PER_STEP) {
                    BlockPos center = branch.positions().get(branchCursor);
                    if (!level.hasChunkAt(center)) {
                        break;
                    }
                    branchAges.set(branchCursor, 0);
                    branchCursor++;
                    branchAdded++;
                    branchChanged = true;
                }

                for (int i = 0; i < branchCursor; i++) {
                    // Capped at 2, so a branch never asks for stage 3; stage 2 already selects
                    // matureBranchRadius.
                    int desiredStage = Math.min(MAX_BRANCH_MATURITY_STAGE, maturityStageForAge(branchAges.get(i)));
                    int appliedStage = branchStages.get(i);
                    if (desiredStage > appliedStage) {
                        double radius = branchRadiusForStage(plan, branch, branchIndex, i, desiredStage);
                        ResonanceManager.GrowthVolumeResult result = ResonanceManager.coverGrowthVolume(
                                level,
                                branch.positions().get(i),
                                radius,
                                plan.milestoneId()
                        );
                        if (result.unloaded() == 0) {
                            branchStages.set(i, desiredStage);
                            branchChanged = true;
                        }
                    }
                }

                if (branchChanged) {
                    branches.set(branchIndex, branch.withProgress(branchCursor, branchAges, branchStages));
                    changed = true;
                }
            }

            // An unchanged plan is not rewritten, while a fully mature plan is deleted whether or
            // not it changed this step.
            GrowthPlan updated = changed ? plan.withProgress(cursor, ages, appliedStages, branches) : plan;
            if (isFullyMature(updated)) {
                data.remove(updated.milestoneId());
            } else if (changed) {
                data.put(updated);
            }
        }
    }

    /**
     * Maps an age to a stage from 0 to 3: age 0 gives 0, 21 gives 1, 22 gives 2, and 45 or more
     * gives 3; -1 also gives 0.
     */
    public static int maturityStageForAge(int age) {
        if (age >= STAGE_THREE_AGE) {
            return 3;
        }
        if (age >= STAGE_TWO_AGE) {
            return 2;
        }
        if (age >= STAGE_ONE_AGE) {
            return 1;
        }
        return 0;
    }

    /**
     * Main-path radii go 0.78, 1.30, 1.90, then the per-position mature radius, which always lies
     * between 2.15 and 3.30.
     */
    public static double radiusForStage(GrowthPlan plan, int index, int stage) {
        return switch (stage) {
            case 0 -> 0.78D;
            case 1 -> 1.30D;
            case 2 -> 1.90D;
            default -> matureRadius(plan, index);
        };
    }

    /**
     * Branch radii go 0.72, 1.02, then the mature branch radius for stage 2 and above.
     */
    public static double branchRadiusForStage(GrowthPlan plan, GrowthBranch branch, int branchIndex, int index, int stage) {
        return switch (stage) {
            case 0 -> 0.72D;
            case 1 -> 1.02D;
            default -> matureBranchRadius(plan, branch, branchIndex, index);
        };
    }

    public static int matureNodeCount(GrowthPlan plan) {
        int count = 0;
        for (int i = 0; i < plan.cursor(); i++) {
            if (plan.appliedStages().get(i) >= MAX_MATURITY_STAGE) {
                count++;
            }
        }
        return count;
    }

    public static int startedBranchCount(GrowthPlan plan) {
        int count = 0;
        for (GrowthBranch branch : plan.branches()) {
            if (branch.cursor() > 0) {
                count++;
            }
        }
        return count;
    }

    public static int completedBranchCount(GrowthPlan plan) {
        int count = 0;
        for (GrowthBranch branch : plan.branches()) {
            if (isBranchFullyMature(branch)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The front must be at the end, every main position at stage 3 and every branch fully mature;
     * a plan with no branches needs only the main path.
     */
    public static boolean isFullyMature(GrowthPlan plan) {
        if (!plan.frontComplete()) {
            return false;
        }
        for (int i = 0; i < plan.totalPositions(); i++) {
            if (plan.appliedStages().get(i) < MAX_MATURITY_STAGE) {
                return false;
            }
        }
        for (GrowthBranch branch : plan.branches()) {
            if (!isBranchFullyMature(branch)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isBranchFullyMature(GrowthBranch branch) {
        if (!branch.frontComplete()) {
            return false;
        }
        for (int i = 0; i < branch.totalPositions(); i++) {
            if (branch.appliedStages().get(i) < MAX_BRANCH_MATURITY_STAGE) {
                return false;
            }
        }
        return true;
    }

    // Mature radius: a milestone-wide sine wave plus a small per-position jitter, with rare bulges.
    private static double matureRadius(GrowthPlan plan, int index) {
        // The phase takes 16 bits (bits 8 to 23) of the milestone's low UUID half and scales them
        // onto 0..2π, so each milestone's wave starts at its own point.
        double phase = ((plan.milestoneId().getLeastSignificantBits() >>> 8) & 0xFFFFL) / 65535.0D * Math.PI * 2.0D;
        // The wave along the path has amplitude 0.32 and a period of about 23 positions (2π /
        // 0.27).
        double wave = Math.sin(index * 0.27D + phase) * 0.32D;
        long mixed = plan.positions().get(index).asLong()
                ^ plan.milestoneId().getMostSignificantBits()
                ^ Long.rotateLeft(plan.milestoneId().getLeastSignificantBits(), 19);
        mixed = mix64(mixed);
        // local is the low 16 bits of the mixed hash scaled to 0..1, which gives jitter of ±0.14
        // around the base of 2.55.
        double local = (mixed & 0xFFFFL) / 65535.0D;
        double radius = 2.55D + wave + (local - 0.5D) * 0.28D;
        // With wave 0.32 and local 0.97: 2.55 + 0.32 + 0.1316 = 3.0016, plus the 0.45 bulge gives
        // 3.4516, clamped to 3.30. With wave -0.32 and local 0 the sum is 2.09, raised to 2.15.
        if (local > 0.965D) {
            radius += 0.45D;
        }
        return Math.max(2.15D, Math.min(3.30D, radius));
    }

    private static double matureBranchRadius(GrowthPlan plan, GrowthBranch branch, int branchIndex, int index) {
        // Each branch index shifts the phase by a further 1.73 radians on top of a milestone phase
        // taken from bits 12 to 27 of the high UUID half, so sibling branches' waves are offset.
        double phase = branchIndex * 1.73D
                + ((plan.milestoneId().getMostSignificantBits() >>> 12) & 0xFFFFL) / 65535.0D * Math.PI * 2.0D;
        double wave = Math.sin(index * 0.42D + phase) * 0.12D;
        // XORing in the branch index gives two branches that share a position different jitter.
        long mixed = branch.positions().get(index).asLong()
                ^ Long.rotateLeft(plan.milestoneId().getMostSignificantBits(), 11)
                ^ Long.rotateLeft(plan.milestoneId().getLeastSignificantBits(), 29)
                ^ branchIndex;
        mixed = mix64(mixed);
        double local = (mixed & 0xFFFFL) / 65535.0D;
        // With a base of 1.34, wave ±0.12 and jitter ±0.07, the sum already lies between 1.15 and
        // 1.53 before clamping.
        double radius = 1.34D + wave + (local - 0.5D) * 0.14D;
        return Math.max(1.12D, Math.min(1.58D, radius));
    }

    // 64-bit avalanche mix (MurmurHash3 fmix64 finalizer).
    private static long mix64(long value) {
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        value *= 0xc4ceb9fe1a85ec53L;
        value ^= value >>> 33;
        return value;
    }

    private static ServerLevel findLevel(MinecraftServer server, String dimension) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dimension)) {
                return level;
            }
        }
        return null;
    }

    /**
     * On failure both counts are 0 and failureReason holds a message; on success failureReason is
     * null.
     */
    public record StartResult(boolean started, int plannedPositions, int plannedBranches, String failureReason) {
    }
}
