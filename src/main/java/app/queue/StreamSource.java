package app.queue;

import reactive.Stream;

/**
 * Gives access to an underlying {@link Stream}.
 * @param <T> the value type
 */
public interface StreamSource<T> {

    /**
     * @return the underlying Stream
     */
    Stream<T> source();
}
