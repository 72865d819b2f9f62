/*
 * Checks that PushNotifier.show posts a notification under the id it returns, with the given title
 * and text, and that cancelAll then leaves no notification posted.
 */
package app.util4

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotifierTest {

    @Test
    fun shownNoticeIsPostedAndCancelAllRemovesTheClearableOnes() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // wantClear = true makes this a clearable notice, the kind the test expects cancelAll to
        // remove.
        val id = PushNotifier.show(
            context, android.R.drawable.ic_dialog_info, null, "Queue", "Your turn is near",
            "cloudys://enqueue", wantClear = true
        )

        // The returned id is the key the notification was posted under.
        val posted = shadowOf(manager).getNotification(id)
        assertEquals("Queue", posted.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Your turn is near", posted.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())

        PushNotifier.cancelAll(context)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }
}
