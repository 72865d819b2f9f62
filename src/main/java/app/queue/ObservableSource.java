package app.queue;

import streams.Publisher;

/**
 * Gives access to an underlying {@link Publisher}.
 * @param <T> the value type
 */

public interface ObservableSource<T> {

    /**
     * @return the underlying Publisher
     */
    Publisher<T> source();
}
