/*
 * Areas a civic demand can belong to, each with the lowercase name used when saving and loading.
 */
package com.selneto.selneto.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum DemandDomain {
    GOVERNANCE("governance"),
    ROLES("roles"),
    LEADERSHIP("leadership"),
    TAX("tax"),
    DIPLOMACY("diplomacy");

    private final String serializedName;

    DemandDomain(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    /**
     * Trims and lowercases before matching, so " TAX " gives TAX. Null, blank or unknown text
     * gives null.
     */
    @Nullable
    public static DemandDomain fromSerializedName(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (DemandDomain value : values()) {
            if (value.serializedName.equals(normalized)) {
                return value;
            }
        }
        return null;
    }
}
