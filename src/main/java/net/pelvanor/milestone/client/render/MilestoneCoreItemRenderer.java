package net.pelvanor.milestone.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the core item with the same geometry as the placed core. Neither the stack nor the
 * display context changes the picture.
 */
public final class MilestoneCoreItemRenderer extends BlockEntityWithoutLevelRenderer {

    public MilestoneCoreItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay) {
        MilestoneCoreGeometry.render(poseStack, bufferSource, packedLight, packedOverlay);
    }
}
