// Stand-in for Minecraft 1.21.1's LivingEntity: a mob or player that can die; concrete here so the example can make mobs of a type.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}
