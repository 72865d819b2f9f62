/*
 * Exercises JPushReceiver both through a broadcast and by calling its callbacks directly. A
 * notification-opened broadcast carrying a NotificationMessage is delivered once the main looper
 * is idled. It must start SplashActivity with FLAG_ACTIVITY_NEW_TASK. The arrived, command-result
 * and connected callbacks, and an opened callback with a null context, must start no activity.
 * onRegister with a null id throws NullPointerException.
 */
package com.landaren.zennorio.jpush

import android.app.Application
import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JPushReceiverTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
    }

    @Test
    fun notificationTapFromTheSdkOpensTheAppAtItsLauncherScreen() {
        // The SDK delivers the tap as a broadcast to the receiver declared in the manifest.
        app.sendBroadcast(
            Intent(JPushMessageReceiver.ACTION_NOTIFICATION_OPENED)
                .setPackage(app.packageName)
                .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, NotificationMessage("1", "Queue", "Your turn"))
        )
        // Idling the main looper delivers the broadcast to the receiver before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(app).nextStartedActivity
        assertNotNull(started)
        assertEquals("com.landaren.zennorio.ui.SplashActivity", started.component!!.className)
        // The new-task flag is required because the activity is started from a receiver's context
        // rather than from an activity.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun otherEventsOnlyLogAndVendorTokenWithoutExtrasIsSkipped() {
        val receiver = JPushReceiver()
        receiver.onNotifyMessageArrived(app, NotificationMessage("2"))
        // A command result whose extra is null must return without touching the missing extras.
        receiver.onCommandResult(app, CmdMessage(cmd = 10000, extra = null))
        receiver.onConnected(app, true)
        // A tap without a context opens nothing.
        receiver.onNotifyMessageOpened(null, NotificationMessage("3"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test(expected = NullPointerException::class)
    fun nullRegistrationIdThrows() {
        JPushReceiver().onRegister(app, null)
    }
}
