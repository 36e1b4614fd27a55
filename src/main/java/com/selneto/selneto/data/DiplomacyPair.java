/*
 * Package-private pair of two civilization ids, kept in the order given.
 */
package com.selneto.selneto.data;

record DiplomacyPair(String firstCivId, String secondCivId) {
}
