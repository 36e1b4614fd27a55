/*
 * Mutable, package-private holder for a diplomacy request: requesting and responding
 * civilizations, requested state and creation time, plus optional war settings.
 */
package com.selneto.selneto.data;

import org.jetbrains.annotations.Nullable;

final class DiplomacyRequestRecord {
    @Nullable
    String requesterCivId;
    @Nullable
    String responderCivId;
    @Nullable
    DiplomacyState requestedState;
    long createdAtMillis;

    // War Configuration
    @Nullable
    WarType warType;
    int pvpKillTarget;
    boolean warOfSubmission;
    boolean warOfLand;
    boolean warResourceGamble;
    @Nullable
    String warGambleItemId;
    long warGambleAmount;
}
