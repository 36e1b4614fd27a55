/*
 * Pairs a plot with the id that holds it, which is either a civilization or an NPC village.
 */
package com.selneto.selneto.data;

public record PlotLookup(String civilizationId, PlotRecord plot) {
}
