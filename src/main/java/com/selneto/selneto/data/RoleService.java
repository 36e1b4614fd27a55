package com.selneto.selneto.data;

import org.jetbrains.annotations.Nullable;

public final class RoleService {
    private RoleService() {
    }

    /**
     * Role ids follow the civ id rules: "Tax Officer" becomes "tax_officer". Null when nothing is
     * left.
     */
    @Nullable
    public static String normalizeRoleId(@Nullable String raw) {
        // Role ids use the same normalization as civ ids, so both stay in one format.
        return CivService.normalizeCivId(raw);
    }
}
