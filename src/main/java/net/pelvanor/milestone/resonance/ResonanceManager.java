/*
 * Tracks blocks that have been replaced by young resonant blocks and keeps one saved record per
 * dimension and position holding the state that was replaced, so the block can be put back later.
 * Growth calls (coverArea, and growTendril through planTendril and coverGrowthVolume) all place
 * blocks through cover, which writes the record, places the block and schedules maturation.
 * Removal calls (strip, restoreOwned, retract, fadeOwnedForRetraction) look up the record and
 * check that the block is still resonant before changing the world, and drop the record when it is
 * not. The planning methods never touch the world and seed their Random from positions and the
 * milestone id, so the same inputs always give the same path.
 */
package net.pelvanor.milestone.resonance;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.pelvanor.milestone.block.YoungResonantBlock;
import net.pelvanor.milestone.registry.ModBlocks;
import net.pelvanor.milestone.world.ResonanceSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class ResonanceManager {
    /**
     * Builds an empty store or loads the saved one; it is paired with the "milestone_resonance"
     * key in data().
     */
    private static final SavedData.Factory<ResonanceSavedData> FACTORY =
            new SavedData.Factory<>(ResonanceSavedData::create, ResonanceSavedData::load);

    private ResonanceManager() {
    }

    public static ResonanceSavedData data(MinecraftServer server) {
        // Kept in the overworld's storage for every dimension, because records are keyed by the
        // dimension string.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "milestone_resonance");
    }

    public static Optional<ResonanceRecord> get(ServerLevel level, BlockPos pos) {
        return data(level.getServer()).get(dimension(level), pos);
    }

    /**
     * Covers one block with a young resonant block and records its original state.
     * Glow lichen owned by this milestone is consumed by the young block and recorded as air.
     */
    public static boolean cover(ServerLevel level, BlockPos pos, UUID milestoneId) {
        String dimension = dimension(level);
        ResonanceSavedData data = data(level.getServer());
        // A position that is already tracked is left alone, so its first recorded original state
        // is never replaced.
        if (data.get(dimension, pos).isPresent()) return false;

        BlockState worldState = level.getBlockState(pos);
        if (!canCover(level, pos, worldState)) return false;

        boolean swallowingOwnedLichen = GlowLichenManager.isOwnedAt(level, pos, milestoneId);
        // Only lichen owned by this milestone is consumed; it is recorded as air so it is not restored.
        BlockState originalState = swallowingOwnedLichen ? Blocks.AIR.defaultBlockState() : worldState;
        // Copied with immutable() because callers may pass a mutable position that they keep
        // changing.
        ResonanceRecord record = new ResonanceRecord(dimension, pos.immutable(), milestoneId, originalState);
        // The record is written before the block change and removed again if setBlock is rejected,
        // so no record outlives a block that was never placed. UPDATE_ALL updates neighbours and sends
        // the change to clients.
        data.put(record);
        boolean changed = level.setBlock(pos, ModBlocks.YOUNG_RESONANT_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        if (!changed) {
            data.remove(dimension, pos);
            return false;
        }
        if (swallowingOwnedLichen) {
            // Lichen bookkeeping is updated only after placement succeeded, so a rejected
            // placement leaves the lichen tracked.
            GlowLichenManager.consumedByGrowth(level, pos, milestoneId);
        }
        // Maturation runs as a scheduled tick on the young block after MATURATION_TICKS.
        level.scheduleTick(pos, ModBlocks.YOUNG_RESONANT_BLOCK.get(), YoungResonantBlock.MATURATION_TICKS);
        RegenerationManager.cancelAt(level.getServer(), dimension, pos);
        return true;
    }

    /**
     * Covers a roughly spherical area whose edge is perturbed by deterministic position noise.
     */
    public static GrowthResult coverArea(ServerLevel level, BlockPos center, int radius, UUID milestoneId) {
        int covered = 0;
        int skipped = 0;
        // Noise is in [0, 1], so the local radius lies between 0.78 and 1.06 times radius; for
        // radius 10 that is 7.8 to 10.6, inside a scan bound of 11.
        int bounds = radius + 1;
        for (int dx = -bounds; dx <= bounds; dx++) {
            for (int dy = -bounds; dy <= bounds; dy++) {
                for (int dz = -bounds; dz <= bounds; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    double noise = positionNoise(pos, milestoneId);
                    // Each position gets its own radius from positionNoise, which is what makes
                    // the edge ragged rather than smooth.
                    double localRadius = radius * (0.78 + noise * 0.28);
                    if (distance > localRadius) continue;
                    // Skipped counts positions inside the shape that cover rejected, including
                    // ones already tracked.
                    if (cover(level, pos, milestoneId)) covered++;
                    else skipped++;
                }
            }
        }
        return new GrowthResult(covered, skipped);
    }

    /** Plans a tendril path along a seeded, wavy cubic Bézier curve from start to end. */
    public static List<BlockPos> planTendril(BlockPos start, BlockPos end, UUID milestoneId) {
        Vec3 p0 = Vec3.atCenterOf(start);
        Vec3 p3 = Vec3.atCenterOf(end);
        Vec3 delta = p3.subtract(p0);
        double distance = delta.length();
        // Endpoints less than one block apart give a one-position path made of just the end.
        if (distance < 1.0D) return List.of(end.immutable());

        Vec3 forward = delta.normalize();
        // The helper axis must not be nearly parallel to forward, otherwise the cross product
        // would shrink toward zero and normalize would be unstable.
        Vec3 reference = Math.abs(forward.y) < 0.9D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        // sideA and sideB are unit vectors perpendicular to forward and to each other, and they
        // span the sideways offsets.
        Vec3 sideA = forward.cross(reference).normalize();
        Vec3 sideB = forward.cross(sideA).normalize();
        Random random = new Random(tendrilSeed(start, end, milestoneId));
        // Bend is 0.2 times the length, clamped to [2.5, 11]: a 30-block span bends up to 6
        // blocks, an 80-block span up to 11.
        double bend = Math.min(11.0D, Math.max(2.5D, distance * 0.2D));
        // The control points sit at one and two thirds of the span, pushed sideways; the sideB
        // push is 0.65 times as strong.
        Vec3 p1 = p0.add(delta.scale(0.33D))
                .add(sideA.scale(symmetric(random) * bend))
                .add(sideB.scale(symmetric(random) * bend * 0.65D));
        Vec3 p2 = p0.add(delta.scale(0.66D))
                .add(sideA.scale(symmetric(random) * bend))
                .add(sideB.scale(symmetric(random) * bend * 0.65D));
        double phaseA = random.nextDouble() * Math.PI * 2.0D;
        double phaseB = random.nextDouble() * Math.PI * 2.0D;
        // About two samples per block, at least 6, so consecutive points rarely skip a cell; a
        // 30-block span takes 60 samples.
        int samples = Math.max(6, (int) Math.ceil(distance * 2.0D));
        // The linked set drops cells hit by several samples and keeps the path order.
        Set<Long> planned = new LinkedHashSet<>();
        for (int i = 0; i <= samples; i++) {
            double t = i / (double) samples;
            Vec3 point = cubicBezier(p0, p1, p2, p3, t);
            // The envelope is zero at t = 0 and t = 1, so the wiggle leaves the endpoints where
            // the curve puts them.
            double envelope = Math.sin(Math.PI * t);
            point = point.add(sideA.scale(Math.sin(t * Math.PI * 4.0D + phaseA) * 0.55D * envelope))
                    .add(sideB.scale(Math.sin(t * Math.PI * 5.0D + phaseB) * 0.35D * envelope));
            planned.add(BlockPos.containing(point.x, point.y, point.z).asLong());
        }
        // The end is added explicitly in case rounding left the last sample in a neighbouring
        // cell; if it is already present, it keeps its place.
        planned.add(end.asLong());
        List<BlockPos> positions = new ArrayList<>(planned.size());
        for (long packed : planned) positions.add(BlockPos.of(packed));
        return positions;
    }

    /**
     * Deterministically chooses spaced branch roots along the trunk and plans a branch from each,
     * spreading the branches around the trunk by angle.
     */
    public static List<GrowthBranch> planBranches(List<BlockPos> trunk, UUID milestoneId) {
        // Trunks shorter than 14 positions get no branches.
        if (trunk.size() < 14) return List.of();

        Random random = new Random(branchSeed(milestoneId, trunk.size()));
        // One branch per 12 trunk positions, clamped to 1..8; a 40-position trunk asks for 3.
        int desiredCount = Math.max(1, Math.min(8, trunk.size() / 12));
        // Roots are drawn from about 16% to 78% of the trunk, always leaving at least 5 positions
        // after the last possible root; for size 40 that is indices 6 to 31, 26 choices.
        int minRoot = Math.max(3, (int) Math.floor(trunk.size() * 0.16D));
        int maxRoot = Math.min(trunk.size() - 5, (int) Math.floor(trunk.size() * 0.78D));
        int available = Math.max(0, maxRoot - minRoot + 1);
        if (available <= 0) return List.of();

        List<Integer> roots = new ArrayList<>();
        // Attempts are capped at 18 per wanted root, so the loop ends even when the spacing cannot
        // be met and fewer roots come out. The first candidate is always accepted, so at least one
        // root results.
        int attempts = desiredCount * 18;
        // For size 40 with 3 wanted, 40 / max(8, 6) = 5, so roots must be at least 5 indices
        // apart.
        int minSpacing = Math.max(4, trunk.size() / Math.max(8, desiredCount * 2));
        while (roots.size() < desiredCount && attempts-- > 0) {
            int candidate = minRoot + random.nextInt(available);
            boolean tooClose = false;
            for (int root : roots) {
                if (Math.abs(root - candidate) < minSpacing) {
                    tooClose = true;
                    break;
                }
            }
            if (!tooClose) roots.add(candidate);
        }
        // Sorting makes branch indices follow the trunk order.
        roots.sort(Integer::compareTo);

        List<GrowthBranch> branches = new ArrayList<>();
        // A separate Random seeded with the root count spaces the angles, so the angles do not
        // depend on how many draws root picking used.
        Random angleRandom = new Random(branchSeed(milestoneId, 0x6a09e667f3bcc909L ^ roots.size()));
        double baseAngle = angleRandom.nextDouble() * Math.PI * 2.0D;
        // The full turn is split into equal sectors with jitter up to 22% of a sector; three roots
        // give 120-degree sectors and up to about 26 degrees of jitter.
        double sectorWidth = (Math.PI * 2.0D) / roots.size();
        for (int branchIndex = 0; branchIndex < roots.size(); branchIndex++) {
            int rootIndex = roots.get(branchIndex);
            double jitter = symmetric(angleRandom) * sectorWidth * 0.22D;
            double branchAngle = baseAngle + sectorWidth * branchIndex + jitter;
            List<BlockPos> positions = planBranch(trunk, rootIndex, milestoneId, branchIndex, branchAngle);
            // Branches shorter than 3 positions are dropped; rootIndex indexes into trunk.
            if (positions.size() >= 3) branches.add(GrowthBranch.fresh(rootIndex, positions));
        }
        return branches;
    }

    private static List<BlockPos> planBranch(List<BlockPos> trunk, int rootIndex, UUID milestoneId,
                                             int branchIndex, double branchAngle) {
        BlockPos root = trunk.get(rootIndex);
        Vec3 p0 = Vec3.atCenterOf(root);
        // The tangent spans two positions either side, clamped at the trunk ends.
        int beforeIndex = Math.max(0, rootIndex - 2);
        int afterIndex = Math.min(trunk.size() - 1, rootIndex + 2);
        Vec3 tangent = Vec3.atCenterOf(trunk.get(afterIndex)).subtract(Vec3.atCenterOf(trunk.get(beforeIndex)));
        // If those positions coincide, the tangent falls back to straight up.
        if (tangent.lengthSqr() < 1.0E-6D) tangent = new Vec3(0.0D, 1.0D, 0.0D);
        else tangent = tangent.normalize();

        Vec3 reference = Math.abs(tangent.y) < 0.86D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 sideA = tangent.cross(reference).normalize();
        Vec3 sideB = tangent.cross(sideA).normalize();
        Random random = new Random(branchSeed(milestoneId, root.asLong() ^ branchIndex));
        // Outward lies in the plane perpendicular to the tangent at branchAngle, tilted up to 0.12
        // along the tangent before normalising.
        Vec3 outward = sideA.scale(Math.cos(branchAngle))
                .add(sideB.scale(Math.sin(branchAngle)))
                .add(tangent.scale(symmetric(random) * 0.12D))
                .normalize();
        // Branch length is between 4 and 15 blocks.
        double length = 4.0D + random.nextDouble() * 11.0D;
        // The tip is raised or lowered by up to 22% of the length, never more than 3 blocks.
        Vec3 p3 = p0.add(outward.scale(length)).add(0.0D, symmetric(random) * Math.min(3.0D, length * 0.22D), 0.0D);
        double bend = Math.max(0.8D, length * 0.22D);
        Vec3 p1 = p0.add(outward.scale(length * 0.32D))
                .add(sideA.scale(symmetric(random) * bend))
                .add(sideB.scale(symmetric(random) * bend));
        Vec3 p2 = p0.add(outward.scale(length * 0.70D))
                .add(sideA.scale(symmetric(random) * bend))
                .add(sideB.scale(symmetric(random) * bend));
        // About 1.65 samples per block, at least 5; a 10-block branch takes 17.
        int samples = Math.max(5, (int) Math.ceil(length * 1.65D));
        double phaseA = random.nextDouble() * Math.PI * 2.0D;
        double phaseB = random.nextDouble() * Math.PI * 2.0D;
        Set<Long> planned = new LinkedHashSet<>();
        // Sampling starts at i = 1 so the root itself is not planned; the filter below also
        // removes it if a later sample rounds back into it.
        for (int i = 1; i <= samples; i++) {
            double t = i / (double) samples;
            Vec3 point = cubicBezier(p0, p1, p2, p3, t);
            double envelope = Math.sin(Math.PI * t);
            point = point.add(sideA.scale(Math.sin(t * Math.PI * 3.0D + phaseA) * 0.36D * envelope))
                    .add(sideB.scale(Math.sin(t * Math.PI * 4.0D + phaseB) * 0.28D * envelope));
            planned.add(BlockPos.containing(point.x, point.y, point.z).asLong());
        }
        List<BlockPos> positions = new ArrayList<>(planned.size());
        for (long packed : planned) {
            BlockPos pos = BlockPos.of(packed);
            if (!pos.equals(root)) positions.add(pos);
        }
        return positions;
    }

    /**
     * Covers a sphere around the given centre with a noisy edge. Positions in unloaded chunks are
     * counted but left untouched.
     */
    public static GrowthVolumeResult coverGrowthVolume(ServerLevel level, BlockPos center, double radius, UUID milestoneId) {
        int covered = 0;
        int skipped = 0;
        int unloaded = 0;
        // For the tendril radius 2.45 the bound is 4, and edgeNoise allows distances up to 2.695.
        int bounds = (int) Math.ceil(radius + 0.75D);
        Vec3 centerPoint = Vec3.atCenterOf(center);
        for (int dx = -bounds; dx <= bounds; dx++) {
            for (int dy = -bounds; dy <= bounds; dy++) {
                for (int dz = -bounds; dz <= bounds; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    Vec3 blockCenter = Vec3.atCenterOf(pos);
                    double distance = blockCenter.distanceTo(centerPoint);
                    // Edge noise scales the radius by 0.90 to 1.10 for each position.
                    double edgeNoise = 0.90D + positionNoise(pos, milestoneId) * 0.20D;
                    if (distance > radius * edgeNoise) continue;
                    // Never load chunks for growth.
                    if (!level.hasChunkAt(pos)) {
                        unloaded++;
                        continue;
                    }
                    if (cover(level, pos, milestoneId)) covered++; else skipped++;
                }
            }
        }
        return new GrowthVolumeResult(covered, skipped, unloaded);
    }

    public static GrowthResult growTendril(ServerLevel level, BlockPos start, BlockPos end, UUID milestoneId) {
        List<BlockPos> centres = planTendril(start, end, milestoneId);
        int covered = 0;
        int skipped = 0;
        for (int i = 0; i < centres.size(); i++) {
            // Neighbouring spheres overlap, so positions an earlier sphere covered come back as
            // skipped from cover.
            GrowthVolumeResult result = coverGrowthVolume(level, centres.get(i), 2.45D, milestoneId);
            covered += result.covered();
            // Unloaded positions are folded into skipped, so GrowthResult cannot tell the two
            // apart.
            skipped += result.skipped() + result.unloaded();
        }
        return new GrowthResult(covered, skipped);
    }

    public static List<ResonanceRecord> records(ServerLevel level, UUID milestoneId) {
        return data(level.getServer()).forMilestone(dimension(level), milestoneId);
    }

    /**
     * Turns an owned resonant block back into the young block during retraction. Positions that are
     * no longer resonant lose their record and are left as they are; unloaded chunks are skipped.
     */
    public static FadeOutcome fadeOwnedForRetraction(ServerLevel level, BlockPos pos, UUID milestoneId) {
        if (!level.hasChunkAt(pos)) return FadeOutcome.UNLOADED;
        String dimension = dimension(level);
        ResonanceRecord record = data(level.getServer()).get(dimension, pos).orElse(null);
        // A missing record or one owned by another milestone is reported STALE and left untouched.
        if (record == null || !record.milestoneId().equals(milestoneId)) return FadeOutcome.STALE;
        BlockState current = level.getBlockState(pos);
        if (!isResonantState(current)) {
            data(level.getServer()).remove(dimension, pos);
            return FadeOutcome.STALE;
        }
        GlowLichenManager.removeSupportedBy(level, pos, milestoneId);
        // An already young block counts as faded without a block change; the record stays so a
        // later restore still knows the original state.
        if (current.is(ModBlocks.YOUNG_RESONANT_BLOCK.get())) return FadeOutcome.FADED;
        if (level.setBlock(pos, ModBlocks.YOUNG_RESONANT_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL)) return FadeOutcome.FADED;
        return FadeOutcome.FAILED;
    }

    public static RestoreOutcome restoreOwned(ServerLevel level, BlockPos pos, UUID milestoneId) {
        if (!level.hasChunkAt(pos)) return RestoreOutcome.UNLOADED;
        String dimension = dimension(level);
        ResonanceSavedData data = data(level.getServer());
        ResonanceRecord record = data.get(dimension, pos).orElse(null);
        if (record == null || !record.milestoneId().equals(milestoneId)) return RestoreOutcome.STALE;
        if (!isResonantState(level.getBlockState(pos))) {
            data.remove(dimension, pos);
            return RestoreOutcome.STALE;
        }
        GlowLichenManager.removeSupportedBy(level, pos, milestoneId);
        // The record is removed only after the block is set back, so a FAILED position keeps its
        // record for another try.
        if (level.setBlock(pos, record.originalState(), Block.UPDATE_ALL)) {
            data.remove(dimension, pos);
            return RestoreOutcome.RESTORED;
        }
        return RestoreOutcome.FAILED;
    }

    /** Restores the original block at a tracked position and schedules its regeneration. */
    public static boolean strip(ServerLevel level, BlockPos pos) {
        String dimension = dimension(level);
        ResonanceSavedData data = data(level.getServer());
        ResonanceRecord record = data.get(dimension, pos).orElse(null);
        if (record == null) return false;
        if (!isResonantState(level.getBlockState(pos))) {
            data.remove(dimension, pos);
            return false;
        }
        GlowLichenManager.removeSupportedBy(level, pos, record.milestoneId());
        boolean changed = level.setBlock(pos, record.originalState(), Block.UPDATE_ALL);
        if (changed) {
            data.remove(dimension, pos);
            // Regeneration is scheduled only when the original block was actually put back.
            RegenerationManager.scheduleAfterStrip(level, record);
        }
        return changed;
    }

    public static RetractionResult retract(ServerLevel level, UUID milestoneId) {
        // Cancel pending regeneration first, even if no tracked blocks remain in this level.
        RegenerationManager.cancelMilestone(level.getServer(), milestoneId);

        String dimension = dimension(level);
        ResonanceSavedData data = data(level.getServer());
        List<ResonanceRecord> records = data.forMilestone(dimension, milestoneId);
        int restored = 0;
        int stale = 0;
        int failed = 0;
        // Stale records are dropped, and failed ones keep their record.
        for (ResonanceRecord record : records) {
            BlockPos pos = record.pos();
            BlockState current = level.getBlockState(pos);
            // Release lichen supported by this block before restoring or discarding it.
            GlowLichenManager.removeSupportedBy(level, pos, milestoneId);
            // A block may have been broken or replaced externally. Never overwrite that
            // foreign block during retraction; just drop its record.
            if (!isResonantState(current)) {
                data.remove(dimension, pos);
                stale++;
                continue;
            }
            if (level.setBlock(pos, record.originalState(), Block.UPDATE_ALL)) {
                data.remove(dimension, pos);
                restored++;
            } else {
                failed++;
            }
        }
        // Former positions include stale and failed ones, and lichen cleanup runs once after every
        // position has been handled.
        List<BlockPos> formerPositions = new ArrayList<>(records.size());
        for (ResonanceRecord record : records) formerPositions.add(record.pos());
        GlowLichenManager.cleanupUnsupportedAround(level, formerPositions);
        return new RetractionResult(restored, stale, failed);
    }

    public static int count(ServerLevel level, UUID milestoneId) {
        return data(level.getServer()).forMilestone(dimension(level), milestoneId).size();
    }

    public static boolean canCover(ServerLevel level, BlockPos pos, BlockState state) {
        // The milestone core and blocks that are already resonant are never covered.
        if (state.is(ModBlocks.MILESTONE_CORE.get()) || isResonantState(state)) return false;
        // Both the state flag and a live block entity are checked; either one rejects the
        // position.
        if (state.hasBlockEntity() || level.getBlockEntity(pos) != null) return false;
        // Any fluid, including a waterlogged block, rejects the position.
        if (!state.getFluidState().isEmpty()) return false;
        if (state.isAir()) return true;
        float hardness = state.getDestroySpeed(level, pos);
        // Unbreakable blocks such as bedrock and barrier are never covered.
        return hardness >= 0.0F;
    }

    public static boolean isResonantState(BlockState state) {
        return state.is(ModBlocks.RESONANT_BLOCK.get()) || state.is(ModBlocks.YOUNG_RESONANT_BLOCK.get());
    }

    /**
     * Bernstein weights sum to 1; t = 0 returns p0, t = 1 returns p3, and t = 0.5 weighs the
     * points 0.125, 0.375, 0.375 and 0.125.
     */
    private static Vec3 cubicBezier(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double t) {
        double oneMinusT = 1.0D - t;
        double w0 = oneMinusT * oneMinusT * oneMinusT;
        double w1 = 3.0D * oneMinusT * oneMinusT * t;
        double w2 = 3.0D * oneMinusT * t * t;
        double w3 = t * t * t;
        return new Vec3(
                p0.x * w0 + p1.x * w1 + p2.x * w2 + p3.x * w3,
                p0.y * w0 + p1.y * w1 + p2.y * w2 + p3.y * w3,
                p0.z * w0 + p1.z * w1 + p2.z * w2 + p3.z * w3);
    }

    /**
     * Returns a uniform value in [-1, 1).
     */
    private static double symmetric(Random random) {
        return random.nextDouble() * 2.0D - 1.0D;
    }

    /**
     * Rotating the end before mixing makes swapped endpoints give a different seed and a different
     * path.
     */
    private static long tendrilSeed(BlockPos start, BlockPos end, UUID milestoneId) {
        long seed = start.asLong();
        seed ^= Long.rotateLeft(end.asLong(), 23);
        seed ^= milestoneId.getMostSignificantBits();
        seed ^= Long.rotateLeft(milestoneId.getLeastSignificantBits(), 41);
        return seed;
    }

    /**
     * The xor-shift and multiply steps spread small salt differences across all bits before the
     * value seeds Random.
     */
    private static long branchSeed(UUID milestoneId, long salt) {
        long seed = milestoneId.getMostSignificantBits();
        seed ^= Long.rotateLeft(milestoneId.getLeastSignificantBits(), 31);
        seed ^= Long.rotateLeft(salt, 17);
        seed ^= seed >>> 33;
        seed *= 0xff51afd7ed558ccdL;
        seed ^= seed >>> 33;
        return seed;
    }

    /**
     * Mixes the packed position with the milestone id; the low 16 bits divided by 65535 give a
     * value from 0.0 to 1.0 inclusive.
     */
    private static double positionNoise(BlockPos pos, UUID milestoneId) {
        long value = pos.asLong()
                ^ milestoneId.getMostSignificantBits()
                ^ Long.rotateLeft(milestoneId.getLeastSignificantBits(), 17);
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        value *= 0xc4ceb9fe1a85ec53L;
        value ^= value >>> 33;
        return (value & 0xFFFFL) / 65535.0D;
    }

    private static String dimension(ServerLevel level) {
        // The dimension key string, such as minecraft:overworld, that records are filed under.
        return level.dimension().location().toString();
    }

    public record GrowthResult(int covered, int skipped) {
    }

    public record GrowthVolumeResult(int covered, int skipped, int unloaded) {
    }

    public enum FadeOutcome {
        /** Verified as ours and transitioned to, or was already, the youth block. */
        FADED,
        /** Not ours, not tracked, or not a resonant state; no block was changed. */
        STALE,
        /** The chunk is not loaded. */
        UNLOADED,
        /** The block change was attempted but rejected. */
        FAILED
    }

    public enum RestoreOutcome {
        /**
         * The original state was set back and the record removed.
         */
        RESTORED,
        /**
         * The record is missing, owned by another milestone, or its block is no longer resonant;
         * in that last case the record is removed.
         */
        STALE,
        /**
         * Setting the original state was rejected; the record is kept.
         */
        FAILED,
        /** The chunk is not loaded. */
        UNLOADED
    }

    /**
     * Counts from one retract call: positions set back, records dropped because the block had
     * changed, and block changes rejected.
     */
    public record RetractionResult(int restored, int stale, int failed) {
    }
}
