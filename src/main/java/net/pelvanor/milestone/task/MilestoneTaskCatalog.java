/*
 * Holds one fixed task pool per Milestone type and picks tasks for players. tasksFor maps a type
 * to its immutable list, and indexOf, byIndex and get look definitions up by id or position.
 * choose and chooseDifferent treat the pool as a ring that starts at a computed index. They first
 * skip tasks assigned to others and then allow reuse. Both filter candidates through
 * isAvailableTo, which excludes advancement tasks that the player has finished or that the server
 * does not know.
 */
package net.pelvanor.milestone.task;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.pelvanor.milestone.milestone.MilestoneRecord;
import net.pelvanor.milestone.milestone.MilestoneType;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;

public final class MilestoneTaskCatalog {
	/**
	 * List order matters: choosing rotates by index and indexOf and byIndex expose indices, so
	 * reordering changes which task a player receives. Lookups return the first id match, so ids
	 * must stay unique within a pool.
	 */
	private static final List<MilestoneTaskDefinition> GENERIC_TASKS = List.of(
			new ItemSubmissionTaskDefinition("oak_fruit", Items.APPLE, 4,
					"Bring four fruits most often found beneath oak leaves."),
			new ItemSubmissionTaskDefinition("common_metal", Items.IRON_INGOT, 16,
					"Offer sixteen bars smelted from the world's most familiar metal."),
			new ItemSubmissionTaskDefinition("geode_heart", Items.AMETHYST_SHARD, 8,
					"Bring eight purple shards broken from a geode's heart."),
			new ItemSubmissionTaskDefinition("living_redstone", Items.REDSTONE, 32,
					"Offer thirty-two dusts capable of carrying a signal."),
			new ItemSubmissionTaskDefinition("slime_remains", Items.SLIME_BALL, 4,
					"Bring four sticky remnants of a creature that refuses to stay still."),
			new ItemSubmissionTaskDefinition("enchanters_blue", Items.LAPIS_LAZULI, 16,
					"Offer sixteen blue stones prized by enchanters."),
			new ItemSubmissionTaskDefinition("worked_hide", Items.LEATHER, 8,
					"Bring eight pieces of worked hide."),
			new ItemSubmissionTaskDefinition("hive_sweetness", Items.HONEY_BOTTLE, 4,
					"Bring four bottles filled with the sweetness of a hive."),
			new KillTaskDefinition("hunt_enderman", EntityType.ENDERMAN,
					"Personally bring down a tall wanderer that slips between spaces."),
			new KillTaskDefinition("hunt_witch", EntityType.WITCH,
					"Personally silence a hostile brewer before another potion can be thrown."),
			new KillTaskDefinition("hunt_pillager", EntityType.PILLAGER,
					"Personally defeat one of the crossbow-bearing raiders."),
			new KillTaskDefinition("hunt_ravager", EntityType.RAVAGER,
					"Personally fell the great beast that charges beside a raid."),
			new AdvancementTaskDefinition("advance_trade",
					ResourceLocation.parse("minecraft:adventure/trade"),
					"Complete the advancement earned by making a fair deal with a villager."),
			new AdvancementTaskDefinition("advance_take_aim",
					ResourceLocation.parse("minecraft:adventure/shoot_arrow"),
					"Complete the advancement earned by successfully striking a target with an arrow."),
			new AdvancementTaskDefinition("advance_enchant",
					ResourceLocation.parse("minecraft:story/enchant_item"),
					"Complete the advancement earned by enchanting an item at a table."),
			new AdvancementTaskDefinition("advance_monster_hunter",
					ResourceLocation.parse("minecraft:adventure/kill_a_mob"),
					"Complete the advancement earned by defeating a hostile creature."));

	/**
	 * Pool for NETHER_GATE Milestones. Its ids share no value with the generic pool, so an id
	 * identifies its pool.
	 */
	private static final List<MilestoneTaskDefinition> NETHER_GATE_TASKS = List.of(
			new ItemSubmissionTaskDefinition("nether_obsidian", Items.OBSIDIAN, 8,
					"Offer eight blocks born where water conquers a source of lava."),
			new ItemSubmissionTaskDefinition("nether_gold", Items.GOLD_INGOT, 24,
					"Offer twenty-four bars of the metal prized beyond the gate."),
			new ItemSubmissionTaskDefinition("nether_pearls", Items.ENDER_PEARL, 4,
					"Bring four pearls taken from wanderers that step between spaces."),
			new ItemSubmissionTaskDefinition("nether_diamond", Items.DIAMOND, 2,
					"Offer two stones found only after reaching the deepest veins of the Overworld."),
			new ItemSubmissionTaskDefinition("nether_golden_apple", Items.GOLDEN_APPLE, 1,
					"Bring a fruit wrapped in gold, prepared for a dangerous crossing."),
			new ItemSubmissionTaskDefinition("nether_flint_steel", Items.FLINT_AND_STEEL, 1,
					"Offer the simple tool used to wake a frame of obsidian."),
			new KillTaskDefinition("nether_hunt_enderman", EntityType.ENDERMAN,
					"Personally defeat an Enderman and prove you can survive a creature touched by another realm."),
			new KillTaskDefinition("nether_hunt_witch", EntityType.WITCH,
					"Personally defeat a witch and endure a battle fought through fire, poison, and potions."),
			new KillTaskDefinition("nether_hunt_evoker", EntityType.EVOKER,
					"Personally defeat an Evoker, one of the Overworld's most dangerous spellcasters."),
			new KillTaskDefinition("nether_hunt_ravager", EntityType.RAVAGER,
					"Personally bring down a Ravager during a raid."),
			new AdvancementTaskDefinition("nether_advance_diamond",
					ResourceLocation.parse("minecraft:story/mine_diamond"),
					"Earn the advancement for obtaining diamonds from the depths."),
			new AdvancementTaskDefinition("nether_advance_hot_stuff",
					ResourceLocation.parse("minecraft:story/lava_bucket"),
					"Earn the advancement for filling a bucket with lava."),
			new AdvancementTaskDefinition("nether_advance_voluntary_exile",
					ResourceLocation.parse("minecraft:adventure/voluntary_exile"),
					"Earn the advancement tied to defeating an ominous raid captain."),
			new AdvancementTaskDefinition("nether_advance_hero",
					ResourceLocation.parse("minecraft:adventure/hero_of_the_village"),
					"Earn the advancement granted for successfully defending a village from a raid."));

	private MilestoneTaskCatalog() {
	}

	public static List<MilestoneTaskDefinition> tasksFor(MilestoneRecord record) {
		return tasksFor(record.type());
	}

	/**
	 * The switch expression has no default, so a new MilestoneType constant will not compile until
	 * a case is added here.
	 */
	public static List<MilestoneTaskDefinition> tasksFor(MilestoneType type) {
		return switch (type) {
			case GENERIC -> GENERIC_TASKS;
			case NETHER_GATE -> NETHER_GATE_TASKS;
		};
	}

	/**
	 * Returns -1 for an unknown id, which chooseDifferent treats as starting from index 0.
	 */
	public static int indexOf(MilestoneType type, String id) {
		List<MilestoneTaskDefinition> tasks = tasksFor(type);
		for (int i = 0; i < tasks.size(); i++) {
			if (tasks.get(i).id().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null rather than throwing for a negative or too-large index.
	 */
	public static MilestoneTaskDefinition byIndex(MilestoneType type, int index) {
		List<MilestoneTaskDefinition> tasks = tasksFor(type);
		return index >= 0 && index < tasks.size() ? tasks.get(index) : null;
	}

	/**
	 * Returns null for an id that is not in this Milestone's pool.
	 */
	public static MilestoneTaskDefinition get(MilestoneRecord record, String id) {
		for (MilestoneTaskDefinition definition : tasksFor(record)) {
			if (definition.id().equals(id)) {
				return definition;
			}
		}
		return null;
	}

	/**
	 * Rotates over the Milestone's task pool with a deterministic offset derived from the
	 * Milestone and player IDs, preferring tasks not yet assigned to anyone.
	 */
	public static MilestoneTaskDefinition choose(MilestoneRecord record, ServerPlayer player) {
		List<MilestoneTaskDefinition> pool = tasksFor(record);
		if (pool.isEmpty()) {
			throw new IllegalStateException("Milestone task pool is empty");
		}

		// Gathers the tasks of every assignment, including the player's own and completed ones, so
		// the first pass prefers tasks nobody has held.
		Set<String> used = new HashSet<>();
		for (TaskAssignment assignment : record.assignments().values()) {
			used.add(assignment.taskId());
		}

		UUID playerId = player.getUUID();
		// The XOR folds both ids into one long, so the start index depends only on the Milestone
		// and player and is the same on every call.
		long mixed = record.id().getMostSignificantBits()
				^ record.id().getLeastSignificantBits()
				^ playerId.getMostSignificantBits()
				^ Long.rotateLeft(playerId.getLeastSignificantBits(), 17);
		// floorMod keeps the start within the pool even for a negative hash; with 16 tasks, a hash
		// of -5 gives start 11.
		int start = Math.floorMod(Long.hashCode(mixed), pool.size());
		for (int offset = 0; offset < pool.size(); offset++) {
			// Indices wrap around the ring: with start 14 in a pool of 16, offset 3 picks index 1.
			MilestoneTaskDefinition candidate = pool.get((start + offset) % pool.size());
			if (!used.contains(candidate.id()) && isAvailableTo(player, candidate)) {
				return candidate;
			}
		}

		// If every task available to this player is already assigned, allow reuse.
		for (int offset = 0; offset < pool.size(); offset++) {
			MilestoneTaskDefinition candidate = pool.get((start + offset) % pool.size());
			if (isAvailableTo(player, candidate)) {
				return candidate;
			}
		}

		// Reached only if no task is available to the player. Both pools above contain item tasks,
		// which isAvailableTo always accepts, so that cannot happen with them.
		throw new IllegalStateException("Milestone task pool has no task available to this player");
	}

	/**
	 * Rotates from the slot after the previous task, excluding the previous task itself. With 16
	 * tasks and the previous at index 15, the search starts at 0. Only other players' assignments
	 * count as used, so the player's own earlier tasks may come back.
	 */
	public static MilestoneTaskDefinition chooseDifferent(MilestoneRecord record, ServerPlayer player,
			String previousTaskId) {
		List<MilestoneTaskDefinition> pool = tasksFor(record);
		if (pool.isEmpty()) {
			throw new IllegalStateException("Milestone task pool is empty");
		}

		Set<String> usedByOthers = new HashSet<>();
		for (TaskAssignment assignment : record.assignments().values()) {
			if (!assignment.playerId().equals(player.getUUID())) {
				usedByOthers.add(assignment.taskId());
			}
		}

		int previousIndex = indexOf(record.type(), previousTaskId);
		int start = previousIndex < 0 ? 0 : (previousIndex + 1) % pool.size();
		for (int offset = 0; offset < pool.size(); offset++) {
			MilestoneTaskDefinition candidate = pool.get((start + offset) % pool.size());
			if (!candidate.id().equals(previousTaskId)
					&& !usedByOthers.contains(candidate.id())
					&& isAvailableTo(player, candidate)) {
				return candidate;
			}
		}

		// The second pass drops the "used by others" filter but still never returns the previous
		// task.
		for (int offset = 0; offset < pool.size(); offset++) {
			MilestoneTaskDefinition candidate = pool.get((start + offset) % pool.size());
			if (!candidate.id().equals(previousTaskId) && isAvailableTo(player, candidate)) {
				return candidate;
			}
		}

		// Only reached when no other task is available; choose applies no exclusion, so it may
		// return previousTaskId.
		return choose(record, player);
	}

	/**
	 * Only advancement tasks can be unavailable; kill and item tasks are accepted for every
	 * player. A player with no server, or an advancement id the server does not know, makes the
	 * task unavailable.
	 */
	public static boolean isAvailableTo(ServerPlayer player, MilestoneTaskDefinition definition) {
		if (definition instanceof AdvancementTaskDefinition advancementTask) {
			MinecraftServer server = player.getServer();
			if (server == null) {
				return false;
			}
			AdvancementHolder advancement = server.getAdvancements().get(advancementTask.advancementId());
			return advancement != null && !player.getAdvancements().getOrStartProgress(advancement).isDone();
		}
		return true;
	}
}
