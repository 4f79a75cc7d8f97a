package br.com.zalrerix.opworldlike.crew;

import java.util.List;

/**
 * One crew as stored. Member order is kept, so the first member is the fallback captain; the list
 * is copied and never null.
 */
public record CrewSnapshot(String name, long creationDate, List<CrewMemberSnapshot> members) {
    public CrewSnapshot {
        // A null list becomes empty; List.copyOf also rejects null members.
        members = members == null ? List.of() : List.copyOf(members);
    }
}
