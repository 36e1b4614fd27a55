/*
 * Decides whether a player may take a crafting result, and tells the player why when they may not.
 * checkCraftAllowed runs its tests in a fixed order and returns the first one that fails: carry
 * cap, specialization lock, crafter pool, per-item cap, then daily per-item cap.
 * canTakeCraftingResult reduces that reason to a boolean. notifyCraftDenied runs the same check
 * again to choose its message, so the message reflects the player's state at the moment it is
 * sent.
 */
package com.selneto.selneto.logic;

import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.PlayerRecord;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class CraftingLimitService {
    /**
     * Each value except ALLOWED names one test in checkCraftAllowed, and notifyCraftDenied has one
     * case per value.
     */
    private enum CraftDenyReason {
        ALLOWED,
        CARRY_CAP,
        SPECIALIZATION,
        POOL,
        ITEM_CAP,
        DAILY_ITEM_CAP
    }

    private CraftingLimitService() {
    }

    public static boolean canTakeCraftingResult(ServerPlayer player, ItemStack resultStack) {
        return checkCraftAllowed(player, resultStack) == CraftDenyReason.ALLOWED;
    }

    private static CraftDenyReason checkCraftAllowed(ServerPlayer player, ItemStack resultStack) {
        // Empty stacks, bypass players and players with no server are allowed without loading
        // saved data or creating a player record.
        if (resultStack.isEmpty() || SelneToUtil.isBypass(player) || player.getServer() == null) {
            return CraftDenyReason.ALLOWED;
        }

        CivSavedData data = CivSavedData.get(player.getServer());
        // The amount is clamped to at least 1, so a stack reporting zero items still counts as one
        // craft.
        if (!CarryCapService.canAcquireForCraft(player, data, resultStack, Math.max(1, resultStack.getCount()))) {
            return CraftDenyReason.CARRY_CAP;
        }
        PlayerRecord record = data.getOrCreatePlayer(player.getUUID());
        if (SelneToConfig.specializationSingleProfessionLockEnabled() && !record.canProgressProfession(Profession.CRAFTER)) {
            return CraftDenyReason.SPECIALIZATION;
        }

        int level = record.levelFor(Profession.CRAFTER);
        // A stack of 4 gives an attempt of 4. Both caps below compare usage plus the whole attempt
        // against the limit.
        int craftAttempt = Math.max(1, resultStack.getCount());

        if (!record.canConsumeFromPool(Profession.CRAFTER, craftAttempt)) {
            return CraftDenyReason.POOL;
        }

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(resultStack.getItem());
        int itemCap = SelneToConfig.crafterItemActionCapForLevel(itemId, level);
        // A cap of zero or less means no limit. With cap 64 and 62 recorded, an attempt of 4
        // reaches 66 and is denied, while an attempt of 2 reaches exactly 64 and passes.
        if (itemCap > 0 && record.crafterItemActions(itemId) + craftAttempt > itemCap) {
            return CraftDenyReason.ITEM_CAP;
        }
        int dailyCap = SelneToConfig.crafterDailyItemActionCapForLevel(itemId, level);
        // Uses the same rule as the per-item cap, but against the daily counter and the daily cap.
        if (dailyCap > 0 && record.crafterDailyItemActions(itemId) + craftAttempt > dailyCap) {
            return CraftDenyReason.DAILY_ITEM_CAP;
        }

        return CraftDenyReason.ALLOWED;
    }

    public static void notifyCraftDenied(ServerPlayer player, ItemStack resultStack) {
        if (player.getServer() == null) {
            return;
        }
        CivSavedData data = CivSavedData.get(player.getServer());
        PlayerRecord record = data.getOrCreatePlayer(player.getUUID());
        // The check is recomputed here, so if the player's state changed since the denial it can
        // return ALLOWED and no message is sent.
        switch (checkCraftAllowed(player, resultStack)) {
            case CARRY_CAP -> {
                // No message is sent here for carry-cap denials.
            }
            case SPECIALIZATION -> {
                Profession focused = record.focusedProfession();
                // With no focus chosen, the player gets instructions for setting one. Otherwise
                // the message names the locked profession in lower case.
                if (focused == null) {
                    SelneToMessages.deny(player, "Specialization lock is enabled. Choose your profession focus with /selneto profession focus set <profession>.");
                } else {
                    player.sendSystemMessage(SelneToLang.craftSpecializationLocked(focused.name().toLowerCase(Locale.ROOT)));
                }
            }
            case POOL -> {
                // Shows the pool still available against its maximum for the crafter profession.
                int remaining = record.poolForProfession(Profession.CRAFTER);
                player.sendSystemMessage(SelneToLang.craftPoolDepleted(remaining, record.maxPoolForProfession(Profession.CRAFTER)));
            }
            // The check returns ALLOWED for an empty stack and fails on a null one, so neither
            // reaches this case and the empty guard never fires here.
            case ITEM_CAP -> {
                ItemStack item = resultStack == null ? ItemStack.EMPTY : resultStack;
                if (!item.isEmpty()) {
                    ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item.getItem());
                    int level = record.levelFor(Profession.CRAFTER);
                    int cap = SelneToConfig.crafterItemActionCapForLevel(itemId, level);
                    // The usage shown is the count before this attempt, so it can sit below the
                    // cap. For example, 62 of 64 is shown when a craft of 4 was refused.
                    int usage = record.crafterItemActions(itemId);
                    player.sendSystemMessage(SelneToLang.craftItemCap(itemId.getPath(), usage, cap));
                }
            }
            case DAILY_ITEM_CAP -> {
                ItemStack item = resultStack == null ? ItemStack.EMPTY : resultStack;
                if (!item.isEmpty()) {
                    ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item.getItem());
                    int level = record.levelFor(Profession.CRAFTER);
                    int cap = SelneToConfig.crafterDailyItemActionCapForLevel(itemId, level);
                    int usage = record.crafterDailyItemActions(itemId);
                    player.sendSystemMessage(SelneToLang.craftDailyItemCap(itemId.getPath(), usage, cap));
                }
            }
            case ALLOWED -> {
            }
        }
    }

    public static void notifyCraftDenied(ServerPlayer player) {
        notifyCraftDenied(player, ItemStack.EMPTY);
    }
}
