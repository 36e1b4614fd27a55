/*
 * Lists two office contest kinds, each with a lowercase serialized name. fromSerializedName trims
 * and lowercases its input before matching, so " Coup " gives COUP. It returns null for null,
 * blank or unrecognised text.
 */
package com.selneto.selneto.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum OfficeContestType {
    ELECTION("election"),
    COUP("coup");

    private final String serializedName;

    OfficeContestType(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    @Nullable
    public static OfficeContestType fromSerializedName(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (OfficeContestType value : values()) {
            if (value.serializedName.equals(normalized)) {
                return value;
            }
        }
        return null;
    }
}
