/*
 * Bridges messages from a running cloud game to the Android host and keeps the game session alive.
 * interceptGameData switches on a message's type field f and can store or read key/value data,
 * echo test payloads, read the clipboard, show a patch dialog, set haptic strength, or save image
 * data sent in parts. Most branches answer through sendToGame with an AndroidDataEntity whose f is
 * "on_get_invoke_response" and whose p carries the request's index i. keepGameAlive owns a single
 * timer field: each new call disposes the previous timer before creating another, and a cancel
 * call only disposes it. Both methods use mMainViewModel through null-safe calls, so a null view
 * model silently skips those steps.
 */
package com.landaren.gamecloud.playcenter.third

import android.app.Activity
import com.landaren.zennorio.commonlib.manager.ZennoRioStep
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.richTap.RichTapManager
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.torvinor.AndroidDataEntity
import com.landaren.gamecloud.playcenter.entity.GameDataEntity
import com.landaren.gamecloud.playcenter.main.MainViewModel
import config.VibrationConfig
import dialog.ConfirmDialog
import dialog.GamepadDialog
import app.holder.AppHolder
import image.ImageSaver
import logging.Logger
import strings.StringResources
import tracking.GameSessionInfo
import tracking.TrackReporter
import utils.CloudDataStore
import app.tools.JsonUtils
import utils.getMainHandler
import utils.isDebugPanelEnabled
import java.util.concurrent.TimeUnit

/**
 * Abstract base implementing SdkHolderService; the public, nullable view model is used only for
 * the patch action and the keep-alive pending-state reset.
 */
abstract class BaseSdkHolder : SdkHolderService {

    var mMainViewModel: MainViewModel? = null
    // 游戏保活定时器
    private var gameKeepAliveTimer: s8.c_2? = null
    /**
     * Number of keep-alive runs still allowed; it is set to keepAliveDuration minus
     * mKeepAliveTime, decremented by each working run of the timer block, and the timer is
     * disposed once it drops below zero.
     */
    private var mMaxGameKeepAliveCount = 0
    private var mKeepAliveTime = 5

    // 第一次点击手柄icon
    var firstUseGamepadDialog: GamepadDialog? = null

    companion object

    /**
     * @Description: 拦截游戏数据
     * @param data 游戏数据
     * @return Boolean
     */
    private fun interceptGameData(data: GameDataEntity, activity: Activity): Boolean {
        // Returns false for invoke, invoke_return, webview and any unlisted type, and true for
        // every type handled below, even when its payload fails to parse.
        val msgType = data.f
        Logger.log("interceptGameData:$data")
        when (msgType) {
            "invoke", "invoke_return", "webview" -> {
                return false
            }
            "cloud_set_data" -> {
                // 云游戏内容存储
                val dataMap = JsonUtils.fromJson<Map<String, Any>>(
                    data.p,
                    Map::class.java
                ) ?: return true
                // Each non-null value is stored under its key as the bytes of its toString form;
                // null values are skipped, so a key sent with null keeps whatever was stored
                // before.
                for ((key, value) in dataMap.entries) {
                    value?.let {
                        CloudDataStore.put(AppHolder.getApplication(), key.toString(), it.toString().toByteArray())
                    }

                }
                return true
            }
            "cloud_get_data" -> {
                // The account id is answered directly rather than read from the store, and its
                // data field is itself a JSON-encoded object nested as a string.
                if (data.p.equals("account_id")) {
                    val res = AndroidDataEntity()
                    res.f = "on_get_invoke_response"
                    res.p = JsonUtils.toJson(
                        mapOf(
                            "index" to data.i,
                            "data" to JsonUtils.toJson(
                                mapOf(
                                    "account_id" to
                                            MHYCombo.accountModule()?.getAccountId()
                                )
                            )
                        )
                    )
                    sendToGame(JsonUtils.toJson(res))
                } else {
                    // For other keys the reply is built and sent inside the store's callback,
                    // using the bytes it hands back.
                    CloudDataStore.get(AppHolder.getApplication(), data.p) { bytes ->
                        val res = AndroidDataEntity()
                        res.f = "on_get_invoke_response"
                        res.p = JsonUtils.toJson(
                            mapOf(
                                "index" to data.i,
                                "data" to String(bytes)
                            )
                        )
                        sendToGame(JsonUtils.toJson(res))
                    }
                }
                return true
            }
            "pet_test" -> {
                // Echoes p back unchanged under the request's index.
                val res = AndroidDataEntity()
                res.f = "on_get_invoke_response"
                res.p = JsonUtils.toJson(mapOf("index" to data.i, "data" to data.p))
                sendToGame(JsonUtils.toJson(res))
                return true
            }
            "cloud_transmit_data" -> {
                val dataMap = JsonUtils.fromJson<Map<String, Any>>(
                    data.p,
                    Map::class.java
                ) ?: return true
                // Branches on message_type: game_need_patch shows a dialog, and rich_tap_switch
                // sets haptics; otherwise, a payload with data, name, part and total is treated as
                // one image chunk.
                if (dataMap.containsKey("message_type") && dataMap["message_type"] == "game_need_patch") {
                    val dialog = ConfirmDialog(activity)
                    with(dialog) {
                        setTitleText(StringResources.getText("dialog_game_need_patch_title"))
                        setMessage(StringResources.getText("dialog_game_need_patch_message"))
                        setConfirmText(StringResources.getText("dialog_game_need_patch_confirm"))
                        setCancelText(StringResources.getText("dialog_game_need_patch_cancel"))
                        setOutsideCancelable(true)
                        setOnCloseListener {
                            dialog.dismiss()
                        }
                        setOnConfirmListener {
                            // Confirming requests the game_need_patch action and finishes the
                            // activity in that request's callback; if the view model is null,
                            // confirming does nothing.
                            mMainViewModel?.requestAction("game_need_patch") {
                                this@BaseSdkHolder.getActivity()?.finish()
                            }
                        }
                        setCancelable(false)
                        show()
                    }
                    return true
                } else if (dataMap.containsKey("message_type") && dataMap["message_type"] == "rich_tap_switch" && dataMap.containsKey(
                        "data"
                    )
                ) {
                    // richTap控制
                    val richTapData =
                        JsonUtils.fromJson<Map<String, Any>>(
                            dataMap["data"].toString(),
                            Map::class.java
                        )
                    // The nested data value is a JSON string of its own and is parsed a second
                    // time; a failed parse ends the message as handled.
                    if (richTapData == null) {
                        return true
                    }
                    Logger.log("TRANSMIT_DATA richTapData: intensity = ${richTapData["intensity"]}")
                    // Only Disable, Weak and Strong change vibration; any other intensity is
                    // ignored and falls through to return true.
                    when (richTapData["intensity"]) {
                        "Disable" -> {
                            RichTapManager.vibrate(RichTapManager.VibrationType.VibrationTypeClose)
                        }
                        "Weak" -> {
                            RichTapManager.vibrate(RichTapManager.VibrationType.VibrationTypeWeak)
                        }
                        "Strong" -> {
                            RichTapManager.vibrate(RichTapManager.VibrationType.VibrationTypeStrong)
                        }
                    }
                } else if (dataMap.containsKey("data") &&
                    dataMap.containsKey("name") &&
                    dataMap.containsKey("part") &&
                    dataMap.containsKey("total")
                ) {
                    // 保存游戏分片发送的图片数据
                    TrackReporter.instance().report(
                        providerName(),
                        mutableMapOf<String, Any>(),
                        ZennoRioStep.GAME_SEND_MSG_TO_APP,
                        "saveImageData:name:${dataMap["name"]}," +
                                "part:${dataMap["part"]},total:${dataMap["total"]},index:${data.i}"
                    )
                    // start and end serve only to time the save for the log line; end is set in
                    // the save callback.
                    var start = System.currentTimeMillis()
                    var end = 0L
                    getActivity()?.let {
                        ImageSaver.instance().save(
                            it.applicationContext,
                            dataMap["name"].toString(),
                            dataMap["data"].toString(),
                            dataMap["part"].toString().toDouble().toInt(),
                            dataMap["total"].toString().toDouble().toInt()
                        ) {
                            end = System.currentTimeMillis()
                            Logger.log("${providerName()} saveImageData cost: ${end - start}")
                        }
                    }
                    // The reply carries the part number as a string and is built after save is
                    // called, not in its callback, so it is sent even when getActivity returns
                    // null and no save is made.
                    val res = AndroidDataEntity()
                    res.f = "on_get_invoke_response"
                    res.p = JsonUtils.toJson(
                        mapOf(
                            "index" to data.i,
                            "data" to dataMap["part"].toString().toDouble().toInt().toString()
                        )
                    )
                    sendToGame(JsonUtils.toJson(res))
                    return true
                } else {
                    // A payload matching no branch is logged and still reported as handled.
                    Logger.debug("cloud_transmit_data , and params is empty," + data.p)
                }
                return true
            }
            "cloud_get_clipboard_data" -> {
                val res = AndroidDataEntity()
                res.f = "on_get_invoke_response"

                // The reply nests a JSON string with ret 0, the request's p as key and the
                // clipboard text as content.
                val result = JsonUtils.toJson(
                    mapOf(
                        "index" to data.i,
                        "data" to JsonUtils.toJson(
                            mapOf(
                                "ret" to 0,
                                "key" to data.p,
                                "content" to getClipboardText()
                            )
                        )
                    )
                )
                res.p = result
                // With the debug panel enabled and a positive delay from VibrationConfig, the
                // reply is posted to the main handler after that many milliseconds and the method
                // returns true at once; otherwise it is sent immediately.
                if (isDebugPanelEnabled(AppHolder.getApplication())) {
                    val delay = VibrationConfig.getDelay()
                    if (delay > 0) {
                        getMainHandler().postDelayed({
                            sendToGame(JsonUtils.toJson(res))
                        }, delay)
                        return true
                    }
                }
                sendToGame(JsonUtils.toJson(res))
                return true
            }
        }

        return false
    }

    /**
     * @Description: 游戏保活
     */
    private fun keepGameAlive(isCancel: Boolean, keepAliveDuration: Int) {
        // isCancel true only disposes the running timer; otherwise any existing timer is disposed
        // first, so the field holds at most one live keep-alive timer.
        Logger.log("keepGameAlive: cancel = $isCancel, keepAliveDuration = $keepAliveDuration")
        if (isCancel) {
            gameKeepAliveTimer?.takeIf { !it.isDisposed }?.dispose()
            Logger.log("Cancel keepGameAlive.")
            return
        }
        // 先停止上一个保活定时器
        gameKeepAliveTimer?.takeIf { !it.isDisposed }?.dispose()
        // Example: keepAliveDuration 20 with mKeepAliveTime 5 gives 15, and the block below then
        // works for counts 15 down to 0, sixteen runs, before disposing the timer on the run that
        // sees -1.
        mMaxGameKeepAliveCount = keepAliveDuration - mKeepAliveTime
        Logger.log("keepGameAlive: mMaxGameKeepAliveCount = $mMaxGameKeepAliveCount")
        // A duration of 5 or less gives zero or below and returns without creating a timer, after
        // any previous timer was already disposed above.
        if (mMaxGameKeepAliveCount <= 0) {
            Logger.log("keepGameAlive: mMaxGameKeepAliveCount <= 0, skip")
            return
        }
        gameKeepAliveTimer =
            n8.z_2.e3(0L, 60L, TimeUnit.SECONDS, R8.b_2.e())
                .R1 {
                    Logger.log("keepAlive has been canceled")
                }.X1 {
                    // The count is checked before the work, so a count of 0 still gets one more
                    // keep-alive run before the timer is stopped.
                    if (mMaxGameKeepAliveCount < 0) {
                        Logger.log("Has arrived the max count of keepGameAlive")
                        gameKeepAliveTimer?.takeIf { !it.isDisposed }?.dispose()
                        return@X1
                    } else {
                        Logger.log("keepGameAlive doOnNext")
                        GameSessionInfo.incrementCount(1)
                        keepAliveForGame()
                        // 关闭状态
                        mMainViewModel?.getPendingState()?.setValue(Pair(false,0))
                        mMaxGameKeepAliveCount--
                    }
                }.C5()
    }

}
