// Stand-in for Minecraft's TracingExecutor: not the game, only what syrevel-relics calls.
package net.minecraft.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public record TracingExecutor(ExecutorService service) implements Executor {
    /** The same pool; the name only labels the work in the game's profiler. */
    public Executor forName(String name) {
        return service;
    }

    @Override public void execute(Runnable task) {
        service.execute(task);
    }
}
