// Stand-in for Minecraft 1.21.1's BlockEntityRenderDispatcher: the client's block entity renderers.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
