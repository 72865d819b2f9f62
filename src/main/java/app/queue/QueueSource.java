package app.queue;

import reactive.Flowable;

/**
 * Gives access to an underlying {@link Flowable}.
 * @param <T> the value type
 */

public interface QueueSource<T> {

    /**
     * @return the underlying Flowable
     */
    Flowable<T> source();
}
