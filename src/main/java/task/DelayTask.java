package task;

/**
 * A call to the game plugin made before the plugin is installed: it is queued under its name and
 * run once the install finishes. Queues are sorted before they are drained, higher priority first;
 * tasks of equal priority keep their queueing order.
 */
public abstract class DelayTask implements Runnable, Comparable<DelayTask> {

    private final String name;

    private final int priority;

    public DelayTask(String name) {
        this(name, 0);
    }

    public DelayTask(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The call itself, made with the installed plugin.
     */
    public abstract void execute();

    @Override
    public void run() {
        execute();
    }

    @Override
    public int compareTo(DelayTask other) {
        return Integer.compare(other.priority, priority);
    }
}
