/*
 * Turns the items a player leaves in a fresh 27-slot grid into deposits for their civ's hub when
 * the menu closes. closed empties the slots in order. Stacks that resolve to a catalog entry go to
 * HubService.applyDeposit, and the rest go back into the player's inventory. It then may add
 * general XP once and sends one summary message. The honour shown in that message is the
 * difference in the player's honour before and after the loop.
 */
package com.selneto.selneto.hub;

import com.selneto.selneto.GridMenu;
import com.selneto.selneto.ModMenus;
import com.selneto.selneto.config.HubConfig;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.HubService;
import com.selneto.selneto.data.PlayerRecord;
import com.selneto.selneto.logic.HubRewardResolver;
import com.selneto.selneto.logic.ItemCatalogEntry;
import com.selneto.selneto.logic.SelneToUtil;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The hub deposit container: 27 slots above the player's inventory. What is in it when the menu
 * closes is deposited into the player's civ hub; items with no catalog entry go back to the player.
 */
public class HubDepositMenu extends GridMenu {
    private static final int SIZE = 27;

    public HubDepositMenu(int containerId, Inventory playerInventory) {
        // Each menu gets its own new empty container, so nothing carries over between openings.
        super(ModMenus.HUB_DEPOSIT.get(), containerId, new SimpleContainer(SIZE), playerInventory, 8, 18, 84);
    }

    /** Deposits every catalogued stack (plus the general XP once) and hands the rest back. */
    @Override
    protected void closed(ServerPlayer player) {
        CivSavedData data = CivSavedData.get(player.getServer());
        String civId = data.getOrAssignCivilization(player.getUUID());
        PlayerRecord record = data.getOrCreatePlayer(player.getUUID());
        // This is read before any deposit so the message can show the gain: 120 before and 150
        // after reports +30 (through formatCredits).
        long honourBefore = record.honour(civId);
        int deposited = 0;
        int returned = 0;
        for (int i = 0; i < SIZE; i++) {
            // Removing each slot's stack leaves the grid empty after the loop, so nothing is left
            // behind or handed back twice.
            ItemStack stack = grid.removeItemNoUpdate(i);
            ItemCatalogEntry entry = HubRewardResolver.resolveCatalogEntry(stack);
            if (entry != null) {
                deposited += stack.getCount();
                HubService.applyDeposit(data, civId, player.getUUID(), BuiltInRegistries.ITEM.getKey(stack.getItem()),
                        stack.getCount(), entry, player.getGameProfile().getName());
            } else if (!stack.isEmpty()) {
                returned += stack.getCount();
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
        // XP is added once per close, not per item or slot, and setDirty marks the changed player
        // record for saving.
        if (deposited > 0 && HubConfig.hubDepositGeneralXpEnabled()) {
            record.addGeneralXp(HubConfig.hubDepositGeneralXpAmount());
            data.setDirty();
        }
        // Nothing is sent when every slot was empty.
        if (deposited > 0 || returned > 0) {
            player.sendSystemMessage(Component.literal("Deposited " + deposited + " item(s) into the hub of "
                    + data.getOrCreateCivilization(civId).displayName() + " (+"
                    + SelneToUtil.formatCredits(record.honour(civId) - honourBefore) + " honour)"
                    + (returned > 0 ? "; " + returned + " item(s) with no catalog entry came back." : ".")));
        }
    }
}
