/*
 * Pairs a resign outcome type with an optional outcome, which may be null.
 */
package com.selneto.selneto.data;

import org.jetbrains.annotations.Nullable;

public record WarResignResult(WarResignResultType type, @Nullable WarOutcomeView outcome) {
    @Nullable
    public WarOutcomeView outcome() {
        return outcome;
    }
}
