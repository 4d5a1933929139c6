/*
 * Checks what survives a server restart and how loading treats bad saved data. The first test
 * fills every saved store and compares snapshots taken before and after restart, then checks that
 * the core block entity keeps its id and state. The other tests feed hand-built NBT to the record
 * and saved-data loaders. Unknown enum values fall back to defaults, entries with no id are
 * skipped, and plans are accepted or rejected by FormatVersion.
 */
package net.pelvanor.milestone;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.pelvanor.milestone.blockentity.MilestoneCoreBlockEntity;
import net.pelvanor.milestone.gateway.PublicGatewayManager;
import net.pelvanor.milestone.milestone.MilestoneManager;
import net.pelvanor.milestone.milestone.MilestoneProgressionManager;
import net.pelvanor.milestone.milestone.MilestoneRecord;
import net.pelvanor.milestone.milestone.MilestoneState;
import net.pelvanor.milestone.milestone.MilestoneType;
import net.pelvanor.milestone.milestone.MilestoneUnlock;
import net.pelvanor.milestone.resonance.GlowLichenManager;
import net.pelvanor.milestone.resonance.GrowthManager;
import net.pelvanor.milestone.resonance.RegenerationManager;
import net.pelvanor.milestone.resonance.ResonanceManager;
import net.pelvanor.milestone.resonance.RetractionManager;
import net.pelvanor.milestone.task.TaskAssignment;
import net.pelvanor.milestone.world.GlowLichenSavedData;
import net.pelvanor.milestone.world.GrowthSavedData;
import net.pelvanor.milestone.world.MilestoneProgressionSavedData;
import net.pelvanor.milestone.world.RetractionSavedData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RestartTest extends HostTest {
    private List<Object> stores() {
        // Snapshots the eight stores, with their contents copied into lists so that the before and
        // after values are compared rather than live collections.
        var server = host.server();
        return List.of(List.copyOf(MilestoneManager.data(server).all()), MilestoneProgressionManager.unlocks(server),
                List.copyOf(ResonanceManager.data(server).all()), List.copyOf(GrowthManager.data(server).all()),
                List.copyOf(RetractionManager.data(server).all()), List.copyOf(RegenerationManager.data(server).all()),
                List.copyOf(GlowLichenManager.data(server).all()), List.copyOf(PublicGatewayManager.data(server).all()));
    }

    @Test
    void everyStoreAndEachCoresIdAndStateSurviveARestart() {
        UUID id = spawnCore().id();
        // Fills every store. Type and contributors give unlocks. resonatearea and 40 ticks give
        // Resonance and lichen. light and register give a gateway. growto and pausegrowth leave a
        // paused plan. A second core at 20,64,0 that resonates and retracts gives a retraction.
        run("/milestone settype nether_gate", "/milestone contributor addfake 4", "/milestone setstate blooming",
                "look 0 63 3", "/milestone resonatearea 4", "tick 40", "light 2 64 0 2 66 0", "/milestone gateway register",
                "tp 0 64 12", "look 0 63 14", "/milestone growto", "/milestone pausegrowth",
                "tp 20 64 0", "/milestone spawncore", "setblock 20 63 3 stone", "look 20 63 3", "/milestone resonate", "/milestone retract");
        // Stripping a matured block fills the regeneration queue.
        assertTrue(ResonanceManager.strip(level(), new BlockPos(0, 63, 3)));
        List<Object> before = stores();
        // Each store must be non-empty, or the equality check after the restart would prove
        // nothing for it.
        before.forEach(store -> assertFalse(((Collection<?>) store).isEmpty(), store.toString()));

        run("restart");
        assertEquals(before, stores());
        MilestoneCoreBlockEntity core = (MilestoneCoreBlockEntity) level().getBlockEntity(CORE);
        assertEquals(id, core.getMilestoneId());
        assertEquals(MilestoneState.BLOOMING, core.getMilestoneState());
    }

    @Test
    void recordsLoadMissingOrUnknownValuesAsTheirDefaults() {
        UUID player = UUID.randomUUID();
        // A fresh record with one assignment is saved, and its State and Type are then overwritten
        // with names no enum constant has.
        CompoundTag tag = MilestoneRecord.fresh(UUID.randomUUID(), "minecraft:overworld", CORE, MilestoneState.ACTIVE, 5L)
                .withAssignment(new TaskAssignment(player, "oak_fruit", true, 1L, 2L)).save();
        tag.putString("State", "ASLEEP");
        tag.putString("Type", "UNKNOWN");
        MilestoneRecord record = MilestoneRecord.load(tag);
        assertEquals(MilestoneState.DORMANT, record.state());
        assertEquals(MilestoneType.GENERIC, record.type());
        // The single assigned player loads back as the only contributor.
        assertEquals(Set.of(player), record.contributors());

        spawnCore();
        MilestoneCoreBlockEntity core = (MilestoneCoreBlockEntity) level().getBlockEntity(CORE);
        UUID coreId = core.getMilestoneId();
        CompoundTag coreTag = new CompoundTag();
        coreTag.putString("MilestoneState", "ASLEEP");
        // Setting ACTIVE first shows that the DORMANT result comes from the load. The tag carries
        // no id, and the existing id is kept.
        core.setMilestoneState(MilestoneState.ACTIVE);
        core.loadWithComponents(coreTag, host.server().registryAccess());
        assertEquals(coreId, core.getMilestoneId());
        assertEquals(MilestoneState.DORMANT, core.getMilestoneState());
    }

    @Test
    void storesSkipUnknownUnlocksEntriesWithoutIdsAndPlansOfOldFormats() {
        var registries = host.server().registryAccess();
        CompoundTag unlocks = new CompoundTag();
        ListTag names = new ListTag();
        names.add(StringTag.valueOf("NETHER_PUBLIC_GATEWAY_1"));
        names.add(StringTag.valueOf("END_GATEWAY"));
        unlocks.put("Unlocks", names);
        // END_GATEWAY is not an unlock, so only NETHER_PUBLIC_GATEWAY_1 loads.
        assertEquals(Set.of(MilestoneUnlock.NETHER_PUBLIC_GATEWAY_1),
                MilestoneProgressionSavedData.load(unlocks, registries).unlocks());

        CompoundTag lichen = new CompoundTag();
        // A lichen entry with no fields at all is skipped.
        lichen.put("Entries", list(new CompoundTag()));
        assertTrue(GlowLichenSavedData.load(lichen, registries).all().isEmpty());

        UUID id = UUID.randomUUID();
        CompoundTag oldPlan = new CompoundTag();
        oldPlan.putUUID("MilestoneId", id);
        oldPlan.putInt("FormatVersion", 2);
        CompoundTag plans = new CompoundTag();
        // The same Plans list is read by both stores. Format 2 is rejected for growth but accepted
        // for retraction, and format 1 is rejected for retraction too.
        plans.put("Plans", list(oldPlan));
        assertTrue(GrowthSavedData.load(plans, registries).get(id).isEmpty());
        assertTrue(RetractionSavedData.load(plans, registries).get(id).isPresent());
        oldPlan.putInt("FormatVersion", 1);
        assertTrue(RetractionSavedData.load(plans, registries).get(id).isEmpty());
    }

    private static ListTag list(CompoundTag entry) {
        ListTag list = new ListTag();
        list.add(entry);
        return list;
    }
}
