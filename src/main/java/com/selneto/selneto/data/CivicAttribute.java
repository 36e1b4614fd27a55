/*
 * Enumerates the policy options a civ can pick. Each option belongs to one AttributeCategory and
 * has a stable serialized name for saved data and a label for screens. Every category here has
 * exactly three options. fromSerializedName turns stored or typed text back into a constant, and
 * CivilizationRecord uses the category link to refuse an attribute filed under the wrong category.
 */
package com.selneto.selneto.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * One policy choice within an AttributeCategory. Display names are the exact strings the demand
 * board screen matches on.
 */
public enum CivicAttribute {
    APPOINTED(AttributeCategory.SUCCESSION, "appointed", "Appointed"),
    ELECTION(AttributeCategory.SUCCESSION, "election", "Election"),
    COUP(AttributeCategory.SUCCESSION, "coup", "Coup"),
    /**
     * Display names need not match the constant: DIRECT_RULE shows as "Autocracy", and the two
     * vote-based options show as kinds of democracy.
     */
    DIRECT_RULE(AttributeCategory.EXECUTIVE, "direct_rule", "Autocracy"),
    COUNCIL_VOTE(AttributeCategory.EXECUTIVE, "council_vote", "Representative Democracy"),
    POPULAR_VOTE(AttributeCategory.EXECUTIVE, "popular_vote", "Direct Democracy"),
    HONOUR_TAX(AttributeCategory.TAXATION, "honour_tax", "Honour Tax"),
    GOODS_TAX(AttributeCategory.TAXATION, "goods_tax", "Goods Tax"),
    EXEMPT(AttributeCategory.TAXATION, "exempt", "Exempt"),
    OPEN(AttributeCategory.MEMBERSHIP, "open", "Open"),
    INVITE_ONLY(AttributeCategory.MEMBERSHIP, "invite_only", "Invite Only"),
    APPLICATION(AttributeCategory.MEMBERSHIP, "application", "Application"),
    OPEN_CLAIM(AttributeCategory.LAND, "open_claim", "Open Claim"),
    LEADER_CLAIM(AttributeCategory.LAND, "leader_claim", "Leader Claim"),
    TAXED_CLAIM(AttributeCategory.LAND, "taxed_claim", "Taxed Claim"),
    CONTRIBUTION_SHARE(AttributeCategory.RESOURCE, "contribution_share", "Contribution Share"),
    EQUAL_SHARE(AttributeCategory.RESOURCE, "equal_share", "Equal Share"),
    RATIONED(AttributeCategory.RESOURCE, "rationed", "Rationed");

    private final AttributeCategory category;
    private final String serializedName;
    private final String displayName;

    CivicAttribute(AttributeCategory category, String serializedName, String displayName) {
        this.category = category;
        this.serializedName = serializedName;
        this.displayName = displayName;
    }

    public AttributeCategory category() {
        return category;
    }

    public String serializedName() {
        return serializedName;
    }

    public String displayName() {
        return displayName;
    }

    /** Accepts the serialized name or the constant name, in any case. */
    @Nullable
    public static CivicAttribute fromSerializedName(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // Every serialized name is its constant name in lowercase, so a constant name such as
        // "DIRECT_RULE" also matches once lowercased. Display names such as "Autocracy" do not
        // match and give null.
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (CivicAttribute value : values()) {
            if (value.serializedName.equals(normalized)) {
                return value;
            }
        }
        // Unknown text gives null rather than a default, so each caller chooses its own fallback.
        return null;
    }
}
