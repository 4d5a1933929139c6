/*
 * Gates Nether access by milestone unlock level through three NeoForge event handlers. Portal
 * lighting is cancelled until the shared gateway is unlocked. Portal travel between the overworld
 * and the Nether is cancelled unless personal portals are unlocked or the entry portal belongs to
 * a registered public gateway. When a player uses a gateway, onTravelToDimension stores a pending
 * entry under their UUID. onPlayerChangedDimension consumes that entry after arrival to attach the
 * arrival-side portal to the gateway, so the two handlers must run in that order.
 */
package net.pelvanor.milestone.gateway;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.pelvanor.milestone.milestone.MilestoneProgressionManager;
import net.pelvanor.milestone.milestone.MilestoneUnlock;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Applies the Nether portal milestone rules: portal lighting, public gateway travel and personal portals. */
public final class NetherPortalEvents {
    /**
     * Half-width of the cube searched around the arriving player; 8 gives a cube 17 blocks across.
     */
    private static final int COUNTERPART_SCAN_RADIUS = 8;
    /**
     * At 20 ticks per second, 200 ticks is ten seconds; pending entries older than this are
     * ignored on arrival.
     */
    private static final long PENDING_MAX_AGE_TICKS = 200L;
    /**
     * Holds one entry per player UUID, overwritten by each new gateway travel and removed on
     * arrival or when travel no longer needs tracking.
     */
    private static final Map<UUID, PendingGatewayTravel> PENDING_TRAVEL = new HashMap<>();

    private NetherPortalEvents() {}

    /** Portals can only be lit once the shared Nether gateway is unlocked. */
    public static void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Personal portals are checked first, so once they are unlocked lighting is never
        // cancelled here.
        if (MilestoneProgressionManager.isUnlocked(level.getServer(), MilestoneUnlock.NETHER_PERSONAL_PORTALS)) return;
        if (!MilestoneProgressionManager.isUnlocked(level.getServer(), MilestoneUnlock.SHARED_NETHER_GATEWAY)) {
            event.setCanceled(true);
        }
    }

    /** Denies Nether portal travel while sealed or through unregistered portals and remembers the gateway a player travels through. */
    public static void onTravelToDimension(EntityTravelToDimensionEvent event) {
        Entity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel sourceLevel)) return;
        ResourceKey<Level> destination = event.getDimension();
        // Dimension changes that are not between the overworld and the Nether are not restricted
        // by this handler.
        if (!isOverworldNetherPair(sourceLevel.dimension(), destination)) return;
        // A dimension change without an active portal process is left alone, and so is travel
        // whose entry block is not a Nether portal.
        if (entity.portalProcess == null) return;
        BlockPos entryPos = entity.portalProcess.getEntryPosition();
        if (!sourceLevel.getBlockState(entryPos).is(Blocks.NETHER_PORTAL)) return;

        if (MilestoneProgressionManager.isUnlocked(sourceLevel.getServer(), MilestoneUnlock.NETHER_PERSONAL_PORTALS)) {
            // A leftover pending entry is dropped, because gateway sides no longer matter once
            // personal portals are unlocked.
            PENDING_TRAVEL.remove(entity.getUUID());
            return;
        }
        // Zero allowed gateways means even the shared gateway is still locked.
        if (PublicGatewayManager.allowedGatewayCount(sourceLevel.getServer()) <= 0) {
            PENDING_TRAVEL.remove(entity.getUUID());
            event.setCanceled(true);
            deny(entity, "The Nether is still sealed. Complete the Nether Milestone first.");
            return;
        }

        // The entry portal must lie inside a saved side of some registered record.
        PublicGatewayRecord gateway = PublicGatewayManager.findAt(sourceLevel, entryPos).orElse(null);
        if (gateway == null) {
            PENDING_TRAVEL.remove(entity.getUUID());
            event.setCanceled(true);
            deny(entity, "This portal is not an active public Milestone gateway yet.");
            return;
        }
        // Only players get pending entries, because only the player-changed-dimension handler
        // consumes them; other entities pass through gateways without being recorded.
        if (entity instanceof ServerPlayer) {
            PENDING_TRAVEL.put(entity.getUUID(), new PendingGatewayTravel(
                    gateway.id(), destination, sourceLevel.getGameTime()));
        }
    }

    /** Once the player arrives, attaches the nearest portal on the arrival side to the gateway they used. */
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The entry is removed before the checks below, so it is consumed even when those checks
        // reject it.
        PendingGatewayTravel pending = PENDING_TRAVEL.remove(player.getUUID());
        if (pending == null || !pending.destination().equals(event.getTo())) return;
        long age = player.serverLevel().getGameTime() - pending.startedGameTime();
        // For example, a start at tick 1000 and arrival at tick 1150 gives an age of 150, which is
        // accepted; arrival at 1250 gives 250, which is rejected.
        if (age < 0L || age > PENDING_MAX_AGE_TICKS) return;
        // This returns false when the gateway no longer exists, when no portal is within 8 blocks,
        // or when that portal area is already saved; the message is only sent when a side was
        // added or replaced.
        if (PublicGatewayManager.attachNearestSide(player, pending.gatewayId(), COUNTERPART_SCAN_RADIUS)) {
            player.sendSystemMessage(Component.literal("The public gateway anchors to this side of the portal.")
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
    }

    private static boolean isOverworldNetherPair(ResourceKey<Level> from, ResourceKey<Level> to) {
        // Accepts the pair in either direction.
        return from.equals(Level.OVERWORLD) && to.equals(Level.NETHER)
                || from.equals(Level.NETHER) && to.equals(Level.OVERWORLD);
    }

    private static void deny(Entity entity, String message) {
        // Non-player entities are cancelled without any message.
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED));
        }
    }

    /**
     * The destination and start time let the arrival handler confirm it is finishing the same
     * trip.
     */
    private record PendingGatewayTravel(UUID gatewayId, ResourceKey<Level> destination, long startedGameTime) {}
}
