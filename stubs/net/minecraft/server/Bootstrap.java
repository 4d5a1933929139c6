// Stand-in for Minecraft 1.21.1's Bootstrap: registers the vanilla blocks, items and entity types before anything else runs.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean isBootstrapped;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (!isBootstrapped) {
            isBootstrapped = Blocks.AIR != null && Items.AIR != null && EntityType.PLAYER != null;
        }
    }
}
