package app.queue;

import disposables.Disposable;

/**
 * A {@link Fusion} queue that is also {@link Disposable}.
 *
 * @param <T> the value type
 */
public interface FusionQueue<T> extends Fusion<T>, Disposable {

}
