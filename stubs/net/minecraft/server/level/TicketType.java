// Stand-in for Minecraft 1.20.1 (server level): not served by any registry here; called members only.
package net.minecraft.server.level;

import java.util.Comparator;

// A kind of chunk ticket, known by its name.
public class TicketType<T> {
    private final String name;

    private TicketType(String name) {
        this.name = name;
    }

    /** create. */
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, int lifespan) {
        // The comparator and lifespan are dropped here; the game keeps both.
        return new TicketType<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
