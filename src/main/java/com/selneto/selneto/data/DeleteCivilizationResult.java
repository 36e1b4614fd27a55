/*
 * Outcome of deleting a civilization: its id and name, plus counts of members, accounts, stock and
 * plots moved or removed.
 */
package com.selneto.selneto.data;

public record DeleteCivilizationResult(
        String deletedId,
        String deletedDisplayName,
        int reassignedMembers,
        int migratedAccounts,
        int transferredStockEntries,
        long transferredStockItems,
        int removedPlots
) {
}
