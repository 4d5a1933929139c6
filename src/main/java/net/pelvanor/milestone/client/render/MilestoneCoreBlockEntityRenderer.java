/*
 * Draws every milestone core block entity by delegating to MilestoneCoreGeometry. The drawing
 * depends only on the light and overlay values passed in, not on the entity's fields or the
 * partial tick.
 */
package net.pelvanor.milestone.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.pelvanor.milestone.blockentity.MilestoneCoreBlockEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public final class MilestoneCoreBlockEntityRenderer implements BlockEntityRenderer<MilestoneCoreBlockEntity> {

    public MilestoneCoreBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            MilestoneCoreBlockEntity blockEntity,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay) {
        // The pose stack already holds the block's position, so the geometry draws in block-local
        // coordinates from 0 to 1.
        MilestoneCoreGeometry.render(poseStack, bufferSource, packedLight, packedOverlay);
    }
}
