/*
 * Lists the three possible results of a request to resign from a war.
 */
package com.selneto.selneto.data;

public enum WarResignResultType {
    INVALID,
    NOT_AT_WAR,
    RESIGNED
}
