package com.selneto.selneto.data;

import org.jetbrains.annotations.Nullable;

/**
 * How one war ended: who won, who lost, and the stakes it was fought for.
 */
public record WarOutcomeView(String winnerCivId, String loserCivId, @Nullable WarType warType, boolean warOfSubmission,
        boolean warOfLand, boolean warResourceGamble, @Nullable String warGambleItemId, long warGambleAmount) {
}
