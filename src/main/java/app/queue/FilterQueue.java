/*
 * A Subscriber that can also report whether it accepts a given item.
 */
package app.queue;

import reactive.Subscriber;

public interface FilterQueue<T> extends Subscriber<T> {
    boolean accepts(T item);
}
