// Stand-in for Minecraft's Util: not the game, only what syrevel-relics calls.
package net.minecraft.util;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private static final AtomicInteger WORKERS = new AtomicInteger();
    /**
     * Capped at four worker threads in this stub, while the game's background pool may grow to far
     * more on machines with many cores.
     */
    private static final TracingExecutor BACKGROUND = new TracingExecutor(Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), task -> {
                Thread thread = new Thread(task, "Worker-Main-" + WORKERS.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }));

    private Util() {}

    public static TracingExecutor backgroundExecutor() {
        return BACKGROUND;
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
