/*
 * Cancels any block break event whose broken state is a resonant block or a young resonant block,
 * so neither can be mined.
 */
package net.pelvanor.milestone.resonance;

import net.pelvanor.milestone.registry.ModBlocks;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Trace protection: breaking either resonant block is cancelled. */
public final class ResonanceEvents {
    private ResonanceEvents() {
    }

    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getState().is(ModBlocks.RESONANT_BLOCK.get())
                || event.getState().is(ModBlocks.YOUNG_RESONANT_BLOCK.get())) {
            event.setCanceled(true);
        }
    }
}
