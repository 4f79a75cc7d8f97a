// Stand-in for Minecraft 1.20.1 (Util): not served by any registry here; called members only.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Util {
    private static final AtomicInteger WORKERS = new AtomicInteger();
    /**
     * Unbounded cached pool, unlike Minecraft's processor-sized ForkJoinPool.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Worker-Main-" + WORKERS.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    /** backgroundExecutor. */
    public static ExecutorService m_183991_() {
        return BACKGROUND;
    }
}
