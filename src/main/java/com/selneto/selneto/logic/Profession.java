package com.selneto.selneto.logic;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Professions a player can hold. The lower-cased name is the hub rule file stem ({@code hub/<name>.toml}).
 * {@code OUTLANDER} and {@code NONE} have no gameplay file.
 */
public enum Profession {
    FARMER,
    MINER,
    LUMBERJACK,
    FISHER,
    HUNTER,
    EXPLORER,
    TREASURE_HUNTER,
    TERRAFORMER,
    CRAFTER,
    ENCHANTER,
    BREWER,
    TRADER,
    SMITHY,
    SMELTER,
    SHEPHERD,
    BREEDER,
    WARRIOR,
    EXPLOSIVES_EXPERT,
    REDSTONER,
    OUTLANDER,
    NONE;

    /**
     * Parses a profession name as written in config files and commands ({@code name()}, any case).
     */
    @Nullable
    public static Profession fromConfigName(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            // Blanks and case are tolerated but, unlike ProfessionEventHook, '-' and ' ' are not
            // mapped to '_'. "treasure hunter" gives null.
            return valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
