// Stand-in for Minecraft: one slot of a menu, backed by a container slot. Written from the mod's calls.
package net.minecraft.world.inventory;

import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() { return container.getItem(slot); }

    public boolean hasItem() { return !getItem().isEmpty(); }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) { set(stack); }

    public void setChanged() { container.setChanged(); }

    public int getMaxStackSize() { return container.getMaxStackSize(); }

    public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }

    public ItemStack remove(int amount) { return container.removeItem(slot, amount); }

    public void onTake(Player player, ItemStack stack) { setChanged(); }

    public boolean mayPlace(ItemStack stack) { return true; }

    public boolean mayPickup(Player player) { return true; }

    public boolean isActive() { return true; }

    public boolean allowModification(Player player) { return mayPickup(player) && mayPlace(getItem()); }

    /** Removes up to {@code count} (at most {@code decrement}) if the player may take it. */
    public Optional<ItemStack> tryRemove(int count, int decrement, Player player) {
        if (!mayPickup(player) || !allowModification(player) && decrement < getItem().getCount()) return Optional.empty();
        ItemStack taken = remove(Math.min(count, decrement));
        if (taken.isEmpty()) return Optional.empty();
        if (getItem().isEmpty()) setByPlayer(ItemStack.EMPTY);
        return Optional.of(taken);
    }

    /** Puts up to {@code count} of the stack here; returns the rest. */
    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack here = getItem();
        int move = Math.min(Math.min(count, stack.getCount()), getMaxStackSize(stack) - here.getCount());
        if (move <= 0) return stack;
        if (here.isEmpty()) {
            setByPlayer(stack.split(move));
        } else if (ItemStack.isSameItemSameComponents(here, stack)) {
            stack.shrink(move);
            here.grow(move);
            setByPlayer(here);
        }
        return stack;
    }
}
