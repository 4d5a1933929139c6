// Stand-in for NeoForge 21.1's RegisterClientExtensionsEvent: collects the client extensions of items.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    private final Map<Item, IClientItemExtensions> itemExtensions = new HashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            itemExtensions.put(item, extensions);
        }
    }

    /** Null when nothing was registered for the item. */
    public IClientItemExtensions getItemExtensions(Item item) {
        return itemExtensions.get(item);
    }
}
