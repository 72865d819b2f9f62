/*
 * Shows and times a banner popup at the top of the game screen, and decides which startup notice
 * comes first. Before its own body, each member checks the static m__m; if it is set and
 * isRedirect matches the member's id, the arguments go to invocationDispatch and the local body is
 * skipped. showTopTips fills the play card layout for code 15 or the general layout for other
 * codes, wires the buttons, starts a timer in noticeDisposable, and shows the popup once the
 * anchor is attached. checkNotifications leads to the notifications dialog, to showWalletNotice,
 * or straight to posting noticeTriggerLiveData, and showWalletNotice posts it too when no fast
 * launch notice is due.
 */
package com.landaren.gamecloud.playcenter.main

import X8.B_2
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.doOnAttach
import base.BaseActivity
import base.NotificationStore
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.utils.colorToHex
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.commonlib.utils.hideView
import com.landaren.zennorio.commonlib.utils.observeOnMain
import com.landaren.zennorio.interfaces.Notification
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackInGameBanner
import com.landaren.zennorio.track.TrackNetworkNoticeEnd
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import databinding.MainBinding
import databinding.PlayCardPopupBinding
import databinding.PopupBinding
import display.ScreenMetrics
import hotfix.PatchArgs
import lang.TipTextFormatter
import log.Logger
import modules.ModuleConfig
import n8.z_2
import res.R
import rx.bind
import s8.c_2
import spans.SpannableFormatter
import t9.p_2
import tracking.Tracker
import ui.onClick
import ui.visible
import widget.ContentCountDownMessageDialog
import widget.GameController
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity(), p_2 {

    companion object {
        const val MAX_COUNT = 10

        /**
         * Static and null until assigned; while null, every member runs its own body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Holds the timer of the popup that is showing now; showTopTips disposes it before starting a
     * new one.
     */
    private var noticeDisposable: c_2? = null
    private var noticeData: ContentCountDownMessageDialog? = null
    private lateinit var binding: MainBinding
    private var sdkHolderService: SdkHolderService? = null
    private var inputMethodManager: InputMethodManager? = null
    private var hasFocus = false
    private var lastClickTime = 0L
    private var tipsHeight = 0
    private var messageDialog: ContentCountDownMessageDialog? = null
    private var pendingOrientation: Int? = null
    private var gameStarted = false
    private var queueFinished = false
    /**
     * showWalletNotice shows the fast launch notice only while this is 0 and then increments it,
     * so the notice appears at most once for this activity instance.
     */
    private var fastLaunchNoticeCount = 0
    private var topTipsPopupWindow: PopupWindow? = null
    private var cardAvailable = false
    private var gameController: GameController? = null
    private var firstLaunch = true
    private var currentTab = 1
    private var gameId: String = ""
    private var topTipsViewType = TopTipsViewType.Game
    private var tipsShownTime = 0L

    inner class DefaultTips : ToastConfig(null, null, null, onCountDownFinish = null, topTipsNoticeCode = 1)

    /**
     * Uses notice code 15, the value that showTopTips sends to the play card layout instead of the
     * general one.
     */
    inner class PlayCardFastLaunchTips : ToastConfig(null, null, null, onCountDownFinish = null, topTipsNoticeCode = 15)

    /**
     * cta, ctaTwo and iconTitle are each shown only when non-empty, and the confirm and close
     * buttons exist only in the general layout, so for code 15 only title, timing and tag matter.
     */
    fun showTopTips(
        title: CharSequence?,
        cta: CharSequence? = "",
        onConfirm: Runnable?,
        autoClose: Long,
        countDown: Boolean = false,
        showCloseIcon: Boolean = false,
        onCountDownFinish: Runnable?,
        ctaTwo: CharSequence? = "",
        @ColorRes styleId: Int = R.color.app_color_center_notice_blue,
        iconTitle: CharSequence? = null,
        tag: Long,
        topTipsNoticeCode: Int
    ) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 36)) {
            director.invocationDispatch(
                "-7f1f0795", 36, this, title, cta, onConfirm, autoClose, countDown, showCloseIcon,
                onCountDownFinish, ctaTwo, styleId, iconTitle, tag, topTipsNoticeCode
            )
            return
        }

        /**
         * A finishing or destroyed activity gets no popup, no listeners and no timer.
         */
        if (isFinishing || isDestroyed) {
            return
        }
        /**
         * The play card layout sets only the title, so onConfirm and showCloseIcon are ignored for
         * this code.
         */
        if (topTipsNoticeCode == 15) {
            showTopTipsPopup(TopTipsViewType.PlayCardFastLaunch)
            topTipsPopupWindow?.contentView?.let {
                PlayCardPopupBinding.bind(it).tvTitle.text = title
            }
        } else {
            showTopTipsPopup()
            topTipsPopupWindow?.contentView?.let {
                PopupBinding.bind(it).run {
                    tvTitle.text = title
                    // TextUtils.isEmpty treats null and "" alike, so both the default "" and an
                    // explicit null hide the confirm button.
                    if (TextUtils.isEmpty(cta)) {
                        mWifiStatusConfirm.hideView()
                    } else {
                        mWifiStatusConfirm.visible()
                        mWifiStatusConfirm.text = cta
                    }
                    if (!TextUtils.isEmpty(ctaTwo)) {
                        mTvSubtitle.visible()
                        mTvSubtitle.setTextColor(
                            ContextCompat.getColor(
                                this@MainActivity,
                                styleId
                            )
                        )
                        // Needed so clickable spans inside ctaTwo react to taps; without it links
                        // in the subtitle render but do nothing.
                        mTvSubtitle.movementMethod = LinkMovementMethod.getInstance()
                        mTvSubtitle.text = ctaTwo
                    } else {
                        mTvSubtitle.hideView()
                    }
                    if (!TextUtils.isEmpty(iconTitle)) {
                        tvIcTitle.visible()
                        tvIcTitle.text = iconTitle
                    } else {
                        tvIcTitle.hideView()
                    }
                    // The order is simulated tap, onRetry, tracking, then the caller's onConfirm,
                    // so onConfirm runs after the banner event is recorded.
                    mWifiStatusConfirm.onClick {
                        sdkHolderService?.simulateTap()
                        if (isImeShowing() && !isGameLoaded()) {
                            B_2.I0(tipsQueue) { true }
                        }
                        onRetry()
                        // These notice codes report the confirm button as a different banner object
                        val objectId = if (topTipsNoticeCode != 5 && topTipsNoticeCode != 14 &&
                            topTipsNoticeCode != 19 && topTipsNoticeCode != 21
                        ) 1 else 3
                        // For example, code 14 reports object 3 and code 1 reports object 1.
                        Tracker.track(
                            ActionType.IN_GAME_BANNER,
                            TrackInGameBanner(topTipsNoticeCode, objectId)
                        )
                        onConfirm?.run()
                    }
                    if (showCloseIcon) {
                        btnClose.visible()
                        // Closing repeats the confirm path but always reports object 1 and never
                        // runs onConfirm.
                        btnClose.onClick {
                            sdkHolderService?.simulateTap()
                            if (isImeShowing() && !isGameLoaded()) {
                                B_2.I0(tipsQueue) { true }
                            }
                            onRetry()
                            Tracker.track(
                                ActionType.IN_GAME_BANNER,
                                TrackInGameBanner(topTipsNoticeCode, 1)
                            )
                        }
                    } else {
                        btnClose.hideView()
                    }
                }
            }
        }
        /**
         * Without this, an older tip's timer could still fire and close or track the newly shown
         * tip.
         */
        noticeDisposable?.dispose()
        if (countDown) {
            // In the countdown branch the callback only calls showInGameBanner with the notice
            // code; onRetry, the object 2 event and onCountDownFinish belong to the other branch
            // alone.
            noticeDisposable = z_2.d3(1L, 1L, TimeUnit.SECONDS)
                .Z5(autoClose)
                .observeOnMain()
                .Q1 {
                    showInGameBanner(topTipsNoticeCode)
                }.C5().bind(this)
        } else {
            // autoClose is given with TimeUnit.SECONDS here, so it counts seconds;
            // showWalletNotice passes 3. When it fires, onRetry runs, object 2 is reported as an
            // automatic close, then onCountDownFinish runs.
            noticeDisposable = z_2.l3(0).w1(autoClose, TimeUnit.SECONDS)
                .observeOnMain().X1 {
                    onRetry()
                    Tracker.track(
                        ActionType.IN_GAME_BANNER,
                        TrackInGameBanner(topTipsNoticeCode, 2)
                    )
                    onCountDownFinish?.run()
                }.C5().bind(this)
        }

        /**
         * Checked again so that showAtLocation is never called for an activity that is going away.
         */
        if (isFinishing || isDestroyed) return
        binding.tipsAnchor?.let { anchor ->
            anchor.doOnAttach {
                Logger.log("topTipsPopupWindow showAtLocation")
                // The caller's tag is stored on the content view; showWalletNotice tags its notice
                // with -101.
                topTipsPopupWindow?.contentView?.tag = tag
                topTipsPopupWindow?.showAtLocation(anchor, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
            }
        }
    }

    override fun onNetworkNoticeResult(success: Boolean, continuePlay: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 56)) {
            director.invocationDispatch("-7f1f0795", 56, this, success, continuePlay)
            return
        }

        // Resources are released only when the notice succeeded and play continues; any other
        // result leaves everything as it is.
        if (success && continuePlay) {
            Tracker.track(
                ActionType.NETWORK_NOTICE_END,
                TrackNetworkNoticeEnd(gameId, "hk4e_cn", 1, 4)
            )
            releaseResources()
        }
    }

    var noticeShown: Boolean = false
        get() {
            val director = m__m
            if (director != null && director.isRedirect("-7f1f0795", 51)) {
                return director.invocationDispatch("-7f1f0795", 51, this, *PatchArgs.EMPTY) as Boolean
            }

            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("-7f1f0795", 52)) {
                director.invocationDispatch("-7f1f0795", 52, this, value)
                return
            }

            field = value
        }

    val isPopupPending: Boolean
        get() {
            val director = m__m
            if (director != null && director.isRedirect("-7f1f0795", 33)) {
                return director.invocationDispatch("-7f1f0795", 33, this, *PatchArgs.EMPTY) as Boolean
            }

            // && binds tighter than ||, so this is true when the popup pair is present with first
            // true, or when pending is exactly true; null values count as false.
            val value: Pair<Boolean, Int>? = viewModel.popupStateLiveData().value
            return value != null && value.first || viewModel.pendingLiveData().value == true
        }

    /**
     * Fits the game view inside the window while keeping the resolution's aspect ratio. Example:
     * "1920x1080" gives scale 1.78; on a 2400x1080 window (ratio 2.22) the view becomes 1920x1080,
     * while on 1080x2400 (ratio 0.45) it becomes 1080x607.
     */
    fun resizeGameView(resolution: String) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 14)) {
            director.invocationDispatch("-7f1f0795", 14, this, resolution)
            return
        }

        binding.gameView?.let { gameView ->
            val layoutParams = gameView.layoutParams
            try {
                // Input without "x" or with non-numeric parts throws, and the exception is caught,
                // so the view keeps its old size. "0x0" yields NaN, both comparisons fail, and the
                // size is unchanged too.
                val resolutionArr = resolution.split("x")
                val scale = resolutionArr[0].toInt() / resolutionArr[1].toFloat()
                val (activityWidth, activityHeight) = if (
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode
                ) {
                    ScreenMetrics.getWindowWidth(this) to
                            ScreenMetrics.getWindowHeight(this)
                } else {
                    ScreenMetrics.getScreenWidth(this) to
                            ScreenMetrics.getScreenHeight(this)
                }
                if (scale >= activityWidth.toFloat() / activityHeight.toFloat()) {
                    layoutParams.width = activityWidth
                    layoutParams.height = (activityWidth.toFloat() / scale).toInt()
                } else if (scale < activityWidth.toFloat() / activityHeight.toFloat()) {
                    layoutParams.width = (activityHeight.toFloat() * scale).toInt()
                    layoutParams.height = activityHeight
                }
                val width = layoutParams.width
                Logger
                    .log("resizeGameView : startGameResolutionArr = $resolutionArr, scale = $scale, width = $width, activityWidth = $activityWidth")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            gameView.layoutParams = layoutParams
        }
        val subtitleHeight = viewModel.subtitleHeightLiveData().value
    }

    /**
     * There is no local body; enabled has an effect only when the call is redirected.
     */
    fun setDisplayEnabled(enabled: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 9)) {
            director.invocationDispatch("-7f1f0795", 9, this, enabled)
        }
    }

    fun setTipsHeight(height: Int) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 5)) {
            director.invocationDispatch("-7f1f0795", 5, this, height)
            return
        }

        tipsHeight = height
    }

    /**
     * Shows the fast launch privilege notice to play card holders, otherwise reports the notice step as done.
     */
    fun showWalletNotice() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 22)) {
            director.invocationDispatch("-7f1f0795", 22, this, *PatchArgs.EMPTY)
            return
        }

        // When this config flag is true, no fast launch notice is shown and the trigger is posted
        // at once.
        if (!CloudConfig.getBoolean(this, "cg.key_function_wallet")) {
            val walletInfo: WalletInfo? = viewModel.walletInfo()
            // If walletInfo is null, the cardAvailable field decides; once one notice has been
            // shown, later calls fall through to the trigger.
            if ((walletInfo?.cardAvailable() ?: cardAvailable) && fastLaunchNoticeCount == 0) {
                val fastLaunchColor = colorToHex(
                    ContextCompat.getColor(this, R.color.text_notice_tag_cloudpass)
                )
                val dp18 = dpToPx(18)

                // The title key depends on whether the play card is a trial card, and the same
                // color hex fills three of the four format arguments.
                val text = TipTextFormatter.format(
                    if (viewModel.walletInfo()?.playCard?.isTrialPlayCard == true)
                        "title_playcard_trial_fast_launch_privilege_notice"
                    else "title_playcard_fast_launch_privilege_notice",
                    arrayOf<Any>(fastLaunchColor, "{%1%}", fastLaunchColor, fastLaunchColor)
                )
                val spannable = SpannableFormatter.parse(SpannableStringBuilder(text))

                val iconId = if (viewModel.walletInfo()?.playCard?.isTrialPlayCard == true)
                    R.drawable.icon_general_trialpass
                else
                    R.drawable.icon_general_cloudpass

                // Code 15 selects the play card layout; with no countdown the tip closes after 3
                // seconds and then calls scheduleReadyCheck, so the ready check waits for the
                // notice instead of the trigger below.
                showTopTips(
                    TipTextFormatter.appendIcon(spannable, dp18, iconId),
                    null,
                    null,
                    3L,
                    onCountDownFinish = Runnable {
                        scheduleReadyCheck()
                    },
                    tag = -101L,
                    topTipsNoticeCode = 15
                )
                fastLaunchNoticeCount++
                return
            }
        }
        // Reached when the wallet flag is on, no card is available, or the notice was already
        // shown, so the notice sequence continues without a tip.
        viewModel.noticeTriggerLiveData().postValue(true)
    }

    fun setTipsViewType(type: TopTipsViewType) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 39)) {
            director.invocationDispatch("-7f1f0795", 39, this, type)
            return
        }

        topTipsViewType = type
    }

    fun setNoticeData(data: ContentCountDownMessageDialog?) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 50)) {
            director.invocationDispatch("-7f1f0795", 50, this, data)
            return
        }

        noticeData = data
    }

    fun setCurrentTab(index: Int) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 3)) {
            director.invocationDispatch("-7f1f0795", 3, this, index)
            return
        }

        currentTab = index
    }

    fun checkNotifications() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 20)) {
            director.invocationDispatch("-7f1f0795", 20, this, *PatchArgs.EMPTY)
            return
        }
        // With pop notifications off, both the dialog and the wallet notice are skipped; with them
        // on, stored notifications take precedence over the wallet notice.
        val popNotifications = ModuleConfig.module_popNotifications
        if (popNotifications) {
            val notifications: Collection<Notification>? = NotificationStore.notifications()
            if (!notifications.isNullOrEmpty()) {
                showNotificationsDialog()
            } else {
                showWalletNotice()
            }
        } else {
            viewModel.noticeTriggerLiveData().postValue(true)
        }
    }
}
