/*
 * Registers the operator-only "/milestone" command tree and carries out each subcommand against
 * the nearest registered Milestone Core or the block the player is looking at. Every handler takes
 * the command source, finds a Milestone record through MilestoneManager.nearest within one of the
 * radius constants, and hands the work to the matching manager (resonance, growth, retraction,
 * regeneration, gameplay, progression or public gateway). The handler then reports the outcome to
 * the sender. Handlers return 0 on failure and a positive count or 1 on success, which Brigadier
 * passes on as the command result. No state is kept here beyond the constant radii, so subcommands
 * can run in any order.
 */
package net.pelvanor.milestone.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.pelvanor.milestone.blockentity.MilestoneCoreBlockEntity;
import net.pelvanor.milestone.gateway.GatewayPortalArea;
import net.pelvanor.milestone.gateway.PublicGatewayManager;
import net.pelvanor.milestone.gateway.PublicGatewayRecord;
import net.pelvanor.milestone.milestone.MilestoneGameplayManager;
import net.pelvanor.milestone.milestone.MilestoneManager;
import net.pelvanor.milestone.milestone.MilestoneProgressionManager;
import net.pelvanor.milestone.milestone.MilestoneRecord;
import net.pelvanor.milestone.milestone.MilestoneState;
import net.pelvanor.milestone.milestone.MilestoneType;
import net.pelvanor.milestone.milestone.MilestoneUnlock;
import net.pelvanor.milestone.registry.ModBlocks;
import net.pelvanor.milestone.resonance.GrowthManager;
import net.pelvanor.milestone.resonance.GrowthPlan;
import net.pelvanor.milestone.resonance.RegenerationManager;
import net.pelvanor.milestone.resonance.ResonanceManager;
import net.pelvanor.milestone.resonance.ResonanceRecord;
import net.pelvanor.milestone.resonance.RetractionManager;
import net.pelvanor.milestone.resonance.RetractionPlan;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator commands for milestone inspection, resonance, growth,
 * retraction, and public gateway controls.
 */
public final class MilestoneCommands {
    /**
     * Radius for the commands that act on the Core near the sender (info, setstate, settype, task,
     * contributor). It is also the upper bound accepted for the resonatearea radius argument.
     */
    private static final int SEARCH_RADIUS = 12;
    /**
     * Radius searched around a target or the sender when choosing the owning Milestone for
     * resonate, resonatearea, retract, retractionstatus and regenerationstatus.
     */
    private static final int RESONANCE_OWNER_RADIUS = 32;
    /**
     * Wider radius used to find the owner for growto, growthstatus, pausegrowth and resumegrowth.
     * It is larger than MAX_TENDRIL_DISTANCE, so growTo can find an owner that its distance check
     * then turns away.
     */
    private static final int TENDRIL_OWNER_RADIUS = 128;
    /**
     * Passed to PublicGatewayManager as the search radius when registering or unregistering the
     * gateway nearest the player.
     */
    private static final int GATEWAY_SEARCH_RADIUS = 8;
    /**
     * Straight-line limit in blocks between a Core and a growto target. Measured from block
     * coordinates in growTo.
     */
    private static final double MAX_TENDRIL_DISTANCE = 96.0D;

    /**
     * Holds only static handlers, so no instances are made.
     */
    private MilestoneCommands() {
    }

    /**
     * Must be called with the server's command registration event. Every subcommand sits under one
     * "milestone" literal, so the permission check on the root covers all of them.
     */
    public static void register(RegisterCommandsEvent event) {
        // Permission level 2 is the standard operator level, so non-operators cannot see or run
        // any subcommand.
        event.getDispatcher().register(Commands.literal("milestone")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("spawncore")
                .executes(MilestoneCommands::spawnCore))
            .then(Commands.literal("info")
                .executes(MilestoneCommands::info))
            .then(Commands.literal("list")
                .executes(MilestoneCommands::list))
            .then(Commands.literal("unlocks")
                .executes(MilestoneCommands::unlocks)
                .then(Commands.literal("clear")
                    .executes(MilestoneCommands::unlocksClear)))
            .then(Commands.literal("setstate")
                .then(Commands.argument("state", StringArgumentType.word())
                    .suggests((context, builder) -> {
                        // Offers every state constant in lowercase. setState upper-cases the typed
                        // word with Locale.ROOT, so a suggestion maps back to its constant.
                        for (MilestoneState state : MilestoneState.values()) {
                            builder.suggest(state.name().toLowerCase(Locale.ROOT));
                        }
                        return builder.buildFuture();
                    })
                    .executes(MilestoneCommands::setState)))
            .then(Commands.literal("settype")
                .then(Commands.argument("type", StringArgumentType.word())
                    .suggests((context, builder) -> {
                        // Same lowercase suggestion scheme as the state argument. setType parses
                        // the word back by upper-casing it.
                        for (MilestoneType type : MilestoneType.values()) {
                            builder.suggest(type.name().toLowerCase(Locale.ROOT));
                        }
                        return builder.buildFuture();
                    })
                    .executes(MilestoneCommands::setType)))
            .then(Commands.literal("resonate")
                .executes(MilestoneCommands::resonate))
            .then(Commands.literal("resonatearea")
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, SEARCH_RADIUS))
                    .executes(MilestoneCommands::resonateArea)))
            .then(Commands.literal("growto")
                .executes(MilestoneCommands::growTo))
            .then(Commands.literal("growthstatus")
                .executes(MilestoneCommands::growthStatus))
            .then(Commands.literal("pausegrowth")
                .executes(MilestoneCommands::pauseGrowth))
            .then(Commands.literal("resumegrowth")
                .executes(MilestoneCommands::resumeGrowth))
            .then(Commands.literal("retract")
                .executes(MilestoneCommands::retract))
            .then(Commands.literal("retractionstatus")
                .executes(MilestoneCommands::retractionStatus))
            .then(Commands.literal("regenerationstatus")
                .executes(MilestoneCommands::regenerationStatus))
            .then(Commands.literal("resonanceinfo")
                .executes(MilestoneCommands::resonanceInfo))
            .then(Commands.literal("task")
                .then(Commands.literal("view").executes(MilestoneCommands::taskView))
                .then(Commands.literal("reroll").executes(MilestoneCommands::taskReroll)))
            .then(Commands.literal("contributor")
                .then(Commands.literal("addfake")
                    .executes(MilestoneCommands::contributorAddFake)
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1, 64))
                        .executes(MilestoneCommands::contributorAddFake)))
                .then(Commands.literal("clear").executes(MilestoneCommands::contributorClear)))
            .then(Commands.literal("gateway")
                .then(Commands.literal("register").executes(MilestoneCommands::gatewayRegister))
                .then(Commands.literal("unregister").executes(MilestoneCommands::gatewayUnregister))
                .then(Commands.literal("list").executes(MilestoneCommands::gatewayList))
                .then(Commands.literal("clear").executes(MilestoneCommands::gatewayClear))));
    }

    /**
     * Places a Milestone Core two blocks ahead of the player and registers it with
     * MilestoneManager. It needs a player source because both the position and the facing come
     * from the player entity.
     */
    private static int spawnCore(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        // getDirection gives the entity's horizontal facing, so the Core goes two blocks out on
        // the player's level, for example two blocks north of a player at 10, 64, 10 facing north.
        BlockPos pos = player.blockPosition().relative(player.getDirection(), 2);
        // setBlockAndUpdate returns false when the level did not change the block at that
        // position, so no registration is attempted.
        if (!level.setBlockAndUpdate(pos, ModBlocks.MILESTONE_CORE.get().defaultBlockState())) {
            source.sendFailure(Component.literal("Could not place a Milestone Core at " + formatPos(pos) + "."));
            return 0;
        }

        // The block entity is read back after placement because registration needs the Core's
        // block entity, not just the block state.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof MilestoneCoreBlockEntity core) {
            MilestoneRecord record = MilestoneManager.register(level, core);
            source.sendSuccess(
                () -> Component.literal("Spawned Milestone " + shortId(record) + " at " + formatPos(pos) + " in state " + record.state().name() + "."),
                true
            );
            return 1;
        }

        // The Core block stays in the world on this path but is not registered.
        source.sendFailure(Component.literal("Core block placed, but its block entity was not created."));
        return 0;
    }

    /**
     * Reports a one-line summary of the nearest registered Milestone, including the count of
     * Resonance blocks owned by its id in the sender's level.
     */
    private static int info(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        // BlockPos.containing floors the source's fractional position, so a source at 10.7, 64.0,
        // -3.2 searches from block 10, 64, -4.
        BlockPos origin = BlockPos.containing(source.getPosition());
        MilestoneRecord record = MilestoneManager.nearest(source.getServer(), level, origin, SEARCH_RADIUS).orElse(null);
        if (record == null) {
            source.sendFailure(Component.literal("No registered Milestone Core within " + SEARCH_RADIUS + " blocks."));
            return 0;
        }

        // The Resonance count is looked up separately by Milestone id in the current level.
        int resonanceCount = ResonanceManager.count(level, record.id());
        source.sendSuccess(
            () -> Component.literal(
                "Milestone " + shortId(record)
                    + " | type=" + record.type().name()
                    + " | state=" + record.state().name()
                    + " | pos=" + formatPos(record.corePos())
                    + " | dimension=" + record.dimension()
                    + " | contributors=" + record.contributorCount()
                    + " | assignedTasks=" + record.assignments().size()
                    + " | resonance=" + resonanceCount
                    + " | createdTick=" + record.createdGameTime()
            ),
            false
        );
        return 1;
    }

    /**
     * Lists every registered Milestone from the server-wide data in all dimensions, not just the
     * sender's level. Returns the number listed, so an empty registry gives 0.
     */
    private static int list(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        Collection<MilestoneRecord> records = MilestoneManager.data(source.getServer()).all();
        source.sendSuccess(() -> Component.literal("Registered Milestones: " + records.size()), false);
        for (MilestoneRecord record : records) {
            source.sendSuccess(
                () -> Component.literal(
                    "- " + shortId(record)
                        + " " + record.state().name()
                        + " contributors=" + record.contributorCount()
                        + " @ " + formatPos(record.corePos())
                        + " [" + record.dimension() + "]"
                ),
                false
            );
        }
        return records.size();
    }

    /**
     * Shows the unlocks earned across the server. Returns the number of unlocks, or 0 when none
     * are earned.
     */
    private static int unlocks(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        Set<MilestoneUnlock> unlocked = MilestoneProgressionManager.unlocks(source.getServer());
        if (unlocked.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No server-wide Milestone unlocks have been earned yet."), false);
            return 0;
        }

        source.sendSuccess(() -> Component.literal("Server-wide Milestone unlocks (" + unlocked.size() + "):"), false);
        // Iterating the enum values and filtering by the set prints unlocks in declaration order,
        // whatever order the returned set would iterate in.
        for (MilestoneUnlock unlock : MilestoneUnlock.values()) {
            if (unlocked.contains(unlock)) {
                source.sendSuccess(() -> Component.literal("- " + unlock.name()), false);
            }
        }
        return unlocked.size();
    }

    /**
     * Wipes every server-wide unlock and returns how many were removed.
     */
    private static int unlocksClear(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // The count is read before clear so the message and result report the number removed
        // rather than the post-clear size.
        int before = MilestoneProgressionManager.unlocks(source.getServer()).size();
        MilestoneProgressionManager.clear(source.getServer());
        source.sendSuccess(() -> Component.literal("Cleared " + before + " server-wide Milestone unlock(s)."), true);
        return before;
    }

    /**
     * Forces the nearest Core into a named state, writing it to the loaded block entity and then
     * to the manager, and cancels pending regeneration when the new state does not allow it.
     */
    private static int setState(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        String requested = StringArgumentType.getString(context, "state");
        MilestoneState newState;
        try {
            // Upper-casing with Locale.ROOT keeps the parse independent of the server locale. Any
            // word that matches no constant makes valueOf throw, which is reported as unknown.
            newState = MilestoneState.valueOf(requested.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            source.sendFailure(Component.literal("Unknown Milestone state: " + requested));
            return 0;
        }

        MilestoneRecord record = MilestoneManager.nearest(source.getServer(), level, origin, SEARCH_RADIUS).orElse(null);
        if (record == null) {
            source.sendFailure(Component.literal("No registered Milestone Core within " + SEARCH_RADIUS + " blocks."));
            return 0;
        }

        // The change needs the live block entity, so a record whose Core chunk is not loaded or
        // whose block was removed ends in the failure below.
        BlockEntity blockEntity = level.getBlockEntity(record.corePos());
        if (blockEntity instanceof MilestoneCoreBlockEntity core) {
            // The block entity's state is set before updateState, which is given the same core and
            // so sees the new state.
            core.setMilestoneState(newState);
            MilestoneManager.updateState(level, core);
            // Pending regeneration for this Milestone is dropped only when the new state does not
            // permit it. Otherwise queued work keeps going.
            if (!RegenerationManager.canRegenerate(newState)) {
                RegenerationManager.cancelMilestone(source.getServer(), record.id());
            }
            source.sendSuccess(
                () -> Component.literal("Milestone " + shortId(record) + " state -> " + newState.name()),
                true
            );
            return 1;
        }

        source.sendFailure(Component.literal("The registered Core is not currently loaded or is missing."));
        return 0;
    }

    /**
     * Changes the nearest Milestone's type through its record alone, without touching the block
     * entity, and saves the record that withTypeResetProgress returns.
     */
    private static int setType(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        String requested = StringArgumentType.getString(context, "type");
        MilestoneType newType;
        try {
            newType = MilestoneType.valueOf(requested.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            source.sendFailure(Component.literal("Unknown Milestone type: " + requested));
            return 0;
        }

        // nearestGameplayCore already sends the failure message, so a null result only needs the 0
        // return.
        MilestoneRecord record = nearestGameplayCore(source);
        if (record == null) {
            return 0;
        }
        // Asking for the current type returns success early, so progress is not reset.
        if (record.type() == newType) {
            source.sendSuccess(
                () -> Component.literal("Milestone " + shortId(record) + " is already " + newType.name() + "."),
                false
            );
            return 1;
        }

        // Tasks and contribution progress are reset along with the type, and only the returned
        // record is saved, which is why the message reads from updated.
        MilestoneRecord updated = record.withTypeResetProgress(newType);
        MilestoneManager.save(level, updated);
        source.sendSuccess(
            () -> Component.literal(
                "Milestone " + shortId(updated) + " type -> " + newType.name()
                    + ". Tasks and contribution progress were reset."
            ),
            true
        );
        return 1;
    }

    /**
     * Covers the single block the player is looking at with Resonance owned by the Milestone
     * nearest that block, not nearest the player.
     */
    private static int resonate(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        BlockPos targetPos = lookedAtBlock(player);
        if (targetPos == null) {
            source.sendFailure(Component.literal("Look at a block within reach first."));
            return 0;
        }

        // nearestOwner searches around the target block within RESONANCE_OWNER_RADIUS and reports
        // its own failure.
        MilestoneRecord owner = nearestOwner(source, level, targetPos);
        if (owner == null) {
            return 0;
        }

        // ResonanceManager.cover returns false when it does not cover the block. The reason is not
        // passed back, so the message stays general.
        if (!ResonanceManager.cover(level, targetPos, owner.id())) {
            source.sendFailure(Component.literal("That block cannot be covered by Resonance yet."));
            return 0;
        }

        source.sendSuccess(
            () -> Component.literal(
                "Covered " + formatPos(targetPos)
                    + " with Resonance owned by Milestone " + shortId(owner) + "."
            ),
            true
        );
        return 1;
    }

    /**
     * Covers blocks around the looked-at block using a radius that Brigadier has already limited
     * to 1 through SEARCH_RADIUS. The owner is the Milestone nearest the centre block.
     */
    private static int resonateArea(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        BlockPos center = lookedAtBlock(player);
        if (center == null) {
            source.sendFailure(Component.literal("Look at a block within reach first."));
            return 0;
        }

        MilestoneRecord owner = nearestOwner(source, level, center);
        if (owner == null) {
            return 0;
        }

        int radius = IntegerArgumentType.getInteger(context, "radius");
        // GrowthResult splits the area into covered and skipped counts. The command result is the
        // covered count, so an area where every block was skipped returns 0 even though success is
        // reported.
        ResonanceManager.GrowthResult result = ResonanceManager.coverArea(level, center, radius, owner.id());
        source.sendSuccess(
            () -> Component.literal(
                "Milestone " + shortId(owner)
                    + " grew " + result.covered()
                    + " Resonant blocks around " + formatPos(center)
                    + " (radius " + radius + ", skipped " + result.skipped() + ")."
            ),
            true
        );
        return result.covered();
    }

    /**
     * Starts a tendril growth plan from the nearest Core toward the looked-at block once the
     * straight-line distance is within MAX_TENDRIL_DISTANCE. Returns the number of planned
     * centreline points.
     */
    private static int growTo(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        BlockPos target = lookedAtBlock(player);
        if (target == null) {
            source.sendFailure(Component.literal("Look at the block you want the tendril to grow toward."));
            return 0;
        }

        // The owner is searched around the target block using the wider TENDRIL_OWNER_RADIUS, not
        // around the player.
        MilestoneRecord owner = MilestoneManager.nearest(source.getServer(), level, target, TENDRIL_OWNER_RADIUS)
            .orElse(null);
        if (owner == null) {
            source.sendFailure(Component.literal("No registered Milestone Core within " + TENDRIL_OWNER_RADIUS + " blocks of the target."));
            return 0;
        }

        // Euclidean distance between the Core and target block coordinates. Example: dx 60, dy 0,
        // dz 80 gives sqrt(3600 + 6400) = 100.0, which is over 96 and rejected.
        double dx = owner.corePos().getX() - target.getX();
        double dy = owner.corePos().getY() - target.getY();
        double dz = owner.corePos().getZ() - target.getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance > MAX_TENDRIL_DISTANCE) {
            source.sendFailure(
                Component.literal(
                    "Target is " + String.format(Locale.ROOT, "%.1f", distance)
                        + " blocks from the Core; test tendrils are limited to "
                        + (int) MAX_TENDRIL_DISTANCE + " blocks for now."
                )
            );
            return 0;
        }

        // GrowthManager.start decides whether a plan can begin. When it refuses, its failureReason
        // text is sent to the player unchanged.
        GrowthManager.StartResult result = GrowthManager.start(level, owner.corePos(), target, owner.id());
        if (!result.started()) {
            source.sendFailure(Component.literal(result.failureReason()));
            return 0;
        }

        source.sendSuccess(
            () -> Component.literal(
                "Milestone " + shortId(owner)
                    + " planned a " + String.format(Locale.ROOT, "%.1f", distance)
                    + " block tendril to " + formatPos(target)
                    + " (" + result.plannedPositions() + " centreline points, "
                    + result.plannedBranches() + " planned branches). Growth has started."
            ),
            true
        );
        return result.plannedPositions();
    }

    /**
     * Reports progress of the growth plan owned by the Milestone nearest the sender within
     * TENDRIL_OWNER_RADIUS. Having no plan is a successful query, not a failure.
     */
    private static int growthStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        MilestoneRecord owner = MilestoneManager.nearest(source.getServer(), level, origin, TENDRIL_OWNER_RADIUS)
            .orElse(null);
        if (owner == null) {
            source.sendFailure(Component.literal("No registered Milestone Core within " + TENDRIL_OWNER_RADIUS + " blocks."));
            return 0;
        }

        GrowthPlan plan = GrowthManager.get(source.getServer(), owner.id()).orElse(null);
        if (plan == null) {
            source.sendSuccess(
                () -> Component.literal("Milestone " + shortId(owner) + " has no active growth plan."),
                false
            );
            return 1;
        }

        // Front progress is cursor over total positions. Example: cursor 15 of 60 gives 25.0%. A
        // plan with zero positions counts as 100% so the division never runs with a zero
        // denominator.
        double percent = plan.totalPositions() == 0
            ? 100.0D
            : plan.cursor() * 100.0D / plan.totalPositions();
        // Mature nodes and branch counts are computed by GrowthManager from the plan, so the front
        // position and the maturity figure can differ.
        int mature = GrowthManager.matureNodeCount(plan);
        int startedBranches = GrowthManager.startedBranchCount(plan);
        int completedBranches = GrowthManager.completedBranchCount(plan);
        source.sendSuccess(
            () -> Component.literal(
                "Milestone " + shortId(owner)
                    + " growth " + (plan.paused() ? "PAUSED" : "RUNNING")
                    + " | front=" + plan.cursor() + "/" + plan.totalPositions()
                    + " (" + String.format(Locale.ROOT, "%.1f", percent) + "%)"
                    + " | mature=" + mature + "/" + plan.totalPositions()
                    + " | branches=" + startedBranches + "/" + plan.branches().size()
                    + " started, " + completedBranches + " mature"
                    + " | target=" + formatPos(plan.end())
                    + " | step=1 centreline point every 4 ticks"
            ),
            false
        );
        return 1;
    }

    /**
     * Pauses the growth plan of the Milestone nearest the sender. GrowthManager.pause returns
     * false when there is no running plan, and that case becomes the failure message.
     */
    private static int pauseGrowth(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // nearestGrowthOwner sends its own failure when no Core is in range, so null only needs
        // the 0 return.
        MilestoneRecord owner = nearestGrowthOwner(source);
        if (owner == null) {
            return 0;
        }
        if (!GrowthManager.pause(source.getServer(), owner.id())) {
            source.sendFailure(Component.literal("That Milestone has no running growth plan to pause."));
            return 0;
        }
        source.sendSuccess(
            () -> Component.literal("Paused growth for Milestone " + shortId(owner) + "."),
            true
        );
        return 1;
    }

    /**
     * Mirror of pauseGrowth. GrowthManager.resume returns false when there is no paused plan to
     * resume.
     */
    private static int resumeGrowth(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MilestoneRecord owner = nearestGrowthOwner(source);
        if (owner == null) {
            return 0;
        }
        if (!GrowthManager.resume(source.getServer(), owner.id())) {
            source.sendFailure(Component.literal("That Milestone has no paused growth plan to resume."));
            return 0;
        }
        source.sendSuccess(
            () -> Component.literal("Resumed growth for Milestone " + shortId(owner) + "."),
            true
        );
        return 1;
    }

    /**
     * Starts retraction of the Resonance owned by the Milestone nearest the sender. Returns the
     * number of positions planned for restoration.
     */
    private static int retract(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        MilestoneRecord owner = MilestoneManager.nearest(source.getServer(), level, origin, RESONANCE_OWNER_RADIUS)
            .orElse(null);
        if (owner == null) {
            source.sendFailure(Component.literal("No registered Milestone Core within " + RESONANCE_OWNER_RADIUS + " blocks."));
            return 0;
        }

        // The start result also reports whether an active growth plan was cancelled, which adds
        // the note in the message below.
        RetractionManager.StartResult result = RetractionManager.start(level, owner.corePos(), owner.id());
        if (!result.started()) {
            source.sendFailure(Component.literal(result.failureReason()));
            return 0;
        }

        source.sendSuccess(
            () -> Component.literal(
                "Milestone " + shortId(owner)
                    + " began retracting " + result.plannedPositions() + " Resonant blocks"
                    + (result.cancelledGrowth() ? " (active growth cancelled)" : "") + "."
            ),
            true
        );
        return result.plannedPositions();
    }

    /**
     * Shows retraction progress for the nearest Milestone. Having no plan is reported as not
     * retracting and still returns 1.
     */
    private static int retractionStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        MilestoneRecord owner = MilestoneManager.nearest(source.getServer(), level, origin, RESONANCE_OWNER_RADIUS)
            .orElse(null);
        if (owner == null) {
            source.sendFailure(Component.literal("No registered Milestone Core within " + RESONANCE_OWNER_RADIUS + " blocks."));
            return 0;
        }

        RetractionPlan plan = RetractionManager.get(source.getServer(), owner.id()).orElse(null);
        if (plan == null) {
            source.sendSuccess(
                () -> Component.literal("Milestone " + shortId(owner) + " is not retracting."),
                false
            );
            return 1;
        }

        // Percentage is restored over total. Example: 30 restored of 120 gives 25.0%. Zero total
        // is shown as 100% to avoid dividing by zero.
        double percent = plan.totalPositions() == 0
            ? 100.0D
            : plan.restoredPositions() * 100.0D / plan.totalPositions();
        source.sendSuccess(
            () -> Component.literal(
                "Milestone " + shortId(owner)
                    + " retraction=" + String.format(Locale.ROOT, "%.1f", percent) + "%"
                    + " | faded=" + plan.fadedPositions() + "/" + plan.totalPositions()
                    + " | young=" + plan.youngPositions()
                    + " | restored=" + plan.restoredPositions() + "/" + plan.totalPositions()
                    + " | remaining=" + plan.remainingPositions()
            ),
            false
        );
        return 1;
    }

    /**
     * Reports whether the nearest Milestone's state allows regeneration, how many regenerations
     * are pending, and the time until the next one.
     */
    private static int regenerationStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        MilestoneRecord owner = MilestoneManager.nearest(source.getServer(), level, origin, RESONANCE_OWNER_RADIUS)
            .orElse(null);
        if (owner == null) {
            source.sendFailure(Component.literal("No registered Milestone Core within " + RESONANCE_OWNER_RADIUS + " blocks."));
            return 0;
        }

        int pending = RegenerationManager.pendingCount(source.getServer(), owner.id());
        // Ticks are turned into seconds at the game's 20 ticks per second. Example: 50 ticks gives
        // "2.5s". An empty Optional prints "none".
        Optional<Long> next = RegenerationManager.ticksUntilNext(level, owner.id());
        String nextText = next.isPresent()
            ? String.format(Locale.ROOT, "%.1fs", next.get() / 20.0D)
            : "none";
        source.sendSuccess(
            () -> Component.literal(
                "Milestone " + shortId(owner)
                    + " regeneration=" + (RegenerationManager.canRegenerate(owner.state()) ? "ENABLED" : "DISABLED")
                    + " | pending=" + pending
                    + " | next=" + nextText
                    + " | strip delay=10s"
            ),
            false
        );
        return 1;
    }

    /**
     * Shows the saved Resonance record at the looked-at block, including the owner's short id and
     * the original block it replaced.
     */
    private static int resonanceInfo(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        BlockPos targetPos = lookedAtBlock(player);
        if (targetPos == null) {
            source.sendFailure(Component.literal("Look at a Resonant block within reach first."));
            return 0;
        }

        // Only positions with a saved Resonance record answer this query, whatever block is
        // currently shown there.
        ResonanceRecord record = ResonanceManager.get(level, targetPos).orElse(null);
        if (record == null) {
            source.sendFailure(Component.literal("That position has no saved Resonance record."));
            return 0;
        }

        // The registry key gives the namespaced id of the original block, while the state field
        // prints its full block state with properties.
        String blockId = BuiltInRegistries.BLOCK.getKey(record.originalState().getBlock()).toString();
        source.sendSuccess(
            () -> Component.literal(
                "Resonance @ " + formatPos(record.pos())
                    + " | owner=" + record.milestoneId().toString().substring(0, 8)
                    + " | original=" + blockId
                    + " | state=" + record.originalState()
            ),
            false
        );
        return 1;
    }

    /**
     * Makes sure the player has a task at the nearest Core and shows their status. The record
     * returned by ensureAssignment replaces the local one so the status reflects any new
     * assignment.
     */
    private static int taskView(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        MilestoneRecord record = nearestGameplayCore(source);
        if (record == null) {
            return 0;
        }
        record = MilestoneGameplayManager.ensureAssignment(source.getLevel(), record, player.getUUID());
        MilestoneGameplayManager.showStatus(player, record);
        return 1;
    }

    /**
     * Gives the player a new task at the nearest Core, then shows status from the record returned
     * by the reroll so the new task appears.
     */
    private static int taskReroll(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        MilestoneRecord record = nearestGameplayCore(source);
        if (record == null) {
            return 0;
        }
        record = MilestoneGameplayManager.rerollPlayerTask(source.getLevel(), record, player);
        source.sendSuccess(() -> Component.literal("Rerolled your prototype Milestone task."), false);
        MilestoneGameplayManager.showStatus(player, record);
        return 1;
    }

    /**
     * Adds fake contributors to the nearest Core for testing. The same handler is registered both
     * with and without the amount argument.
     */
    private static int contributorAddFake(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MilestoneRecord record = nearestGameplayCore(source);
        if (record == null) {
            return 0;
        }
        int amount;
        try {
            // Brigadier throws IllegalArgumentException when the argument is absent, which happens
            // on the bare "addfake" form, so the amount falls back to 1.
            amount = IntegerArgumentType.getInteger(context, "amount");
        } catch (IllegalArgumentException ignored) {
            amount = 1;
        }
        MilestoneRecord updated = MilestoneGameplayManager.addFakeContributors(source.getLevel(), record, amount);
        // amount is reassigned in the catch and so is not effectively final. This copy lets the
        // message lambda capture it.
        int added = amount;
        source.sendSuccess(
            () -> Component.literal("Added " + added + " fake contributor(s). Total=" + updated.contributorCount()),
            true
        );
        return amount;
    }

    /**
     * Clears contribution progress at the nearest Core. The state in the message comes from the
     * record that clearContributors returns.
     */
    private static int contributorClear(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MilestoneRecord record = nearestGameplayCore(source);
        if (record == null) {
            return 0;
        }
        MilestoneRecord updated = MilestoneGameplayManager.clearContributors(source.getLevel(), record);
        source.sendSuccess(
            () -> Component.literal("Cleared contribution progress. State=" + updated.state().name()),
            true
        );
        return 1;
    }

    /**
     * Registers the gateway nearest the player within GATEWAY_SEARCH_RADIUS as public.
     * PublicGatewayManager's message is shown as success or failure according to its success flag.
     */
    private static int gatewayRegister(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        var result = PublicGatewayManager.registerNearest(player, GATEWAY_SEARCH_RADIUS);
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(result.message()), true);
        return 1;
    }

    /**
     * Undoes a registration for the gateway nearest the player, using the same search radius and
     * message handling as gatewayRegister.
     */
    private static int gatewayUnregister(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        var result = PublicGatewayManager.unregisterNearest(player, GATEWAY_SEARCH_RADIUS);
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(result.message()), true);
        return 1;
    }

    /**
     * Lists the public gateways with the allowed count and each gateway's linked sides. It always
     * returns 1 regardless of how many gateways exist.
     */
    private static int gatewayList(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        int allowed = PublicGatewayManager.allowedGatewayCount(source.getServer());
        List<PublicGatewayRecord> gateways = PublicGatewayManager.sorted(source.getServer());
        // Integer.MAX_VALUE from allowedGatewayCount is treated as no limit and shown as text
        // instead of the number.
        String allowedText = allowed == Integer.MAX_VALUE ? "unlimited (personal portals unlocked)" : Integer.toString(allowed);
        source.sendSuccess(
            () -> Component.literal("Public Nether gateways: " + gateways.size() + "/" + allowedText),
            false
        );
        for (PublicGatewayRecord gateway : gateways) {
            StringBuilder sides = new StringBuilder();
            // Sides are joined with " <-> " and show dimension and minimum corner. Two sides print
            // as "A @ x, y, z <-> B @ x, y, z". A gateway with no sides prints "unbound".
            for (int i = 0; i < gateway.sides().size(); i++) {
                GatewayPortalArea side = gateway.sides().get(i);
                if (i > 0) {
                    sides.append(" <-> ");
                }
                sides.append(side.dimension()).append(" @ ").append(formatPos(side.min()));
            }
            String sideText = sides.isEmpty() ? "unbound" : sides.toString();
            source.sendSuccess(() -> Component.literal("- " + PublicGatewayManager.shortId(gateway) + " | " + sideText), false);
        }
        return 1;
    }

    /**
     * Removes all public gateway registrations and reports how many there were, counting before
     * the clear.
     */
    private static int gatewayClear(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        int before = PublicGatewayManager.registeredGatewayCount(source.getServer());
        PublicGatewayManager.clear(source.getServer());
        source.sendSuccess(() -> Component.literal("Cleared " + before + " public Nether gateway registration(s)."), true);
        return before;
    }

    /**
     * Finds the Milestone nearest the sender within SEARCH_RADIUS, sending the failure message
     * itself. Callers only check for null and return 0.
     */
    private static MilestoneRecord nearestGameplayCore(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        MilestoneRecord record = MilestoneManager.nearest(source.getServer(), level, origin, SEARCH_RADIUS).orElse(null);
        if (record == null) {
            source.sendFailure(Component.literal("No registered Milestone Core within " + SEARCH_RADIUS + " blocks."));
        }
        return record;
    }

    /**
     * Same as nearestGameplayCore but uses TENDRIL_OWNER_RADIUS, for the growth pause and resume
     * commands.
     */
    private static MilestoneRecord nearestGrowthOwner(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        MilestoneRecord owner = MilestoneManager.nearest(source.getServer(), level, origin, TENDRIL_OWNER_RADIUS)
            .orElse(null);
        if (owner == null) {
            source.sendFailure(Component.literal("No registered Milestone Core within " + TENDRIL_OWNER_RADIUS + " blocks."));
        }
        return owner;
    }

    /**
     * Searches around a given position rather than the sender, within RESONANCE_OWNER_RADIUS, and
     * reports its own failure when nothing is found.
     */
    private static MilestoneRecord nearestOwner(CommandSourceStack source, ServerLevel level, BlockPos targetPos) {
        MilestoneRecord owner = MilestoneManager.nearest(source.getServer(), level, targetPos, RESONANCE_OWNER_RADIUS).orElse(null);
        if (owner == null) {
            source.sendFailure(Component.literal("No registered Milestone Core within " + RESONANCE_OWNER_RADIUS + " blocks of that position."));
        }
        return owner;
    }

    /**
     * Returns the block under the player's crosshair, or null when the ray hits no block. Reach is
     * the player's interaction range with a floor of 5 blocks.
     */
    private static BlockPos lookedAtBlock(ServerPlayer player) {
        double reach = Math.max(5.0D, player.blockInteractionRange());
        // Partial tick 0 and includeFluids false make the ray pass through fluids and stop only at
        // solid hits or entities' blocks. A miss has a non-BLOCK type.
        HitResult hit = player.pick(reach, 0.0F, false);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return null;
        }

        // The cast is valid because the type check above admitted only block hits.
        return ((BlockHitResult) hit).getBlockPos();
    }

    /**
     * First eight characters of the id's string form, used as a compact label in messages. The id
     * string must be at least eight characters long.
     */
    private static String shortId(MilestoneRecord record) {
        return record.id().toString().substring(0, 8);
    }

    /**
     * Plain "x, y, z" text used in every message. It carries no dimension, so callers add that
     * where needed.
     */
    private static String formatPos(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }
}
