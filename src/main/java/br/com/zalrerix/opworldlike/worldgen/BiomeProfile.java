/*
 * Names fourteen biome profile kinds, from NORMAL and STARTER through NETHER and END.
 */
package br.com.zalrerix.opworldlike.worldgen;

public enum BiomeProfile {
    NORMAL, STARTER, DESERT, SNOW, CHERRY, JUNGLE, MANGROVE, BASALT, DRUM, SKY,
    FORTRESS, STONE, NETHER, END
}
