/*
 * Implements RandomSource by delegating each overridden method to ThreadLocalRandom.current(), so
 * every thread draws from its own generator and this object holds no state.
 */
package util.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import rand.RandomSource

class ThreadLocalRandomSource : RandomSource() {

    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)

    /**
     * Bounds follow ThreadLocalRandom: from is inclusive and until is exclusive. If from is not
     * less than until, an IllegalArgumentException is thrown.
     */
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)

    /**
     * Returns the current thread's [ThreadLocalRandom].
     */
    override fun getRandom(): Random = ThreadLocalRandom.current()
}
