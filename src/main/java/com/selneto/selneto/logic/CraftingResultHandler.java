package com.selneto.selneto.logic;

import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.PlayerRecord;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Joins {@link CraftingLimitService} to taking a crafting result. The game posts ItemCraftedEvent
 * once the result is in the player's inventory, so the result is taken back out and checked as
 * before the take: a denied one stays out, an allowed one is given back and counted against the
 * crafter pool and the per-item and daily per-item counts.
 */
public final class CraftingResultHandler {
    private CraftingResultHandler() {}

    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        ItemStack result = event.getCrafting();
        if (!(event.getEntity() instanceof ServerPlayer player) || player.getServer() == null
                || result.isEmpty() || SelneToUtil.isBypass(player)) {
            return;
        }
        // The result is removed before any check, so the carry cap counts what the player held
        // without the new items.
        int taken = takeBack(player, result);
        // At least one action is charged, even for a result whose count reads 0.
        int actions = Math.max(1, result.getCount());
        CivSavedData data = CivSavedData.get(player.getServer());
        // The carry cap explains its own denial and notifyCraftDenied re-runs the whole check, so
        // it is asked first here to say it once.
        if (!CarryCapService.canAcquireForCraft(player, data, result, actions)) {
            return;
        }
        if (!CraftingLimitService.canTakeCraftingResult(player, result)) {
            CraftingLimitService.notifyCraftDenied(player, result);
            return;
        }
        // Only what was actually taken back is returned, never the full result count.
        player.getInventory().placeItemBackInInventory(result.copyWithCount(taken));
        PlayerRecord record = data.getOrCreatePlayer(player.getUUID());
        // The pool and the item counts are charged for the full crafted count, not for taken.
        record.consumeFromPool(Profession.CRAFTER, actions);
        record.recordCrafterItemAction(BuiltInRegistries.ITEM.getKey(result.getItem()), actions);
        data.setDirty();
    }

    /** Removes up to the result's count of its item from the main inventory; returns how many. */
    private static int takeBack(ServerPlayer player, ItemStack result) {
        Inventory inventory = player.getInventory();
        int left = result.getCount();
        // Stops as soon as the result's count is removed. Only stacks with the same item and
        // components match, so other stacks are untouched.
        for (int slot = inventory.items.size() - 1; slot >= 0 && left > 0; slot--) {
            if (ItemStack.isSameItemSameComponents(inventory.items.get(slot), result)) {
                left -= inventory.removeItem(slot, left).getCount();
            }
        }
        return result.getCount() - left;
    }
}
