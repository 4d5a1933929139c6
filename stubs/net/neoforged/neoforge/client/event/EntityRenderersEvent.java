// Stand-in for NeoForge 21.1's EntityRenderersEvent: the registration of block entity renderers.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }

        /** Builds the renderer registered for the type; null when there is none. */
        @SuppressWarnings("unchecked")
        public <T extends BlockEntity> BlockEntityRenderer<T> createRenderer(BlockEntityType<T> type) {
            BlockEntityRendererProvider<T> provider = (BlockEntityRendererProvider<T>) blockEntityRenderers.get(type);
            // The context is built with no arguments here, whereas Minecraft's context carries the
            // game's render dispatchers, models and font.
            return provider == null ? null : provider.create(new BlockEntityRendererProvider.Context());
        }
    }
}
