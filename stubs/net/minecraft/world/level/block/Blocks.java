// Stand-in for Minecraft 1.21.1's Blocks: the vanilla blocks that the mod and the example place.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().strength(0.4F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F)));
    /**
     * A plain Block flagged liquid, while the library's water is a LiquidBlock backed by a flowing
     * fluid.
     */
    public static final Block WATER = register("water", new Block(Properties.of().strength(100.0F).liquid()));
    /**
     * A plain Block here, not the library's NetherPortalBlock.
     */
    public static final Block NETHER_PORTAL = register("nether_portal", new Block(Properties.of().strength(-1.0F).noCollission()));
    public static final Block GLOW_LICHEN = register("glow_lichen", new MultifaceBlock(Properties.of().strength(0.2F).noCollission()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
