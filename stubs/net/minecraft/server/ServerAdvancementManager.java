// Stand-in for Minecraft 1.21.1's ServerAdvancementManager: the server's advancements by id; here the vanilla ones the mod's tasks name.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        for (String id : new String[]{"adventure/trade", "adventure/shoot_arrow", "story/enchant_item",
                "adventure/kill_a_mob", "story/mine_diamond", "story/lava_bucket", "adventure/voluntary_exile",
                "adventure/hero_of_the_village"}) {
            ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
            advancements.put(location, new AdvancementHolder(location));
        }
    }

    /** Null when the server has no advancement with that id. */
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
