// Stand-in for Minecraft 1.21.1's Slot: one container slot placed in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public boolean isActive() {
        return true;
    }

    /** Moves as much of the stack as this slot takes into it; what is left stays in the given stack. */
    public ItemStack safeInsert(ItemStack stack) {
        ItemStack held = getItem();
        // Matches by item alone, while the library's Slot also requires equal data components
        // before adding onto a held stack.
        if (stack.isEmpty() || !mayPlace(stack) || !held.isEmpty() && !ItemStack.isSameItem(held, stack)) {
            return stack;
        }
        int amount = Math.min(stack.getCount(), getMaxStackSize(stack) - held.getCount());
        if (amount > 0) {
            ItemStack placed = stack.split(amount);
            placed.grow(held.getCount());
            setByPlayer(placed);
        }
        return stack;
    }
}
