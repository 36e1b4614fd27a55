/*
 * Lists three office succession modes, each with a lowercase serialized name. fromSerializedName
 * trims and lowercases its input before comparing, so "APPOINTED " gives APPOINTED. It returns
 * null for null, blank or unmatched input.
 */
package com.selneto.selneto.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum OfficeSuccessionMode {
    APPOINTED("appointed"),
    ELECTION("election"),
    COUP("coup");

    private final String serializedName;

    OfficeSuccessionMode(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    @Nullable
    public static OfficeSuccessionMode fromSerializedName(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (OfficeSuccessionMode value : values()) {
            if (value.serializedName.equals(normalized)) {
                return value;
            }
        }
        return null;
    }
}
