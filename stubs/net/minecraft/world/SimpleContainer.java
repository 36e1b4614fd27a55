// Stand-in for Minecraft: a container backed by a plain list. Written from the mod's calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;
    private final List<ContainerListener> listeners = new ArrayList<>();

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public SimpleContainer(ItemStack... stacks) {
        this(stacks.length);
        for (int i = 0; i < stacks.length; i++) items.set(i, stacks[i]);
    }

    public void addListener(ContainerListener listener) { listeners.add(listener); }

    public void removeListener(ContainerListener listener) { listeners.remove(listener); }

    public NonNullList<ItemStack> getItems() { return items; }

    @Override
    public int getContainerSize() { return size; }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) if (!stack.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) { return slot >= 0 && slot < size ? items.get(slot) : ItemStack.EMPTY; }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) setChanged();
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (!stack.isEmpty() && stack.getCount() > getMaxStackSize(stack)) stack.setCount(getMaxStackSize(stack));
        setChanged();
    }

    /** Merges the stack into matching stacks, then empty slots; returns what did not fit. */
    public ItemStack addItem(ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack rest = stack.copy();
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (ItemStack.isSameItemSameComponents(here, rest)) {
                int move = Math.min(rest.getCount(), getMaxStackSize(here) - here.getCount());
                if (move > 0) {
                    here.grow(move);
                    rest.shrink(move);
                }
            }
        }
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, rest.copyAndClear());
            }
        }
        setChanged();
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    public boolean canAddItem(ItemStack stack) {
        for (ItemStack here : items) {
            if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < getMaxStackSize(here)) {
                return true;
            }
        }
        return false;
    }

    public List<ItemStack> removeAllItems() {
        List<ItemStack> result = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (!items.get(i).isEmpty()) result.add(items.set(i, ItemStack.EMPTY));
        }
        return result;
    }

    @Override
    public void setChanged() {
        for (ContainerListener listener : listeners) listener.containerChanged(this);
    }

    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public void clearContent() {
        for (int i = 0; i < size; i++) items.set(i, ItemStack.EMPTY);
        setChanged();
    }

    @Override
    public String toString() { return items.toString(); }
}
