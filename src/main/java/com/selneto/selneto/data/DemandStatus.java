/*
 * Lifecycle states of a civic demand. The lowercase serialized names are what CivicDemandRecord
 * saves and reads back.
 */
package com.selneto.selneto.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum DemandStatus {
    ACTIVE("active"),
    PASSED("passed"),
    REJECTED("rejected"),
    EXPIRED("expired"),
    EXECUTED("executed"),
    FAILED_EXECUTION("failed_execution"),
    CANCELED("canceled");

    private final String serializedName;

    DemandStatus(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    /**
     * Matching ignores case and surrounding spaces; null, blank or unknown input returns null,
     * which CivicDemandRecord.load turns into ACTIVE.
     */
    @Nullable
    public static DemandStatus fromSerializedName(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (DemandStatus value : values()) {
            if (value.serializedName.equals(normalized)) {
                return value;
            }
        }
        return null;
    }
}
