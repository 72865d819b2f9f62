package app.queue;

import reactive.Observable;

/**
 * Gives access to an underlying {@link Observable}.
 * @param <T> the value type
 */
public interface SourceProvider<T> {

    /**
     * @return the underlying Observable
     */
    Observable<T> source();
}
