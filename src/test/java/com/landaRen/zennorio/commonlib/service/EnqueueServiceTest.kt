/*
 * Drives EnqueueService, the queue-progress foreground service, through the intents its static
 * helpers send. setUp registers the application and initialises LocaleManager so the English
 * strings resolve, then marks the service idle. Under Robolectric, each helper call (sendStart,
 * sendStop, notifyFinish) only records a started-service intent. runNextStartedService pops that
 * intent and builds, creates and starts a service instance with it. The tests then read the last
 * foreground notification's text for each display mode, the idle flag, and the finish notification
 * posted to the NotificationManager.
 */
package com.landaren.zennorio.commonlib.service

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import app.language.LocaleManager
import app.util4.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EnqueueServiceTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // As CloudApplication does on start.
        AppUtils.setApplication(app)
        LocaleManager.init(app)
        // Starting idle keeps the isIdle checks from depending on what an earlier test left
        // behind.
        EnqueueService.setIdle(true)
    }

    /** Runs the service with the intent the app's static helper sent. */
    private fun runNextStartedService(): EnqueueService {
        val intent = shadowOf(app).nextStartedService
        assertNotNull(intent)
        // startCommand(0, 1) runs onStartCommand with the queued intent, flags 0 and start id 1.
        return Robolectric.buildService(EnqueueService::class.java, intent).create().startCommand(0, 1).get()
    }

    private fun foregroundText(service: EnqueueService): String {
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    }

    @Test
    fun queueStartShowsTheRankInAForegroundNotificationAndStopClearsIt() {
        // In position mode, the rank argument 57 becomes the notification text, and the service
        // leaves idle.
        EnqueueService.sendStart(app, "QUEUED_PROGRESS_DISPLAY_POSITION_LENGTH", "", 57, 200, false)
        val service = runNextStartedService()

        assertEquals("Queue position: 57", foregroundText(service))
        assertFalse(EnqueueService.isIdle())

        EnqueueService.sendStop(app)
        runNextStartedService()
        assertTrue(EnqueueService.isIdle())
    }

    @Test
    fun timeModesShowTheWaitingTimeAndFallBackToTheEstimateText() {
        // In time mode, the text follows the time string and the last flag. "12" with false gives
        // the minutes; true switches to the estimating text; an empty string gives the plain
        // in-queue text.
        EnqueueService.sendStart(app, "QUEUED_PROGRESS_DISPLAY_TIME", "12", 3, 10, false)
        assertEquals("About 12 min left", foregroundText(runNextStartedService()))

        EnqueueService.sendStart(app, "QUEUED_PROGRESS_DISPLAY_TIME", "12", 3, 10, true)
        assertEquals("Waiting time is being estimated", foregroundText(runNextStartedService()))

        EnqueueService.sendStart(app, "QUEUED_PROGRESS_DISPLAY_TIME", "", 3, 10, false)
        assertEquals("You are in the queue", foregroundText(runNextStartedService()))
    }

    @Test
    fun finishPostsTheSuccessNotification() {
        EnqueueService.sendStart(app, "QUEUED_PROGRESS_DISPLAY_POSITION_LENGTH", "", 1, 5, false)
        runNextStartedService()
        EnqueueService.notifyFinish(app)
        runNextStartedService()

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The finish notification is read back from the shadow manager under the service's
        // NOTIFICATION_ID.
        val posted = shadowOf(manager).getNotification(EnqueueService.NOTIFICATION_ID)
        assertEquals("Queue finished", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }
}
