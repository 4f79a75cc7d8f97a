/*
 * Names the three keep-inventory modes, each with a lowercase text id.
 */
package br.com.zalrerix.opworldlike;

/**
 * Controle de itens no respawn apos morte.
 */
public enum KeepInventoryMode {
    TRUE("true"),
    
    FALSE("false"),
    
    ONE_PIECE("one_piece");

    private final String id;

    KeepInventoryMode(String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }

    /**
     * Ids match exactly and case-sensitively, so "TRUE", an unknown id or null all throw
     * IllegalArgumentException.
     */
    public static KeepInventoryMode parse(String value) {
        for (KeepInventoryMode mode : values()) {
            if (mode.id.equals(value)) {
                return mode;
            }
        }
        throw new IllegalArgumentException("keepInventoryMode must be true, false or one_piece");
    }
}
