package br.com.zalrerix.opworldlike.crew;

import java.util.UUID;

/**
 * One crew member as stored; the username is the last one seen when the member was added.
 */
public record CrewMemberSnapshot(UUID uuid, String username, boolean captain) {
}
