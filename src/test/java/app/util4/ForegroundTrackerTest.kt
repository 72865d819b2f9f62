/*
 * Checks that ForegroundTracker counts started activities. The first start reports foreground, a
 * stop while another activity is still started changes nothing, and the last stop reports
 * background. Each change reaches listeners exactly once. The helper at the end lets the tracker
 * register on each test's new Application, and AppUtilsTest uses it too.
 */
package app.util4

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ForegroundTrackerTest {

    @Test
    fun startedActivitiesBringTheAppToForegroundAndTheLastStopSendsItBack() {
        val tracker = registerTrackerOnThisTestsApplication()
        val events = mutableListOf<String>()
        val listener = object : ForegroundTracker.Listener {
            override fun onForeground() {
                events.add("foreground")
            }

            override fun onBackground() {
                events.add("background")
            }
        }
        tracker.addListener(listener)
        try {
            val first = Robolectric.buildActivity(Activity::class.java).setup()
            val second = Robolectric.buildActivity(Activity::class.java).setup()
            assertTrue(tracker.isInForeground())

            first.pause().stop()
            // The second activity is still started, so no background event is sent yet.
            assertTrue(tracker.isInForeground())
            second.pause().stop()

            assertTrue(tracker.isInBackground())
            assertEquals(listOf("foreground", "background"), events)
        } finally {
            // Removing the listener keeps it from hearing the activities of later tests.
            tracker.removeListener(listener)
        }
    }
}

/**
 * Robolectric gives each test a new Application but keeps singletons, so the tracker is let
 * register again, as it does once at every process start.
 */
internal fun registerTrackerOnThisTestsApplication(): ForegroundTracker {
    // The flag is private and static, so it is set by reflection; setBoolean with a null receiver
    // works only on a static field.
    ForegroundTracker::class.java.getDeclaredField("needsRegistration").apply { isAccessible = true }.setBoolean(null, true)
    return ForegroundTracker.register(RuntimeEnvironment.getApplication())
}
