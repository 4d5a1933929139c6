/*
 * Entry point of the mod: it attaches each of the mod's deferred registries and the creative tab
 * listener to the mod event bus, then subscribes static handlers to the game event bus for
 * commands, block breaks, server ticks, entity deaths, advancements and portal travel.
 * Registration and game logic live in other classes; this constructor only wires them to the two
 * buses.
 */
package net.pelvanor.milestone;

import net.pelvanor.milestone.command.MilestoneCommands;
import net.pelvanor.milestone.gateway.NetherPortalEvents;
import net.pelvanor.milestone.registry.ModBlockEntities;
import net.pelvanor.milestone.registry.ModBlocks;
import net.pelvanor.milestone.registry.ModItems;
import net.pelvanor.milestone.registry.ModMenus;
import net.pelvanor.milestone.resonance.GlowLichenManager;
import net.pelvanor.milestone.resonance.GrowthManager;
import net.pelvanor.milestone.resonance.RegenerationManager;
import net.pelvanor.milestone.resonance.ResonanceEvents;
import net.pelvanor.milestone.resonance.RetractionManager;
import net.pelvanor.milestone.task.MilestoneTaskEvents;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

@Mod(Milestone.MOD_ID)
public final class Milestone {
    public static final String MOD_ID = "milestone";

    /**
     * NeoForge passes in the mod's own event bus, which carries setup and registration events;
     * NeoForge.EVENT_BUS, used further down, carries in-game events instead.
     */
    public Milestone(IEventBus modBus, ModContainer container) {
        // Attaching a DeferredRegister to the mod bus is what makes its entries get registered, so
        // the get() call in addCreativeTabContents only resolves after these lines have run.
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        modBus.addListener(this::addCreativeTabContents);

        // Each method reference picks its event type from its parameter, so the four onServerTick
        // handlers are separate listeners that all receive every server tick event.
        NeoForge.EVENT_BUS.addListener(MilestoneCommands::register);
        NeoForge.EVENT_BUS.addListener(ResonanceEvents::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(GrowthManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(RetractionManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(RegenerationManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(GlowLichenManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(MilestoneTaskEvents::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(MilestoneTaskEvents::onAdvancementEarned);
        NeoForge.EVENT_BUS.addListener(NetherPortalEvents::onPortalSpawn);
        NeoForge.EVENT_BUS.addListener(NetherPortalEvents::onTravelToDimension);
        NeoForge.EVENT_BUS.addListener(NetherPortalEvents::onPlayerChangedDimension);
    }

    /**
     * Called once for each creative tab as its contents are built; only the functional blocks tab
     * gets the core item, and every other tab is left unchanged.
     */
    private void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(ModItems.MILESTONE_CORE.get());
        }
    }
}
