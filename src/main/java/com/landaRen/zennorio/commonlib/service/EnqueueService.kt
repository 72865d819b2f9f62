/*
 * Shows cloud-game queue progress in a foreground notification, driven by the companion's static
 * senders. sendStart, sendUpdate, notifyFinish and sendStop each put an action into an Intent and
 * deliver it with startForegroundService from API 26, or startService below that; start and update
 * also pack rank, count, display mode, waiting time and fallback flag. onStartCommand first makes
 * sure a notification object exists. Then, per action, it rebuilds that notification through
 * updateProgress or showSuccessNotification and keeps the service in the foreground under
 * NOTIFICATION_ID. The companion fields idle and running are shared by all instances and callers:
 * running follows onCreate and onDestroy, and idle goes false while a queue notification is active
 * and true after stop or task removal. Most methods first ask runtimeDirector, when set, whether
 * to hand the call to invocationDispatch instead of running their own body.
 */
package com.landaren.zennorio.commonlib.service

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.log.Logger
import app.language.LocaleManager
import app.text.HtmlStyleConverter
import app.util4.AppUtils
import app.util4.DeviceInfo4
import app.util4.PushNotifier
import com.landaren.zennorio.bean.QueuedProgressDisplayType
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import res.R

/**
 *  description: 云游戏排队进度通知
 */
class EnqueueService : Service() {

    companion object {

        /**
         * When non-null, methods call isRedirect with a string key and an index; a true result
         * sends the call and its arguments to invocationDispatch, skips the body below it and
         * returns the dispatched result cast to the method's type.
         */
        private var runtimeDirector: RuntimeDirector? = null

        const val ACTION_START = "com.landaren.cloudgames.ys.action_start" // 开启通知 并且展示最开始的排队进度

        const val ACTION_UPDATE = "com.landaren.cloudgames.ys.action_update" // 开启通知 并且更新排队进度

        const val ACTION_FINISH = "com.landaren.cloudgames.ys.action_finish" // 排队进度结束 更新通知内容

        const val ACTION_STOP = "com.landaren.cloudgames.ys.action_stop" // 关闭排队进度通知

        const val EXTRA_RANK = "enqueue_rank"

        const val EXTRA_COUNT = "enqueue_count"

        const val NOTIFICATION_ID = 1

        /**
         * Starts true. START, UPDATE and FINISH in onStartCommand set it false, and STOP and
         * onTaskRemoved set it true; all of these write the field directly rather than through
         * setIdle, so a redirect of setIdle does not affect them.
         */
        private var idle = true

        fun isIdle(): Boolean {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector != null) {
                if (runtimeDirector.isRedirect("7da2ed11", 0)) {
                    return runtimeDirector.invocationDispatch("7da2ed11", 0, this, EmptyArgs.EMPTY) as Boolean
                }
            }
            return idle
        }

        /**
         * Lets callers overwrite the flag; the service itself never calls this, so a value set
         * here lasts until the next action that writes idle.
         */
        fun setIdle(value: Boolean) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector != null) {
                if (runtimeDirector.isRedirect("7da2ed11", 1)) {
                    runtimeDirector.invocationDispatch("7da2ed11", 1, this, value)
                    return
                }
            }
            idle = value
        }

        /** True from the service's onCreate until its onDestroy. */
        private var running = false

        fun isRunning(): Boolean = running

        /** Starts the service with no action: it stands ready, its placeholder notification built but not shown. */
        fun start(context: Context) {
            // With no action, none of the when branches in onStartCommand match, and because
            // startService rather than startForegroundService is used, the service is not required
            // to call startForeground.
            context.startService(Intent(context, EnqueueService::class.java))
        }

        const val EXTRA_PROGRESS_DISPLAY = "enqueue_progress_display"
        const val EXTRA_WAITING_TIME = "enqueue_waiting_time"
        const val EXTRA_IN_FALLBACK = "enqueue_in_fallback"

        /**
         * rank and totalCount travel as Long extras and are read back with a default of 0;
         * enqueueProgressDisplay picks a layout in buildContentText only when it equals one of the
         * QueuedProgressDisplayType values, otherwise the rank text is shown.
         */
        fun sendStart(context: Context, enqueueProgressDisplay: String, waitingTime: String, rank: Long, totalCount: Long, inFallback: Boolean) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector != null) {
                if (runtimeDirector.isRedirect("7da2ed11", 2)) {
                    runtimeDirector.invocationDispatch("7da2ed11", 2, this, context, enqueueProgressDisplay, waitingTime, rank, totalCount, inFallback)
                    return
                }
            }
            val serviceIntent = Intent(context, EnqueueService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_RANK, rank)
                putExtra(EXTRA_COUNT, totalCount)
                putExtra(EXTRA_PROGRESS_DISPLAY, enqueueProgressDisplay)
                putExtra(EXTRA_WAITING_TIME, waitingTime)
                putExtra(EXTRA_IN_FALLBACK, inFallback)
            }
            // From API 26 a service started this way must call startForeground soon afterwards,
            // which is why the START, UPDATE, FINISH and STOP branches in onStartCommand call
            // startForeground whenever a notification exists, STOP included.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }

        }

        /**
         * Same extras as sendStart; the UPDATE action makes onStartCommand re-assert the
         * foreground first and then post the rebuilt notification through
         * NotificationManagerCompat.
         */
        fun sendUpdate(context: Context, enqueueProgressDisplay: String, waitingTime: String, rank: Long, totalCount: Long, inFallback: Boolean) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector != null) {
                if (runtimeDirector.isRedirect("7da2ed11", 3)) {
                    runtimeDirector.invocationDispatch("7da2ed11", 3, this, context, enqueueProgressDisplay, waitingTime, rank, totalCount, inFallback)
                    return
                }
            }
            val serviceIntent = Intent(context, EnqueueService::class.java).apply {
                action = ACTION_UPDATE
                putExtra(EXTRA_RANK, rank)
                putExtra(EXTRA_COUNT, totalCount)
                putExtra(EXTRA_PROGRESS_DISPLAY, enqueueProgressDisplay)
                putExtra(EXTRA_WAITING_TIME, waitingTime)
                putExtra(EXTRA_IN_FALLBACK, inFallback)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }
        }

        /**
         * Carries no extras; the service swaps in the success notification and stays in the
         * foreground with idle false until sendStop or task removal.
         */
        fun notifyFinish(context: Context) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector != null) {
                if (runtimeDirector.isRedirect("7da2ed11", 4)) {
                    runtimeDirector.invocationDispatch("7da2ed11", 4, this, context)
                    return
                }
            }
            val serviceIntent = Intent(context, EnqueueService::class.java).apply {
                action = ACTION_FINISH
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }
        }

        /**
         * Also goes through startForegroundService, so the service calls startForeground once
         * before stopForeground and stopSelf.
         */
        fun sendStop(context: Context) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector != null) {
                if (runtimeDirector.isRedirect("7da2ed11", 5)) {
                    runtimeDirector.invocationDispatch("7da2ed11", 5, this, context)
                    return
                }
            }
            val serviceIntent = Intent(context, EnqueueService::class.java).apply {
                action = ACTION_STOP
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }
        }

    }

    /**
     * Current notification: the placeholder from ensureNotification, the progress one from
     * updateProgress or the success one from showSuccessNotification; STOP sets it to null, and
     * the next onCreate or onStartCommand builds the placeholder again.
     */
    private var notification: Notification? = null

    /**
     * Created on first read through getNotificationManager and then reused for the lifetime of
     * this service instance.
     */
    private val notificationManagerLazy by lazy {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("790f8217", 0)) {
                return@lazy runtimeDirector.invocationDispatch("790f8217", 0, this, EmptyArgs.EMPTY) as NotificationManagerCompat
            }
        }
        NotificationManagerCompat.from(this)
    }

    override fun onCreate() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("-41406f7", 2)) {
                runtimeDirector.invocationDispatch("-41406f7", 2, this, EmptyArgs.EMPTY)
                return
            }
        }
        super.onCreate()
        Logger.debug("onCreate")
        running = true
        // Builds the placeholder now so notification is already set for the first startForeground
        // call.
        ensureNotification()
    }

    override fun onDestroy() {
        // Has no runtimeDirector check, so running is cleared on every destroy.
        running = false
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("-41406f7", 5)) {
                return runtimeDirector.invocationDispatch("-41406f7", 5, this, intent, flags, startId) as Int
            }
        }
        Logger.debug("onStartCommand")
        // Runs on every command, so if a STOP has set notification to null and another intent
        // reaches this instance, a fresh placeholder is built before the action is handled.
        ensureNotification()
        if (intent != null) {
            Logger.debug("onStartCommand: action = ${intent.action}")
            when (intent.action) {
                ACTION_START -> {
                    val rank = intent.getLongExtra(EXTRA_RANK, 0)
                    val count = intent.getLongExtra(EXTRA_COUNT, 0)
                    val waitingTime = intent.getStringExtra(EXTRA_WAITING_TIME)
                    val enqueueProgressDisplay = intent.getStringExtra(EXTRA_PROGRESS_DISPLAY)
                    val inFallback = intent.getBooleanExtra(EXTRA_IN_FALLBACK, false)
                    // showNotification is false here: updateProgress only rebuilds notification,
                    // and startForeground below posts it, so the order matters or the placeholder
                    // text would be shown instead of the progress.
                    updateProgress(enqueueProgressDisplay, waitingTime, rank, count, inFallback, false)
                    startForeground(NOTIFICATION_ID, notification)
                    idle = false
                }

                ACTION_UPDATE -> {
                    // ensureNotification has just run, so the stopSelf branch is taken only if
                    // notification is still null after it.
                    notification?.let {
                        // The previous notification is posted first; updateProgress then replaces
                        // it through notify under the same NOTIFICATION_ID.
                        startForeground(NOTIFICATION_ID, it)
                        idle = false
                        val rank = intent.getLongExtra(EXTRA_RANK, 0)
                        val count = intent.getLongExtra(EXTRA_COUNT, 0)
                        val waitingTime = intent.getStringExtra(EXTRA_WAITING_TIME)
                        val enqueueProgressDisplay = intent.getStringExtra(EXTRA_PROGRESS_DISPLAY)
                        val inFallback = intent.getBooleanExtra(EXTRA_IN_FALLBACK, false)
                        updateProgress(enqueueProgressDisplay, waitingTime, rank, count, inFallback)
                    } ?: run {
                        stopSelf()
                    }
                }

                ACTION_FINISH -> {
                    notification?.let {
                        startForeground(NOTIFICATION_ID, it)
                        idle = false
                        // Replaces notification with the success text and posts it under
                        // NOTIFICATION_ID; the service stays in the foreground until STOP.
                        showSuccessNotification()
                    } ?: run {
                        stopSelf()
                    }
                }

                ACTION_STOP -> {
                    // Posts the current notification before stopping, to meet the startForeground
                    // requirement that comes with startForegroundService delivery.
                    notification?.let {
                        startForeground(NOTIFICATION_ID, it)
                    }
                    notification = null
                    // Passing true removes the notification as well as leaving the foreground
                    // state.
                    stopForeground(true)
                    stopSelf()
                    idle = true
                }

            }
        }

        // After the system kills the service it is not recreated with a null intent, so progress
        // reappears only when a caller sends another action.
        return START_NOT_STICKY
    }

    /**
     * Returns null, so the service cannot be bound and is driven only by the companion's start
     * intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("-41406f7", 1)) {
                return runtimeDirector.invocationDispatch("-41406f7", 1, this, intent) as IBinder?
            }
        }
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("-41406f7", 3)) {
                runtimeDirector.invocationDispatch("-41406f7", 3, this, rootIntent)
                return
            }
        }
        super.onTaskRemoved(rootIntent)
        Logger.debug("onTasksRemoved $rootIntent")
        // Runs when the app's task is removed: idle goes back to true, and the queue notification
        // is taken down along with the service.
        idle = true
        stopForeground(true)
        stopSelf()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("-41406f7", 4)) {
                return runtimeDirector.invocationDispatch("-41406f7", 4, this, intent) as Boolean
            }
        }
        Logger.debug("onUnbind $intent")
        return super.onUnbind(intent)
    }

    /**
     * 确保通知至少有一个初始化
     */
    private fun ensureNotification() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("-41406f7", 9)) {
                runtimeDirector.invocationDispatch("-41406f7", 9, this, EmptyArgs.EMPTY)
                return
            }
        }
        Logger.debug("checkNotification begin")
        // Builds only when null, so an existing progress or success notification is never replaced
        // by the placeholder here.
        if (notification == null) {
            Logger.debug("checkNotification: createEnqueueNotification")
            notification = PushNotifier.buildNotification(
                this,
                if (DeviceInfo4.isXiaomi()) R.drawable.icon_push_xiaomi else R.drawable.icon_push_logo,
                LocaleManager.getText("launcher_enqueue_service_notification_title"),
                LocaleManager.getText("launcher_enqueue_service_notification_content"),
                true
            )
        }
    }

    /**
     * Returns the lazily created manager unless runtimeDirector redirects this call.
     */
    private fun getNotificationManager(): NotificationManagerCompat {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("-41406f7", 0)) {
                runtimeDirector.invocationDispatch("-41406f7", 0, this, EmptyArgs.EMPTY) as NotificationManagerCompat
            } else {
                notificationManagerLazy
            }
        } else {
            notificationManagerLazy
        }
    }

    /**
     * Overwrites notification with the success title and content, and notify under NOTIFICATION_ID
     * replaces the shown foreground notification in place.
     */
    private fun showSuccessNotification() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("-41406f7", 8)) {
                runtimeDirector.invocationDispatch("-41406f7", 8, this, EmptyArgs.EMPTY)
                return
            }
        }
        notification = PushNotifier.buildNotification(
            this,
            if (DeviceInfo4.isXiaomi()) R.drawable.icon_push_xiaomi else R.drawable.icon_push_logo,
            LocaleManager.getText("launcher_enqueue_service_notification_success_title"),
            LocaleManager.getText("launcher_enqueue_service_notification_success_content"),
            true
        )
        getNotificationManager().notify(
            NOTIFICATION_ID,
            notification!!
        )
    }

    /**
     * Rebuilds notification with the queue title and buildContentText's line, passing false as the
     * final buildNotification argument where the placeholder and success builds pass true.
     * showNotification defaults to true, as UPDATE uses; START passes false and lets
     * startForeground post it.
     */
    private fun updateProgress(
            enqueueProgressDisplay: String?,
            waitingTime: String?,
            rank: Long,
            totalCount: Long,
            inFallback: Boolean,
            showNotification: Boolean = true
    ) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("-41406f7", 6)) {
                runtimeDirector.invocationDispatch("-41406f7", 6, this, enqueueProgressDisplay, waitingTime, rank, totalCount, inFallback, showNotification)
                return
            }
        }

        Logger.debug("updateProgress: enqueueProgressDisplay=$enqueueProgressDisplay, waitingTime=$waitingTime, rank=$rank, totalCount=$totalCount")
        notification = PushNotifier.buildNotification(
            this,
            if (DeviceInfo4.isXiaomi()) R.drawable.icon_push_xiaomi else R.drawable.icon_push_logo,
            LocaleManager.getText("launcher_enqueue_service_notification_title"),
            buildContentText(enqueueProgressDisplay, waitingTime, rank, totalCount, inFallback),
            false
        )

        if (showNotification) {
            getNotificationManager().notify(
                NOTIFICATION_ID,
                notification!!
            )
        }
    }

    /**
     * Chooses the content line by matching enqueueProgressDisplay against the
     * QueuedProgressDisplayType string values.
     */
    private fun buildContentText(enqueueProgressDisplay: String?, waitingTime: String?, rank: Long, totalCount: Long, inFallback: Boolean): CharSequence {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("-41406f7", 7)) {
                return runtimeDirector.invocationDispatch("-41406f7", 7, this, enqueueProgressDisplay, waitingTime, rank, totalCount, inFallback) as CharSequence
            }
        }

        return when (enqueueProgressDisplay) {
            // The rank is shown even when a waiting time is supplied. Example: rank 12 fills the
            // rank template with the hex of text_brand_2 and 12. Only this branch returns
            // convert's result as it is; the other rank branches turn it into a String with
            // toString.
            QueuedProgressDisplayType.POSITION_LENGTH.getValue() -> {
                HtmlStyleConverter.convert(LocaleManager.format("launcher_enqueue_service_notification_content_rank", *arrayOf(AppUtils.colorToHex(ContextCompat.getColor(this, R.color.text_brand_2)), rank)))
            }
            QueuedProgressDisplayType.POSITION_TIME.getValue() -> {
                // A null or empty waiting time falls back to the rank text; otherwise the
                // waiting-time text is shown instead of the rank, not alongside it.
                if (waitingTime.isNullOrEmpty()) {
                    HtmlStyleConverter.convert(LocaleManager.format("launcher_enqueue_service_notification_content_rank", *arrayOf(AppUtils.colorToHex(ContextCompat.getColor(this, R.color.text_brand_2)), rank))).toString()
                } else {
                    WaitingTimeFormatter.waitingTimeText(waitingTime, inFallback)
                }
            }
            QueuedProgressDisplayType.LENGTH_TIME.getValue() -> {
                // Without a waiting time this mode shows the generic content text rather than the
                // rank.
                if (waitingTime.isNullOrEmpty()) {
                    LocaleManager.getText("launcher_enqueue_service_notification_content")
                } else {
                    WaitingTimeFormatter.waitingTimeText(waitingTime, inFallback)
                }
            }
            QueuedProgressDisplayType.TIME.getValue() -> {
                // Same fallback as LENGTH_TIME: generic content text when waitingTime is null or
                // empty.
                if (waitingTime.isNullOrEmpty()) {
                    LocaleManager.getText("launcher_enqueue_service_notification_content")
                } else {
                    WaitingTimeFormatter.waitingTimeText(waitingTime, inFallback)
                }
            }
            QueuedProgressDisplayType.POSITION_LENGTH_TIME.getValue() -> {
                // Behaves like POSITION_TIME: rank text when waitingTime is null or empty,
                // otherwise only the waiting-time text.
                if (waitingTime.isNullOrEmpty()) {
                    HtmlStyleConverter.convert(LocaleManager.format("launcher_enqueue_service_notification_content_rank", *arrayOf(AppUtils.colorToHex(ContextCompat.getColor(this, R.color.text_brand_2)), rank))).toString()
                } else {
                    WaitingTimeFormatter.waitingTimeText(waitingTime, inFallback)
                }
            }
            else -> {
                // Reached for a null display value and for any value that matches none of the
                // types above.
                HtmlStyleConverter.convert(LocaleManager.format("launcher_enqueue_service_notification_content_rank", *arrayOf(AppUtils.colorToHex(ContextCompat.getColor(this, R.color.text_brand_2)), rank))).toString()
            }
        }
    }

    /**
     * Formats the waiting-time line; buildContentText passes inFallback as estimated.
     */
    object WaitingTimeFormatter {

        fun waitingTimeText(waitingTime: String, estimated: Boolean): String {
            runtimeDirector?.let {
                if (it.isRedirect("306b74a1", 0)) {
                    return it.invocationDispatch("306b74a1", 0, this, waitingTime, estimated) as String
                }
            }
            // When estimated is true, waitingTime is ignored and a fixed default text is used.
            // Example: waitingTime "5" with estimated false fills the waiting-time template with
            // "5"; with estimated true the "5" is dropped.
            return if (estimated) {
                LocaleManager.getText("enqueue_content_estimated_time_default")
            } else {
                // Passed on as the string received; it is not parsed or converted here.
                val minutes = waitingTime
                LocaleManager.format("launcher_enqueue_service_notification_content_waitingtime", *arrayOf(minutes))
            }
        }

    }

}
