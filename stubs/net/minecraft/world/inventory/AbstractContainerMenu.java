// Stand-in for Minecraft: a menu (slots, carried stack, vanilla-like clicks). Written from the mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final @Nullable MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    /**
     * The container id is dropped here, unlike the game, where each menu keeps it in a public
     * field.
     */
    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** PICKUP and QUICK_MOVE, the two kinds of click the console makes. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only these two kinds of click act here; SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL
        // do nothing, unlike the game.
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        } else if (clickType == ClickType.PICKUP) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.isEmpty()) drop(player, button == 0 ? carried.copyAndClear() : carried.split(1));
                return;
            }
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            ItemStack here = slot.getItem();
            if (here.isEmpty()) {
                if (!carried.isEmpty()) setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
            } else if (slot.mayPickup(player)) {
                if (carried.isEmpty()) {
                    int count = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
                    slot.tryRemove(count, Integer.MAX_VALUE, player).ifPresent(taken -> {
                        setCarried(taken);
                        slot.onTake(player, taken);
                    });
                } else if (slot.mayPlace(carried)) {
                    if (ItemStack.isSameItemSameComponents(here, carried)) {
                        setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                    } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                        ItemStack old = here;
                        slot.setByPlayer(carried);
                        setCarried(old);
                        slot.onTake(player, old);
                    }
                } else if (ItemStack.isSameItemSameComponents(here, carried)) {
                    slot.tryRemove(here.getCount(), carried.getMaxStackSize() - carried.getCount(), player)
                            .ifPresent(taken -> {
                                carried.grow(taken.getCount());
                                slot.onTake(player, taken);
                            });
                }
            }
            slot.setChanged();
        }
    }

    /**
     * Only prints the stack; no item entity is spawned, unlike the game, which throws it from the
     * player.
     */
    private static void drop(Player player, ItemStack stack) {
        if (!stack.isEmpty()) {
            System.out.println("[drop " + player.getScoreboardName() + "] " + stack.getCount() + " x " + stack.getHoverName().getString());
        }
    }

    /** Returns the carried stack to the player when the menu closes. */
    public void removed(Player player) {
        // The carried stack always goes back into the inventory here, unlike the game, which drops
        // it instead when the player is dead or has left.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Gives every item of the container back to the player. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            player.getInventory().placeItemBackInInventory(container.removeItemNoUpdate(i));
        }
    }

    /** Moves the stack into slots [start, end): first onto equal stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int max = slot.getMaxStackSize(here);
                    int total = here.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        here.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (here.getCount() < max) {
                        stack.shrink(max - here.getCount());
                        here.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (!slot.hasItem() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
