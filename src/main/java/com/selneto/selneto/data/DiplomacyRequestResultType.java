/*
 * Possible outcomes of creating, answering or setting a diplomacy request.
 */
package com.selneto.selneto.data;

public enum DiplomacyRequestResultType {
    INVALID,
    NO_CHANGE_ALREADY_SET,
    REQUEST_ALREADY_PENDING,
    REQUEST_SENT,
    REQUEST_UPDATED,
    REQUEST_ACCEPTED,
    REQUEST_REJECTED,
    STATE_SET,
    NO_PENDING_REQUEST
}
