/*
 * Runs the in-game screen and reacts to launch loading, network and idle events with dialogs and a
 * top banner popup. The launch path reads a timeout threshold from Box and hands it to the loading
 * dialog. When that timeout fires, the code records a tracking event and then either reports an
 * error through the SDK holder or exits and finishes the activity. Network changes and the idle
 * countdown share popupWindow and pendingTips: when the popup is already visible, an idle tip is
 * queued instead of shown.
 */
package com.landaren.gamecloud.playcenter.main

import android.content.res.Configuration
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.view.doOnAttach
import base.BaseActivity
import buildconfig.BuildConfig
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.commonlib.utils.gone
import com.landaren.zennorio.commonlib.utils.observeOnMain
import com.landaren.zennorio.commonlib.view.dialog.ContentCountDownMessageDialog
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackBlackPageEnd
import com.landaren.zennorio.track.TrackInGameBanner
import com.landaren.combo.MHYCombo
import databinding.ActivityMainBinding
import databinding.TopTipsBinding
import dialog.GameLoadingDialog
import dialog.LaunchDialog
import dialog.ReconnectDialog
import ext.onClick
import ext.visible
import i18n.LanguageManager
import log.Logger
import res.R
import rx.bindToLifecycle
import session.GameSessionManager
import span.CenterImageSpan
import track.trackAction
import java.util.concurrent.TimeUnit

/**
 * Besides being an activity, the class is itself a function of two Booleans, so it can be passed
 * wherever such a callback type is expected.
 */
class MainActivity : BaseActivity(), (Boolean, Boolean) -> Unit {

    companion object

    /**
     * Marker item that showLongTimeNoOperationTip adds to pendingTips when the popup is busy.
     */
    inner class NoOperationTips : TopTipsItem(null, null, null, onClose = null, tipsType = 1)

    inner class QueuedTopTips : TopTipsItem(null, null, null, onClose = null, tipsType = 15)

    private lateinit var binding: ActivityMainBinding

    /**
     * Lazy, so the loading dialog is only built on the first read of gameController.
     */
    private val gameControllerLazy: Lazy<GameLoadingDialog>
    private val gameController: GameLoadingDialog
        get() = gameControllerLazy.value

    private val launchDialogLazy: Lazy<LaunchDialog>

    private val launchDialog: LaunchDialog
        get() = launchDialogLazy.value


    /**
     * Every call on this goes through ?., so SDK calls quietly do nothing while it is null.
     */
    private var sdkHolderService: SdkHolderService? = null

    private var inputMethodManager: InputMethodManager? = null
    private var isInBackground = false
    private var backgroundTime = 0L

    private var isFirstLaunch = true
    var currentTab = 1
    var currentIndex = 0
    private var countDownMessageDialog: ContentCountDownMessageDialog? = null
    private var pendingOrientation: Int? = null
    private var isTopTipsShowing = false
    private var gameLoaded = false
    private var popupWindow: PopupWindow? = null
    /**
     * Queue of tips waiting for the current popup to close.
     */
    private val pendingTips: ArrayList<TopTipsItem>
    var topTipsViewType: TopTipsViewType
    private var disposableWallet: s8.c_2? = null
    var dialog: ReconnectDialog? = null
    /**
     * Set after the first disconnect tip; while true, later disconnect events show nothing.
     */
    private var isFinishingFlag = false
    val gameSessionManager: GameSessionManager

    private fun showLaunchLoadingTimeout() {
        // The threshold key and its fallback depend on the build: instant-launch builds use the v2
        // key with 60 as the second argument, others use 15.
        val threshold = if (BuildConfig.module_instantLaunch) {
            Box.getInt("duration_launch_game_loading_threshold_v2", 60)
        } else {
            Box.getInt("duration_launch_game_loading_threshold", 15)
        }
        gameController.showWithTimeout(
            threshold.toLong(),
            LanguageManager.getStringOrDefault("tip_launch_game_loading_over_time",
                LanguageManager.getString("default_tip_launch_game_loading_over_time")
            )
        ) {
            // Elapsed time is the current millis minus launchStartTime, so it measures from launch
            // start, not from when the dialog appeared.
            trackAction(
                ActionType.BLACK_PAGE_END,
                TrackBlackPageEnd(
                    gameId,
                    "hk4e_cn",
                    System.currentTimeMillis() - launchStartTime,
                    2
                )
            )
            // The Boolean passed by showWithTimeout, or an instant-launch build, selects the error
            // path. Otherwise the game is exited quietly and the activity finishes.
            if (BuildConfig.module_instantLaunch || it) {
                sdkHolderService?.cloudSdkExitGame()
                showErrorCode(
                    -5001,
                    "黑屏连接超时",
                    SdkHolderService.ErrorFunc.onConnectFailed.name,
                )
            } else {
                // Resets the tab to its initial value before the exit event is posted.
                currentTab = 1
                MHYCombo.accountModule()?.exitGame { }
                viewModel.exitGameEvent.postValue(true)
                gameController.dismiss()
                this.finish()
            }
        }
    }

    /**
     * Logs, then forwards to the SDK holder with an empty second argument. innerCode defaults to
     * 0, and nothing happens when sdkHolderService is null.
     */
    fun showErrorCode(
        code: Int,
        text: String?,
        errorFunc: String,
        innerCode: Int = 0,
    ) {
        Logger.d("showErrorCode, code = $code, msg = $text, errorFunc = $errorFunc")
        sdkHolderService?.showErrorCode(
            code,
            "",
            text,
            errorFunc,
            innerCode
        )
    }

    private fun showNetworkState(isConnected: Boolean) {
        if (isConnected) {
            // Disposes the wallet subscription only if it is still live, so a second reconnect
            // does not dispose it twice.
            disposableWallet?.takeIf { !it.isDisposed }?.dispose()
            dialog?.dismiss()
            showTips(LanguageManager.getString("zennorio_reconnect_success"),
                LanguageManager.getString("common_i_know"), null, 7L, true, tipsType = 4)
        } else if (!isFinishingFlag) {
            // Low data mode means the first value of the pair equals 3. A null state counts as 0,
            // giving false.
            val lowDataMode = (viewModel.lowDataModeState.value?.first ?: 0) == 3
            val iconSize = 20.dpToPx()
            // The two leading spaces leave room for the icon: the first character is replaced by a
            // 20dp square image span. If the drawable is null, plain spaces remain.
            val sb = SpannableStringBuilder(
                "  " + LanguageManager.getString(if (lowDataMode) "ingame_cellular_toast_low_data_mode_off_content" else "ingame_cellular_toast_low_data_mode_on_content"))
            ContextCompat.getDrawable(this, R.drawable.icon_toast_warn_mobile)?.let {
                it.setBounds(0, 0, iconSize, iconSize)
                sb.setSpan(CenterImageSpan(it),
                    0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            val title =
                if (lowDataMode) LanguageManager.getString("notice_low_data_mode_button_title")
                else LanguageManager.getString("common_i_know")
            // An action exists only in low data mode, where it posts (true, 1) to open the
            // low-data dialog. It is wrapped in a Runnable for showTips.
            val action = if (lowDataMode) { { viewModel.lowDataModeDialogState.postValue(true to 1) } } else null
            showTips(sb, title, action?.let { Runnable { it() } }, 7L,
                isLowDataMode = lowDataMode, onClose = null, tipsType = if (lowDataMode) 19 else 13)
            isFinishingFlag = true
        }
    }

    /**
     * 游戏长时间无操作时在顶部显示倒计时提示
     */
    private var countDownDuration: Long = 0
    private var countDownSubscription: s8.c_2? = null
    private var startTime = 0L
    private fun showLongTimeNoOperationTip(duration: Long) {
        if (isFinishing || isDestroyed || duration < 0) {
            return
        }
        // Skipped while the low-data dialog state reports it is open.
        val isShowing = viewModel.lowDataModeDialogState.value?.first == true
        if (isShowing) {
            return
        }
        // 已经在显示，放入等待队列
        if (popupWindow?.isShowing == true) {
            // Only the latest duration and start time are kept, since each queued call overwrites
            // them while adding one more marker.
            countDownDuration = duration
            startTime = System.currentTimeMillis()
            pendingTips.add(NoOperationTips())
            return
        }

        gameLoaded = true
        // 构建顶部提示弹窗并赋值给 popupWindow
        buildPopupWindow()
        // Hides the subtitle, icon title and close button, leaving a single confirm button.
        // Tapping it tracks the banner, simulates a tap and sends (false, 0) to topTipsEvent.
        popupWindow?.contentView?.let {
            val v = TopTipsBinding.bind(it)
            v.mTvSubtitle.gone()
            v.tvIcTitle.gone()
            v.btnClose.gone()
            v.mWifiStatusConfirm.visible()
            v.mWifiStatusConfirm.text = LanguageManager.getString("common_i_know")
            v.mWifiStatusConfirm.onClick {
                trackAction(ActionType.IN_GAME_BANNER,
                    TrackInGameBanner(1, 1))
                sdkHolderService?.simulateTap()
                viewModel.topTipsEvent.d(false to 0)
            }
        }

        // The first lambda dismisses the popup, the next sets the title to the full duration, and
        // the last sets it to duration - count - 1. For example, with duration 60, count 0 shows
        // 59 and count 59 shows 0.
        val sub = n8.z_2.d3(1L, 1L, TimeUnit.SECONDS)
            .Z5(duration)
            .observeOnMain().Q1 {
                popupWindow?.dismiss()
            }.Y1 {
                popupWindow?.contentView?.let { view ->
                    val v = TopTipsBinding.bind(view)
                    v.mTvTitle.text = LanguageManager.getFormatString("long_time_no_operation", arrayOf<Any>(duration))
                }
            }
            .X1 { count: Long ->
                popupWindow?.contentView?.let { view ->
                    val v = TopTipsBinding.bind(view)
                    v.mTvTitle.text = LanguageManager.getFormatString("long_time_no_operation", arrayOf<Any>(duration - count - 1))
                }
            }
            .C5()
        // Bound to this activity through bindToLifecycle rather than disposed by hand.
        countDownSubscription = sub.bindToLifecycle(this@MainActivity)

        // Checked again before showing, because showing a popup window for a finishing or
        // destroyed activity fails for lack of a valid window token.
        if (isFinishing || isDestroyed) {
            return
        }
        // doOnAttach runs at once if the anchor is already attached, otherwise on attach. If the
        // anchor is absent from the binding, nothing is shown.
        binding.topTipsAnchor?.doOnAttach {
            popupWindow?.showAtLocation(it, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.d("onConfigurationChanged")
        // adaptScreenLayout reruns for each configuration change delivered to the activity.
        adaptScreenLayout()
    }
}
