// Stand-in for NeoForge 21.1's RegisterMenuScreensEvent: links menu types to the screens the client opens for them.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

public class RegisterMenuScreensEvent extends Event {
    private final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens = new HashMap<>();

    public <M extends AbstractContainerMenu, U extends AbstractContainerScreen<?>> void register(
            MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> factory) {
        screens.put(menuType, factory);
    }

    /** Builds the screen registered for the menu's type; null when there is none. */
    @SuppressWarnings("unchecked")
    public <M extends AbstractContainerMenu> AbstractContainerScreen<?> createScreen(M menu, Inventory inventory, Component title) {
        MenuScreens.ScreenConstructor<M, ?> factory = (MenuScreens.ScreenConstructor<M, ?>) screens.get(menu.getType());
        return factory == null ? null : factory.create(menu, inventory, title);
    }
}
