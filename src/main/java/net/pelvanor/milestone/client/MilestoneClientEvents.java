/*
 * Client-only subscriber on the mod bus that connects the core's block entity renderer, its item
 * rendering extension and the milestone menu's screen. The Dist.CLIENT value keeps a dedicated
 * server from loading this class and its client-side references.
 */
package net.pelvanor.milestone.client;

import net.pelvanor.milestone.Milestone;
import net.pelvanor.milestone.client.render.MilestoneCoreBlockEntityRenderer;
import net.pelvanor.milestone.client.render.MilestoneCoreItemExtensions;
import net.pelvanor.milestone.client.screen.MilestoneScreen;
import net.pelvanor.milestone.registry.ModBlockEntities;
import net.pelvanor.milestone.registry.ModItems;
import net.pelvanor.milestone.registry.ModMenus;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = Milestone.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MilestoneClientEvents {
    /**
     * Has only static handlers, so it is never instantiated.
     */
    private MilestoneClientEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The renderer is built through its constructor from the provider context that the event
        // supplies.
        event.registerBlockEntityRenderer(ModBlockEntities.MILESTONE_CORE.get(), MilestoneCoreBlockEntityRenderer::new);
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // Links the core item to MilestoneCoreItemExtensions, which provides a custom renderer for
        // that item.
        event.registerItem(new MilestoneCoreItemExtensions(), ModItems.MILESTONE_CORE.get());
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // When the client opens a menu of the MILESTONE type, the screen shown is a
        // MilestoneScreen built from that menu, the player's inventory and the title.
        event.register(ModMenus.MILESTONE.get(), (menu, inventory, title) -> new MilestoneScreen(menu, inventory, title));
    }
}
