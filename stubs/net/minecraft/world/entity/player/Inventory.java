// Stand-in for Minecraft: a player's inventory (36 slots, armour, offhand, selected hotbar slot). Written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelected(), stack)) return selected;
        if (hasRemainingSpaceForItem(offhand.get(0), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack here, ItemStack stack) {
        return !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.isStackable()
                && here.getCount() < getMaxStackSize(here);
    }

    /** Adds as much of the stack as fits (merging first); the given stack shrinks by what was taken. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0 && slot < items.size() && items.get(slot).isEmpty()) {
            items.set(slot, stack.copyAndClear());
            setChanged();
            return true;
        }
        int before = stack.getCount();
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target < 0) target = getFreeSlot();
            if (target < 0) break;
            ItemStack here = getItem(target);
            if (here.isEmpty()) {
                int move = Math.min(stack.getCount(), getMaxStackSize(stack));
                setItem(target, stack.split(move));
            } else {
                int move = Math.min(stack.getCount(), getMaxStackSize(here) - here.getCount());
                here.grow(move);
                stack.shrink(move);
            }
        }
        setChanged();
        return stack.getCount() < before;
    }

    /** Puts the stack back; what does not fit is dropped (reported on the console). */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        // The rest is only printed and destroyed here, unlike the game, which drops it into the
        // world as an item entity.
        if (!stack.isEmpty()) {
            System.out.println("[drop " + player.getScoreboardName() + "] " + stack.getCount() + " x " + stack.getHoverName().getString());
            stack.setCount(0);
        }
    }

    public int countItem(Item item) {
        int count = 0;
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    private NonNullList<ItemStack> listFor(int slot) {
        return slot < 36 ? items : slot < 40 ? armor : offhand;
    }

    private int indexFor(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < getContainerSize() ? listFor(slot).get(indexFor(slot)) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack here = getItem(slot);
        if (here.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = here.split(amount);
        if (here.isEmpty()) listFor(slot).set(indexFor(slot), ItemStack.EMPTY);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return listFor(slot).set(indexFor(slot), ItemStack.EMPTY);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < getContainerSize()) listFor(slot).set(indexFor(slot), stack);
    }

    /**
     * Does nothing here, unlike the game, which counts every change to the inventory.
     */
    @Override
    public void setChanged() {}

    /**
     * Only the owner passes here, unlike the game, which checks whether the given player is still
     * within reach of the owner.
     */
    @Override
    public boolean stillValid(Player player) { return player == this.player && !player.isRemoved(); }
}
