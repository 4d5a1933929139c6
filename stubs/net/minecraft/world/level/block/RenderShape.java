// Stand-in for Minecraft 1.21.1's RenderShape: whether a block draws by model or by its block entity renderer.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL,
    ENTITYBLOCK_ANIMATED
}
