package app.queue;

import reactive.SingleSource;

/**
 * Gives access to an underlying {@link SingleSource}.
 * @param <T> the value type
 */
public interface ExecutorSource<T> {

    /**
     * @return the underlying SingleSource
     */
    SingleSource<T> source();
}
