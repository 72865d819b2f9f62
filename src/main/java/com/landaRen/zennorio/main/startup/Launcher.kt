/*
 * Starts a game through a chain of startup checks, with a single in-progress flag that keeps a
 * second chain from starting while one is running. launch either starts a new chain or, while one
 * runs, taps the queue overlay's enter button. startChain builds a LaunchInfo with a fresh
 * transaction number and registers the tasks. Its success callback copies the chosen node and
 * session into WalletDataCenter and ZennoRioConfig, then opens the game activity. Its failure
 * callback reports the error, shows a dialog and may offer a region choice that restarts the
 * chain.
 */
package com.landaren.zennorio.main.startup

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.badnetwork.BadNetworkTask
import app.badnetwork.BitrateConfigFetcher
import app.badnetwork.CheckAppUpgradeTask
import app.badnetwork.CheckGameTimeTask
import app.badnetwork.CheckMaintainStatusTask
import app.badnetwork.CheckPatchUpdatedTask
import app.badnetwork.CheckStatusTask
import app.badnetwork.CheckObrevoInitTask
import app.badnetwork.CostNoticeTask
import app.badnetwork.DispatchTask
import app.badnetwork.EnqueueTaskHelper
import app.badnetwork.PingServerTask
import app.pingserver.PingServerTask as PassPingServerTask
import app.badnetwork.EnqueueTask
import app.badnetwork.FakeDispatchFetcher
import app.dialog2.MessageRemarkDialog
import app.h5log.H5LogReporter
import app.h5log.LoginManager2
import app.h5log.WalletBootstrap
import app.h5log.WalletDataCenter
import app.holder.SdkHolder
import app.language.LocaleManager
import app.log.Logger
import app.popup.PopupManager
import app.region.ui.RegionPicker
import app.track2.TrackUtils.trackWithBody
import app.util4.EventBus
import app.util4.AppUtils
import app.util4.AppUtils.isDebugPanelEnabled
import zennorio.bridge.EmptyBridge
import zennorio.launch.ZennoRioConfig
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.app.CloudApplication
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.main.MiHoYoCloudMainActivity
import com.landaren.zennorio.main.startup.task.CheckNetworkTypeTask
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackLauncherError
import com.landaren.zennorio.track.TrackStartGame
import com.landaren.gamecloud.playcenter.main.MainActivity
import launch.chain.TaskChain

object Launcher {

    /**
     * Set to true only in launch. It is cleared by clearLaunching, by the failure paths, by the
     * region-dialog callbacks, and one second after the game activity starts.
     */
    private var launching = false

    /**
     * Only resets the flag. The running TaskChain is not held here, so this does not stop it.
     */
    fun clearLaunching() {
        launching = false
    }

    fun isLaunching(): Boolean {

        return launching
    }

    /**
     * Entry point for every start request. Duplicate calls made during a launch never start a
     * second chain, and delay only affects that duplicate-call path.
     */
    fun launch(
        context: Context,
        gameBiz: String,
        autoRecommend: Boolean,
        entrance: Int,
        delay: Long = 0L,
        onGameStarted: () -> Unit = {}
    ) {
        // The Throwable is created only to capture the caller's stack, which is logged and
        // reported so the source of each launch call can be seen.
        val stackTrace = Log.getStackTraceString(Throwable())
        Logger.debug("launch: stackTrace = $stackTrace")
        H5LogReporter.getInstance().dispatch(
            mutableMapOf<String, Any>(
                "module_name" to "Launcher",
                "action" to "CallLaunch",
                "StackTrace" to stackTrace
            )
        )
        // Runs on every call, including duplicate calls that return early below.
        WalletBootstrap.start()

        if (launching) {
            // 已在启动中：若计时器正在计时，则点击浮层中的「进入游戏」
            val timer = SdkHolder.cache
            // If no timer is cached or it is not counting, a duplicate call does nothing and falls
            // through to return.
            if (timer?.isCounting() == true) {
                val clickEnter = Runnable {
                    val view = SdkHolder.cache?.getView()
                    // return@Runnable leaves only the runnable, so a missing overlay view just
                    // skips the tap.
                    val currentFloatingEnter = // 浮层中的进入游戏按钮
                        view?.findViewById<View>(R.id.tvFloatingEnqueueEnterGame) ?: return@Runnable // 找不到则退出
                    if (currentFloatingEnter.visibility ==
                        View.VISIBLE // 按钮可见
                    ) {
                        currentFloatingEnter.performClick() // 模拟点击
                    } else {
                        EnqueueTaskHelper.showFloatingTip(
                            LocaleManager.getText("queue_tip_floating") // 显示操作提示
                        )
                    }
                }
                // For example, delay = 500 posts the tap to the main thread 500 ms later, while
                // delay = 0 runs it at once on the caller's thread.
                if (delay > 0L) {
                    // 延迟点击
                    AppUtils.getMainHandler().postDelayed(clickEnter, delay)
                } else {
                    // 直接点击
                    clickEnter.run()
                }
            }
            // A call made while a launch is in progress always stops here, so onGameStarted of
            // that call is never invoked.
            return
        }
        // 当前未在启动中：执行启动逻辑
        launching = true // 设置启动状态
        startChain(context, gameBiz, autoRecommend, entrance, onGameStarted) // 启动链
    }

    /**
     * Also re-entered by relaunchAction while launching is still true, so each retry gets a new
     * transNo and a new LaunchInfo.
     */
    private fun startChain(
        context: Context,
        gameBiz: String,
        autoRecommend: Boolean,
        entrance: Int,
        onGameStarted: () -> Unit
    ) {
        // Popups are held off while the chain runs. onChainFailure turns them back on.
        PopupManager.postSwitch(false)
        val walletDataCenter = WalletDataCenter
        walletDataCenter.channel = gameBiz
        // For example, user id "42" at 1700000000000 ms gives "42_1700000000000". This value ties
        // the start, failure and dispatch records together.
        val transNo = LoginManager2.getUserId() + "_" + System.currentTimeMillis()
        walletDataCenter.fetchRound = entrance
        ActionType.START_GAME.trackWithBody(TrackStartGame(transNo, walletDataCenter.platformType)
        )
        // The default is 3. onChainSuccess lowers it to 2 when the chain marked skipCostNotice.
        walletDataCenter.maxRetries = 3
        // Clears dispatch data from any earlier launch before the new chain can read it.
        ZennoRioConfig.resetDispatchInfo()

        // 创建 LaunchInfo，传递初始参数
        val launchInfo = LaunchInfo(gameBiz, autoRecommend, transNo)

        // Picks the node from the dispatch finish_result when it has a node_id plus either alias,
        // and otherwise uses the node selected during the chain.
        fun onChainSuccess(info: LaunchInfo, chain: TaskChain) {
            val finishResult = info.dispatch?.finish_result
            // For example, node_id "n1" with an empty node_alias but node_alias_i18n "k" is
            // accepted, while an empty node_id always falls back to selectedNode.
            val useFinishResult = !finishResult?.node_id.isNullOrEmpty()
                    && (!finishResult?.node_alias.isNullOrEmpty()
                    || !finishResult?.node_alias_i18n.isNullOrEmpty())
            if (useFinishResult) {
                Logger.debug("StartUpChain onSuccess: apply finish_result node")
                WalletDataCenter.userId = finishResult?.node_id ?: ""
                // A non-empty i18n key is shown through LocaleManager. Otherwise the raw alias is
                // used, and it becomes "" when missing.
                ZennoRioConfig.setServerIp(
                    finishResult?.node_alias_i18n?.takeIf { it.isNotEmpty() }?.let { LocaleManager.getText(it) }
                        ?: finishResult?.node_alias.orEmpty()
                )
            } else {
                Logger.debug("StartUpChain onSuccess: apply selectedNode")
                val selectedNode = info.selectedNode
                WalletDataCenter.userId = selectedNode?.nodeId ?: ""
                ZennoRioConfig.setServerIp(
                    selectedNode?.nodeAliasI18n?.takeIf { it.isNotEmpty() }?.let { LocaleManager.getText(it) }
                        ?: selectedNode?.nodeName.orEmpty()
                )
            }
            // A missing session_id leaves the token empty rather than null.
            WalletDataCenter.token = info.dispatch?.finish_result?.session_id ?: ""
            // The port always comes from selectedNode, even when the finish_result branch set the
            // server address.
            ZennoRioConfig.setServerPort(info.selectedNode?.nodeId ?: "")
            if (info.skipCostNotice) {
                WalletDataCenter.maxRetries = 2
            }
            val sdkMsg = info.dispatch?.finish_result?.sdk_msg.orEmpty()
            // The dispatch data is stored in the config only while launchMainActivity runs and is
            // reset right after, so the intent extras carry it onward.
            ZennoRioConfig.setDispatchInfo(
                sdkMsg,
                System.currentTimeMillis(),
                info.transNo,
                info.dispatch?.finish_result?.cost_method ?: 0
            )
            launchMainActivity(context, sdkMsg, info.transNo, info.dispatch?.finish_result?.cost_method ?: 0, onGameStarted)
            ZennoRioConfig.resetDispatchInfo()
        }

        // reportTrack controls only the failure tracking event. The alert report and the log are
        // always sent.
        fun onChainFailure(reason: Int, message: String, reportTrack: Boolean, chain: TaskChain) {
            PopupManager.postSwitch(true)
            if (reportTrack) {
                ActionType.PLAYER_START_GAME_FAILED.trackWithBody(TrackLauncherError(reason, transNo)
                )
            }

            H5LogReporter.getInstance().reportAlert(
                AlertSerial.LAUNCH_GAME_ERROR,
                "启动游戏失败（$reason）",
                reason
            )
            Logger.debug(
                "Launcher error , reason : " +
                        reason +
                        " , message : " +
                        message
            )
            if (message.isNotEmpty()) {
                val activity = CloudApplication.app.getTopActivity()
                // Prefers a live top activity. If none is usable, context must be an
                // AppCompatActivity, or the cast throws.
                val targetActivity = if (activity != null &&
                    (activity.isFinishing || activity.isDestroyed)
                ) {
                    null
                } else {
                    activity
                } ?: context as AppCompatActivity

                MessageRemarkDialog(targetActivity).apply {
                    title = LocaleManager.getText("launch_game_error")
                    this.message = message
                    confirmText = LocaleManager.getText("ok")
                    remark = ""
                    setCancelable(false)
                    show()
                }
            }

            // Brings the existing main screen to the front with CLEAR_TOP, then reruns the whole
            // chain without clearing launching.
            fun relaunchAction() {
                val intent = Intent(context, MiHoYoCloudMainActivity::class.java)// 创建意图
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP // 回到已有的主界面
                context.startActivity(intent) // 启动应用主界面
                startChain(context, gameBiz, autoRecommend, entrance, onGameStarted) // 重新启动链
            }

            // Set by beforePopDialog, so onConfirmed can tell whether the user actually saw the
            // region picker.
            var userSelected = false // 用户是否选择了区域

            // 区域无效时交由区域选择处理，再按结果决定是否重新启动
            if (reason == LauncherError.ERROR_AREA_INVALID.value) {
                // Only the area-invalid error goes through region confirmation. The retry happens
                // when the user picked a region, when the game id changed, or when the picker
                // reports an error.
                RegionPicker.confirmRegionChoice(
                    context = context,
                    transno = transNo,
                    nodeId = "",
                    beforePopDialog = {
                        userSelected = true
                    },
                    onConfirmed = { prevGameId, nextGameId ->
                        if (!userSelected &&
                            prevGameId == nextGameId // 用户未选择且游戏id未变化
                        ) {
                            // Here nothing changed, so retrying would fail again. The flag is
                            // cleared and a fixed area-list error is shown instead.
                            launching = false // 结束启动状态
                            val activity = CloudApplication.app.getTopActivity() // 获取顶部活动
                            val targetActivity = if (activity != null &&
                                (activity.isFinishing || activity.isDestroyed) // 顶部活动正在关闭
                            ) {
                                null
                            } else {
                                activity
                            } ?: context as AppCompatActivity // 无可用顶部活动，则使用上下文

                            MessageRemarkDialog(targetActivity).apply {
                                title = LocaleManager.getText("launch_game_error")
                                this.message = LocaleManager.getText("area_get_area_list_fail")
                                confirmText = LocaleManager.getText("ok")
                                remark = ""
                                setCancelable(false)
                                show()
                            }
                        } else {
                            relaunchAction()
                        }
                    },
                    onClosed = {// 取消按钮回调
                        launching = false
                    },
                    onError = { relaunchAction() }
                )
            } else {
                // Every other failure just ends the launch, and the user must call launch again.
                launching = false
            }
        }

        // Tasks are registered in this order with onChainSuccess and onChainFailure as the end
        // callbacks. proceed(0, launchInfo) starts from the first task with the shared LaunchInfo.
        TaskChain(context, ::onChainSuccess, ::onChainFailure)
            .addTask(CheckObrevoInitTask())
            .addTask(CheckAppUpgradeTask())
            .addTask(CheckPatchUpdatedTask())
            .addTask(CheckStatusTask())
            .addTask(CheckGameTimeTask())
            .addTask(BitrateConfigFetcher())
            .addTask(CheckNetworkTypeTask())
            // 调度
            .apply {
                if ("obrevo" == "mihoyo") {
                    val directLink = SPUtils.getSharedPreferences()
                        .getBoolean("debug_enable_directly_link", false)
                    val sdkEnabled = isDebugPanelEnabled(context)
                    if (sdkEnabled && directLink) {
                        addTask(FakeDispatchFetcher())
                    } else {
                        addTask(PassPingServerTask())
                        addTask(DispatchTask())
                    }
                } else {
                    // The server ping is added right before dispatch, and both come ahead of the
                    // maintenance, network, queue and cost steps.
                    addTask(PingServerTask())
                    addTask(DispatchTask())
                }
            }

            .addTask(CheckMaintainStatusTask())

            .addTask(BadNetworkTask())

            .addTask(EnqueueTask())

            .addTask(CostNoticeTask())

            // 启动任务执行
            .proceed(0, launchInfo)
    }

    /**
     * 启动主游戏 Activity
     */
    fun launchMainActivity(
        context: Context,
        sdkMsg: String,
        transNo: String,
        costMethod: Int,
        onGameStarted: () -> Unit = {}
    ) {
        // The dispatch message, transaction number and cost method travel to the game activity
        // only as intent extras.
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("mihoyo_app_wl_dispatch", sdkMsg)
        intent.putExtra("mihoyo_app_wl_dispatch_trans_no", transNo)
        intent.putExtra("mihoyo_app_dispatch_cost_method", costMethod)
        (context as? MiHoYoCloudMainActivity)?.startActivityForResult(intent, MAIN_REQUEST_CODE)
            ?: context.startActivity(intent)
        // Called right after the start request, not when the game activity has actually shown.
        onGameStarted()
        // For one second after the start, launching is still true, so a new launch call only tries
        // the overlay tap. Then the other activities are finished, the bridge event is posted and
        // the flag is cleared.
        AppUtils.getMainHandler().postDelayed({
            EnqueueTaskHelper.finishOtherActivities()
            EventBus.post(EmptyBridge())
            launching = false
        }, 1000L)
    }

    /**
     * Maps the integer reason passed to onChainFailure. In the shown code only ERROR_AREA_INVALID
     * is compared, by its value. Values are not contiguous, so look them up by value, not by
     * ordinal.
     */
    enum class LauncherError(val value: Int) {
        NONE(0),
        CANCEL_LOGIN(1),
        GAME_TOKEN_FAIL(2),
        SDK_LOGIN_FAIL(3),
        TIME_NOT_ENOUGH(4),
        WALLET_REQUEST_ERROR(5),
        NOT_ALLOW_USE_MOBILE(6),
        FETCH_NODE_FAIL(7),
        DISPATCH_FAIL(8),
        GAME_MAINTAIN(9),
        BAD_NETWORK(10),
        SERVER_NOT_AVAILABLE(11),
        ENQUEUE_QUIT(12),
        COST_NOTICE_CANCEL(13),
        NEED_UPGRADE(14),
        OBREVO_INIT_ERROR(15),
        SELECT_NODE_CANCEL(16),
        CHECK_STATUS_REQUEST_FAILED(17),
        ERROR_COIN_OWED(18),
        ERROR_REQUEST_TIME_OUT(19),
        ERROR_ENQUEUE_FAILED(20),
        ERROR_GET_NODES_INFO(21),
        ERROR_ACCOUNT_INVALID(22),
        ERROR_QUERY_LIMITED(23),
        CLOUD_PATCH_UPDATED(27),
        SELECT_COINS_QUEUE_CANCEL(28),
        PRE_DISPATCH_VERIFY(29),
        FILTER_RESOLUTION_FAILED(31),
        ERROR_AREA_INVALID(32)
    }

    /**
     * Used only when the context is the cloud main activity. Any other context starts the game
     * without a result request.
     */
    const val MAIN_REQUEST_CODE = 1
}
