/*
 * Handles player interaction with Milestone Cores on the server. It resolves the stored record for
 * a Core, records the first player to touch a pre-discovery node as its finder, gives each player
 * one catalog task, and records completions. Item tasks are completed by using the item on the
 * Core. Kill and advancement tasks are completed from the event hooks, which search every stored
 * record for the player's open matching task. Each `with…`/`complete…` call returns a record that
 * the code reassigns and saves through `MilestoneManager`. Contributor counts taken before and
 * after each change let `applyThresholds` fire broadcasts and state changes only when a threshold
 * is crossed.
 */
package net.pelvanor.milestone.milestone;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Predicate;

import net.pelvanor.milestone.blockentity.MilestoneCoreBlockEntity;
import net.pelvanor.milestone.menu.MilestoneMenu;
import net.pelvanor.milestone.resonance.RegenerationManager;
import net.pelvanor.milestone.resonance.RetractionManager;
import net.pelvanor.milestone.task.AdvancementTaskDefinition;
import net.pelvanor.milestone.task.ItemSubmissionTaskDefinition;
import net.pelvanor.milestone.task.KillTaskDefinition;
import net.pelvanor.milestone.task.MilestoneTaskCatalog;
import net.pelvanor.milestone.task.MilestoneTaskDefinition;
import net.pelvanor.milestone.task.TaskAssignment;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side rules for Milestone discovery and per-player contribution.
 *
 * <p>Any player can discover a pre-discovery node and is recorded as its finder. Each player is
 * given one task per Milestone and must personally complete it to count as a contributor.
 */
public final class MilestoneGameplayManager {

    /**
     * Static-only holder; never instantiated.
     */
    private MilestoneGameplayManager() {
    }

    /**
     * Runs discovery before assignment, so the first visitor is stored as finder before their task
     * is chosen. The menu then opens on a record that already holds both changes. The Core
     * position is written into the open-menu buffer alongside the container id.
     */
    public static void openMenu(ServerLevel level, BlockPos corePos, ServerPlayer player) {
        MilestoneRecord record = recordAt(level, corePos);
        if (record == null) {
            player.sendSystemMessage(Component.literal("This Core is not registered."));
            return;
        }
        // Both helpers may save a new record, so the local must be reassigned or later steps would
        // see stale data.
        record = discoverIfNeeded(level, record, player);
        record = ensureAssignment(level, record, player);
        String displayName = record.type().displayName();
        player.openMenu(new SimpleMenuProvider(
                        (containerId, inventory, menuPlayer) -> new MilestoneMenu(containerId, inventory, level, corePos),
                        Component.literal(displayName)),
                buffer -> buffer.writeBlockPos(corePos));
    }

    /**
     * An empty hand does nothing beyond opening the menu.
     */
    public static void useEmptyHand(ServerLevel level, BlockPos corePos, ServerPlayer player) {
        openMenu(level, corePos, player);
    }

    /**
     * Uses the same discovery and assignment sequence as `openMenu`, then tries to complete the
     * player's task with the held stack. Only item-submission tasks can succeed here. Other task
     * kinds only get an explanation of how they complete.
     */
    public static void useItem(ServerLevel level, BlockPos corePos, ServerPlayer player, ItemStack stack) {
        MilestoneRecord record = recordAt(level, corePos);
        if (record == null) {
            player.sendSystemMessage(Component.literal("This Core is not registered."));
            return;
        }
        record = discoverIfNeeded(level, record, player);
        record = ensureAssignment(level, record, player);
        // Guard for the case where the record returned by `ensureAssignment` still holds no entry
        // for this player.
        TaskAssignment assignment = record.assignment(player.getUUID()).orElse(null);
        if (assignment == null) {
            player.sendSystemMessage(Component.literal("The Core could not assign you a task."));
            return;
        }
        if (assignment.completed()) {
            player.sendSystemMessage(Component.literal("You have already contributed to this Milestone.").withStyle(ChatFormatting.GREEN));
            showStatus(player, record);
            return;
        }
        // A task id with no catalog entry stops here without changing the record.
        var genericDefinition = MilestoneTaskCatalog.get(record, assignment.taskId());
        if (genericDefinition == null) {
            player.sendSystemMessage(Component.literal("Your assigned task is missing from the task catalog."));
            return;
        }
        if (genericDefinition instanceof ItemSubmissionTaskDefinition definition) {
            // The stack must be the requested item and at least the requested size. For example,
            // if the task asks for 16 and the stack holds 10, the offering is rejected and the
            // clue is repeated.
            if (!stack.is(definition.item()) || stack.getCount() < definition.count()) {
                player.sendSystemMessage(Component.literal("The Core rejects this offering.").withStyle(ChatFormatting.RED));
                player.sendSystemMessage(Component.literal("Your clue: " + definition.clue()).withStyle(ChatFormatting.AQUA));
                return;
            }
            // Creative-mode players (`instabuild`) complete the task without losing the items.
            if (!player.getAbilities().instabuild) {
                stack.shrink(definition.count());
            }
            completeContribution(level, record, player,
                    Component.literal("The Core accepts your contribution.").withStyle(ChatFormatting.GREEN));
            return;
        }
        // Kill and advancement tasks cannot be handed in, so the player is told how that task
        // completes instead.
        player.sendSystemMessage(Component.literal("This objective does not accept an item submission.").withStyle(ChatFormatting.YELLOW));
        player.sendSystemMessage(Component.literal(completionInstruction(genericDefinition)).withStyle(ChatFormatting.AQUA));
    }

    /** Assigns a task from the catalog to the player if they do not have one on this Milestone yet. */
    public static MilestoneRecord ensureAssignment(ServerLevel level, MilestoneRecord record, ServerPlayer player) {
        // An existing assignment, completed or not, is kept unchanged and nothing is saved.
        if (record.assignment(player.getUUID()).isPresent()) return record;
        var definition = MilestoneTaskCatalog.choose(record, player);
        // A new assignment starts uncompleted, stamped with the current game time, with -1L in its
        // last field.
        TaskAssignment assignment = new TaskAssignment(player.getUUID(), definition.id(), false, level.getGameTime(), -1L);
        record = record.withAssignment(assignment);
        return MilestoneManager.save(level, record);
    }

    /**
     * Overload for callers holding only a UUID. A player not found in the server's player list
     * gets no assignment, and the record comes back unchanged.
     */
    public static MilestoneRecord ensureAssignment(ServerLevel level, MilestoneRecord record, UUID playerId) {
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
        if (player == null) return record;
        return ensureAssignment(level, record, player);
    }

    /**
     * Read-only; sends a chat summary and changes nothing.
     */
    public static void showStatus(ServerPlayer player, MilestoneRecord record) {
        player.sendSystemMessage(Component.literal("──────── MILESTONE ────────").withStyle(ChatFormatting.DARK_AQUA));
        player.sendSystemMessage(Component.literal(record.type().displayName()).withStyle(ChatFormatting.AQUA));
        player.sendSystemMessage(Component.literal("State: " + record.state().name()).withStyle(ChatFormatting.GRAY));
        TaskAssignment assignment = record.assignment(player.getUUID()).orElse(null);
        if (assignment == null) {
            player.sendSystemMessage(Component.literal("Your task: not assigned yet").withStyle(ChatFormatting.YELLOW));
        } else {
            var definition = MilestoneTaskCatalog.get(record, assignment.taskId());
            // A task id missing from the catalog shows as "Unknown task", and the
            // completion-instruction line is skipped.
            String clue = definition == null ? "Unknown task" : definition.clue();
            player.sendSystemMessage(Component.literal("Your task: " + clue).withStyle(ChatFormatting.AQUA));
            if (definition != null) {
                player.sendSystemMessage(Component.literal(completionInstruction(definition)).withStyle(ChatFormatting.GRAY));
            }
            player.sendSystemMessage(Component.literal("Your status: " + (assignment.completed() ? "COMPLETE" : "INCOMPLETE")).withStyle(assignment.completed() ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        }
        int contributors = record.contributorCount();
        int required = record.type().minimumContributors();
        player.sendSystemMessage(Component.literal("Contributors: " + contributors + "/" + required + " required").withStyle(ChatFormatting.GOLD));
        // A null result means no threshold lies above the current contributor count.
        MilestoneType.RewardThreshold next = record.type().nextThresholdAfter(contributors);
        if (next != null) {
            player.sendSystemMessage(Component.literal("Next unlock: " + next.contributors() + " contributors — " + next.description()).withStyle(ChatFormatting.LIGHT_PURPLE));
        } else {
            player.sendSystemMessage(Component.literal("All current participation rewards unlocked.").withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        player.sendSystemMessage(Component.literal("───────────────────────────").withStyle(ChatFormatting.DARK_AQUA));
    }

    /** Clears one player's assignment and recomputes the Milestone's progress state. */
    public static MilestoneRecord resetPlayerTask(ServerLevel level, MilestoneRecord record, UUID playerId) {
        // Clearing an assignment can lower the contributor count, so the state is recomputed from
        // the new count before saving.
        MilestoneRecord updated = record.resetAssignment(playerId);
        return MilestoneManager.save(level, normalizeProgressState(level, updated));
    }

    /** Replaces the player's task with a different catalog entry. */
    public static MilestoneRecord rerollPlayerTask(ServerLevel level, MilestoneRecord record, ServerPlayer player) {
        // An absent assignment becomes an empty previous id, which sends the choice through plain
        // `choose` instead of `chooseDifferent`.
        TaskAssignment existing = record.assignment(player.getUUID()).orElse(null);
        String previousId = existing == null ? "" : existing.taskId();
        MilestoneRecord cleared = record.resetAssignment(player.getUUID());
        // The cleared, renormalized record is saved before a replacement is chosen, so the catalog
        // picks against the updated record.
        cleared = MilestoneManager.save(level, normalizeProgressState(level, cleared));
        var definition = previousId.isEmpty()
                ? MilestoneTaskCatalog.choose(cleared, player)
                : MilestoneTaskCatalog.chooseDifferent(cleared, player, previousId);
        TaskAssignment replacement = new TaskAssignment(player.getUUID(), definition.id(), false, level.getGameTime(), -1L);
        return MilestoneManager.save(level, cleared.withAssignment(replacement));
    }

    /**
     * Adds one contributor with a random id; see `addFakeContributors`.
     */
    public static MilestoneRecord addFakeContributor(ServerLevel level, MilestoneRecord record) {
        return addFakeContributors(level, record, 1);
    }

    /** Adds contributors with random ids, applying reward thresholds after each one. */
    public static MilestoneRecord addFakeContributors(ServerLevel level, MilestoneRecord record, int amount) {
        // Negative amounts are treated as zero, so the loop does not run and the record is
        // returned unchanged.
        int count = Math.max(0, amount);
        MilestoneRecord updated = record;
        for (int i = 0; i < count; i++) {
            int before = updated.contributorCount();
            updated = updated.withContributor(UUID.randomUUID());
            // Each added contributor is saved before thresholds are applied. `applyThresholds` may
            // save again through `setState`.
            MilestoneManager.save(level, updated);
            // Counts are taken around a single addition. Each threshold reached during the loop is
            // therefore announced at the step that reaches it, not skipped or repeated.
            updated = applyThresholds(level, updated, before, updated.contributorCount());
        }
        return updated;
    }

    /** Clears the contribution progress of one Milestone. */
    public static MilestoneRecord clearContributors(ServerLevel level, MilestoneRecord record) {
        // Unlike `resetPlayerTask`, the returned record is saved without passing through
        // `normalizeProgressState`.
        MilestoneRecord updated = record.clearContributionProgress();
        return MilestoneManager.save(level, updated);
    }

    /** Resolves the record for a Core block position, registering it if missing; null when there is no Core. */
    public static MilestoneRecord recordAt(ServerLevel level, BlockPos corePos) {
        // A Core block entity without a stored record gets a new record registered here. Positions
        // without a Core block entity return null.
        if (level.getBlockEntity(corePos) instanceof MilestoneCoreBlockEntity core) {
            return MilestoneManager.get(level.getServer(), core.getMilestoneId())
                    .orElseGet(() -> MilestoneManager.register(level, core));
        }
        return null;
    }

    /**
     * Completes any open kill task on any Milestone whose target type is exactly the killed entity
     * type.
     */
    public static void onPlayerKill(ServerPlayer player, EntityType<?> killedType) {
        completeMatchingWorldTasks(player,
                definition -> definition instanceof KillTaskDefinition killTask && killTask.target() == killedType,
                Component.literal("The Core acknowledges your hunt.").withStyle(ChatFormatting.GREEN));
    }

    /**
     * Completes any open advancement task whose advancement id equals the one just earned.
     */
    public static void onAdvancementEarned(ServerPlayer player, ResourceLocation advancementId) {
        completeMatchingWorldTasks(player,
                definition -> definition instanceof AdvancementTaskDefinition advancementTask
                        && advancementTask.advancementId().equals(advancementId),
                Component.literal("The Core acknowledges your achievement.").withStyle(ChatFormatting.GREEN));
    }

    /**
     * Shared by both event hooks. One event can complete tasks on several Milestones if the player
     * holds a matching open task on each.
     */
    private static void completeMatchingWorldTasks(ServerPlayer player, Predicate<MilestoneTaskDefinition> matcher,
                                                   Component successMessage) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // Scan every registered Milestone, not only those in the player's current level.
        for (MilestoneRecord record : new ArrayList<>(MilestoneManager.data(server).all())) {
            TaskAssignment assignment = record.assignment(player.getUUID()).orElse(null);
            if (assignment == null || assignment.completed()) continue;
            MilestoneTaskDefinition definition = MilestoneTaskCatalog.get(record, assignment.taskId());
            if (definition == null || !matcher.test(definition)) continue;
            // The record's own dimension is used, so completion is saved against the level where
            // its Core lives. If that dimension string does not resolve to a level, the record is
            // skipped.
            ServerLevel owningLevel = MilestoneManager.levelFor(server, record);
            if (owningLevel == null) continue;
            completeContribution(owningLevel, record, player, successMessage);
        }
    }

    /**
     * Counts before and after `completeTask`, saves, announces the new count to the whole server,
     * then applies thresholds and shows status. For example, with a minimum of 3, going from 2 to
     * 3 contributors moves the record to `ACTIVE` inside `applyThresholds`.
     */
    private static MilestoneRecord completeContribution(ServerLevel level, MilestoneRecord record, ServerPlayer player,
                                                       Component successMessage) {
        int before = record.contributorCount();
        record = record.completeTask(player.getUUID(), level.getGameTime());
        MilestoneManager.save(level, record);
        int after = record.contributorCount();
        player.sendSystemMessage(successMessage);
        broadcast(level.getServer(), Component.literal(player.getScoreboardName() + " contributed to " + record.type().displayName()
                + " (" + after + "/" + record.type().minimumContributors() + ").").withStyle(ChatFormatting.GOLD));
        record = applyThresholds(level, record, before, after);
        showStatus(player, record);
        return record;
    }

    /**
     * Maps the task kind to the line shown under the clue. Any other definition type gets the
     * unknown text.
     */
    public static String completionInstruction(MilestoneTaskDefinition definition) {
        if (definition instanceof ItemSubmissionTaskDefinition) return "Submission: bring the requested offering to this Core.";
        if (definition instanceof KillTaskDefinition) return "Completion: automatic when you personally land the killing blow.";
        if (definition instanceof AdvancementTaskDefinition) return "Completion: automatic when you earn the requested advancement.";
        return "Completion method unknown.";
    }

    /**
     * Acts only in the four pre-discovery states, so later visitors never replace the finder. On
     * discovery it saves the finder and game time, cancels regeneration for this Milestone, and
     * starts retraction at its Core position.
     */
    private static MilestoneRecord discoverIfNeeded(ServerLevel level, MilestoneRecord record, ServerPlayer finder) {
        if (!isPreDiscovery(record.state())) return record;
        record = record.withDiscovery(finder.getUUID(), level.getGameTime());
        MilestoneManager.save(level, record);
        RegenerationManager.cancelMilestone(level.getServer(), record.id());
        RetractionManager.start(level, record.corePos(), record.id());
        broadcast(level.getServer(), Component.literal(finder.getScoreboardName() + " discovered "
                + record.type().displayName() + ".").withStyle(ChatFormatting.AQUA));
        finder.sendSystemMessage(Component.literal("You are recorded as this Milestone's finder.").withStyle(ChatFormatting.GOLD));
        return record;
    }

    /**
     * `DORMANT`, `GERMINATING`, `RISING` and `BLOOMING` count as undiscovered. Any other state is
     * treated as already discovered.
     */
    private static boolean isPreDiscovery(MilestoneState state) {
        return state == MilestoneState.DORMANT
                || state == MilestoneState.GERMINATING
                || state == MilestoneState.RISING
                || state == MilestoneState.BLOOMING;
    }

    /**
     * A threshold fires only when the count crosses it: at 5 contributors, going from 4 to 5
     * fires, but going from 5 to 6 does not. A threshold with no unlock is always announced. One
     * with an unlock is announced only when the unlock is new to the server.
     */
    private static MilestoneRecord applyThresholds(ServerLevel level, MilestoneRecord record, int before, int after) {
        for (MilestoneType.RewardThreshold threshold : record.type().thresholds()) {
            if (before < threshold.contributors() && after >= threshold.contributors()) {
                boolean newlyUnlocked = threshold.unlock() == null
                        || MilestoneProgressionManager.unlock(level.getServer(), threshold.unlock());
                if (newlyUnlocked) {
                    broadcast(level.getServer(), Component.literal(record.type().displayName() + ": "
                            + threshold.description() + " (" + threshold.contributors() + " contributors).")
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
                }
            }
        }
        // Reaching the minimum makes the record `ACTIVE`, unless it is already `COMPLETED`.
        if (before < record.type().minimumContributors() && after >= record.type().minimumContributors()
                && record.state() != MilestoneState.COMPLETED) {
            record = MilestoneManager.setState(level, record, MilestoneState.ACTIVE);
        }
        // Checked after the `ACTIVE` step, so a change that crosses both the minimum and the final
        // threshold ends as `COMPLETED`. This test uses `after` alone, not a crossing.
        if (after >= record.type().finalThreshold() && record.state() != MilestoneState.COMPLETED) {
            record = MilestoneManager.setState(level, record, MilestoneState.COMPLETED);
        }
        return record;
    }

    /**
     * Derives the state from the finder and the count alone, then saves it through `setState`. For
     * example, with a minimum of 3 and a final threshold of 10, a discovered record with 5
     * contributors becomes `ACTIVE`, and one with 2 becomes `DISCOVERED`. A record with no finder
     * becomes `DORMANT` whatever its count.
     */
    private static MilestoneRecord normalizeProgressState(ServerLevel level, MilestoneRecord record) {
        int count = record.contributorCount();
        MilestoneState desired;
        if (record.discoveredBy() == null) {
            desired = MilestoneState.DORMANT;
        } else if (count >= record.type().finalThreshold()) {
            desired = MilestoneState.COMPLETED;
        } else if (count >= record.type().minimumContributors()) {
            desired = MilestoneState.ACTIVE;
        } else {
            desired = MilestoneState.DISCOVERED;
        }
        return MilestoneManager.setState(level, record, desired);
    }

    /**
     * `false` sends the message to chat rather than the action-bar overlay.
     */
    private static void broadcast(MinecraftServer server, Component component) {
        server.getPlayerList().broadcastSystemMessage(component, false);
    }
}
