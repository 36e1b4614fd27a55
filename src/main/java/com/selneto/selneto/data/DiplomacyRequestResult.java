/*
 * Pairs a diplomacy request outcome with the diplomacy state it concerns.
 */
package com.selneto.selneto.data;

public record DiplomacyRequestResult(DiplomacyRequestResultType type, DiplomacyState requestedState) {
}
