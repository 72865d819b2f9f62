package com.landaren.gamecloud.playcenter.main

import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import base.BaseActivity
import com.landaren.zennorio.commonlib.utils.AppStateMonitor
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.commonlib.view.dialog.ContentCountDownMessageDialog
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackInGameBanner
import com.landaren.gamecloud.playcenter.bean.ImeShowData
import com.landaren.gamecloud.playcenter.utils.NetStateManager
import com.landaren.gamecloud.playcenter.view.FloatViewManager
import com.landaren.gamecloud.playcenter.view.GameInputView
import config.ModuleConfig
import databinding.MainBinding
import input.InputEventListener
import language.LanguageManager
import log.Logger
import res.R
import track.trackEvent
import ui.DefaultWindowController
import ui.GameController
import ui.GameDialog
import ui.InstantLaunchWindowController
import ui.LoadingDialog
import ui.WindowController
import java.util.ArrayList

class MainActivity : BaseActivity(), Function2<Any?, Any?, Any?> {
    private var sdkHolderService: SdkHolderService? = null
    private var inputMethodManager: InputMethodManager? = null
    private var isFinishingFlag = false

    private lateinit var binding: MainBinding


    private var gameLoaded = false
    private var gradientDrawable: GradientDrawable? = null
    private var currentIndex = 0

    private var countDownDuration: Long = 0L
    private var startTime: Long = -1
    private var lastTipsTime: Long = -1
    private val pendingTips = ArrayList<ToastConfig>()
    private var dialog: GameDialog? = null
    private var loadingDialog: GameDialog? = null
    private var countdownSubscription: s8.c_2? = null
    private var retryCount: Int = 0
    private var disposableWallet: s8.c_2? = null
    //当前弹窗状态类型
    private var topTipsViewType: TopTipsViewType = TopTipsViewType.Normal
    private var popupWindow: PopupWindow? = null
    private var hasCard :Boolean=false
    private var hasPendingCheck: Boolean = false
    private var dispatchCostMethod: Int? = null
    private var noticeDisposable: s8.c_2? = null
    var isFirstLaunch = true
    var gameId: String = ""
    var currentTab = 1
    private var gameController: GameController? = null

    /**
     * The controller is picked once, on first access, from the instant-launch flag; later changes
     * to the flag do not swap it.
     */
    private val windowController: WindowController by lazy {
        if (ModuleConfig.module_instantLaunch) InstantLaunchWindowController(this) else DefaultWindowController(this)
    }

    private var finishing = false
    lateinit var viewModel: MainViewModel


    //处理前后台切换
    val busSubscriber = object : AppStateMonitor.Listener() {
        override fun onBackground() {
            Logger.d("MainActivity onBackground")
            // A null service means background and foreground changes are ignored until it is set.
            sdkHolderService?.onBackground()

        }

        override fun onForeground() {
            Logger.d("MainActivity onForeground")
            sdkHolderService?.onForeground()
        }
    }

    /**
     * Built on first use and then reused; it can be cancelled with back or by touching outside.
     */
    private val scope by lazy {
        LoadingDialog(
            this,
            LanguageManager.getString("check_resolution_loading_msg"),
            cancelable = true,
            cancelOnTouchOutside = true,
            backgroundRes = R.drawable.bg_comm_black_bg_round9,
            textColorRes = R.color.white_alpha_100,
            themeResId = R.style.FadeAnimationDialog
        )
    }



    private var gameInputView: GameInputView? = null


    private var countDownDialog: ContentCountDownMessageDialog? = null

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // The floating views get the back press first; the exit event is posted only when they
            // do not consume it.
            if (!FloatViewManager.getInstance().handleBackPressed()) {
                viewModel.exitEvent().postValue(true)
            }
        }
    }

    inner class ActionTips : ToastConfig(null, null, null, dismissAction = null, priority = 1)

    inner class CountDownTips : ToastConfig(null, null, null, dismissAction = null, priority = 15)

    val eventBus = object : InputEventListener() {
        override fun onViewStateChanged(state: Boolean, view: View?) {
        }

        /**
         * Both overrides forward to the activity's own dispatch methods, so input from the
         * listener takes the same path as input the activity receives directly.
         */
        override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
            return this@MainActivity.dispatchGenericMotionEvent(event)
        }

        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            return this@MainActivity.dispatchKeyEvent(event)
        }
    }

    companion object {

        const val MAX_COUNT = 10
        const val DEFAULT_DURATION = 7L

        @JvmStatic
        private fun showTipsOnMain(
            instance: MainActivity,
            title: CharSequence,
            message: CharSequence,
            action: Runnable,
            duration: Long,
            cancelable: Boolean,
            dismissible: Boolean,
            dismissAction: Runnable?,
            buttonText: CharSequence,
            buttonColor: Int,
            hint: CharSequence,
            delay: Long,
            priority: Int
        ) {
            instance.doShowTopTips(title, message, action, duration, cancelable, dismissible, dismissAction, buttonText, buttonColor, hint, delay, priority)
        }

        @JvmStatic
        private fun hideTopTipsOnMain(instance: MainActivity) {
            instance.dismissTopTips()
        }

        // 扩大按钮的点击区域
        @JvmStatic
        private fun expandCloseButtonTouchArea(instance: MainActivity) {
            val hitRect = Rect()
            instance.binding.ivClose.getHitRect(hitRect)
            val backCenterHitPadding = dpToPx(15)
            hitRect.top -= backCenterHitPadding
            hitRect.bottom += backCenterHitPadding
            hitRect.left -= backCenterHitPadding
            hitRect.right += backCenterHitPadding
            // getHitRect reports the button's rect in its parent's coordinates from the last
            // layout pass, so the delegate only lines up if the container is that parent and the
            // button has been laid out. Each side grows by 15dp, so a 24dp button becomes
            // touchable over 54dp.
            instance.binding.container.touchDelegate = TouchDelegate(hitRect, instance.binding.ivClose)
        }

        @JvmStatic
        private fun postTipsVisibility(instance: MainActivity) {
            instance.viewModel.tipsVisibilityEvent().postValue(true to 1)
        }

        @JvmStatic
        private fun showInGameBanner(instance: MainActivity, bannerId: Int) {
            instance.dismissTopTips()
            trackEvent(ActionType.IN_GAME_BANNER, TrackInGameBanner(bannerId, 2))
        }

        @JvmStatic
        private fun startGameOnMain(instance: MainActivity, gameId: String?) {
            // Throws NullPointerException when gameId is null; nothing is started then.
            instance.sdkHolderService?.startGame(instance.binding.sfvGame, gameId!!)
        }

        @JvmStatic
        private fun updateNetStateLayout(instance: MainActivity) {
            val (verticalBias, horizontalBias) = NetStateManager.getLayoutBias(instance)
            instance.binding.llNetStateV2.let { target: View ->
                val params = target.layoutParams as ConstraintLayout.LayoutParams
                params.verticalBias = verticalBias
                params.horizontalBias = horizontalBias
                // The top margin is dropped once the view is biased away from the top edge, and
                // marginEnd once it is no longer pinned to the end edge, so a margin meant for the
                // docked position cannot offset it elsewhere.
                if (verticalBias > 0f) params.topMargin = 0
                if (horizontalBias < 1f) params.marginEnd = 0
                // The params are assigned back so the view requests a new layout with the new
                // biases.
                target.layoutParams = params
            }
        }

        @JvmStatic
        private fun applyImeShowData(instance: MainActivity, data: ImeShowData) {
            // Any Exception from showEditText is dropped here and never reaches the caller.
            try { instance.showEditText(data) } catch (e: Exception) {}
        }

        @JvmStatic
        private fun applyGameIdOrTag(instance: MainActivity, gameId: String?) {
            if (gameId != null) {
                instance.handleInputText(gameId)
            } else {
                // With no gameId, the input view's tag is used instead; if the view or its tag is
                // null, null is passed on.
                instance.handleInputText(instance.gameInputView?.tag?.toString())
            }
        }
    }
}
