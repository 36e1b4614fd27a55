package com.selneto.selneto.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public final class CivService {
    private CivService() {
    }

    /**
     * Civ ids are lowercase; spaces become underscores and characters other than a-z, 0-9, '_' and
     * '-' are dropped. "New Rome!" becomes "new_rome". Returns null when nothing is left.
     */
    @Nullable
    public static String normalizeCivId(@Nullable String raw) {
        if (raw == null) {
            return null;
        }
        // Trim before mapping, so leading or trailing spaces are dropped rather than turned into
        // underscores. Locale.ROOT keeps ids the same whatever the server's default locale.
        String lower = raw.trim().toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-') {
                out.append(c);
            } else if (Character.isWhitespace(c)) {
                // Each whitespace character becomes its own underscore and runs are not collapsed,
                // so "a  b" becomes "a__b".
                out.append('_');
            }
        }
        String id = out.toString();
        return id.isEmpty() ? null : id;
    }
}
