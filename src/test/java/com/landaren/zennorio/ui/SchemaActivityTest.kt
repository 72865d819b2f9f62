/*
 * Follows a queue notification from service start to the activity it opens. sendStart records a
 * start intent, Robolectric builds EnqueueService from that intent and runs its start command, and
 * the foreground notification's content intent is read back. That intent must carry the enqueue
 * link and resolve to SchemaActivity. When launched, it must forward to the splash screen and
 * finish.
 */
package com.landaren.zennorio.ui

import android.app.Notification
import app.language.LocaleManager
import app.util4.AppUtils
import app.ui2.SettingsKeys
import com.landaren.zennorio.commonlib.service.EnqueueService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SchemaActivityTest {

    @Test
    fun tappingTheQueueNotificationOpensTheLinkThroughSchemaActivity() {
        // A process start: the main screen is not up yet.
        SettingsKeys.ENV.debugEnabled = false
        val app = RuntimeEnvironment.getApplication()
        AppUtils.setApplication(app)
        LocaleManager.init(app)
        EnqueueService.setIdle(true)
        EnqueueService.sendStart(app, "QUEUED_PROGRESS_DISPLAY_POSITION_LENGTH", "", 3, 10, false)
        // nextStartedService returns the intent that sendStart recorded, so the service is created
        // with exactly what the app sent.
        val service = Robolectric.buildService(EnqueueService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        val notification: Notification = shadowOf(service).lastForegroundNotification
        val tap = shadowOf(notification.contentIntent).savedIntent

        assertEquals("cloudys://enqueue", tap.dataString)
        // Resolving through the package manager checks that the link itself reaches
        // SchemaActivity.
        assertEquals(SchemaActivity::class.java.name, app.packageManager.resolveActivity(tap, 0)?.activityInfo?.name)

        val activity = Robolectric.buildActivity(SchemaActivity::class.java, tap).setup().get()
        // A release build hands the link to the splash screen, which starts the app with it.
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertTrue(activity.isFinishing)
    }
}
