/*
 * Kinds of action a civic demand can request, covering roles, offices, taxes, vote policy,
 * diplomacy and war. CivicDemandRecord saves the serialized name and reads it back through
 * fromSerializedName, so renaming one means older saved demands of that type no longer load.
 */
package com.selneto.selneto.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum DemandType {
    ATTRIBUTE_SET("attribute_set"),
    ROLE_CREATE("role_create"),
    ROLE_DELETE("role_delete"),
    ROLE_PERMISSION_GRANT("role_permission_grant"),
    ROLE_PERMISSION_REVOKE("role_permission_revoke"),
    ROLE_MEMBER_ADD("role_member_add"),
    ROLE_MEMBER_REMOVE("role_member_remove"),
    OFFICE_ELECTION_START("office_election_start"),
    OFFICE_ELECTION_JOIN("office_election_join"),
    OFFICE_ELECTION_VOTE("office_election_vote"),
    OFFICE_COUP_START("office_coup_start"),
    OFFICE_COUP_APPROVE("office_coup_approve"),
    TAX_RATE_SET("tax_rate_set"),
    TAX_MODE_SET("tax_mode_set"),
    TAX_ITEM_RULE_SET("tax_item_rule_set"),
    VOTE_POLICY_SET("vote_policy_set"),
    DIPLOMACY_STATE_REQUEST("diplomacy_state_request"),
    WAR_DECLARE("war_declare"),
    WAR_REQUEST_RESPONSE("war_request_response");

    private final String serializedName;

    DemandType(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    /**
     * Trims and lowercases before matching. Null, blank or unknown input returns null, and
     * CivicDemandRecord.load then rejects the record.
     */
    @Nullable
    public static DemandType fromSerializedName(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (DemandType value : values()) {
            if (value.serializedName.equals(normalized)) {
                return value;
            }
        }
        return null;
    }
}
