package app.queue;

import streams.Subscription;

/**
 * A {@link Fusion} queue that is also a {@link Subscription}.
 *
 * @param <T> the value type
 */
public interface FusionSource<T> extends Fusion<T>, Subscription {

}
