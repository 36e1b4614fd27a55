/*
 * Names the three relations a pair of civilizations can hold and converts them to and from
 * lowercase stored text.
 */
package com.selneto.selneto.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Relation between two civilizations. Pairs with no stored state are NEUTRAL.
 */
public enum DiplomacyState {
    ALLY,
    NEUTRAL,
    WAR;

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Nullable
    public static DiplomacyState fromSerializedName(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // Matching ignores case and surrounding spaces, and ALLIED and ALLIANCE also read as ALLY;
        // any other text gives null.
        return switch (raw.trim().toUpperCase(Locale.ROOT)) {
            case "ALLY", "ALLIED", "ALLIANCE" -> ALLY;
            case "NEUTRAL" -> NEUTRAL;
            case "WAR" -> WAR;
            default -> null;
        };
    }
}
