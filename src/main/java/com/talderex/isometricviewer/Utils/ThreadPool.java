/*
 * Static task runner that creates a fixed pool, with one thread per available processor, on the
 * first execute and tears it down in shutdown. After shutdown, a later execute starts a new pool.
 */
package com.talderex.isometricviewer.Utils;

import com.badlogic.gdx.Gdx;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    private static ExecutorService executor;

    public static void execute(Runnable runnable) {
        // Tasks are dropped without notice while the pool is shut down but not yet cleared, or
        // when the calling thread has been interrupted.
        if (!isStopped()) {
            if (executor == null)
                executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

            executor.submit(runnable);
        }
    }

    public static boolean isStopped() {
        return (executor != null && executor.isShutdown()) || Thread.currentThread().isInterrupted();
    }

    /**
     * Blocks for up to about ten seconds: it first waits for queued tasks to finish, then
     * interrupts any still running with shutdownNow.
     */
    public static void shutdown() {
        if (executor != null) {
            executor.shutdown();

            try {
                executor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Gdx.app.error("tester", "shutDownMultiThread interruption");
            }

            executor.shutdownNow();
            try {
                // Interrupted tasks get up to 5 more seconds to stop, so the caller may then free
                // what they use.
                executor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Gdx.app.error("tester", "shutDownMultiThread interruption");
            }
            executor = null;
        }
    }
}
