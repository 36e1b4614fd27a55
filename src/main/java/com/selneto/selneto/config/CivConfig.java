package com.selneto.selneto.config;

import com.selneto.selneto.logic.Profession;
import com.selneto.selneto.logic.TagRewardRule;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Civilization-side views of the rule files: role permission keys and profession break rules.
 */
public final class CivConfig {
    private CivConfig() {}

    /**
     * Canonical form of a role permission key: trimmed, lower-cased, with '-', '.' and spaces as
     * '_', e.g. "Tax-Officer" becomes "tax_officer". Null for non-strings, blanks and keys with
     * other characters than a-z, 0-9 and '_'.
     */
    @Nullable
    public static String normalizeRolePermissionKey(@Nullable Object raw) {
        // Non-string values, such as a number in TOML, give null instead of a key.
        if (!(raw instanceof String text)) {
            return null;
        }
        // The replacements run before validation, so "Tax Officer" and "tax.officer" both become
        // "tax_officer". Keys longer than 64 characters, or with characters like '/', give null.
        String key = text.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace('.', '_').replace(' ', '_');
        return key.matches("[a-z0-9_]{1,64}") ? key : null;
    }

    /**
     * A block or item tag whose breaking belongs to a profession.
     *
     * @param profession profession the rule belongs to
     * @param selectorType whether tagId names a block tag or an item tag
     * @param tagId tag id such as {@code minecraft:logs}
     */
    public record BreakProfessionTagRule(
        Profession profession,
        TagRewardRule.SelectorType selectorType,
        ResourceLocation tagId
    ) {
    }
}
