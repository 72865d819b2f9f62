package app.queue;

import annotations.NonNull;
import annotations.Nullable;

/**
 * A simple queue of values.
 *
 * @param <T> the queued type
 */
public interface Queue<T> {
    /**
     * Offer a value to be queued.
     * @param value the value to queue, not null
     * @return whether the value was queued
     */
    boolean offer(@NonNull T value);

    /**
     * Offer two values at once.
     * @param v1 the first value to store, not null
     * @param v2 the second value to store, not null
     * @return whether the values were queued
     */
    boolean offer(@NonNull T v1, @NonNull T v2);

    /**
     * Retrieves and removes the head of this queue.
     * @return the head of this queue, may be null
     * @throws Exception on error
     */
    @Nullable
    T poll() throws Exception;

    /**
     * Returns true if this queue is empty.
     * @return true if the queue is empty
     */
    boolean isEmpty();

    /**
     * Clears this queue.
     */
    void clear();
}
