// Stand-in for Minecraft: a menu (slots, carried stack, vanilla-like clicks). Written from the mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final @Nullable MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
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

    public Slot getSlot(int index) { return slots.get(index); }

    public boolean isValidSlotIndex(int index) { return index == -1 || index == SLOT_CLICKED_OUTSIDE || index >= 0 && index < slots.size(); }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot slot : slots) items.add(slot.getItem());
        return items;
    }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    public int getStateId() { return stateId; }

    public int incrementStateId() { return stateId = stateId + 1 & 32767; }

    public void broadcastChanges() {}

    public void broadcastFullState() {}

    public void sendAllDataToRemote() {}

    public void slotsChanged(Container container) { broadcastChanges(); }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block) && player.distanceToSqr(
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    public boolean clickMenuButton(Player player, int id) { return false; }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        try {
            doClick(slotId, button, clickType, player);
        } finally {
            incrementStateId();
        }
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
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
        } else if (clickType == ClickType.SWAP) {
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            ItemStack other = inventory.getItem(button);
            ItemStack here = slot.getItem();
            if (other.isEmpty() && here.isEmpty()) return;
            if (other.isEmpty()) {
                if (slot.mayPickup(player)) {
                    inventory.setItem(button, here);
                    slot.setByPlayer(ItemStack.EMPTY);
                    slot.onTake(player, here);
                }
            } else if (here.isEmpty()) {
                if (slot.mayPlace(other)) inventory.setItem(button, slot.safeInsert(other));
            } else if (slot.mayPickup(player) && slot.mayPlace(other) && other.getCount() <= slot.getMaxStackSize(other)) {
                slot.setByPlayer(other);
                inventory.setItem(button, here);
                slot.onTake(player, here);
            }
        } else if (clickType == ClickType.THROW && carried.isEmpty() && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) {
                drop(player, slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player));
            }
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0 && !carried.isEmpty()) {
            for (Slot slot : slots) {
                if (carried.getCount() >= carried.getMaxStackSize()) break;
                if (slot.hasItem() && ItemStack.isSameItemSameComponents(slot.getItem(), carried) && canTakeItemForPickAll(carried, slot)) {
                    carried.grow(slot.safeTake(slot.getItem().getCount(), carried.getMaxStackSize() - carried.getCount(), player).getCount());
                }
            }
        }
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }

    private static void drop(Player player, ItemStack stack) {
        if (!stack.isEmpty()) {
            System.out.println("[drop " + player.getScoreboardName() + "] " + stack.getCount() + " x " + stack.getHoverName().getString());
        }
    }

    /** Returns the carried stack to the player when the menu closes. */
    public void removed(Player player) {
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

    public void setItem(int slotId, int stateId, ItemStack stack) {
        getSlot(slotId).set(stack);
        this.stateId = stateId;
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
