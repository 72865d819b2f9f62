/*
 * Provides static entry points that let listeners, observers and callbacks act on a MainActivity:
 * showing the exit confirmation, finishing the loading phase, switching the network-state overlay,
 * and forwarding wallet, tip, refresh, retry and timer events. Each helper first asks the m__m
 * director whether its key and index are redirected. If so, the arguments go to
 * invocationDispatch, the body is skipped, and getters return the dispatch result cast to their
 * type. Otherwise the helper reads or writes the activity's fields directly; among them are
 * loadingDialog, countDownStartTime, gameId and the net-state flags.
 */
package com.landaren.gamecloud.playcenter.main

import V8.A_2
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import base.BaseActivity
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.commonlib.utils.getGson
import com.landaren.zennorio.commonlib.utils.hideView
import com.landaren.zennorio.commonlib.view.dialog.ContentCountDownMessageDialog
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackBlackPageEnd
import com.landaren.zennorio.track.TrackPlayerSettingClick
import com.landaren.gamecloud.playcenter.third.BaseSdkHolder
import com.landaren.gamecloud.playcenter.view.FloatViewAbove13
import com.landaren.gamecloud.playcenter.view.FloatViewManager
import com.landaren.gamecloud.playcenter.view.NetStateView
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import databinding.MainBinding
import dialog.MessageDialog
import ext.showView
import lang.LanguageManager
import log.Logger
import prefs.NetStateConfig
import prefs.readString
import prefs.writeBoolean
import prefs.writeString
import t9.p_2
import tracker.track

/**
 * Implements p_2 and exposes several fields publicly so the companion helpers and outside
 * callbacks can read and change them.
 */
public class MainActivity : BaseActivity(), p_2 {
  public lateinit var binding: MainBinding
  public var sdkHolderService: SdkHolderService? = null
  public var inputMethodManager: InputMethodManager? = null
  /**
   * Set when the instance is constructed; onLoadingEnd subtracts it from the current time to
   * report elapsed milliseconds, and getStartTime returns it unchanged.
   */
  private var countDownStartTime: Long = System.currentTimeMillis()
  private var gradientDrawable: GradientDrawable? = null
  /**
   * Holds the exit confirmation dialog; showExitDialog builds it on first use and reuses the same
   * instance afterwards.
   */
  public var loadingDialog: MessageDialog? = null
  private var countDownDialog: ContentCountDownMessageDialog? = null
  public var pendingValue: Int? = null
  private var isNetStateReady: Boolean = false
  private var isNetStateShown: Boolean = false
  private var popupWindow: PopupWindow? = null
  public var hasStarted: Boolean = false
  public var firstStart: Boolean = true
  public var currentMode: Int = 1
  public val lazyValue: A_2<*>
  /**
   * Read by getGameId and sent with the black-page-end tracking event.
   */
  private var gameId: String
  public var topTipsViewType: TopTipsViewType
  public var lastTime: Long = 0L

  public companion object {
    /** Hotfix hook; when set, redirected calls are dispatched through it. */
    @JvmField
    public var m__m: RuntimeDirector? = null

    /**
     * Does nothing when fromLoading is false; when true, it tracks and shows the dialog only if
     * the dialog is absent or not already showing, so repeated taps neither stack dialogs nor send
     * duplicate events.
     */
    @JvmStatic
    public fun showExitDialog(activity: MainActivity, fromLoading: Boolean) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 72)) {
        director.invocationDispatch("-7f1f0795", 72, null, activity, fromLoading)
        return
      }
      if (fromLoading) {
        val it = activity.loadingDialog
        if (!(it != null) || !it.isShowing()) {
          ActionType.PLAYER_SETTING_CLICK.track(TrackPlayerSettingClick(FloatViewAbove13.getTrackSource(), 2))
          // Built only once; setCancelable(false) stops back presses and outside touches from
          // closing it, leaving the cancel button (dismiss) and confirm button (exit game) as the
          // only ways out.
          if (activity.loadingDialog == null) {
            val loadingFor = MessageDialog(activity)
            loadingFor.setCancelable(false)
            val languageManager = LanguageManager
            loadingFor.setMessage(languageManager.getString("exit_notice"))
            loadingFor.setDialogTitle(languageManager.getString("comm_dialog_title_tip"))
            loadingFor.setCancelText(languageManager.getString("continue_game"))
            loadingFor.setConfirmText(languageManager.getString("exit"))
            loadingFor.setOnCancelClick(DialogDismissListener(loadingFor))
            loadingFor.setOnConfirmClick(ExitGameListener(activity))
            activity.loadingDialog = loadingFor
          }

          // Runs for both a newly built dialog and a reused one that was previously dismissed.
          activity.loadingDialog?.show()
        }
      }
    }

    /**
     * Logs the flag first, then returns silently if the activity is finishing or destroyed, so no
     * views or windows are touched after teardown.
     */
    @JvmStatic
    public fun onLoadingEnd(activity: MainActivity, isFirstFrameReceived: Boolean) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 67)) {
        director.invocationDispatch("-7f1f0795", 67, null, activity, isFirstFrameReceived)
        return
      }
      Logger.log("loadingEnd observe: isFirstFrameReceived = $isFirstFrameReceived")

      if (!activity.isFinishing() && !activity.isDestroyed()) {
        // The window controller is dismissed whether or not the first frame arrived; only the
        // block below depends on isFirstFrameReceived.
        activity.getWindowController().dismiss()
        if (isFirstFrameReceived) {
          // The float view gets the view model and the rect returned by getLiuhaiRect.
          FloatViewManager.getInstance()
            .show(activity.getViewModel(), activity.getLiuhaiRect())
          val actionType: ActionType = ActionType.BLACK_PAGE_END
          val block: TrackBlackPageEnd = TrackBlackPageEnd(
              activity.gameId,
              "hk4e_cn",
              System.currentTimeMillis() - activity.countDownStartTime,
              1
          )
          actionType.track(block)
          activity.binding.rootContainer.setBackgroundColor(-16777216)
          // Called after the background change and only on the first-frame path.
          activity.checkResolutionChange()
        }

        val box: Box = Box
        // The guide tip is enabled by default (switch defaults to true) and appears at most once,
        // because the shown flag is persisted right after the tip is displayed.
        if (box.getBoolean("switch_fresher_wizard", true)) {
          val hasShown: Boolean = SPUtils.getPrefs().getBoolean("key_fresher_wizard_has_shown", false)
          val configuredDuration: Int = box.getInt(
              "duration_fresher_wizard",
              10
          )
          var duration: Int? = null

          // Only durations between 3 and 60 seconds are accepted; otherwise 10 seconds is used.
          if (configuredDuration >= 3 && configuredDuration <= 60) {
            duration = configuredDuration
          }

          // Examples: a configured 45 yields 45, shown for 45000 ms; a configured 2 or 90 fails
          // the range check and yields 10, shown for 10000 ms.
          val actualDuration: Int = if (duration != null) duration else 10
          if (!hasShown) {
            val languageManager = LanguageManager
            FloatViewManager.getInstance()
              .showTip(languageManager
              .getStringOrDefault("tip_fresher_wizard", languageManager.getString("default_tip_fresher_wizard")), (actualDuration * 1000).toLong(), 1000L)
            // Written immediately after showTip, so later loading ends, including ones after a
            // restart, skip the tip.
            SPUtils.getPrefs().writeBoolean("key_fresher_wizard_has_shown", true)
          }
        }
      }
    }

    @JvmStatic
    public fun updateNetStateView(activity: MainActivity, status: Int) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 74)) {
        director.invocationDispatch("-7f1f0795", 74, null, activity, status)
        return
      }
      val netStateRecord: String = SPUtils.getPrefs().readString("key_net_state_record")
      val isNetStateDetailEnabled: Boolean = CloudConfig.isEnabled(
          activity,
          "cg.netstat_detail_configuration"
      )
      val record: NetStateView.NetStateViewRecord?
      if (isNetStateDetailEnabled || netStateRecord.isEmpty()) {
        if (isNetStateDetailEnabled) {
          SPUtils.getPrefs().writeString("key_net_state_record", "")
        }

        record = NetStateView.NetStateViewRecord.createDefault()
      } else {
        record = getGson().fromJson(netStateRecord, NetStateView.NetStateViewRecord::class.java)
      }

      // The detailed view falls back to the compact one in multi-window mode.
      var mode: Int = status
      // isInMultiWindowMode exists only from API 24, hence the version guard; e.g. status 2 in
      // split screen becomes 1, so llNetStateV2 is shown instead of the detailed view.
      if (Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode && mode == 2) {
        mode = 1
      }

      if (mode == 2) {
        // Only mode 2 uses the record; it is passed with the rect and true to the detailed view.
        activity.binding.nsNetStateChange.show(record!!, activity.getLiuhaiRect(), true)
        hideView(activity.binding.llSimpleNetStateMode)
        return
      }

      if (mode == 0) {
        hideView(activity.binding.nsNetStateChange)
        hideView(activity.binding.llNetStateV2)
        return
      }

      if (mode == 1) {
        showView(activity.binding.llNetStateV2)
        hideView(activity.binding.nsNetStateChange)
        return
      }

      // Mode 3 hides both the detailed view and the simple-mode container; being the last branch,
      // it needs no return.
      if (mode == 3) {
        hideView(activity.binding.nsNetStateChange)
        hideView(activity.binding.llSimpleNetStateMode)
      }
    }

    @JvmStatic
    public fun onWalletInfoChanged(activity: MainActivity, currentValue: WalletInfo) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 75)) {
        director.invocationDispatch("-7f1f0795", 75, null, activity, currentValue)
        return
      }
      activity.updateWalletStatus(currentValue)
    }

    @JvmStatic
    public fun onTipReceived(activity: MainActivity, tips: String) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 121)) {
        director.invocationDispatch("-7f1f0795", 121, null, activity, tips)
        return
      }
      activity.showTip(tips)
    }

    @JvmStatic
    public fun onRefreshRequested(activity: MainActivity, customData: Any?) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 76)) {
        director.invocationDispatch("-7f1f0795", 76, null, activity, customData)
        return
      }
      activity.getLaunchViewModel().refresh()
    }

    @JvmStatic
    public fun onRetry(activity: MainActivity) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 115)) {
        director.invocationDispatch("-7f1f0795", 115, null, activity)
        return
      }
      activity.dismissTopTips()
    }

    @JvmStatic
    public fun dispatchFirstEvent(
      l: Function1<Any?, Unit>,
      info: Any?
    ) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 77)) {
        director.invocationDispatch("-7f1f0795", 77, null, l, info)
        return
      }
      l.invoke(info)
    }

    @JvmStatic
    public fun dispatchSecondEvent(l: Function1<Any?, Unit>, info: Any?) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 78)) {
        director.invocationDispatch("-7f1f0795", 78, null, l, info)
        return
      }
      l.invoke(info)
    }

    @JvmStatic
    public fun dispatchThirdEvent(l: Function1<Any?, Unit>, info: Any?) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 79)) {
        director.invocationDispatch("-7f1f0795", 79, null, l, info)
        return
      }
      l.invoke(info)
    }

    @JvmStatic
    public fun setNetStateReady(activity: MainActivity, value: Boolean) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 112)) {
        director.invocationDispatch("-7f1f0795", 112, null, activity, value)
        return
      }
      activity.isNetStateReady = value
    }

    @JvmStatic
    public fun setNetStateShown(activity: MainActivity, value: Boolean) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 117)) {
        director.invocationDispatch("-7f1f0795", 117, null, activity, value)
        return
      }
      activity.isNetStateShown = value
    }

    @JvmStatic
    public fun getGameId(activity: MainActivity): String {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 119)) {
        return director.invocationDispatch("-7f1f0795", 119, null, activity) as String
      }
      return activity.gameId
    }

    @JvmStatic
    public fun getStartTime(activity: MainActivity): Long {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 120)) {
        return director.invocationDispatch("-7f1f0795", 120, null, activity) as Long
      }
      return activity.countDownStartTime
    }

    @JvmStatic
    public fun onExitDialogDismissed(activity: MainActivity, dialog: DialogInterface) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 80)) {
        director.invocationDispatch("-7f1f0795", 80, null, activity, dialog)
        return
      }
      val holder: BaseSdkHolder? = activity.sdkHolderService as? BaseSdkHolder
      if (holder != null) {
        if (holder.isStartGameScreenSuccess()) {
          activity.checkVibrationGuide(GameScreenCallback(activity))
        }

      }
    }

    @JvmStatic
    public fun onNetworkSettingChanged(activity: MainActivity, isEnabled: Boolean) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 73)) {
        director.invocationDispatch("-7f1f0795", 73, null, activity, isEnabled)
        return
      }
      // Only enabling reapplies the saved visibility from NetStateConfig; disabling leaves the
      // current net-state views as they are.
      if (isEnabled) {
        activity.showNetworkState(NetStateConfig.isShown())
      }
    }

    @JvmStatic
    public fun onTimeUpdated(activity: MainActivity, count: Long) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 111)) {
        director.invocationDispatch("-7f1f0795", 111, null, activity, count)
        return
      }
      // The count is passed straight to showLongTimeNoOperationTip; this helper adds no threshold
      // of its own.
      activity.showLongTimeNoOperationTip(count)
    }

    @JvmStatic
    public fun setCountDownDialog(
      activity: MainActivity,
      countDownDialog: ContentCountDownMessageDialog?
    ) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 109)) {
        director.invocationDispatch("-7f1f0795", 109, null, activity, countDownDialog)
        return
      }
      activity.countDownDialog = countDownDialog
    }

    @JvmStatic
    public fun setBackground(activity: MainActivity, drawable: GradientDrawable?) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 108)) {
        director.invocationDispatch("-7f1f0795", 108, null, activity, drawable)
        return
      }
      activity.gradientDrawable = drawable
    }

    @JvmStatic
    public fun getPopupWindow(activity: MainActivity): PopupWindow? {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 123)) {
        return director.invocationDispatch("-7f1f0795", 123, null, activity) as PopupWindow?
      }
      return activity.popupWindow
    }
  }

  /**
   * Built on ToastConfig with null values for the first three arguments, no click handler and type
   * 1.
   */
  public inner class CountDownTips : ToastConfig(null, null, null, onClick = null, type = 1)
}
