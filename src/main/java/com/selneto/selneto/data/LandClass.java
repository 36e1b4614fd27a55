/*
 * Land categories, plus a parser for text taken from configuration.
 */
package com.selneto.selneto.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum LandClass {
    COMMUNITY,
    CIVIC,
    PRIVATE,
    OPEN,
    PAID_ACCESS;

    /**
     * Case-insensitive and trimmed, with aliases: "public" gives COMMUNITY and "paid" gives
     * PAID_ACCESS. Blank or unknown text gives null.
     */
    @Nullable
    public static LandClass fromConfig(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        return switch (raw.trim().toUpperCase(Locale.ROOT)) {
            case "COMMUNITY", "PUBLIC" -> COMMUNITY;
            case "CIVIC" -> CIVIC;
            case "PRIVATE" -> PRIVATE;
            case "OPEN" -> OPEN;
            case "PAID_ACCESS", "PAIDACCESS", "PAID" -> PAID_ACCESS;
            default -> null;
        };
    }
}
