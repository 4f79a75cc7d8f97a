/*
 * Vertical tier an island occupies: surface, sky or sea floor.
 */
package br.com.zalrerix.opworldlike.worldgen;

public enum IslandLayer {
    SURFACE,
    SKY,
    SEA_FLOOR
}
