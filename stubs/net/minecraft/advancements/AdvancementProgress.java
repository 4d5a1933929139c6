// Stand-in for Minecraft 1.21.1's AdvancementProgress: whether a player has earned an advancement.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    public boolean isDone() {
        return done;
    }

    /** Marks it earned; false when it already was. */
    public boolean grant() {
        boolean wasDone = done;
        done = true;
        return !wasDone;
    }
}
