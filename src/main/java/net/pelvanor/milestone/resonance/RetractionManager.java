/*
 * Retracts a Milestone's Resonance by walking one ordered list of positions with two cursors.
 * start cancels growth and regeneration, collects the Milestone's Resonance records, and sorts
 * them farthest-first from the core with a small hash jitter. It then stores a RetractionPlan in
 * overworld SavedData. On every second server tick, onServerTick moves each plan's fade cursor up
 * to twelve positions, then lets its restore cursor follow 48 positions behind until fading ends.
 * A plan is dropped after glow-lichen cleanup once every position is restored; otherwise its
 * cursors are written back only if they moved.
 */
package net.pelvanor.milestone.resonance;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.pelvanor.milestone.world.RetractionSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Cursor-based manager for retracting a Milestone's Resonance. Pending plans are
 * persisted in SavedData, so saves and chunk unloads do not lose retraction progress.
 */
public final class RetractionManager {
	/**
	 * Ticks between steps: with 2, plans advance only on server ticks whose count is even.
	 */
	public static final int RETRACTION_TICK_INTERVAL = 2;
	/**
	 * Per plan and per step, each cursor moves at most this far, so one step does up to 12 fades
	 * and 12 restores.
	 */
	public static final int BLOCKS_PER_STEP = 12;
	/**
	 * Gap the restore cursor keeps behind the fade cursor while fading continues; with fade cursor
	 * 60 of 200, restoring may reach only index 12.
	 */
	public static final int YOUNG_TRAIL_POSITIONS = 48;

	private static final SavedData.Factory<RetractionSavedData> FACTORY = new SavedData.Factory<>(
			RetractionSavedData::create,
			RetractionSavedData::load);

	private RetractionManager() {
	}

	/**
	 * Plans for every dimension share one SavedData kept in the overworld under
	 * "milestone_retraction", created empty on first access.
	 */
	public static RetractionSavedData data(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "milestone_retraction");
	}

	public static Optional<RetractionPlan> get(MinecraftServer server, UUID milestoneId) {
		return data(server).get(milestoneId);
	}

	/**
	 * Refuses an already retracting Milestone before cancelling anything. Growth and regeneration
	 * are cancelled before the records are checked, so a "no Resonance" failure can still report
	 * cancelledGrowth as true.
	 */
	public static StartResult start(ServerLevel level, BlockPos corePos, UUID milestoneId) {
		RetractionSavedData data = data(level.getServer());
		if (data.get(milestoneId).isPresent()) {
			return new StartResult(false, 0, false, "This Milestone is already retracting.");
		}

		// Retraction supersedes any in-progress growth or regeneration for this Milestone.
		boolean cancelledGrowth = GrowthManager.cancel(level.getServer(), milestoneId);
		RegenerationManager.cancelMilestone(level.getServer(), milestoneId);

		List<ResonanceRecord> records = ResonanceManager.records(level, milestoneId);
		if (records.isEmpty()) {
			return new StartResult(false, 0, cancelledGrowth, "This Milestone has no Resonance to retract.");
		}

		List<BlockPos> ordered = new ArrayList<>(records.size());
		for (ResonanceRecord record : records) {
			// An immutable copy is stored because the plan keeps these positions across ticks and
			// saves.
			ordered.add(record.pos().immutable());
		}
		// Fade the far side of the structure first.
		ordered.sort(Comparator.<BlockPos>comparingDouble(pos -> retractionScore(pos, corePos, milestoneId)).reversed());

		RetractionPlan plan = RetractionPlan.fresh(milestoneId, level.dimension().location().toString(),
				corePos, ordered);
		// Both cursors start at 0, and the next eligible tick begins fading from index 0.
		data.put(plan);
		return new StartResult(true, ordered.size(), cancelledGrowth, null);
	}

	/**
	 * Only drops the plan; positions already faded are not restored here. Returns whether a plan
	 * existed.
	 */
	public static boolean cancel(MinecraftServer server, UUID milestoneId) {
		RetractionSavedData data = data(server);
		if (data.get(milestoneId).isEmpty()) {
			return false;
		}
		data.remove(milestoneId);
		return true;
	}

	public static void onServerTick(ServerTickEvent.Post event) {
		MinecraftServer server = event.getServer();
		if (server.getTickCount() % RETRACTION_TICK_INTERVAL != 0) {
			return;
		}

		RetractionSavedData data = data(server);
		// Iterate over a copy because plans are removed or replaced during the loop.
		ArrayList<RetractionPlan> plans = new ArrayList<>(data.all());
		for (RetractionPlan plan : plans) {
			// A plan whose dimension is not currently loaded is skipped and kept unchanged for
			// later ticks.
			ServerLevel level = findLevel(server, plan.dimension());
			if (level == null) {
				continue;
			}

			int fadeCursor = plan.fadeCursor();
			int restoreCursor = plan.restoreCursor();
			int fadedThisStep = 0;
			while (fadeCursor < plan.totalPositions() && fadedThisStep < BLOCKS_PER_STEP) {
				BlockPos pos = plan.positions().get(fadeCursor);
				ResonanceManager.FadeOutcome outcome = ResonanceManager.fadeOwnedForRetraction(
						level, pos, plan.milestoneId());
				// An unloaded position stops this plan's fading without moving the cursor, so the
				// same position is retried next step; any other outcome counts as handled.
				if (outcome == ResonanceManager.FadeOutcome.UNLOADED) {
					break;
				}
				fadeCursor++;
				fadedThisStep++;
			}

			// While fading is in progress, restoration trails the fade frontier by
			// YOUNG_TRAIL_POSITIONS; once fading finishes it may catch up fully.
			int restoreLimit;
			if (fadeCursor >= plan.totalPositions()) {
				restoreLimit = fadeCursor;
			} else {
				// The clamp keeps the limit at 0 while fewer than 48 positions have faded.
				restoreLimit = Math.max(0, fadeCursor - YOUNG_TRAIL_POSITIONS);
			}

			int restoredThisStep = 0;
			while (restoreCursor < restoreLimit && restoredThisStep < BLOCKS_PER_STEP) {
				BlockPos pos = plan.positions().get(restoreCursor);
				ResonanceManager.RestoreOutcome outcome = ResonanceManager.restoreOwned(level, pos, plan.milestoneId());
				// As with fading, an unloaded position halts restoring here and is retried on a
				// later step.
				if (outcome == ResonanceManager.RestoreOutcome.UNLOADED) {
					break;
				}
				restoreCursor++;
				restoredThisStep++;
			}

			// Finished only when the restore cursor reaches the end, which can happen only after
			// fading has finished, because the limit lags otherwise.
			if (restoreCursor >= plan.totalPositions()) {
				GlowLichenManager.cleanupUnsupportedAround(level, plan.positions());
				data.remove(plan.milestoneId());
			} else if (fadeCursor != plan.fadeCursor() || restoreCursor != plan.restoreCursor()) {
				data.put(plan.withCursors(fadeCursor, restoreCursor));
			}
		}
	}

	/**
	 * Score is squared distance from the core plus a jitter in [0, 3]. Positions at squared
	 * distance 100 and 102 can swap order, for example with 100+2.5 against 102+0, but 100 and 104
	 * never can.
	 */
	private static double retractionScore(BlockPos pos, BlockPos corePos, UUID milestoneId) {
		double dx = pos.getX() - corePos.getX();
		double dy = pos.getY() - corePos.getY();
		double dz = pos.getZ() - corePos.getZ();
		double distanceSquared = dx * dx + dy * dy + dz * dz;

		long mixed = pos.asLong()
				^ milestoneId.getMostSignificantBits()
				^ Long.rotateLeft(milestoneId.getLeastSignificantBits(), 23);
		mixed = mix64(mixed);
		// Deterministic hash jitter loosens the ordering of positions at similar distances,
		// so the fade is not a perfectly rigid radial sweep.
		double jitter = (mixed & 0xFFFFL) / 65535.0D;
		return distanceSquared + jitter * 3.0D;
	}

	/**
	 * Alternating xor-shifts and multiplications spread every input bit across the result, so
	 * neighbouring packed positions get unrelated low bits.
	 */
	private static long mix64(long value) {
		value ^= value >>> 33;
		value *= 0xFF51AFD7ED558CCDL;
		value ^= value >>> 33;
		value *= 0xC4CEB9FE1A85EC53L;
		value ^= value >>> 33;
		return value;
	}

	/**
	 * Matches the dimension string saved in the plan against each loaded level, and returns null
	 * when none matches.
	 */
	private static ServerLevel findLevel(MinecraftServer server, String dimension) {
		for (ServerLevel level : server.getAllLevels()) {
			if (level.dimension().location().toString().equals(dimension)) {
				return level;
			}
		}
		return null;
	}

	/**
	 * failureReason is null exactly when started is true; plannedPositions is 0 on failure.
	 */
	public record StartResult(boolean started, int plannedPositions, boolean cancelledGrowth, String failureReason) {
	}
}
