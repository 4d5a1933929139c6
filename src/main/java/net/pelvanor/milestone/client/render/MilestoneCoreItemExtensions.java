/*
 * Client item extension for the core item: getCustomRenderer returns one MilestoneCoreItemRenderer
 * that is created with this object and reused for every call.
 */
package net.pelvanor.milestone.client.render;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public final class MilestoneCoreItemExtensions implements IClientItemExtensions {
    private final MilestoneCoreItemRenderer renderer = new MilestoneCoreItemRenderer();

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return renderer;
    }
}
