package app.queue;

import reactive.Maybe;

/**
 * Gives access to an underlying {@link Maybe}.
 * @param <T> the value type
 */
public interface TimedSource<T> {

    /**
     * @return the underlying Maybe
     */
    Maybe<T> source();
}
