/*
 * Immutable crew summary of name, captain uuid and member count; key() lowercases the name and
 * turns spaces into underscores, with null giving empty.
 */
package br.com.zalrerix.opworldlike.integration;

import java.util.UUID;

public record CrewInfo(String name, UUID captain, int members) {
    public CrewInfo(String name, UUID captain) {
        this(name, captain, 0);
    }

    public String key() {
        return name == null ? "" : name.toLowerCase().replace(' ', '_');
    }
}
