/*
 * Result of handling a civic demand action: a Type outcome, a message and, except for denials, the
 * id of the demand involved. The static factories fix the Type for each outcome, and denied is the
 * only factory that leaves demandId null.
 */
package com.selneto.selneto.data;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public record CivicDemandDecision(Type type, String message, @Nullable UUID demandId) {
    public static CivicDemandDecision created(String message, UUID demandId) {
        return new CivicDemandDecision(Type.CREATED, message, demandId);
    }

    public static CivicDemandDecision updated(String message, UUID demandId) {
        return new CivicDemandDecision(Type.UPDATED, message, demandId);
    }

    public static CivicDemandDecision resolvedPassed(String message, UUID demandId) {
        return new CivicDemandDecision(Type.RESOLVED_PASSED, message, demandId);
    }

    public static CivicDemandDecision resolvedRejected(String message, UUID demandId) {
        return new CivicDemandDecision(Type.RESOLVED_REJECTED, message, demandId);
    }

    public static CivicDemandDecision denied(String message) {
        return new CivicDemandDecision(Type.DENIED, message, null);
    }

    /**
     * Overrides the record accessor only to mark the result nullable; callers must check for null,
     * which the factories produce only for DENIED decisions.
     */
    @Nullable
    public UUID demandId() {
        return this.demandId;
    }

    public enum Type {
        CREATED,
        UPDATED,
        RESOLVED_PASSED,
        RESOLVED_REJECTED,
        DENIED
    }
}
