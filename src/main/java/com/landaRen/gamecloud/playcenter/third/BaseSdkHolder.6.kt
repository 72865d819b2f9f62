/*
 * Routes each message the game sends to the app and, where the game waits for an answer, replies
 * through sendToGame. handleOnGameData parses the inner payload, reports every message except a
 * few voice calls, and lets interceptGameData stop the rest of the handling. It then branches on
 * the channel in entity.f. "webview" calls are run by reflection on the webview SDK class,
 * "invoke" calls are either handled here or passed to TorviNorManager.invoke, and any other
 * channel gets an immediate reply. Replies use the function name on_get_invoke_response and carry
 * entity.i as index, so the game can pair each reply with its request.
 */
package com.landaren.gamecloud.playcenter.third

import analytics.AnalyticsReporter
import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import appinfo.OverseaConfig
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.manager.ZennoRioStep
import com.landaren.zennorio.commonlib.utils.showToast
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackHelper
import com.landaren.zennorio.track.TrackPlayerNoGameActionEnd
import com.landaren.zennorio.track.TrackPlayerNoGameActionStart
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.torvinor.AndroidDataEntity
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.gamecloud.torvinor.SdkLoginManager
import com.landaren.gamecloud.playcenter.entity.GameDataEntity
import com.landaren.gamecloud.playcenter.entity.GameKeepAliveBean
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.gamecloud.playcenter.main.MainViewModel
import dialog.CommDialog
import gameconfig.GameConfigManager
import java.lang.reflect.Method
import java.util.Stack
import language.ResourceStrings
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import app.config.StringStore
import report.TrackReporter
import report.UidStore
import tools.CpsInfoProvider
import app.tools.JsonUtils
import tools.isDebugPanelEnabled
import tools.toCamelCase
import tracking.reportAction

abstract class BaseSdkHolder : SdkHolderService {

    /**
     * Only read by the keep-alive tracking events below, where null is sent as an empty string.
     */
    @JvmField
    var mDispatchTransNo: String? = null

    /**
     * 主页面ViewModel
     */
    @JvmField
    var mMainViewModel: MainViewModel? = null

    /**
     * Non-null while a keep-alive window the game opened is still running. Its timestamp is set
     * when the window opens and is used when it closes to work out the elapsed seconds.
     */
    @JvmField
    var mOpenGameKeepAliveBean: GameKeepAliveBean? = null

    /**
     * Request index of the last login_pay call that was let through to TorviNorManager; it keeps
     * its initial value until the first such call.
     */
    @JvmField
    var lastLoginPayIndex = -999999

    companion object

    /**
     * Loaded webviews and webview stack
     */
    @JvmField
    var mWebViewLoaded: MutableList<WebViewRecord> = mutableListOf()

    /**
     * Webviews move here from mWebViewLoaded when the game shows them; handleOnGameData only
     * pushes onto this stack and never pops it.
     */
    @JvmField
    var mWebViewStack: Stack<WebViewRecord> = Stack<WebViewRecord>()

    /**
     * 游戏上报的某个事件，是否需要过滤属性上报的
     */
    @JvmField
    var mGameDataReportFilterSet: MutableSet<Long> = mutableSetOf()

    /**
     * Receive data from game, notification or invoke from SDK
     */
    fun handleOnGameData(entity: GameDataEntity, decrypt: String) {
        // Nothing runs without a live activity, because the branches below build dialogs, finish
        // the activity or pass it to SDK methods.
        val activity = getActivity() ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        // sdkPEntity.f is the SDK function name and is separate from entity.f, which selects the
        // channel ("webview", "invoke" or other). The parse may yield null, so every later read
        // goes through ?. and a null payload falls through to the generic branches.
        val sdkPEntity = JsonUtils.fromJson(entity.p, GameDataEntity.SdkPEntity::class.java)
        // These three voice calls are not logged or reported, probably because of how often they
        // arrive. Their request indexes are collected in mGameDataReportFilterSet instead, and
        // that set only grows here.
        if (sdkPEntity?.f == "vox_get_send_audio_stream_level" || sdkPEntity?.f == "vox_get_recv_audio_stream_level" || sdkPEntity?.f == "vox_update_self_position") {
            mGameDataReportFilterSet.add(entity.i.toLong())
        } else {
            Logger.d("handleOnGameData: $decrypt")
            // Reporting happens before interception, so a message that interceptGameData consumes
            // is still logged and reported.
            TrackReporter.getInstance().reportStep(
                this.providerName(),
                mutableMapOf(),
                ZennoRioStep.GAME_SEND_MSG_TO_APP,
                filterPipeData(entity, decrypt)
            )
        }

        // When interceptGameData returns true the message is treated as handled and none of the
        // dispatch below runs.
        if (interceptGameData(entity, activity)) {
            return
        }

        if (TextUtils.equals("webview", entity.f)) {
            // Parse key-value to Webview
            val sdkDataMap = JsonUtils.fromJson(sdkPEntity?.p, MutableMap::class.java)
            // 构造一个动态方法的参数
            val argsClass = mutableListOf<Class<out Any>>()
            // argsClass and args are kept in step: entry n of argsClass is the lookup type of
            // entry n of args.
            val args = mutableListOf<Any>()
            // 如果是init, 把参数添加上
            if (sdkPEntity?.f == "init") {
                // init receives the activity as its first argument, ahead of any values taken from
                // the payload map.
                argsClass.add(Activity::class.java)
                args.add(activity)
            }

            // For load, getString throws when url or name is missing, and that exception leaves
            // this method before any method lookup happens.
            if (sdkPEntity?.f == "load") {
                sdkPEntity.apply {
                    val jsonObject = JSONObject(p)
                    val url = jsonObject.getString("url")
                    val name = jsonObject.getString("name")

                    // A url whose query holds mode=fullscreen or win_mode=fullscreen gives true.
                    // Any other url, and any parse failure, gives false.
                    val isFullscreen = try {
                        val uri = Uri.parse(url)
                        val mode = uri.getQueryParameter("mode") ?: ""
                        val winMode = uri.getQueryParameter("win_mode") ?: ""
                        mode == "fullscreen" || winMode == "fullscreen"
                    } catch (ignore: Exception) {
                        false
                    }

                    // Record loaded webview
                    mWebViewLoaded.add(WebViewRecord(name, url, isFullscreen))
                }
            }

            // show also calls keepAlive, and then moves the first loaded record with a matching
            // name onto the stack. If several records share a name, only the first one moves on
            // each show.
            if (sdkPEntity?.f == "show") {
                Logger.d("call webview show , should keepAlive for game")
                keepAlive()
                sdkPEntity.apply {
                    val jsonObject = JSONObject(p)
                    val name = jsonObject.getString("name") ?: ""

                    mWebViewLoaded.find { it.name == name }?.let {
                        // Remove from the open open-list
                        mWebViewLoaded.remove(it)
                        // Push in web-stack
                        mWebViewStack.push(it)
                    }
                    // Error data from game: the WebView was never loaded
                    ?: Logger.d("Show un-loaded WebView. Shouldn't happen")

                }
            }
            // Map values become arguments in the map's iteration order, so that order has to match
            // the parameter order of the target method.
            sdkDataMap?.let { objMap ->
                for (objectEntry in objMap.entries) {
                    val eachParam = objectEntry.value ?: return

                    // 在传输过程中，整数会因为类型判断错误变成浮点
                    // 方法签名对不上，导致找不到方法
                    // 故特判一下，若是浮点，强转一下
                    val params = if (eachParam is Double) {
                        eachParam.toInt()
                    } else {
                        eachParam
                    }

                    // Boxed values map to primitive types so that getDeclaredMethod matches int or
                    // boolean parameters. For example, 3.0 becomes 3 and is looked up as int,
                    // while a String has no primitive type and keeps its own class.
                    val paramType = params.javaClass.kotlin.javaPrimitiveType ?: params.javaClass

                    argsClass.add(paramType)
                    args.add(params)
                }
            }
            // 游戏传入的是pre_load，实际方法为preload
            if (sdkPEntity?.f == "pre_load") {
                // The rename happens before the camel-case conversion, so the lookup below uses
                // the new name.
                sdkPEntity.f = "preload"
            }

            // The exact lookup uses the converted name and the collected types. If f is null the
            // name is empty, and neither this lookup nor the fallback can succeed.
            var webMethod: Method? = try {
                MiHoYoWebview::class.java.getDeclaredMethod(
                    sdkPEntity?.f?.let { toCamelCase(it) } ?: "",
                    *argsClass.toTypedArray()
                )
            } catch (e: Exception) {
                //有些方法存在同名方法 但入参不同
                //只能在走一遍 去匹配参数类型（如果有入参为double 需要强转成int 再去匹配）
                MiHoYoWebview::class.java.declaredMethods.find {
                    // The fallback checks every declared method with that name against the real
                    // argument values using paramsMatch, and takes the first one that fits.
                    it.name == sdkPEntity?.f?.let { f -> toCamelCase(f) } && paramsMatch(it, args)
                }
            }

            if (webMethod != null) {
                // The receiver is null, so only static methods can be called this way. A null
                // return value means the game gets no reply.
                val result = webMethod.invoke(null, *args.toTypedArray())
                // If method return value not null, reply to game
                if (result != null) {
                    // 收到Unity侧调用后 返回的回包
                    val returnDto =
                        AndroidDataEntity().apply {
                            // The reply carries entity.i as index so the game can match it to the
                            // request it sent.
                            this.f = "on_get_invoke_response"
                            this.p = JsonUtils.toJson(
                                mapOf(
                                    "index" to entity.i,
                                    "data" to result
                                )
                            )
                        }
                    sendToGame(JsonUtils.toJson(returnDto))
                }
            } else {
                Logger.d("Cannot find the method " + sdkPEntity?.f?.let { toCamelCase(it) })
                // With the debug panel enabled, a method that cannot be found crashes the app.
                // Otherwise the failure is only sent as a WebViewSdkInvokeError report.
                if (activity.isDebugPanelEnabled()) {
                    throw RuntimeException("Cannot find the method " + sdkPEntity?.f?.let { toCamelCase(it) })
                } else {
                    // Just report the error, without crash.
                    TrackReporter.getInstance().report(
                        mapOf(
                            "module" to "WebViewSdkInvokeError",
                            "methodName" to sdkPEntity?.f
                        )
                    )
                }
            }
        } else if (TextUtils.equals("invoke", entity.f)) {
            // Init is renamed to login_init and the game is first sent the box config. Because
            // there is no return, the renamed call then goes on to TorviNorManager.invoke.
            if (TextUtils.equals("Init", sdkPEntity?.f)) {
                sdkPEntity?.f = "login_init"
                val dto = AndroidDataEntity()
                dto.f = "on_set_box_config"
                val json = JSONObject().also {
                    it.put(
                        "save_image_loading",
                        Box.getBoolean("save_image_loading", true)
                    )
                    // Timeouts outside 1..99 fall back to 10, so 0 or 120 gives 10 while 30 stays
                    // 30. The other values are passed on without bounds.
                    it.put(
                        "save_image_time_out",
                        Box.getInt("save_image_loading_timeout", 10)
                            .takeIf { time -> time in 1..99 } ?: 10
                    )
                    it.put(
                        "get_clipboard_data_timeout",
                        Box.getInt("get_clipboard_data_timeout", 3)
                    )
                    it.put("share_time_out", Box.getInt("share_time_out", 10))
                    it.put(
                        "share_text_max_length",
                        Box.getInt("share_text_max_length", 1024 * 1024)
                    )
                }
                dto.p = json.toString()
                sendToGame(JsonUtils.toJson(dto))
            }

            // The environment payload is wrapped into a JSON object with a game_biz entry and
            // forwarded under the new name.
            if (sdkPEntity?.f == "all_set_env") {
                sdkPEntity.f = "all_set_env_and_gamebiz"
                sdkPEntity.p =
                    JsonUtils.toJson(mapOf("env" to sdkPEntity.p, "game_biz" to "hk4e_cn"))
            }

            //玩家登出大厅
            if (sdkPEntity?.f == "login_enter_game" || sdkPEntity?.f == "login_will_enter_game") {
                //投放归因
                MHYCombo.attributionModule()?.reportAttribution("cloud_event_3", emptyMap())
                // Overseas builds also log the same event to the analytics reporter, on top of the
                // attribution report.
                if (OverseaConfig.isOversea) {
                    AnalyticsReporter.logEvent("cloud_event_3", null)
                }

                // uid埋点
                try {
                    // role_id and server_name are stored only when they are non-empty. A parse
                    // error is only logged, so the call is still forwarded.
                    val uid = JSONObject(sdkPEntity.p).optString("role_id")
                    Logger.d("uid:$uid")
                    if (!TextUtils.isEmpty(uid)) {
                        // 保存uid
                        UidStore.saveUid(uid)
                        TrackHelper.onUidUpdated()
                    }
                    val gameRegion = JSONObject(sdkPEntity.p).optString("server_name")
                    Logger.d("gameRegion = $gameRegion")
                    if (!gameRegion.isNullOrEmpty()) {
                        StringStore.save(gameRegion)
                    }
                } catch (e: JSONException) {
                    Logger.e("enter game parse json error", e)
                }
            } else if (sdkPEntity?.f == "login_logout" || sdkPEntity?.f == "login_logout_without_confirm") {
                // Logout is handled entirely here and is not forwarded.
                SdkLoginManager.getInstance().logoutWithoutConfirm()
                return
            } else if (sdkPEntity?.f == "login_switch_role") {
                // Switching role leaves the game, shows a toast, selects a tab when the activity
                // is a MainActivity, and finishes the activity. The call is not forwarded.
                mMainViewModel?.exitGame("login_switch_role")
                showToast(ResourceStrings.getString("game_receive_game_logout"))
                (activity as? MainActivity)?.setCurrentTab(6)
                activity.finish()
                return
            } else if (sdkPEntity?.f == "login_open_user_center") {
                // The dialog has only a positive button. Dismissing it tells the game through
                // on_notification_callback, using the uniwebview event with a close param, and
                // then closes the dialog.
                val commDialog = CommDialog(activity)
                commDialog.setTitleText(ResourceStrings.getString("comm_dialog_title_tip"))
                commDialog.setMessage(ResourceStrings.getString("sdk_user_center_content"))
                commDialog.setPositiveText(ResourceStrings.getString("common_i_know"))
                commDialog.setNegativeVisible(false)
                commDialog.setDismissAction {
                    // Callback to game
                    val dataEntity = AndroidDataEntity().also {
                        it.f = "on_notification_callback"
                        it.p = JsonUtils.toJson(
                            mapOf(
                                "event" to "uniwebview",
                                "param" to "uniwebview://close"
                            )
                        )
                    }
                    sendToGame(JsonUtils.toJson(dataEntity))
                    commDialog.dismiss()
                }
                commDialog.show()
                return
            } else if (sdkPEntity?.f == "cloud_set_sensor_level") {
                // 设置体感数据
                val level = sdkPEntity.p
                Logger.d("receive sensor command from game , key : $level")
                // The level named in the payload is looked up first and the config's default level
                // is used if it is unknown. Without any sensor config, nothing is set, and the
                // call is never forwarded either way.
                val sensorLevelData = GameConfigManager.getSensorLevels()
                if (sensorLevelData != null) {
                    val sensorValue = sensorLevelData.levels[level]
                    if (sensorValue != null) {
                        setCustomSensorParameter(sensorValue.x, sensorValue.y)
                        Logger.d("set sensor parameter to obrevo : (${sensorValue.x} , ${sensorValue.y})")
                    } else {
                        // 没取到值，则取默认值
                        val defaultSensorData = sensorLevelData.levels[sensorLevelData.defaultLevel]
                        if (defaultSensorData != null) {
                            setCustomSensorParameter(defaultSensorData.x, defaultSensorData.y)
                            Logger.d("set sensor parameter to obrevo (use default) : (${defaultSensorData.x} , ${defaultSensorData.y})")
                        }
                    }
                }
                return
            } else if (sdkPEntity?.f == "login_get_product_list") {
                // 服务端关闭了调用商品信息接口
                if (CloudConfig.isSwitchOn(
                        activity,
                        "cg.key_ingame_get_product_list"
                    )
                ) {
                    // The switch being on means blocked: the game gets ret -1 straight away. When
                    // the switch is off, the call falls through to TorviNorManager.invoke.
                    val dto = AndroidDataEntity().also {
                        it.f = "on_get_invoke_response"
                        it.p = JsonUtils.toJson(
                            mapOf(
                                "index" to entity.i,
                                "data" to JsonUtils.toJson(
                                    mapOf(
                                        "ret" to -1,
                                        "msg" to "product list has been blocked by cloudys"
                                    )
                                )
                            )
                        )
                    }
                    sendToGame(JsonUtils.toJson(dto))
                    return
                }
            } else if (sdkPEntity?.f == "launch_show_user_agreement_with_parameters" || sdkPEntity?.f == "launch_show_user_agreement_with_parameters_compliance") {
                // The user agreement is always answered locally with ret 1 and is never forwarded.
                val dto = AndroidDataEntity().also {
                    it.f = "on_get_invoke_response"
                    it.p = JsonUtils.toJson(
                        mapOf(
                            "index" to entity.i,
                            "data" to JsonUtils.toJson(
                                mapOf(
                                    "ret" to 1,
                                    "msg" to "agree user agreement | not updated"
                                )
                            )
                        )
                    )
                }
                sendToGame(JsonUtils.toJson(dto))
                return
            } else if (sdkPEntity?.f == "login_pay") {
                // While payment is switched on, the player sees a toast and the game gets ret
                // -108. Otherwise the index is recorded and the call is forwarded.
                if (CloudConfig.isSwitchOn(
                        activity,
                        "cg.key_ingame_payment"
                    )
                ) {
                    showToast(ResourceStrings.getString("game_payment_is_blocked"))
                    val dto = AndroidDataEntity().also {
                        it.f = "on_get_invoke_response"
                        it.p = JsonUtils.toJson(
                            mapOf(
                                "index" to entity.i,
                                "data" to JsonUtils.toJson(
                                    mapOf(
                                        "ret" to -108,
                                        "msg" to "Cancel, ingame payment is blocked by cloudys"
                                    )
                                )
                            )
                        )
                    }
                    sendToGame(JsonUtils.toJson(dto))
                    return
                } else {
                    //记录下当前的index
                    lastLoginPayIndex = entity.i
                }
            } else if (sdkPEntity?.f == "all_set_language") {
                Logger.d("sdkEntity.f == all_set_language, call CloudDefaultConfig.saveGameLanguageCode(" + sdkPEntity.p + ")")
                // The language code is saved and the call still goes on to TorviNorManager.invoke.
                GameConfigManager.saveGameLanguageCode(sdkPEntity.p)
            } else if (sdkPEntity?.f == "cloud_keep_alive") {
                // enable true stores the bean with the current time and starts keepGameAlive.
                // enable false stops it and reports elapsed seconds, for example 90500 ms gives
                // 90. enable null does nothing. Any exception, including a null parse hitting !!,
                // is swallowed, and the call is never forwarded.
                try {
                    val keepAliveData =
                        JsonUtils.fromJson(
                            sdkPEntity.p,
                            GameKeepAliveBean::class.java
                        )!!
                    if (keepAliveData.enable == true) {
                        mOpenGameKeepAliveBean = keepAliveData
                        mOpenGameKeepAliveBean!!.timestamp = System.currentTimeMillis()
                        keepGameAlive(
                            false,
                            getGameKeepAliveTime(keepAliveData.duration)
                        )
                        // keepALive埋点
                        ActionType.PLAYER_NO_GAME_ACTION_START.reportAction(
                            TrackPlayerNoGameActionStart(
                                mDispatchTransNo ?: "",
                                keepAliveData.stage ?: "",
                                getGameKeepAliveTime(keepAliveData.duration) * 60
                            )
                        )

                    } else if (keepAliveData.enable == false) {
                        keepGameAlive(true, 0)
                        mOpenGameKeepAliveBean?.apply {
                            ActionType.PLAYER_NO_GAME_ACTION_END.reportAction(
                                TrackPlayerNoGameActionEnd(
                                    mDispatchTransNo ?: "",
                                    this.stage ?: "",
                                    getGameKeepAliveTime(this.duration) * 60,
                                    (System.currentTimeMillis() - this.timestamp) / 1000
                                )
                            )
                        }
                        mOpenGameKeepAliveBean = null
                    }
                } catch (ignore: Exception) {
                }
                return
            }
            // Every invoke call that was not answered or ended above reaches this point with its
            // request index.
            TorviNorManager.getInstance().invoke(sdkPEntity?.f, sdkPEntity?.p, entity.i)
        } else if (sdkPEntity?.f == "info_get_cps") {
            val dto = AndroidDataEntity().also {
                it.f = "on_get_invoke_response"
                it.p = JsonUtils.toJson(
                    mapOf("index" to entity.i, "data" to CpsInfoProvider.getCpsInfo(activity))
                )
            }
            sendToGame(JsonUtils.toJson(dto))
        } else if (sdkPEntity?.f == "info_get_uapc") {
            // info_get_uapc is always answered with empty data.
            val dto = AndroidDataEntity().also {
                it.f = "on_get_invoke_response"
                it.p = JsonUtils.toJson(
                    mapOf("index" to entity.i, "data" to "")
                )
            }
            sendToGame(JsonUtils.toJson(dto))
        } else {
            // Any other function is run synchronously. A null or empty result becomes "", so the
            // reply always carries a string in data.
            val result =
                TorviNorManager.getInstance().invokeReturn(sdkPEntity?.f, sdkPEntity?.p)
            val realResult = if (TextUtils.isEmpty(result)) {
                ""
            } else {
                result
            }
            val dto = AndroidDataEntity().also {
                it.f = "on_get_invoke_response"
                it.p = JsonUtils.toJson(
                    mapOf("index" to entity.i, "data" to realResult)
                )
            }
            sendToGame(JsonUtils.toJson(dto))
        }
    }
}
