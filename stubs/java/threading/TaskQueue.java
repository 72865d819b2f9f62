// Stand-in for the plugin engine's per-plugin task queue (the vendor's plugin loader is not
// rebuilt): tasks for one plugin run one after another, in posting order, off the main thread.
package threading;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskQueue {

    private static final ConcurrentHashMap<String, ExecutorService> QUEUES = new ConcurrentHashMap<>();

    private TaskQueue() {
    }

    public static void post(String name, Runnable task) {
        ExecutorService queue = QUEUES.get(name);
        if (queue == null) {
            ExecutorService created = Executors.newSingleThreadExecutor();
            queue = QUEUES.putIfAbsent(name, created);
            if (queue == null) {
                queue = created;
            } else {
                created.shutdown();
            }
        }
        queue.execute(task);
    }
}
