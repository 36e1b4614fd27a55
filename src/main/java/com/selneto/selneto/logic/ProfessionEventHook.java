package com.selneto.selneto.logic;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Gameplay events a profession rule can hook ({@code hook = "<NAME>"} in the rule files).
 */
public enum ProfessionEventHook {
    TOOL_STRIP_LOG,
    TOOL_TILL_SOIL,
    TOOL_FLATTEN_PATH,
    TOOL_DOUSE_CAMPFIRE,
    TOOL_SCRAPE_COPPER,
    TOOL_WAX_OFF,
    SHEAR_ENTITY,
    SHEAR_BLOCK,
    ITEM_ENCHANT,
    POTION_BREW,
    VILLAGER_TRADE,
    ANVIL_USE,
    ANVIL_RENAME,
    ANVIL_COMBINE_ENCHANT,
    ANVIL_REPAIR_TOOL,
    ITEM_SMELT,
    ANIMAL_BREED,
    ANIMAL_TAME;

    /**
     * Parses a hook name as the templates write it ({@code name()}); case, surrounding blanks and
     * '-' or ' ' for '_' are tolerated. Blank or unknown names give null.
     */
    @Nullable
    public static ProfessionEventHook fromConfigName(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // "tool-strip log" and " Tool_Strip_Log " both become TOOL_STRIP_LOG. Unknown names give
        // null instead of throwing.
        String key = raw.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
