/*
 * Static helpers that read and change a civilization's community hub item stock in CivSavedData,
 * keyed by the item id string. Each call looks the civilization up with getOrCreateCivilization,
 * so an unknown id is created on first use. War locks live in a separate map: withdrawals subtract
 * them before checking, while locking and unlocking leave the stock itself unchanged. Each method
 * that changes data calls setDirty afterwards.
 */
package com.selneto.selneto.data;

import com.selneto.selneto.config.HubConfig;
import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.logic.ItemCatalogEntry;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class HubService {
    private HubService() {
    }

    public static long getHubStock(CivSavedData data, String civIdRaw, ResourceLocation itemId) {
        CivilizationRecord civ = data.getOrCreateCivilization(civIdRaw);
        return civ.hubStock().getOrDefault(itemId.toString(), 0L);
    }

    /**
     * Keeps only positive counts, skipping null values, and sorts by count with the largest first.
     */
    public static List<Map.Entry<String, Long>> getHubStockEntriesSorted(CivSavedData data, String civIdRaw) {
        CivilizationRecord civ = data.getOrCreateCivilization(civIdRaw);
        return civ.hubStock().entrySet().stream()
                .filter(entry -> entry.getValue() != null && entry.getValue() > 0L)
                .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                .toList();
    }

    /**
     * Non-positive amounts fail. Only the unlocked part can be taken: stock 10 with 4 locked and a
     * request for 7 gives 6 < 7, so it returns false and nothing changes.
     */
    public static boolean tryWithdrawFromHub(CivSavedData data, String civIdRaw, ResourceLocation itemId,
            long amount) {
        if (amount <= 0L) {
            return false;
        }
        CivilizationRecord civ = data.getOrCreateCivilization(civIdRaw);
        String key = itemId.toString();
        long current = civ.hubStock().getOrDefault(key, 0L);
        long locked = civ.hubLockedForWar().getOrDefault(key, 0L);
        if (current - locked < amount) {
            return false;
        }
        long remaining = current - amount;
        // An item taken down to zero is removed from the map instead of being kept at 0.
        if (remaining <= 0L) {
            civ.hubStock().remove(key);
        } else {
            civ.hubStock().put(key, remaining);
        }
        data.setDirty();
        return true;
    }

    /**
     * Adds to any existing lock for the item. Zero or negative amounts and blank item ids are
     * ignored.
     */
    static void lockHubStock(CivSavedData data, String civIdRaw, String itemId, long amount) {
        if (amount <= 0L || itemId == null || itemId.isBlank()) {
            return;
        }
        CivilizationRecord civ = data.getOrCreateCivilization(civIdRaw);
        civ.hubLockedForWar().merge(itemId, amount, Long::sum);
        data.setDirty();
    }

    static void unlockHubStock(CivSavedData data, String civIdRaw, String itemId, long amount) {
        if (amount <= 0L || itemId == null || itemId.isBlank()) {
            return;
        }
        CivilizationRecord civ = data.getOrCreateCivilization(civIdRaw);
        // When an existing lock drops to zero or below, the remapping function returns null and
        // merge removes the entry: locked 5 and unlock 8 removes it.
        civ.hubLockedForWar().merge(itemId, -amount, (oldV, newV) -> {
            long result = oldV + newV;
            return result <= 0L ? null : result;
        });
        data.setDirty();
    }

    /**
     * Delegates to the civilization record with the item id in string form.
     */
    public static long getAvailableHubStock(CivSavedData data, String civIdRaw, ResourceLocation itemId) {
        CivilizationRecord civ = data.getOrCreateCivilization(civIdRaw);
        return civ.availableHubStock(itemId.toString());
    }

    /**
     * Adds items directly to the civilization's hub stock,
     * creating the civilization if needed. No honour is awarded.
     */
    public static boolean addToHubStock(CivSavedData data, String civIdRaw, ResourceLocation itemId,
            long amount, String actorName) {
        if (amount <= 0L) {
            return false;
        }
        CivilizationRecord civ = data.getOrCreateCivilization(civIdRaw);
        civ.hubStock().merge(itemId.toString(), amount, Long::sum);
        // Records the actor, amount and item in the civilization's audit log, passing the
        // configured MAX_AUDIT_LOGS value along with the entry.
        data.addAuditLog(civ.id(),
                actorName + " added " + amount + "x " + itemId + " to Community Hub stock",
                SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();
        return true;
    }

    /**
     * Credits a player's deposit: it adds to hub stock and to the player's contributions for this
     * civilization, awards honour, shares part of it with the civilization and shortens profession
     * cooldowns. Counts of 0 or less do nothing.
     */
    public static void applyDeposit(CivSavedData data, String civIdRaw, UUID playerId, ResourceLocation itemId,
            int itemCount, ItemCatalogEntry catalogEntry, String actorName) {
        if (itemCount <= 0) {
            return;
        }
        CivilizationRecord civ = data.getOrCreateCivilization(civIdRaw);
        PlayerRecord record = data.getOrCreatePlayer(playerId);
        // Widened to long so the honour and cooldown products below are computed in long.
        long count = itemCount;
        civ.hubStock().merge(itemId.toString(), count, Long::sum);
        record.contributions(civ.id()).merge(itemId.toString(), count, Long::sum);
        // Earned honour is the per-item cents times the count: 25 cents and 4 items give 100.
        long earnedHonour = catalogEntry.honourCents() * count;
        long appliedHonour = record.addHonour(civ.id(), earnedHonour);
        // The share comes from the honour addHonour actually applied, not from the earned amount.
        // With 100 applied and a ratio of 0.1 it is 10; a share of 0 or less leaves civilization
        // honour unchanged.
        long honourShare = Math.round(appliedHonour * HubConfig.civHonourDepositRatio());
        if (honourShare > 0L) {
            civ.setCivHonour(civ.civHonour() + honourShare);
        }
        for (ItemCatalogEntry.ProfessionTimeReduction reduction : catalogEntry.reductions()) {
            // Each reduction's seconds are multiplied by the item count; totals of zero or less
            // are skipped.
            long totalSeconds = reduction.seconds() * count;
            if (totalSeconds > 0L) {
                record.reducePoolCooldown(reduction.profession(), totalSeconds);
            }
        }
        data.addAuditLog(civ.id(), actorName + " deposited " + itemCount + "x " + itemId,
                SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();
    }
}
