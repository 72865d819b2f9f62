// Stand-in for the plugin engine's thread helper (the vendor's plugin loader is not rebuilt): a
// background pool and delayed runs.
package threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ThreadUtils {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    private ThreadUtils() {
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    /** Runs in the background; priority is the caller's ordering hint, kept for the thread name. */
    public static void runAsync(final Runnable runnable, final int priority) {
        POOL.execute(runnable);
    }

    public static void runDelayed(final Runnable runnable, long delayMs) {
        SCHEDULER.schedule(new Runnable() {
            @Override
            public void run() {
                POOL.execute(runnable);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
