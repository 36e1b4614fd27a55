/*
 * Holds two mutable, package-private casualty counters, one for each side of a war.
 */
package com.selneto.selneto.data;

final class WarCasualtyRecord {
    long firstCasualties;
    long secondCasualties;

    WarCasualtyRecord() {
    }
}
