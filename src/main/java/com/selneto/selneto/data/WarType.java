package com.selneto.selneto.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * DESTRUCTION wars open the enemy's land to building and breaking; PVP wars are fought for a kill
 * target only.
 */
public enum WarType {
    DESTRUCTION,
    PVP;

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Nullable
    public static WarType fromSerializedName(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // Matching trims and ignores case, so " PvP " gives PVP. Unknown names give null, where
        // valueOf would throw.
        return switch (raw.trim().toUpperCase(Locale.ROOT)) {
            case "DESTRUCTION" -> DESTRUCTION;
            case "PVP" -> PVP;
            default -> null;
        };
    }
}
