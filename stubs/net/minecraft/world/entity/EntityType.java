// Stand-in for Minecraft 1.21.1's EntityType: one registered instance per kind of entity.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player");
    /**
     * These types are for LivingEntity here, where Minecraft gives each of these mobs its own
     * class, such as EnderMan or Witch.
     */
    public static final EntityType<LivingEntity> ENDERMAN = register("enderman");
    public static final EntityType<LivingEntity> WITCH = register("witch");
    public static final EntityType<LivingEntity> PILLAGER = register("pillager");
    public static final EntityType<LivingEntity> RAVAGER = register("ravager");
    public static final EntityType<LivingEntity> EVOKER = register("evoker");

    private EntityType() {
    }

    private static <T extends Entity> EntityType<T> register(String name) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), new EntityType<>());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }
}
