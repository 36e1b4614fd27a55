/*
 * Mutable, fields-only holder for one active war: type, kill target, war-kind flags, gamble item
 * and amount, start time and declaring civ.
 */
package com.selneto.selneto.data;

import org.jetbrains.annotations.Nullable;

final class ActiveWarRecord {
    @Nullable WarType warType;
    int pvpKillTarget;
    boolean warOfSubmission;
    boolean warOfLand;
    boolean warResourceGamble;
    @Nullable String warGambleItemId;
    long warGambleAmount;
    long startedAtMillis;
    @Nullable String declaredByCivId;
}
