/*
 * Lists two vote pass modes with lowercase serialized names. fromSerializedName trims and
 * lowercases its input before matching, so " Yes_Percent" gives YES_PERCENT. It returns null for
 * null, blank or unknown text.
 */
package com.selneto.selneto.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum VotePassMode {
    FPTP("fptp"),
    YES_PERCENT("yes_percent");

    private final String serializedName;

    VotePassMode(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    @Nullable
    public static VotePassMode fromSerializedName(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (VotePassMode value : values()) {
            if (value.serializedName.equals(normalized)) {
                return value;
            }
        }
        return null;
    }
}
