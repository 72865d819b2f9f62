package app.queue;

import reactive.Notify;

/**
 * Gives access to an underlying {@link Notify}.
 * @param <T> the value type
 */
public interface WrappedSource<T> {

    /**
     * @return the underlying Notify
     */
    Notify<T> source();
}
