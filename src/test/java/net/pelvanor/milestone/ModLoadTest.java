/*
 * Checks that the example boot registers the mod's blocks, item, block entity and menu. It also
 * checks that the creative tabs list the core item only in the functional blocks tab. On the
 * client side, the block entity renderer, the item extensions and the menu screen must resolve to
 * the mod's own classes.
 */
package net.pelvanor.milestone;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.pelvanor.milestone.client.render.MilestoneCoreBlockEntityRenderer;
import net.pelvanor.milestone.client.render.MilestoneCoreItemExtensions;
import net.pelvanor.milestone.client.screen.MilestoneScreen;
import net.pelvanor.milestone.example.MilestoneExample;
import net.pelvanor.milestone.registry.ModBlockEntities;
import net.pelvanor.milestone.registry.ModItems;
import net.pelvanor.milestone.registry.ModMenus;
import net.minecraft.network.chat.Component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModLoadTest extends HostTest {
    /**
     * Builds an id in the milestone namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("milestone", path);
    }

    @Test
    void registersBlocksItemBlockEntityMenuAndOnlyTheFunctionalTab() {
        for (String block : List.of("milestone_core", "young_resonant_block", "resonant_block")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id(block)), block);
        }
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("milestone_core")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("milestone_core")));
        assertTrue(BuiltInRegistries.MENU.containsKey(id("milestone")));
        // For each tab the example collected, FUNCTIONAL_BLOCKS must hold exactly the core item
        // and every other tab must be empty. The tab's toString labels the failing tab.
        MilestoneExample.creativeTabs().forEach((tab, entries) -> assertEquals(
                tab == CreativeModeTabs.FUNCTIONAL_BLOCKS ? List.of(ModItems.MILESTONE_CORE.get()) : List.of(),
                entries.stream().map(ItemStack::getItem).toList(), tab.toString()));
    }

    @Test
    void clientEventsRegisterRendererItemExtensionsAndScreen() {
        assertInstanceOf(MilestoneCoreBlockEntityRenderer.class,
                MilestoneExample.renderers().createRenderer(ModBlockEntities.MILESTONE_CORE.get()));
        assertInstanceOf(MilestoneCoreItemExtensions.class,
                MilestoneExample.clientExtensions().getItemExtensions(ModItems.MILESTONE_CORE.get()));
        // Creates the menu with container id 1 and an extra-data buffer holding only the CORE
        // position. No core is spawned in this test.
        var menu = ModMenus.MILESTONE.get().create(1, host.player().getInventory(), new RegistryFriendlyByteBuf().writeBlockPos(CORE));
        assertInstanceOf(MilestoneScreen.class,
                MilestoneExample.menuScreens().createScreen(menu, host.player().getInventory(), Component.literal("t")));
    }
}
