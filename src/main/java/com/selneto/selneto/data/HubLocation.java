/*
 * A position given as a dimension name and integer x, y and z coordinates.
 */
package com.selneto.selneto.data;

public record HubLocation(String dimension, int x, int y, int z) {
}
