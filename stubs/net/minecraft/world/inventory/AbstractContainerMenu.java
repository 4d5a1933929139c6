// Stand-in for Minecraft 1.21.1's AbstractContainerMenu: slots, synced data slots and the stack moves that menus build on.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndexes = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    protected static void checkContainerDataCount(ContainerData data, int minCount) {
        if (data.getCount() < minCount) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + minCount);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int index = 0; index < data.getCount(); index++) {
            dataSources.add(data);
            dataIndexes.add(index);
            remoteData.add(0);
        }
    }

    /** Sets one data slot; the client copy receives the server's values this way. */
    public void setData(int id, int value) {
        dataSources.get(id).set(dataIndexes.get(id), value);
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /** Sends every data slot's value, changed or not. */
    public void sendAllDataToRemote() {
        for (int id = 0; id < remoteData.size(); id++) {
            remoteData.set(id, dataSources.get(id).get(dataIndexes.get(id)));
            if (synchronizer != null) {
                synchronizer.sendDataChange(this, id, remoteData.get(id));
            }
        }
    }

    /** Sends the data slots whose value changed since they were last sent. */
    public void broadcastChanges() {
        for (int id = 0; id < remoteData.size(); id++) {
            int value = dataSources.get(id).get(dataIndexes.get(id));
            if (value != remoteData.get(id)) {
                remoteData.set(id, value);
                if (synchronizer != null) {
                    synchronizer.sendDataChange(this, id, value);
                }
            }
        }
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void removed(Player player) {
    }

    /** Gives back everything the container holds to the player. */
    protected void clearContainer(Player player, Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            player.getInventory().placeItemBackInInventory(container.removeItemNoUpdate(slot));
        }
    }

    /** True while the block is still at the menu's position and the player is within eight blocks of it. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /**
     * Moves the stack into slots startIndex (inclusive) to endIndex (exclusive), from the end when
     * reverseDirection: first onto stacks of the same item up to each slot's limit, then into the
     * first empty slot that takes it. True when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        int count = endIndex - startIndex;
        for (int step = 0; step < count && !stack.isEmpty() && stack.isStackable(); step++) {
            Slot slot = slots.get(reverseDirection ? endIndex - 1 - step : startIndex + step);
            ItemStack held = slot.getItem();
            int room = slot.getMaxStackSize(held) - held.getCount();
            if (!held.isEmpty() && ItemStack.isSameItem(held, stack) && room > 0) {
                int amount = Math.min(room, stack.getCount());
                held.grow(amount);
                stack.shrink(amount);
                slot.setChanged();
                moved = true;
            }
        }
        for (int step = 0; step < count && !stack.isEmpty(); step++) {
            Slot slot = slots.get(reverseDirection ? endIndex - 1 - step : startIndex + step);
            int amount = Math.min(slot.getMaxStackSize(stack), stack.getCount());
            if (!slot.hasItem() && slot.mayPlace(stack) && amount > 0) {
                slot.setByPlayer(stack.split(amount));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
