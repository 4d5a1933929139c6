// Stand-in for Minecraft 1.21.1's FormattedCharSequence: one line of wrapped text, ready to draw.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
