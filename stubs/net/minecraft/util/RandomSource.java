// Stand-in for Minecraft 1.21.1's RandomSource: the random numbers handed to block ticks.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return random::nextInt;
    }
}
