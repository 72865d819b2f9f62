/*
 * Shows a waiting screen while the SDK confirms a real-person ticket, and reports the outcome to
 * whoever started it with REQUEST_CODE. navigate launches SdkActivity with this class as its
 * model, plus the ticket and action extras. The init block then starts a main-thread countdown
 * and, one second later, a confirm request through RealPeopleService. A successful confirmation
 * sets RESULT_OK and finishes, and a confirmation error finishes without setting a code. If the
 * countdown reaches zero first, it sets RESULT_FAILED.
 */
package com.landaRen.sdk.platform.module.shiren

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.http.SimpleSubscriber
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.Timer
import java.util.TimerTask

/**
 * 等待实人认证确认结果
 */
class WaitResultActivity(
    sdkActivity: SdkActivity,
    intent: Intent
) : BaseActivity(sdkActivity, intent) {

    companion object {

        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        /**
         * navigate checks this private director, not the public runtimeDirector used by the
         * instance methods.
         */
        private var companionRuntimeDirector: RuntimeDirector? = null

        fun navigate(
            activity: Activity,
            ticket: String,
            action: String
        ) {
            val runtimeDirector = companionRuntimeDirector
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(activity, ticket, action))
                return
            }
            val intent = Intent(activity, SdkActivity::class.java)
            intent.putExtra("model", "com.landaRen.sdk.platform.module.shiren.WaitResultActivity")
            intent.putExtra("ticket", ticket)
            intent.putExtra("action", action)
            activity.startActivityForResult(
                intent,
                REQUEST_CODE
            )
        }

        const val REQUEST_CODE = 677

        /**
         * These are custom codes: RESULT_OK here is 100, not the platform's Activity.RESULT_OK of
         * -1, so callers must compare against these constants.
         */
        const val RESULT_OK = 100
        const val RESULT_FAILED = 101
    }

    private lateinit var mTimeHandler: Handler

    init {
        // A missing ticket becomes an empty string. A missing action stays null and later defaults
        // to bind_realperson in RealPeopleService.confirmRealPerson.
        val ticket = intent.extras?.getString("ticket") ?: ""
        val action = intent.extras?.getString("action")

        val waitReusltLayout = WaitResultLayout(sdkActivity)

        sdkActivity.setContentView(waitReusltLayout)

        var time = 30

        mTimeHandler = Handler(Looper.getMainLooper(), object : Handler.Callback {
            var runtimeDirector: RuntimeDirector? = null

            override fun handleMessage(msg: Message): Boolean {
                val runtimeDirector = runtimeDirector
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    return runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(msg)) as Boolean
                }
                // Stops the loop once the activity is finishing, so a late RESULT_FAILED cannot
                // overwrite a RESULT_OK already set.
                if (mSdkActivity.isFinishing) return false
                // time starts at 30, and the postfix decrement shows the old value, so the screen
                // shows 30, 29, down to 1, one second apart. The tick after showing 1 finds 0 and
                // fails the wait, about 30 seconds in.
                if (time > 0) {
                    waitReusltLayout.refreshTime(time--)
                    mTimeHandler.sendMessageDelayed(Message.obtain(), 1000)
                } else {
                    mSdkActivity.setResult(RESULT_FAILED)
                    mSdkActivity.finish()
                }
                return false
            }
        })

        // The first tick is sent at once so 30 appears immediately; each later tick schedules the
        // next one.
        mTimeHandler.sendMessage(Message.obtain())

        // The task fires once, after 1000 ms, on the timer's own thread. It cancels the timer to
        // end that thread, then starts the confirm request.
        val timer = Timer()
        timer.schedule(
            object : TimerTask() {
                var runtimeDirector: RuntimeDirector? = null

                override fun run() {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>())
                        return
                    }
                    timer.cancel()
                    this@WaitResultActivity.confirmRealPerson(ticket, action)
                }
            },
            1000
        )
    }

    override fun interceptBackPressed(): Boolean {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return runtimeDirector.invocationDispatch(1, this, arrayOf<Any?>()) as Boolean
        }
        // Unless redirected, every back press is reported as intercepted while this screen waits.
        return true
    }

    private fun confirmRealPerson(ticket: String, action: String?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(ticket, action))
            return
        }
        RealPeopleService.confirmRealPerson(ticket, action)
            .subscribe(object : SimpleSubscriber<Any>() {
                var runtimeDirector: RuntimeDirector? = null

                override fun call(t: Any?) {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(t))
                        return
                    }
                    MDKInternalTracker.traceRealPeople(6)
                    mSdkActivity.setResult(RESULT_OK)
                    mSdkActivity.finish()
                }

                override fun onError(e: Throwable?) {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                        runtimeDirector.invocationDispatch(1, this, arrayOf<Any?>(e))
                        return
                    }
                    // No result code is set on this path, so the caller gets neither RESULT_OK nor
                    // RESULT_FAILED.
                    super.onError(e)
                    ComboLog.i("confirm realperson err: ${e?.message}")
                    MDKInternalTracker.traceRealPeople(7)
                    mSdkActivity.finish()
                }
            })
    }
}
