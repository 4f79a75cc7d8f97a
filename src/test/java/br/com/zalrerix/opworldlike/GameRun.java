package br.com.zalrerix.opworldlike;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Test helper: a world started through the host's start, as the program runs it, whose console
 * lines are run like typed ones and whose printed output is captured.
 */
final class GameRun implements AutoCloseable {
    private static final AtomicInteger WORLDS = new AtomicInteger();
    /** Options with the claim rules on and imported islands off (no data pack here). */
    static final String CLAIMS = "{\"claimMode\":true,\"importedIslands\":false}";

    final String world;
    private Main.Host host;

    private GameRun(String world, Main.Host host) {
        this.world = world;
        this.host = host;
    }

    static GameRun create(String optionsJson) {
        // A counter plus the clock gives each run its own save folder, and restart() reopens that
        // folder by this name.
        String world = "w" + WORLDS.incrementAndGet() + "_" + System.nanoTime();
        return new GameRun(world, Main.start(Path.of(""), world, optionsJson, 42L));
    }

    /** Stops this world and opens it again from its folder. */
    GameRun restart() {
        host.stop();
        // Null options here, so the world reopens with what its folder saved and not with new
        // settings.
        host = Main.start(Path.of(""), world, null, null);
        return this;
    }

    /** Runs console lines (commands, join, leave, as NAME COMMAND) and returns what they printed. */
    String run(String... lines) {
        return act(() -> {
            for (String line : lines) {
                host.command(line);
            }
        });
    }

    /** Ticks the server by hand and returns what the ticks printed. */
    String tick(int ticks) {
        return act(() -> host.tick(ticks));
    }

    /**
     * Ticks, at most 100 times a second, until every text has been printed (the host prepares travel
     * destinations off the server thread) and returns what the ticks printed.
     */
    String untilPrinted(String... texts) {
        StringBuilder out = new StringBuilder();
        // The deadline is 120 s (120,000,000,000 ns).
        long deadline = System.nanoTime() + 120_000_000_000L;
        // The whole output gathered so far is checked, because the texts may be printed on
        // different ticks.
        while (!Arrays.stream(texts).allMatch(out.toString()::contains)) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("Not printed: " + List.of(texts) + "\n" + out);
            }
            out.append(tick(1));
            // A 10 ms pause caps the loop at 100 ticks a second and gives work off the server
            // thread time to finish.
            LockSupport.parkNanos(10_000_000L);
        }
        return out.toString();
    }

    MinecraftServer server() {
        return host.server();
    }

    ServerLevel overworld() {
        return host.server().m_129783_();
    }

    ServerPlayer player(String name) {
        return host.server().m_6846_().m_11255_(name);
    }

    @Override
    public void close() {
        host.stop();
    }

    /** Runs an action a person takes by hand (a player's or the client's) and returns what it printed. */
    String act(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes every print reach the buffer before it is read. System.out is global, so
        // output from any thread during the action is captured.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action never leaves later tests writing into a
            // dead buffer.
            System.setOut(original);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        // The captured text is echoed so it still shows in the test's console.
        original.print(text);
        return text;
    }
}
