// Stand-in for Minecraft 1.21.1's InteractionResult: the outcome of using a block without an item.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    /** The client reports SUCCESS, the server CONSUME. */
    public static InteractionResult sidedSuccess(boolean isClientSide) {
        return isClientSide ? SUCCESS : CONSUME;
    }
}
