/*
 * Keeps the public gateway records in overworld saved data and works out how many may exist from
 * the highest Nether unlock reached. Registering, unregistering and attaching sides all find a
 * portal by scanning blocks around the player with findNearestPortal, capture its area, then read
 * or write records through data(). Position lookup matches any saved side of any record, so one
 * record can cover both ends of a gateway, and the budget counts records rather than sides.
 */
package net.pelvanor.milestone.gateway;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.pelvanor.milestone.milestone.MilestoneProgressionManager;
import net.pelvanor.milestone.milestone.MilestoneUnlock;
import net.pelvanor.milestone.world.PublicGatewaySavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;

/** Tracks the finite public gateway budget and the registered public gateways. */
public final class PublicGatewayManager {
    /**
     * Creates empty data on first access, or loads it from the save when it already exists.
     */
    private static final SavedData.Factory<PublicGatewaySavedData> FACTORY =
            new SavedData.Factory<>(PublicGatewaySavedData::create, PublicGatewaySavedData::load);

    private PublicGatewayManager() {}

    public static PublicGatewaySavedData data(MinecraftServer server) {
        // Always stored in the overworld's storage, whatever dimension the caller is in, so every
        // dimension shares one set of records.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "milestone_public_gateways");
    }

    public static int allowedGatewayCount(MinecraftServer server) {
        // Unlocks are checked from highest to lowest, so the largest budget reached wins; personal
        // portals remove the limit.
        if (MilestoneProgressionManager.isUnlocked(server, MilestoneUnlock.NETHER_PERSONAL_PORTALS)) {
            return Integer.MAX_VALUE;
        }
        if (MilestoneProgressionManager.isUnlocked(server, MilestoneUnlock.NETHER_PUBLIC_GATEWAY_2)) return 3;
        if (MilestoneProgressionManager.isUnlocked(server, MilestoneUnlock.NETHER_PUBLIC_GATEWAY_1)) return 2;
        if (MilestoneProgressionManager.isUnlocked(server, MilestoneUnlock.SHARED_NETHER_GATEWAY)) return 1;
        return 0;
    }

    /** Each record counts as one registered slot, however many sides it has. */
    public static int registeredGatewayCount(MinecraftServer server) {
        return data(server).all().size();
    }

    public static Optional<PublicGatewayRecord> findAt(ServerLevel level, BlockPos portalPos) {
        String dimension = level.dimension().location().toString();
        // Returns the first record, in storage order, that has a side containing the position,
        // matched by the level's dimension id as a string.
        return data(level.getServer()).all().stream()
                .filter(record -> record.contains(dimension, portalPos))
                .findFirst();
    }

    public static RegistrationResult registerNearest(ServerPlayer player, int radius) {
        ServerLevel level = player.serverLevel();
        MinecraftServer server = level.getServer();
        // Registration is refused after the personal unlock, because travel no longer checks
        // gateways at that point.
        if (MilestoneProgressionManager.isUnlocked(server, MilestoneUnlock.NETHER_PERSONAL_PORTALS)) {
            return RegistrationResult.failure("Personal Nether portals are already unlocked; public registration is no longer required.");
        }
        int allowed = allowedGatewayCount(server);
        if (allowed <= 0) return RegistrationResult.failure("No public Nether gateway slot has been unlocked yet.");
        BlockPos portalPos = findNearestPortal(level, player.blockPosition(), radius).orElse(null);
        if (portalPos == null) return RegistrationResult.failure("No lit Nether portal found within " + radius + " blocks.");
        GatewayPortalArea area = GatewayPortalArea.capture(level, portalPos);
        if (area == null) return RegistrationResult.failure("Could not capture that portal.");

        // Existing registrations are checked before the slot count, so re-registering a registered
        // portal succeeds with changed false even when every slot is taken.
        Optional<PublicGatewayRecord> existing = findAt(level, portalPos);
        if (existing.isPresent()) {
            return RegistrationResult.success(existing.get(), false, "That portal is already a registered public gateway.");
        }
        int registered = registeredGatewayCount(server);
        // With 2 allowed and 2 registered this fails with "(2/2)"; with 1 registered it creates a
        // record and reports "(2/2)".
        if (registered >= allowed) {
            return RegistrationResult.failure("All public gateway slots are in use (" + registered + "/" + allowed + ").");
        }
        // A new record holds only the side the player is standing by; the far side is added later
        // by attachNearestSide when someone travels through.
        PublicGatewayRecord record = new PublicGatewayRecord(
                UUID.randomUUID(), player.getUUID(), level.getGameTime(), List.of(area));
        data(server).put(record);
        return RegistrationResult.success(record, true, "Registered public gateway " + shortId(record)
                + " (" + (registered + 1) + "/" + allowed + ").");
    }

    public static boolean attachNearestSide(ServerPlayer player, UUID gatewayId, int radius) {
        ServerLevel level = player.serverLevel();
        PublicGatewayRecord record = data(level.getServer()).get(gatewayId).orElse(null);
        // Returns false if the gateway was unregistered after the travel began.
        if (record == null) return false;
        BlockPos portalPos = findNearestPortal(level, player.blockPosition(), radius).orElse(null);
        if (portalPos == null) return false;
        GatewayPortalArea area = GatewayPortalArea.capture(level, portalPos);
        if (area == null) return false;
        // If any saved side already covers the same physical area, nothing is written; otherwise
        // the side for this dimension is added or replaced.
        boolean unchanged = record.sides().stream().anyMatch(side -> side.samePhysicalArea(area));
        if (unchanged) return false;
        data(level.getServer()).put(record.withOrReplaceSide(area));
        return true;
    }

    public static RegistrationResult unregisterNearest(ServerPlayer player, int radius) {
        ServerLevel level = player.serverLevel();
        // Unregistering checks no unlock and removes the whole record, including every side.
        BlockPos portalPos = findNearestPortal(level, player.blockPosition(), radius).orElse(null);
        if (portalPos == null) return RegistrationResult.failure("No lit Nether portal found within " + radius + " blocks.");
        PublicGatewayRecord record = findAt(level, portalPos).orElse(null);
        if (record == null) return RegistrationResult.failure("That portal is not part of a registered public gateway.");
        data(level.getServer()).remove(record.id());
        return RegistrationResult.success(record, true, "Unregistered public gateway " + shortId(record) + ".");
    }

    public static void clear(MinecraftServer server) {
        data(server).clear();
    }

    public static Optional<BlockPos> findNearestPortal(ServerLevel level, BlockPos origin, int radius) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // Scans a cube of (2r+1)³ positions; a radius of 8 checks 4913 blocks.
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-radius, -radius, -radius), origin.offset(radius, radius, radius))) {
            if (!level.getBlockState(pos).is(Blocks.NETHER_PORTAL)) continue;
            // Squared distance avoids a square root, and the strict comparison keeps the first
            // position found when distances tie.
            double distance = pos.distSqr(origin);
            if (distance < bestDistance) {
                bestDistance = distance;
                // immutable() is needed because betweenClosed reuses one mutable position object
                // while iterating.
                best = pos.immutable();
            }
        }
        return Optional.ofNullable(best);
    }

    public static String shortId(PublicGatewayRecord record) {
        // Takes the first 8 characters of the UUID text, which is its first hex group.
        return record.id().toString().substring(0, 8);
    }

    public static List<PublicGatewayRecord> sorted(MinecraftServer server) {
        return data(server).all().stream()
                .sorted(Comparator.comparingLong(PublicGatewayRecord::createdGameTime))
                .toList();
    }

    /**
     * Failures carry a null gateway and changed false; a success with changed false means the
     * portal was already registered.
     */
    public record RegistrationResult(boolean success, PublicGatewayRecord gateway, boolean changed, String message) {
        public static RegistrationResult failure(String message) {
            return new RegistrationResult(false, null, false, message);
        }

        public static RegistrationResult success(PublicGatewayRecord gateway, boolean changed, String message) {
            return new RegistrationResult(true, gateway, changed, message);
        }
    }
}
