/*
 * Themes that select an island's landmark in the catalog; themes without a case get none.
 */
package br.com.zalrerix.opworldlike.worldgen;

public enum IslandTheme {
    NORMAL,
    STARTER,
    PUNK_HAZARD,
    WHOLE_CAKE,
    ALABASTA,
    DRUM,
    SABAODY,
    SKYPIEA,
    ZOU,
    MARINEFORD,
    WANO,
    FISHMAN_ISLAND,
    WOLF_BRIDGE,
    MARIEJOIS,
    BALTIGO,
    NETHER_GATEWAY,
    END_GATEWAY
}
