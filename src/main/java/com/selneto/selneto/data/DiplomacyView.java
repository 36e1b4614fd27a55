/*
 * One diplomacy relation as seen from a civilization: the other civilization's id and state.
 */
package com.selneto.selneto.data;

public record DiplomacyView(String otherCivilizationId, DiplomacyState state) {
}
