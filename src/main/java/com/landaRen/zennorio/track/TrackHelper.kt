/*
 * Records which activity is current, reports app foreground and background transitions with how
 * long the app stayed in the foreground, and sends an online heartbeat every five minutes. The
 * process lifecycle observer and the 23:55 timer share foregroundTimestamp, sessionStartTime and
 * inForeground: each foreground report resets them, and each background report measures from them.
 * Reports only flow after registerAppLifecycleObserver and registerActivityCallbacks have been
 * called. The update methods rewrite Tracker.commonInfo in place and then assign it back.
 */
package com.landaren.zennorio.track

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.config.Tracker
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import app.h5log.LoginManager2
import app.h5log.WalletDataCenter
import app.log.Logger
import io.reactivex.Maybe
import io.reactivex.Observable
import app.track2.TrackUtils.track
import app.track2.TrackUtils.trackWithBody
import app.util.DeviceIdUtils
import app.util4.ActivityLifecycleListener
import app.util4.AppUtils
import com.landaren.sora.tracker.entities.UserInfo
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.concurrent.TimeUnit

internal object TrackHelper {

    /**
     * Held weakly so the activity can still be collected; after that, getCurrentActivity returns
     * null.
     */
    private var currentActivity: WeakReference<Activity>? = null
    private var inForeground = false

    /**
     * Epoch milliseconds of the last foreground report; reportBackground subtracts it to get the
     * session duration.
     */
    private var foregroundTimestamp = 0L

    /**
     * Handed to WalletDataCenter.runOrQueue when the user is logged in; otherwise the same
     * FOREGROUND report is sent directly.
     */
    private val foregroundAction: () -> Unit = {
        ActionType.FOREGROUND.track(AppUtils.getApplication(), true)
    }

    /**
     * The same moment as foregroundTimestamp, stored as a decimal string.
     */
    var sessionStartTime: String = ""

    private val lifecycleObserver = AppForegroundAndBackgroundObserver()

    fun getCurrentActivity(): Activity? = currentActivity?.get()

    fun registerActivityCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(ActivityTrackerCallbacks())
    }

    fun registerAppLifecycleObserver() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * 统计登录游戏用户的在线时长
     */
    @SuppressLint("CheckResult")
    fun startOnlineHeartbeat(context: Context) {
        // 每5分钟上传一次在线心跳 如果提前退出则不做任何处理
        Observable
            .interval(5 * 60, TimeUnit.SECONDS)
            .subscribe(
                OnlineReportConsumer(context),
                ErrorLogConsumer
            )
    }

    /**
     * 在线时长心跳上报
     */
    class OnlineReportConsumer(private val context: Context) : Consumer<Long> {

        /**
         * The tick count t is ignored; the first tick arrives 300 s after subscribing, not at
         * once.
         */
        override fun accept(t: Long) {
            ActionType.PLAYER_ON_LINE.track(context)
        }

    }

    /**
     * Gives the heartbeat subscription an error handler so errors are dropped silently.
     */
    object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // 忽略错误
        }
    }

    /**
     * All three callbacks overwrite currentActivity, so it points at whichever activity was most
     * recently created, started or resumed.
     */
    class ActivityTrackerCallbacks : ActivityLifecycleListener() {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            currentActivity = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            currentActivity = WeakReference(activity)
        }
    }


    class AppForegroundAndBackgroundObserver : LifecycleObserver {

        /**
         * Pending 23:55 timer; a background report disposes it so it cannot fire while the app is
         * away.
         */
        private var timeoutSubscription: Disposable? = null

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackgroundFromSystem() {
            reportBackground(timeout = true)
        }

        /**
         * Example: foreground at 1,000,000 and stop at 1,060,000 gives duration 60,000 ms. The
         * timer passes false so that it does not dispose its own subscription while it is firing.
         */
        private fun reportBackground(timeout: Boolean = true) {
            val duration = System.currentTimeMillis() - foregroundTimestamp
            val info = TrackTime(
                duration = duration,
                startTime = foregroundTimestamp.toString()
            )
            ActionType.BACKGROUND.trackWithBody(info, true)

            if (timeout) {
                timeoutSubscription?.dispose()
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForegroundFromSystem() {
            reportForeground(timeout = true)
        }

        /**
         * When timeout is false, which is the timer path, no new timer is scheduled, so each
         * ON_START arms at most one 23:55 split.
         */
        private fun reportForeground(timeout: Boolean = true) {
            inForeground = true
            sessionStartTime = System.currentTimeMillis().toString()
            foregroundTimestamp = System.currentTimeMillis()
            if (LoginManager2.isLoggedIn()) {
                WalletDataCenter.runOrQueue(foregroundAction)
            } else {
                ActionType.FOREGROUND.track(AppUtils.getApplication(), true)
            }
            if (timeout) {
                timeoutSubscription = Maybe
                    .timer(getMillisUntilReportTime(), TimeUnit.MILLISECONDS)
                    .subscribe(ResumeTimeoutConsumer(this))
            }
        }

        fun getMillisUntilReportTime(): Long {
            // The target is the next 23:55:00.000 local time. Starting at 23:00, this returns 55 × 60
            // × 1000 = 3,300,000 ms.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 23)
            calendar.set(Calendar.MINUTE, 55)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            // At or after 23:55:00.000 the target moves to the next day; at 23:56 this gives
            // 86,340,000 ms.
            if (calendar.timeInMillis <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1)
            val untilReportTime = calendar.timeInMillis - System.currentTimeMillis()
            Logger.debug("时间差距: $untilReportTime")

            return untilReportTime
        }

        class ResumeTimeoutConsumer(private val observer: AppForegroundAndBackgroundObserver) :
            Consumer<Long> {

            /**
             * Splits the session at 23:55: first a BACKGROUND report with the time so far, then a
             * fresh FOREGROUND report that resets the timestamps.
             */
            override fun accept(timeout: Long) {
                observer.reportBackground(false)
                observer.reportForeground(false)
            }
        }
    }

    fun updateDeviceId(context: Context) {
        // The object is changed in place and assigned back; if deviceInfo is null, only that
        // reassignment happens.
        Tracker.commonInfo.apply {
            this.deviceInfo?.apply {
                deviceId = DeviceIdUtils.getDeviceId(context)
            }
            Tracker.commonInfo = this
        }
    }

    fun updateUserInfo() {
        Tracker
            .apply {
                commonInfo = commonInfo.apply {
                    // A new UserInfo replaces the old one; with no dataProvider, accountId becomes
                    // an empty string.
                    userInfo = UserInfo().apply {
                        accountId = dataProvider?.getAccountId() ?: ""
                        // Without a gameUid extra, the value from LoginManager2.signVersion
                        // is used instead.
                        userId = dataProvider?.getExtraParams()?.get("gameUid") ?: LoginManager2.signVersion
                    }

                    // registerCPS and cps both take the same getCps value, and both become empty
                    // without a dataProvider.
                    deviceInfo?.apply {
                        registerCPS = dataProvider?.getCps() ?: ""
                    }

                    deviceInfo?.apply {
                        cps = dataProvider?.getCps() ?: ""
                    }
                }
            }
    }

}
