/*
 * Seven region kinds as bare enum constants, with no fields.
 */
package br.com.zalrerix.opworldlike.worldgen;

public enum RegionType {
    NORTH_BLUE, SOUTH_BLUE, EAST_BLUE, WEST_BLUE, GRAND_LINE, CALM_BELT, RED_LINE
}
