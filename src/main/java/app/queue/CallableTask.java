package app.queue;

import java.util.concurrent.Callable;

/**
 * A {@link Callable} whose call throws no checked exception.
 * @param <T> the value type
 */
public interface CallableTask<T> extends Callable<T> {

    /**
     * @return the value
     */
    @Override
    T call();
}
