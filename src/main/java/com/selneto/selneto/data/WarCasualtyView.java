/*
 * Holds casualty totals seen from one side: its own losses and the other side's.
 */
package com.selneto.selneto.data;

public record WarCasualtyView(long yourCasualties, long otherCasualties) {
}
