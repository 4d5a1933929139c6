// Stand-in for Minecraft 1.21.1's Player: name, inventory, abilities, the open menu and the block being looked at.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private BlockPos lookTarget;
    public AbstractContainerMenu containerMenu;

    /** The id is the offline-mode id that Minecraft derives from the name. */
    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public String getScoreboardName() {
        return name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public double blockInteractionRange() {
        return 4.5D;
    }

    /** Aims the player at that block. */
    public void setLookTarget(BlockPos target) {
        this.lookTarget = target;
    }

    /** The aimed-at block when it is neither air nor, unless asked for, fluid, and its centre is within reach of the eyes; otherwise a miss. */
    public HitResult pick(double hitDistance, float partialTicks, boolean hitFluids) {
        Vec3 eyes = position().add(0.0D, 1.62D, 0.0D);
        if (lookTarget == null || level().getBlockState(lookTarget).isAir()
                || !hitFluids && !level().getBlockState(lookTarget).getFluidState().isEmpty()
                || eyes.distanceTo(Vec3.atCenterOf(lookTarget)) > hitDistance) {
            return BlockHitResult.miss(eyes, getDirection(), BlockPos.containing(eyes));
        }
        return new BlockHitResult(Vec3.atCenterOf(lookTarget), Direction.UP, lookTarget, false);
    }
}
