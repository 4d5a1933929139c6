// Stand-in for Minecraft 1.21.1's ChatFormatting: the chat colours the mod names.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA,
    GRAY,
    GREEN,
    AQUA,
    RED,
    LIGHT_PURPLE,
    YELLOW,
    GOLD
}
