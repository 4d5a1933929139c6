// Stand-in for Minecraft 1.21.1's CreativeModeTab: a tab of the creative inventory, known by its registry key.
package net.minecraft.world.item;

public class CreativeModeTab {
}
