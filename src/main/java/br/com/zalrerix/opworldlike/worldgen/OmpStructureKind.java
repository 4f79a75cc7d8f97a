/*
 * Building types a structure definition carries, shared by island and sea placement.
 */
package br.com.zalrerix.opworldlike.worldgen;

public enum OmpStructureKind {
    STARTER_DOCK,
    PIRATE_BASE,
    MARINE_FORT,
    DESERT_CASTLE,
    CANDY_CASTLE,
    SNOW_FORT,
    BUBBLE_MARKET,
    SKY_TEMPLE,
    WANO_CASTLE,
    PUNK_LAB,
    PIRATE_SHIP,
    MARINE_BATTLESHIP,
    SEA_RUIN
}
