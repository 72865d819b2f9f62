/*
 * Sends a periodic ping request for the current role from a dedicated background thread, and
 * passes any ban message from the server on through InvokeNotify. init must run first: it starts
 * the HandlerThread and installs the callback that builds the request, reads the next interval
 * from the reply and posts the next WHAT message. start resets the counters and posts a report at
 * once, restart resumes with the current interval as the delay, and stop clears the queued message
 * and sets isStop so the callback does not reschedule. All three return early unless userData
 * exists with heartBeat true, and start and restart also need a non-empty serverId and roleId.
 */
package com.torvinor.module.platform.module.ai

import android.os.Handler
import android.os.HandlerThread
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject
import com.landaren.hotfix.runtime.patch.EmptyArgs

class AntiIndulgenceManagerV2 private constructor() {
    /**
     * Null until init runs. Every later use goes through ?. so calling start before init posts
     * nothing.
     */
    private var workHandler: Handler? = null
    /**
     * Volatile because callers write it while the work thread reads it before rescheduling. It
     * starts true so that nothing reschedules before start.
     */
    @Volatile
    private var isStop = true

    /**
     * 心跳上报间隔，单位s
     */
    private var time: Long = 300

    /**
     * Running total of seconds, sent as time in each ping. The work thread adds to it and start
     * resets it to 0.
     */
    @Volatile
    private var lastSendTime: Long = 0

    fun init() {
        runtimeDirector?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, EmptyArgs.EMPTY)
                return
            }
        }
        val workThread = HandlerThread(WORK_THREAD_NAME)
        workThread.start()
        // Runs on the work thread for each WHAT message, so the network call below runs
        // synchronously on that thread rather than on the caller's thread.
        workHandler = Handler(workThread.looper, Handler.Callback {
            ComboLog.d("start report")
            // Adds the interval in effect before this reply. Example: after start, time is 300, so
            // the first ping sends 300. If that reply gives interval 120, the next ping, 120 s
            // later, sends 420.
            lastSendTime += time
            val role = HashMap<String, String?>()
            role["region"] = SDKData.instance.gameData.serverId
            role["uid"] = SDKData.instance.gameData.roleId
            val params = HashMap<String, Any?>()
            params["app_id"] = SDKInfo.envInfo.appId
            params["channel_id"] = SDKInfo.channelId
            params["client_type"] = SDKInfo.clientType
            params["combo_token"] = SDKData.instance.userData?.token
            params["open_id"] = SDKData.instance.userData?.openId
            params["device_id"] = SDKInfo.deviceId()
            params["role"] = role
            params["time"] = lastSendTime
            val result =
                ComboNetClient.default_().requestWithUrlId("comboPing")
                    .withRequestConfig { config -> config.post(params) }
                    .executeCall(String::class.java)
            ComboLog.d("AntiIndulgence result：$result")
            if (result != null) {
                try {
                    val data = result.data
                    // A null body becomes an empty string, which JSONObject rejects with
                    // JSONException. The catch below logs it, and time keeps its previous value.
                    val jsonObject = JSONObject(if (data == null) "" else data)
                    // optInt returns 0 when interval is missing or not numeric, and any value of
                    // 60 or less becomes 60. So the delay is never under 60 s: interval 0 gives 60
                    // and 61 gives 61.
                    val timeLong = jsonObject.optInt("interval").toLong()
                    time = if (timeLong > 60) {
                        timeLong * 1
                    } else {
                        60
                    }
                    // A ban only forwards msg, and only when it is a JSON object, under the name
                    // anti_addiction. Reporting still continues after a ban.
                    if (jsonObject.optBoolean("banned", false)) {
                        ComboLog.d("server request banned")
                        val msgObj = jsonObject.optJSONObject("msg")
                        if (msgObj != null) {
                            InvokeNotify.notify(
                                "anti_addiction",
                                GsonUtils.toString(msgObj)
                            )
                        }
                    }
                    ComboLog.d("start report finish :$time")
                } catch (e: JSONException) {
                    ComboLog.e("ping api error", e)
                }
            }
            // Rescheduled even after a failed request or parse, so reports keep going until stop
            // is called.
            if (workHandler != null && !isStop) {
                // time is in seconds and the delay is in milliseconds, hence the factor of 1000.
                workHandler!!.sendEmptyMessageDelayed(WHAT, time * 1000)
            }
            true
        })
    }

    fun start() {
        runtimeDirector?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, EmptyArgs.EMPTY)
                return
            }
        }
        if (SDKData.instance.userData == null || SDKData.instance.userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        if (StringUtils.isEmpty(SDKData.instance.gameData.serverId, SDKData.instance.gameData.roleId)) {
            ComboLog.d("server id or role id is empty")
            return
        }
        // Resets the running total to 0 and the interval to 300 s, so every start counts from zero
        // again.
        lastSendTime = 0
        time = 5 * 60
        isStop = false
        // Clears any queued report before posting a new one to run immediately.
        workHandler?.removeMessages(WHAT)
        workHandler?.sendEmptyMessage(WHAT)
    }

    fun restart(){
        runtimeDirector?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, EmptyArgs.EMPTY)
                return
            }
        }
        if (SDKData.instance.userData == null || SDKData.instance.userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        if (StringUtils.isEmpty(SDKData.instance.gameData.serverId, SDKData.instance.gameData.roleId)) {
            ComboLog.d("server id or role id is empty")
            return
        }
        // Unlike start, this keeps lastSendTime and time, so the next report waits the last
        // interval and continues the running total.
        workHandler?.removeMessages(WHAT)
        workHandler?.sendEmptyMessageDelayed(WHAT, time * 1000)
        isStop = false
    }

    fun stop() {
        runtimeDirector?.let {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, EmptyArgs.EMPTY)
                return
            }
        }
        if (SDKData.instance.userData == null || SDKData.instance.userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        // Set before the queue is cleared, so a callback that checks isStop after this line does
        // not queue another report.
        isStop = true
        workHandler?.removeMessages(WHAT)
    }

    private object AntiInduHolder {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        /**
         * Created once, when this holder is first loaded, which happens as the companion
         * initializes instance.
         */
        val holder: AntiIndulgenceManagerV2 = AntiIndulgenceManagerV2()
            get() {
                runtimeDirector?.let {
                    if (it.isRedirect(0)) {
                        return it.invocationDispatch(0, this, EmptyArgs.EMPTY) as AntiIndulgenceManagerV2
                    }
                }
                return field
            }
    }

    companion object {
        const val WHAT = 0x1234
        private const val WORK_THREAD_NAME = "anti_indulgence_v2"

        @JvmField
        var runtimeDirector: RuntimeDirector? = null
        @get:JvmName("instance")
        val instance: AntiIndulgenceManagerV2 = AntiInduHolder.holder
            get() {
                runtimeDirector?.let {
                    if (it.isRedirect(0)) {
                        return it.invocationDispatch(0, this, EmptyArgs.EMPTY) as AntiIndulgenceManagerV2
                    }
                }
                return field
            }

        @JvmStatic
        fun getInstance(): AntiIndulgenceManagerV2 = instance
    }
}
