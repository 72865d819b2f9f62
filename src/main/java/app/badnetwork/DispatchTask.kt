/*
 * Runs the dispatch step of a launch chain. It fetches the node list, picks or asks for a node,
 * and decides between the normal queue and a coin queue. Then it sends the dispatch request and
 * reports the outcome through succeed or failure. Control passes from doAction to fetchNodesInfo,
 * then NodesResponseHandler, then checkCoinsAndDispatch, optionally preDispatchVerify and
 * QueueDecisionCallback, and finally requestDispatch. The two dialog fields are shared by these
 * stages, so a later stage can close or check a dialog an earlier stage opened. Each network call
 * is disposed with the hosting activity or context.
 */
package app.badnetwork

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.cloud.ApiErrorHandler
import app.cloud.MatrixDispatchApi
import app.dialog.SdkHolderLocator
import app.dialog2.LoadingDialog
import app.dialog2.MessageRemarkDialog
import app.h5log.WalletDataCenter
import app.language.LocaleManager
import app.log.Logger
import app.nodeselect.SelectNodeDialog
import app.page.lifecycle.disposeOnDestroy
import app.page.lifecycle.disposeOnDestroyByContext
import app.text.HtmlStyleConverter
import app.text.RuntimeConfigLoader
import app.track2.trackWithBody
import app.util4.DeviceInfo3
import app.util4.NetworkMonitor
import app.util4.ScreenUtils2
import app.util4.AppUtils.applySchedulers
import app.util4.AppUtils.colorToHex
import app.util4.AppUtils.isDebugPanelEnabled
import app.util4.putBoolean
import app.util4.putString
import app.util4.AppUtils.showToast
import network.RetrofitClient
import utils.applySchedulers
import android.view.KeyEvent
import zennorio.launch.ZennoRioConfig
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.bean.DispatchRequestBody
import com.landaren.zennorio.bean.DispatchResp
import com.landaren.zennorio.bean.DispatchResultCode
import com.landaren.zennorio.bean.GetNodesInfoReq
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.bean.PreDispatchVerifyRequestBody
import com.landaren.zennorio.bean.PreDispatchVerifyResp
import com.landaren.zennorio.bean.ObrevoDispatchServer
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.main.startup.Launcher.LauncherError
import com.landaren.zennorio.main.startup.nodes.NodeInfo
import com.landaren.zennorio.main.startup.nodes.NodeInfoList
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.NodeTrackInfo
import com.landaren.zennorio.track.TrackNodeChoiceEnd
import com.landaren.zennorio.track.TrackNodeChoiceStart
import com.landaren.zennorio.track.TrackPlayerMiCoinLineChoose
import com.landaren.zennorio.track.TrackSpeedTestSuccess
import launch.chain.LaunchTask
import org.json.JSONObject
import tracking.GameSessionInfo

/**
 * Launch-chain task that ends in exactly one succeed or failure per run, unless the user leaves a
 * dialog open. Maintenance and bad-network results are reported through succeed with a synthetic
 * DispatchResp, so later tasks must check its result_code.
 */
class DispatchTask : LaunchTask() {
    /**
     * Reassigned by every preDispatchVerify and requestDispatch call, so it always refers to the
     * most recently shown loading dialog; each response or error handler dismisses it.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Set only when the multi-node picker is shown. It stays null on the auto-dispatch paths,
     * which makes every later dismiss, isShowing check or stopCountdown on it a no-op there.
     */
    var nodeSelectDialog: SelectNodeDialog? = null

    override fun getTaskName(): String = "DispatchTask"

    /**
     * The node string of the LaunchInfo is used both as the region sent with the node query and as
     * the JSON from which bandwidth is read later.
     */
    override fun doAction(context: Context, info: LaunchInfo) {
        fetchNodesInfo(context, info, info.nodeString)
    }

    /**
     * Chooses between the normal queue and the coin queue, then dispatches. node is the node to
     * dispatch to, and reco is the recommended node, used only for tracking. Either may be null,
     * in which case the request carries an empty node id.
     */
    private fun checkCoinsAndDispatch(
        context: Context,
        info: LaunchInfo,
        node: NodeInfo?,
        reco: NodeInfo?
    ) {
        // Builds the dispatch call once so that every queue decision ends in the same request. The
        // Boolean selects the coin queue. Debug overrides are read at call time, not when the
        // block is created.
        val getDispatchBlock = { isCoinQueue: Boolean ->
            if (isDebugPanelEnabled(context)
                && RuntimeConfigLoader.getRuntimeConfig().directlyLink.enable
            ) {
                // With the debug panel on and direct linking enabled, the test server address,
                // port, config and game path come from the runtime config, and the game id is left
                // empty.
                requestDispatch(
                    context as AppCompatActivity,
                    info,
                    node,
                    enableNFV = "",
                    enableNetworkTest = "1",
                    ip = RuntimeConfigLoader.getRuntimeConfig().directlyLink.ip,
                    port = RuntimeConfigLoader.getRuntimeConfig().directlyLink.port,
                    cf = RuntimeConfigLoader.getRuntimeConfig().directlyLink.gameCfg,
                    gamePath = RuntimeConfigLoader.getRuntimeConfig().directlyLink.gamePath,
                    gameId = "",
                    reco = reco,
                    isCoinQueue = isCoinQueue
                )
            } else {
                // 调试模式下配置了调度 IP 时使用自定义调度参数
                if (isDebugPanelEnabled(context)
                    && !ZennoRioConfig.getCloudParams()["ip"]?.toString().isNullOrEmpty()
                ) {
                    // A port that is not a number falls back to 0; for example,
                    // "abc".toIntOrNull() gives null, so the elvis operator yields 0.
                    requestDispatch(
                        context as AppCompatActivity,
                        info,
                        node,
                        enableNFV = "",
                        enableNetworkTest = ZennoRioConfig.getCloudParams()["wlEnv"].toString(),
                        ip = ZennoRioConfig.getCloudParams()["ip"].toString(),
                        port = ZennoRioConfig.getCloudParams()["port"].toString()
                            .toIntOrNull() ?: 0,
                        cf = ZennoRioConfig.getCloudParams()["cf"].toString(),
                        gamePath = ZennoRioConfig.getCloudParams()["gamePath"].toString(),
                        gameId = ZennoRioConfig.getCloudParams()["gameId"].toString(),
                        reco = reco,
                        isCoinQueue = isCoinQueue
                    )
                } else {
                    // Default path: an empty NFV flag, with every other dispatch parameter left at
                    // its default in requestDispatch.
                    requestDispatch(context as AppCompatActivity, info, node, "", reco = reco, isCoinQueue = isCoinQueue)
                }
            }
        }

        // When this function is shielded, the normal queue is forced regardless of the wallet.
        val isFunctionMiCoinsQueueSpeedUp =
            CloudConfig.isFunctionShielded(context, "cg.key_function_mi_coins_queue_speed_up")
        // Shielding the setting rewrites the stored preference to true. The read below then can't
        // turn the speed-up off through a stale user choice.
        if (CloudConfig.isFunctionShielded(context, "cg.function_setting_coin_queue")) {
            SPUtils.getSharedPreferences().putBoolean("key_mi_coin_enqueue_speedup_settings", true)
        }
        // Defaults to true when the preference has never been written.
        val miCoinEnqueueSpeedupSettings =
            SPUtils.getSharedPreferences().getBoolean("key_mi_coin_enqueue_speedup_settings", true)
        // A missing wallet or coin entry gives an exchange price of 0.
        val exchange = info.walletInfo?.coin?.exchange ?: 0
        // Any one condition picks the normal queue: a usable card, too few coins, the shielded
        // speed-up, or the setting turned off. For example, coinNum 5 with exchange 10 gives 5 <
        // 10, so the normal queue is used. A null wallet gives 0 < 0, which is false, so the other
        // conditions decide.
        if (info.walletInfo?.cardAvailable() == true
            || (info.walletInfo?.coin?.coinNum ?: 0L) < exchange
            || isFunctionMiCoinsQueueSpeedUp || !miCoinEnqueueSpeedupSettings
        ) {
            Logger.debug("cardAvailable: ${info.walletInfo?.cardAvailable()}, coinNum: ${info.walletInfo?.coin?.coinNum}, isFunctionMiCoinsQueueSpeedUp: $isFunctionMiCoinsQueueSpeedUp, miCoinEnqueueSpeedupSettings: $miCoinEnqueueSpeedupSettings")
            getDispatchBlock(false) // 普通排队
        } else {
            // 比较余额是否足以兑换小币
            // 再决策是否进行快速排队
            preDispatchVerify(
                context as AppCompatActivity,
                info,
                node,
                QueueDecisionCallback(info, context, getDispatchBlock)
            )
        }
    }

    /**
     * Queries the node list for this game and region and hands the result to NodesResponseHandler.
     * Any error goes to NodesErrorHandler through ApiErrorHandler.
     */
    fun fetchNodesInfo(
        context: Context,
        info: LaunchInfo,
        regionString: String?
    ) {
        // The device type is sent only when the context is an AppCompatActivity; otherwise an
        // empty string is sent.
        val riskDataStr = (context as? AppCompatActivity)?.let {
            ScreenUtils2.getDeviceType(it).toString()
        } ?: ""
        val disposable = RetrofitClient.getService(MatrixDispatchApi::class.java)
            .getNodesInfo(
                GetNodesInfoReq(
                    info.gameBiz, regionString.orEmpty(), riskDataStr,
                    WalletDataCenter.returnUrl
                )
            )
            .applySchedulers()
            .subscribe(
                NodesResponseHandler(context, info, regionString),
                ApiErrorHandler(false, false, NodesErrorHandler(info)),
            )
        // Ties the request to the context's lifecycle, so that destroying the host disposes the
        // subscription.
        disposable.disposeOnDestroyByContext(context)
    }

    /**
     * Maps node-query error codes to launcher errors. The ping dialog is always closed first, so
     * it never outlives a failed query.
     */
    private inner class NodesErrorHandler(
        private val info: LaunchInfo
    ) : (Int, String) -> Unit {

        override fun invoke(code: Int, msg: String) {
            info.pingServerDialog?.dismiss()
            // Code -104999 and any unlisted code both map to ERROR_GET_NODES_INFO. Only -104999
            // drops the server message and passes an empty one.
            when (code) {
                -104999 -> {
                    failure(LauncherError.ERROR_GET_NODES_INFO.ordinal, "")
                }

                -100 -> {
                    failure(LauncherError.ERROR_ACCOUNT_INVALID.ordinal, msg)
                }

                -1000 -> {
                    failure(LauncherError.ERROR_QUERY_LIMITED.ordinal, msg)
                }

                -999 -> {
                    failure(LauncherError.ERROR_REQUEST_TIME_OUT.ordinal, msg)
                }

                else -> {
                    failure(LauncherError.ERROR_GET_NODES_INFO.ordinal, msg)
                }
            }
        }
    }

    /**
     * Returns the resolution as "WIDTHxHEIGHT" and saves it under key_start_game_resolution for
     * later reads.
     */
    fun getResolution(activity: AppCompatActivity): String {
        var isInMultiWindow = false
        // In multi-window mode on API 24 and later, the long and short screen sides are used, so
        // the result is always landscape-ordered, for example 2400x1080. Otherwise the resolution
        // width and height are used as reported.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode) {
            isInMultiWindow = true
            "${DeviceInfo3.getScreenLongSide(activity)}x${DeviceInfo3.getScreenShortSide(activity)}"
        } else {
            "${ScreenUtils2.getResolutionWidth(activity)}x${ScreenUtils2.getResolutionHeight(activity)}"
        }.also {
            Logger.debug("getActivityResolution : activity.isInMultiWindowMode = $isInMultiWindow, resolution = $it")
            // The preference is written on every call, so the last dispatch's resolution is what
            // stays stored.
            SPUtils.getSharedPreferences().putString("key_start_game_resolution", it)
        }
    }

    /**
     * Builds the dispatch request from device, network and node state and shows a loading dialog
     * while it runs. The response becomes a maintenance result, an unavailable notice or failure,
     * or success with the chosen node.
     */
    fun requestDispatch(
        activity: AppCompatActivity,
        info: LaunchInfo,
        node: NodeInfo?,
        enableNFV: String,
        enableNetworkTest: String = "1",
        ip: String = "",
        port: Int = 0,
        cf: String = "",
        gamePath: String = "",
        gameId: String = "",
        fps: Int = ZennoRioConfig.getDefaultFps(),
        reco: NodeInfo?,
        isCoinQueue: Boolean = false
    ) {
        val gameBiz = info.gameBiz
        val command = ZennoRioConfig.getLaunchCommandLine(activity, false)
        val mediaCodecType =
            SdkHolderLocator.getService()?.mediaCodecType ?: 0
        // Outside debug mode, or when fps is -1, the preferred frame rate is used. So in debug
        // mode, a caller that omits fps sends getDefaultFps() rather than the preferred value.
        val fpsDebug = if (!isDebugPanelEnabled(activity) || fps == -1) {
            ZennoRioConfig.getPreferredFps(activity)
        } else {
            fps
        }
        val nodeId = node?.nodeId ?: ""
        // A non-empty localisation key in nodeAliasI18n is resolved through LocaleManager.
        // Otherwise the plain nodeName is used, or "" when there is no node.
        val nodeName = node?.nodeAliasI18n?.takeIf { it.isNotEmpty() }?.let { LocaleManager.getText(it) } ?: node?.nodeName ?: ""
        val resolution = getResolution(activity)
        val extensionData = SdkHolderLocator.getService()?.bizData ?: ""
        val networkTestData = SdkHolderLocator.getService()?.extData ?: ""
        // Carries the debug server overrides. On the default path this is an empty address with
        // port 0.
        val wlAgent = ObrevoDispatchServer(ip, port, cf, gamePath, gameId)
        // Network type code: WiFi 1, 4G 2, 5G 3, and 4 for anything else, including no connection.
        val nt = when {
            NetworkMonitor.getNetworkType(activity) == NetworkMonitor.NET_TYPE_WIFI -> 1
            NetworkMonitor.getNetworkType(activity) == NetworkMonitor.NET_TYPE_4G -> 2
            NetworkMonitor.getNetworkType(activity) == NetworkMonitor.NET_TYPE_5G -> 3
            else -> 4
        }
        val screenWidth = ScreenUtils2.getScreenWidthPx(activity)
        val screenHeight = ScreenUtils2.getScreenHeightPx(activity)
        val deviceType = ScreenUtils2.getDeviceType(activity).toString()
        // Only coin-queue requests carry user_data "2"; normal requests send an empty string.
        val riskDataStr = if (isCoinQueue) {
            "2"
        } else {
            null
        }
        val screenInfo = ZennoRioConfig.buildScreenInfoJson(activity)

        // The bit rate is fixed at 5000 for every request.
        val req = DispatchRequestBody(
            bit_rate = 5000,
            biz_key = gameBiz,
            cmd_line = command,
            codec_type = mediaCodecType,
            fps = fpsDebug,
            node = nodeId,
            node_name = nodeName,
            resolution = resolution,
            obrevo_biz_data = extensionData,
            obrevo_env = enableNetworkTest,
            obrevo_ext_data = networkTestData,
            test_server = wlAgent,
            net_state = nt,
            sci_x = screenWidth,
            sci_y = screenHeight,
            speed_client_type = deviceType,
            user_data = riskDataStr.orEmpty(),
            screen_info = screenInfo,
        )
        // Stored before the call is made, so the last node and request body are recorded even if
        // dispatch fails.
        GameSessionInfo.setLastEnterNode(nodeId)
        GameSessionInfo.dispatchRequestBody = req
        // Replaces any earlier loading dialog reference, for example the one preDispatchVerify
        // showed and has already dismissed.
        loadingDialog = LoadingDialog(activity, backPressed = { true })
        loadingDialog?.show()
        val disposable = RetrofitClient.getService(MatrixDispatchApi::class.java)
            .obrevoDispatch(req)
            .applySchedulers()
            .subscribe(object : (BaseBean<DispatchResp>) -> Unit {
                override fun invoke(result: BaseBean<DispatchResp>) {
                    loadingDialog?.dismiss()
                    // Maintenance succeeds with a null node and a new DispatchResp that carries
                    // only the code and the maintenance info; the rest of the response is dropped.
                    if (result.data.result_code == DispatchResultCode.MAINTENANCE.name) {
                        nodeSelectDialog?.dismiss()
                        succeed(
                            LaunchInfo(
                                info.gameBiz,
                                info.autoRecommend,
                                info.transNo,
                                null,
                                info.walletInfo,
                                DispatchResp(
                                    DispatchResultCode.MAINTENANCE.name,
                                    maintenance_info = result.data.maintenance_info
                                ),
                                info.nodeString,
                                skipCheckNetworkType = info.skipCheckNetworkType
                            )
                        )
                        return
                    }
                    // The early return keeps the picker open so that the user can choose another
                    // node, which calls requestDispatch again through NodeSelectCallback.
                    if (result.data.result_code == DispatchResultCode.UNAVAILABLE.name) {
                        // 选点浮窗仍在显示时只提示，否则调度失败走fail
                        if (nodeSelectDialog?.isShowing == true) {
                            showToast(LocaleManager.getText("node_unavailable"))
                        } else {
                            failure(
                                LauncherError.SERVER_NOT_AVAILABLE.ordinal,
                                LocaleManager.getText("zennorio_queue_tip")
                            )
                        }
                        return
                    }
                    // Past this point the result is treated as a real dispatch: the picker is
                    // closed, the choice is tracked, and the full response is passed on.
                    nodeSelectDialog?.dismiss()
                    trackWithBody(
                        actionType = ActionType.NODE_CHOICE_END,
                        body = TrackNodeChoiceEnd(
                            gameBiz = "hk4e_cn",
                            transno = info.transNo,
                            op = if (node?.recommend == true) 1 else 0,
                            chooseNodeId = node?.nodeId.orEmpty(),
                            chooseNodeLag = node?.netValue ?: 0,
                            chooseNodeState = node?.queueState ?: 1,
                            chooseVendorId = (node?.vendorId ?: 1).toLong(),
                            chooseLinenum = node?.queueValue ?: 0,
                            recoNodeId = reco?.nodeId.orEmpty(),
                            recoNodeLag = reco?.netValue ?: 0,
                            recoNodeState = reco?.queueState ?: 1,
                            recoVendorId = (reco?.vendorId ?: 1).toLong(),
                            recoLinenum = reco?.queueValue ?: 0
                        )
                    )
                    // Stores the chosen node's latency and queue state in WalletDataCenter and
                    // takes orderId from the finish result's queue_type. The defaults are 0, 1 and
                    // "" when the values are absent.
                    WalletDataCenter.apply {
                        syncTime = node?.netValue ?: 0L
                        updateCount = node?.queueState ?: 1
                        orderId = result.data.finish_result?.queue_type.orEmpty()
                    }
                    // Unlike the maintenance branch, success carries the selected node and the
                    // complete response data.
                    succeed(
                        LaunchInfo(
                            info.gameBiz,
                            info.autoRecommend,
                            info.transNo,
                            node,
                            info.walletInfo,
                            result.data,
                            info.nodeString,
                            skipCheckNetworkType = info.skipCheckNetworkType
                        )
                    )
                }
            },
                ApiErrorHandler(false, false, object : (Int, String) -> Unit {
                    // Both dialogs are closed on any error, so the user isn't left with the picker
                    // after a failed request.
                    override fun invoke(code: Int, msg: String) {
                        loadingDialog?.dismiss()
                        nodeSelectDialog?.dismiss()
                        // Code -104999 and unlisted codes become DISPATCH_FAIL; -104999 passes an
                        // empty message instead of the server's.
                        when (code) {
                            -104999 -> {
                                failure(LauncherError.DISPATCH_FAIL.ordinal, "")
                            }

                            -100 -> {
                                failure(LauncherError.ERROR_ACCOUNT_INVALID.ordinal, msg)
                            }

                            -1000 -> {
                                failure(LauncherError.ERROR_QUERY_LIMITED.ordinal, msg)
                            }

                            -999 -> {
                                failure(LauncherError.ERROR_REQUEST_TIME_OUT.ordinal, msg)
                            }

                            else -> failure(LauncherError.DISPATCH_FAIL.ordinal, msg)
                        }
                    }
                }))
        // The subscription is disposed with the activity, so a result arriving after destruction
        // is not delivered.
        disposable.disposeOnDestroy(activity)
    }

    /**
     * Asks the server whether a queue exists for this node before a coin queue is offered.
     * callback(true) means a queue is needed and callback(false) means it isn't; maintenance
     * instead ends the task with succeed.
     */
    fun preDispatchVerify(
        activity: AppCompatActivity,
        info: LaunchInfo,
        node: NodeInfo?,
        callback: (Boolean) -> Unit,
    ) {
        val gameBiz = info.gameBiz
        val nodeId = node?.nodeId ?: ""
        val returnUrl = WalletDataCenter.returnUrl
        // Without a node, an empty node id is sent.
        val body = PreDispatchVerifyRequestBody(gameBiz, nodeId, return_url = returnUrl)
        loadingDialog = LoadingDialog(activity, backPressed = { true })
        loadingDialog?.show()
        val disposable = RetrofitClient.getService(MatrixDispatchApi::class.java)
            .preDispatchVerify(body)
            .applySchedulers()
            .subscribe(object : (BaseBean<PreDispatchVerifyResp>) -> Unit {
                override fun invoke(result: BaseBean<PreDispatchVerifyResp>) {
                    // The log line runs before the maintenance check, so it is written for every
                    // response.
                    Logger.debug("preDispatchVerify: queue_length = ${result.data.queue_info?.queue_len}")
                    // Maintenance counts only when the title and the content are both non-empty. A
                    // half-filled maintenance block falls through to the queue check.
                    loadingDialog?.dismiss()
                    // 维护信息需同时有标题和内容才生效
                    result.data?.maintenance_info
                        ?.takeIf { !it.title.isNullOrEmpty() && !it.content.isNullOrEmpty() }
                        ?.let { maintenanceInfo ->
                            Logger.debug("preDispatchVerify: maintenance")
                            nodeSelectDialog?.dismiss()
                            succeed(
                                LaunchInfo(
                                    info.gameBiz,
                                    info.autoRecommend,
                                    info.transNo,
                                    null,
                                    info.walletInfo,
                                    DispatchResp(
                                        DispatchResultCode.MAINTENANCE.name,
                                        maintenance_info = maintenanceInfo
                                    ),
                                    info.nodeString,
                                    skipCheckNetworkType = info.skipCheckNetworkType
                                )
                            )
                            return
                        }
                    // Only an exact length of 0 skips the queue. A missing queue_info gives null
                    // == 0L, which is false, so it is treated as needing a queue.
                    if (result.data.queue_info?.queue_len == 0L) {
                        callback.invoke(false)
                        return
                    }
                    callback.invoke(true)
                }
            }, ApiErrorHandler(false, false, PreVerifyErrorHandler(callback)))
        disposable.disposeOnDestroy(activity)
    }

    /**
     * Maps pre-verify errors. The listed codes close the picker and fail the task, while any other
     * code is treated as "queue needed" so that the launch can still go on.
     */
    private inner class PreVerifyErrorHandler(
        private val callback: (Boolean) -> Unit
    ) : (Int, String) -> Unit {

        override fun invoke(code: Int, msg: String) {
            Logger.debug("preDispatchVerify error: code=$code, msg=$msg")
            loadingDialog?.dismiss()
            // Codes -104999, -100004 and -100002 fail with PRE_DISPATCH_VERIFY through .value,
            // whereas -100 uses the ordinal of ERROR_ACCOUNT_INVALID. Only -104999 sends an empty
            // message.
            when (code) {
                -104999 -> {
                    nodeSelectDialog?.dismiss()
                    failure(LauncherError.PRE_DISPATCH_VERIFY.value, "")
                }

                -100004,
                -100002 -> {
                    nodeSelectDialog?.dismiss()
                    failure(LauncherError.PRE_DISPATCH_VERIFY.value, msg)
                }

                -100 -> {
                    nodeSelectDialog?.dismiss()
                    failure(LauncherError.ERROR_ACCOUNT_INVALID.ordinal, msg)
                }

                else -> callback.invoke(true)
            }
        }
    }

    /**
     * Turns the pre-verify answer into a queue choice. It either dispatches at once or asks the
     * user through a dialog whose buttons call getDispatchBlock with true or false.
     */
    private inner class QueueDecisionCallback(
        private val info: LaunchInfo,
        private val context: Context,
        private val getDispatchBlock: (Boolean) -> Unit
    ) : (Boolean) -> Unit {

        override fun invoke(needQueue: Boolean) {
            Logger.debug("preDispatchVerify: needQueue = $needQueue")
            if (needQueue) {
                Logger.debug("preDispatchVerify: freeTime = ${info.walletInfo?.freeTime?.freeTime}")
                // A dialog is shown only when the wallet has free time above 0. A null wallet or
                // free time of 0 enters the coin queue directly, with a toast.
                if ((info.walletInfo?.freeTime?.freeTime ?: 0L) > 0L) {
                    // Confirm picks the coin queue and cancel picks the normal queue. Close,
                    // including back, may end the task. dismissOnAction closes the dialog on every
                    // action.
                    MessageRemarkDialog(context as AppCompatActivity).apply {
                        title = LocaleManager.getText("coins_queue_choose_dialog_title")
                        message = (
                            HtmlStyleConverter.fromHtmlWithBody(
                                LocaleManager.format(
                                    "coins_queue_choose_dialog_content",
                                    colorToHex(
                                        ContextCompat.getColor(
                                            this@QueueDecisionCallback.context,
                                            R.color.function_error
                                        )
                                    )
                                )
                            )
                        )
                        confirmText = LocaleManager.getText("credit_speedup_alert_button_confirm")
                        cancelText = LocaleManager.getText("credit_speedup_alert_button_cancel")
                        // A back press closes the dialog as its close action does.
                        setOnKeyListener { _, keyCode, event ->
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                                dismiss()
                                onClose()
                                true
                            } else {
                                false
                            }
                        }
                        // Back is handled by the key listener above instead of the default cancel,
                        // so every back press runs onClose.
                        setCancelable(false)
                        dismissOnAction = true
                        onConfirm = ChooseCoinsQueueAction()
                        onCancel = ChooseNormalQueueAction()
                        onClose = CancelCoinsQueueAction()
                    }.show()

                    if (nodeSelectDialog?.isShowing == true) {
                        // 互斥，暂停选点浮窗倒计时
                        nodeSelectDialog?.stopCountdown()
                    }
                } else {
                    // 弹窗提示
                    showToast(LocaleManager.getText("toast_auto_enter_coin_queue"), duration = 1)
                    // No prompt is shown on this path; the coin queue is entered right after the
                    // toast.
                    getDispatchBlock(true)
                }
            } else {
                // No queue was found, so the normal queue is used without asking the user.
                getDispatchBlock(false)
            }
        }

        /**
         * Tracks isAutoChoice 1 and dispatches with the coin queue.
         */
        private inner class ChooseCoinsQueueAction : () -> Unit {
            override fun invoke() {
                trackWithBody(
                    actionType = ActionType.PLAYER_MI_COIN_LINE_CHOOSE,
                    body = TrackPlayerMiCoinLineChoose(
                        transId = info.transNo,
                        isAutoChoice = 1
                    )
                )
                getDispatchBlock(true)
            }
        }

        /**
         * Tracks isAutoChoice 2 and dispatches with the normal queue.
         */
        private inner class ChooseNormalQueueAction : () -> Unit {
            override fun invoke() {
                trackWithBody(
                    actionType = ActionType.PLAYER_MI_COIN_LINE_CHOOSE,
                    body = TrackPlayerMiCoinLineChoose(
                        transId = info.transNo,
                        isAutoChoice = 2
                    )
                )
                getDispatchBlock(false)
            }
        }

        /**
         * Closing the coin dialog fails the task only when the picker is gone. When the picker is
         * still showing, the user stays there to choose again and nothing is reported.
         */
        private inner class CancelCoinsQueueAction : () -> Unit {
            override fun invoke() {
                if (nodeSelectDialog?.isShowing != true) {
                    failure(LauncherError.SELECT_COINS_QUEUE_CANCEL.value, "")
                }
            }
        }
    }

    /**
     * Handles the node list. It reports bad-network and maintenance results, picks the fastest
     * node for tracking, and then dispatches directly or shows the picker, depending on node count
     * and configuration.
     */
    private inner class NodesResponseHandler(
        private val context: Context,
        private val info: LaunchInfo,
        private val regionString: String?
    ) : (BaseEntity<NodeInfoList>) -> Unit {

        override fun invoke(t: BaseEntity<NodeInfoList>) {
            // The ping dialog is closed before any branch, so it never stays open after the
            // response.
            info.pingServerDialog?.dismiss()

            val data = t.data
            if (data == null) {
                failure(
                    LauncherError.ERROR_GET_NODES_INFO.ordinal,
                    LocaleManager.getText("launcher_error_message_fetch_node_failed")
                )
                return
            }

            // Check for BAD_NETWORK result code
            if (data.resultCode == DispatchResultCode.BAD_NETWORK.name) {
                // The bad-network node id is stored as WalletDataCenter.userId, or "" when it is
                // absent.
                WalletDataCenter.userId = data.badNetwork?.node_id ?: ""
                succeed(
                    LaunchInfo(
                        info.gameBiz,
                        info.autoRecommend,
                        info.transNo,
                        null,
                        info.walletInfo,
                        DispatchResp(
                            DispatchResultCode.BAD_NETWORK.name,
                            network_info = data.badNetwork
                        ),
                        info.nodeString,
                        skipCheckNetworkType = info.skipCheckNetworkType
                    )
                )
                return
            }
            // Check for MAINTENANCE result code
            if (data.resultCode == DispatchResultCode.MAINTENANCE.name) {
                succeed(
                    LaunchInfo(
                        info.gameBiz,
                        info.autoRecommend,
                        info.transNo,
                        null,
                        info.walletInfo,
                        DispatchResp(
                            DispatchResultCode.MAINTENANCE.name,
                            maintenance_info = data.maintenanceInfo
                        ),
                        info.nodeString,
                        skipCheckNetworkType = info.skipCheckNetworkType
                    )
                )
                return
            }
            // If nodes are empty, fail with error
            if (data.nodes.isNullOrEmpty()) {
                failure(
                    LauncherError.ERROR_GET_NODES_INFO.ordinal,
                    LocaleManager.getText("launcher_error_message_fetch_node_failed")
                )
                return
            }

            // Find the node with the lowest netValue
            var bestNode: NodeInfo = data.nodes.first()
            // The strict > keeps the earliest of equal values. For example, netValue 30, 20, 20
            // picks the second node. The result is used only for the speed-test tracking event.
            data.nodes.forEach { node ->
                if (bestNode.netValue > node.netValue) {
                    bestNode = node
                }
            }

            // Track speed test success
            trackWithBody(
                actionType = ActionType.PLAYER_SPEED_TEST,
                body = TrackSpeedTestSuccess(
                    transno = info.transNo,
                    nodeName = bestNode.nodeId,
                    vendor_id = WalletDataCenter.platformType,
                    op = 1
                )
            )

            // Read bandwidth from the node string
            val bandwidth: Double = try {
                // Any exception while parsing the region string, including a string that is not
                // JSON, yields a bandwidth of 0.0. It is multiplied by 1024 for tracking.
                JSONObject(regionString).optDouble("bandwidth")
            } catch (e: Exception) {
                0.0
            }
            // True when more than one node is returned; a single node skips the picker entirely.
            val hadSelectedNode = data.nodes.size > 1
            if (!hadSelectedNode) {
                // With one node, the recommended node for tracking is that node only if it is
                // flagged recommend; otherwise it is null and the defaults "", 0, 1 and 1 are
                // tracked.
                val recommendNode = data.nodes.firstOrNull()?.takeIf { it.recommend }
                val nodeTrackInfo = data.nodes.map {
                    NodeTrackInfo(it.nodeId, it.netValue, it.queueState)
                }

                // Choice method: 1 when auto-recommend is on, 2 when node selection is shielded, 0
                // otherwise. Auto-recommend takes priority when both hold.
                val choiceMethod = if (info.autoRecommend) {
                    1
                } else if (CloudConfig.isFunctionShielded(
                        context,
                        "cg.key_function_select_node"
                    )
                ) {
                    2
                } else {
                    0
                }
                trackWithBody(
                    actionType = ActionType.NODE_CHOICE_START,
                    body = TrackNodeChoiceStart(
                        gameBiz = "hk4e_cn",
                        transno = info.transNo,
                        nodeList = nodeTrackInfo,
                        recoNodeId = recommendNode?.nodeId ?: "",
                        recoNodeLag = recommendNode?.netValue ?: 0,
                        recoNodeState = recommendNode?.queueState ?: 1,
                        recoVendorId = (recommendNode?.vendorId ?: 1).toLong(),
                        recoLinenum = recommendNode?.queueValue ?: 0,
                        autoRecommend = choiceMethod,
                        speed = bandwidth * 1024
                    )
                )
                // 直接调起调度
                data.nodes.firstOrNull()?.let {
                    // The single node is always dispatched to, and it is passed as reco only when
                    // it is flagged recommend.
                    checkCoinsAndDispatch(
                        context, info, it,
                        if (it.recommend) it else null
                    )
                }
                return
            } else {
                // Takes the first node flagged recommend, or the first node when none is flagged.
                // Since nodes is non-empty here, the result is never null.
                val recommendNode = data.nodes.firstOrNull {
                    it.recommend
                } ?: data.nodes.firstOrNull()

                // The picker is shown only when selection isn't shielded and auto-recommend is
                // off. The countdown length comes from waitSeconds, and the dialog's outcome
                // arrives later through NodeSelectCallback.
                if (!CloudConfig.isFunctionShielded(
                        context,
                        "cg.key_function_select_node"
                    ) && !info.autoRecommend
                ) {
                    // Marks the node so that the picker starts with the recommended node selected.
                    recommendNode?.selected = true
                    // 展示选点弹窗
                    nodeSelectDialog = SelectNodeDialog(
                        context as AppCompatActivity,
                        data.nodes,
                        data.waitSeconds,
                        info.transNo,
                        bandwidth,
                        NodeSelectCallback(recommendNode),
                        info.autoRecommend
                    )
                    nodeSelectDialog?.show()
                    return
                }

                // This point is reached only when selection is shielded or auto-recommend is on,
                // so choiceMethod below is always 1 or 2 here.
                val nodeTrackInfo = data.nodes.map {
                    NodeTrackInfo(it.nodeId, it.netValue, it.queueState)
                }

                val choiceMethod = if (info.autoRecommend) {
                    1
                } else if (CloudConfig.isFunctionShielded(
                        context,
                        "cg.key_function_select_node"
                    )
                ) {
                    2
                } else {
                    0
                }
                trackWithBody(
                    actionType = ActionType.NODE_CHOICE_START,
                    body = TrackNodeChoiceStart(
                        gameBiz = "hk4e_cn",
                        transno = info.transNo,
                        nodeList = nodeTrackInfo,
                        recoNodeId = recommendNode?.nodeId ?: "",
                        recoNodeLag = recommendNode?.netValue ?: 0,
                        recoNodeState = recommendNode?.queueState ?: 1,
                        recoVendorId = (recommendNode?.vendorId ?: 1).toLong(),
                        recoLinenum = recommendNode?.queueValue ?: 0,
                        autoRecommend = choiceMethod,
                        speed = bandwidth * 1024
                    )
                )
                // The recommended node serves as both the dispatch target and reco in the tracking
                // event.
                recommendNode?.let {
                    checkCoinsAndDispatch(context, info, recommendNode, recommendNode)
                } ?: kotlin.run {// 没有推荐节点时不指定节点调度
                    checkCoinsAndDispatch(context, info, null, null)
                }
            }
        }

        /**
         * Connects the picker to the queue decision. Every selection goes through the coin check,
         * and the recommended node is passed along as reco for tracking.
         */
        private inner class NodeSelectCallback(private val recommendNode: NodeInfo?) :
            SelectNodeDialog.NodeSelectListener {

            override fun onNodeSelected(node: NodeInfo) {
                checkCoinsAndDispatch(context, info, node, recommendNode)
            }

            /**
             * Cancelling the picker always fails the task with SELECT_NODE_CANCEL and an empty
             * message.
             */
            override fun onCancel() {
                failure(LauncherError.SELECT_NODE_CANCEL.ordinal, "")
            }
        }
    }

    companion object {
        /**
         * Shared through the companion object, so the value is the same for every DispatchTask
         * instance.
         */
        var dispatchState: Int = 0
    }
}
