package app.queue;

import annotations.Nullable;

/**
 * A Queue extension that throws no checked exception on poll.
 *
 * @param <T> the value type
 */
public interface PollQueue<T> extends Queue<T> {
    /**
     * Narrows Queue.poll by dropping throws Exception, so callers need no try/catch.
     */
    @Override
    @Nullable
    T poll();
}
