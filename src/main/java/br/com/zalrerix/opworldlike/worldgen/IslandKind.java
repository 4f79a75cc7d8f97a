/*
 * Where an island came from; only MINOR_PROCEDURAL counts as non-unique.
 */
package br.com.zalrerix.opworldlike.worldgen;

public enum IslandKind {
    CANONICAL_IMPORTED,
    CANONICAL_GENERATED,
    MINOR_PROCEDURAL
}
