/*
 * Checks StickyLiveData. An observer added after a value was set does not get that value, while
 * earlier observers get every value set, repeats included. Observers that are removed, or whose
 * owner is destroyed, are dropped.
 */
package app.util4

import androidx.activity.ComponentActivity
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StickyLiveDataTest {

    @Test
    fun lateObserverGetsOnlyValuesSetAfterItSubscribed() {
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val wallet = StickyLiveData<Long>()
        val early = mutableListOf<Long>()
        val late = mutableListOf<Long>()

        wallet.observe(owner) { early.add(it) }
        wallet.value = 30L
        // The 30 was set before this observer joined, so it gets only the two 25s; plain LiveData
        // would hand a new observer the current value.
        wallet.observe(owner) { late.add(it) }
        wallet.value = 25L
        // Setting the same value again still reaches both observers.
        wallet.value = 25L

        assertEquals(listOf(30L, 25L, 25L), early)
        assertEquals(listOf(25L, 25L), late)
    }

    @Test
    fun removedAndDestroyedObserversAreDropped() {
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val queue = StickyLiveData<Long>()
        val seen = mutableListOf<Long>()
        val forever = Observer<Long> { seen.add(it) }

        queue.observe(screen.get()) { }
        queue.observeForever(forever)
        // The forever observer is removed before any value is set, so it gets nothing.
        queue.removeObserver(forever)
        queue.value = 5L
        // Destroying the owner drops the lifecycle-bound observer, so none are left.
        screen.destroy()

        assertEquals(emptyList<Long>(), seen)
        assertFalse(queue.hasObservers())
    }
}
