package com.selneto.selneto.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * The six areas of civic policy. Each civ holds exactly one CivicAttribute per category.
 */
public enum AttributeCategory {
    SUCCESSION("succession", "Succession"),
    EXECUTIVE("executive", "Executive"),
    TAXATION("taxation", "Taxation"),
    MEMBERSHIP("membership", "Membership"),
    LAND("land", "Land"),
    RESOURCE("resource", "Resource Distribution");

    private final String serializedName;
    private final String displayName;

    AttributeCategory(String serializedName, String displayName) {
        this.serializedName = serializedName;
        this.displayName = displayName;
    }

    public String serializedName() {
        return serializedName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * The attribute a civ starts with in this category. A new civ is a direct democracy, so its
     * members can vote on demands from the start.
     */
    public CivicAttribute defaultAttribute() {
        // The switch has no default branch, so a new constant without a case here does not
        // compile.
        return switch (this) {
            case SUCCESSION -> CivicAttribute.APPOINTED;
            case EXECUTIVE -> CivicAttribute.POPULAR_VOTE;
            case TAXATION -> CivicAttribute.HONOUR_TAX;
            case MEMBERSHIP -> CivicAttribute.OPEN;
            case LAND -> CivicAttribute.OPEN_CLAIM;
            case RESOURCE -> CivicAttribute.CONTRIBUTION_SHARE;
        };
    }

    @Nullable
    public static AttributeCategory fromSerializedName(@Nullable String raw) {
        // Null, blank and unknown names all give null, so callers must handle a missing category.
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (AttributeCategory value : values()) {
            // Accepts the serialized name or the constant name in any case after trimming, so "
            // Resource " and "RESOURCE" both give RESOURCE.
            if (value.serializedName.equals(normalized) || value.name().equalsIgnoreCase(normalized)) {
                return value;
            }
        }
        return null;
    }
}
