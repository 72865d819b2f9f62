// Stand-in for the plugin engine's install executor (the vendor's plugin loader is not rebuilt):
// one background thread, installs run one after another.
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private AsyncExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
