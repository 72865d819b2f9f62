package app.queue;

import reactive.MaybeSource;

/**
 * Gives access to an underlying {@link MaybeSource}.
 */
public interface ValueSource {

    /**
     * @return the underlying MaybeSource
     */
    MaybeSource source();
}
