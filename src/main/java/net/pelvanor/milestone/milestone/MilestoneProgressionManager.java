/*
 * Keeps the server-wide set of unlocked content in a second overworld SavedData under the key
 * `milestone_progression`. Each method fetches that store through `data` and delegates to it.
 */
package net.pelvanor.milestone.milestone;

import java.util.Set;

import net.pelvanor.milestone.world.MilestoneProgressionSavedData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-global content unlocks, stored in the overworld's SavedData.
 */
public final class MilestoneProgressionManager {

    /**
     * Creates an empty store when none exists, otherwise loads the saved one.
     */
    private static final SavedData.Factory<MilestoneProgressionSavedData> FACTORY = new SavedData.Factory<>(
            MilestoneProgressionSavedData::create,
            MilestoneProgressionSavedData::load
    );

    private MilestoneProgressionManager() {
    }

    public static MilestoneProgressionSavedData data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "milestone_progression");
    }

    public static boolean isUnlocked(MinecraftServer server, MilestoneUnlock unlock) {
        return data(server).isUnlocked(unlock);
    }

    /** Adds an unlock. Returns true only when it was newly unlocked. */
    public static boolean unlock(MinecraftServer server, MilestoneUnlock unlock) {
        // The true/false result decides whether `MilestoneGameplayManager` announces a reward
        // threshold.
        return data(server).unlock(unlock);
    }

    public static Set<MilestoneUnlock> unlocks(MinecraftServer server) {
        return data(server).unlocks();
    }

    /**
     * Removes every unlock from the server-wide store.
     */
    public static void clear(MinecraftServer server) {
        data(server).clear();
    }
}
