/*
 * Base class for SDK holders that keeps a shared MainViewModel reference and helpers used when the
 * game talks to the SDK. It works out a keep-alive duration from debug settings, the caller or Box
 * config, and it can start a keep-alive for a web view when a Box JSON config matches an SDK
 * function name. It trims blacklisted pipe data before it is logged, and it builds bad-network
 * notices with an inline icon. mMainViewModel should be set first: without it the notices assume
 * low-data mode is off and their setting actions do nothing.
 */
package com.landaren.gamecloud.playcenter.third

import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.core.content.ContextCompat
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.gamecloud.playcenter.entity.GameDataEntity
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.gamecloud.playcenter.view.FloatViewManager
import debug.DebugConfig
import i18n.Localization
import logging.Logger
import res.R
import span.CenterImageSpan
import app.tools.JsonUtils
import tools.NetworkUtils
import tools.isDebugPanelEnabledOrDefault
import tools.isEmptyString

abstract class BaseSdkHolder : SdkHolderService {

    companion object {
        private const val DEFAULT_KEEP_ALIVE_DURATION = 15
    }

    var mMainViewModel: MainViewModel? = null

    /**
     * Outer function names whose pipe data is replaced by just the name in filterPipeData.
     */
    val KIBANA_BLACK_LIST_FUNC = listOf("cloud_transmit_data", "cloud_set_data", "cloud_get_data")

    /**
     * Inner SDK function names that filterPipeData reports as the outer and inner name pair.
     */
    val KIBANA_BLACK_LIST_SDK_FUN = listOf("login_enter_game", "login_will_enter_game")

    var mGameEventKeepAliveWebViewName: String = ""

    /**
     * The debug panel value, when enabled and non-empty, overrides defaultTime, and Box config
     * with 15 is used only when both are absent. Any result outside 1..60 becomes 15, so 90 or 0
     * both give 15.
     */
    private fun getGameKeepAliveTime(defaultTime: Int? = null): Int {
        var time = defaultTime
        if (isDebugPanelEnabledOrDefault()) {
            if (DebugConfig.keepAliveDuration.isNotEmpty()) {
                time = DebugConfig.keepAliveDuration.toInt()
            }
        }

        val duration =
            time ?: Box.getInt("keep_alive_duration", DEFAULT_KEEP_ALIVE_DURATION)
        if (duration !in 1..60) {
            return DEFAULT_KEEP_ALIVE_DURATION
        }
        return duration
    }

    private fun checkBadPerformanceTask() {
        FloatViewManager.instance.showFloatDialog(2)
    }

    /**
     * The config is read as a JSON map from substring to duration. The first key found inside
     * sdkfun ends the scan even when its value is not a number, so {"pay":30} with sdkfun
     * "open_pay" stores the web view name and calls keepGameAlive(false, 30). Parse errors are
     * swallowed and no keep-alive starts.
     */
    private fun checkGameEventWebViewKeepAlive(webViewName: String, sdkfun: String) {
        val config = Box.getString("game_event_keep_alive_config", "")
        Logger.log("checkGameEventWebViewKeepAlive: $config")

        if (config.isEmptyString()) {
            return
        }
        try {
            JsonUtils.toMap(config).forEach { (key, value) ->
                if (sdkfun.contains(key)) {
                    val time = value as? Number
                    time?.let {
                        Logger.log("checkGameEventWebViewKeepAlive: call keepGameAlive")
                        mGameEventKeepAliveWebViewName = webViewName
                        keepGameAlive(false, it.toInt())
                    }
                    return
                }
            }
        } catch (_: Exception) {
        }
    }

    private fun debugKeepAliveCanceled() {
        Logger.log("debugKeepAlive has been canceled")
    }

    // Blacklisted calls are reported by name only, without their payload
    private fun filterPipeData(entity: GameDataEntity, data: String): String {
        if (KIBANA_BLACK_LIST_FUNC.contains(entity.f)) {
            return entity.f
        }
        // Nested SDK payload in entity.p; when it cannot be mapped, the full data is kept.
        val sdkEntity = JsonUtils.fromJson(entity.p, GameDataEntity.SdkPEntity::class.java) ?: return data
        if (KIBANA_BLACK_LIST_SDK_FUN.contains(sdkEntity.f)) {
            // For example, outer "a" with inner "login_enter_game" yields "a , login_enter_game".
            return entity.f + " , " + sdkEntity.f
        }
        return data
    }

    private fun goToSettingAction(baseSdkHolder: BaseSdkHolder) {
        baseSdkHolder.mMainViewModel?.openSettingEvent?.postValue(true to 1)
    }

    private fun gamepadShortcutKeyAction(baseSdkHolder: BaseSdkHolder) {
        // Works as a toggle: a float view that is showing is dismissed, otherwise dialog 3 is
        // shown.
        if (baseSdkHolder.isFloatClickViewShow()) {
            FloatViewManager.instance.dismissFloatView()
        } else {
            FloatViewManager.instance.showFloatDialog(3)
        }
    }

    private fun badNetworkReduceQualityAction(baseSdkHolder: BaseSdkHolder) {
        if (baseSdkHolder.badNetworkTipCanReduceImageQuality()) {
            FloatViewManager.instance.showFloatDialog(1)
        }
    }

    private fun getBadNetworkNoticeInfo(): MainActivity.ToastConfig {
        val isWifi = NetworkUtils.isWifiConnected()
        // With no view model or state, mode defaults to 3, which this method treats as low-data
        // mode off.
        val mode = mMainViewModel?.lowDataModeState?.value?.second ?: 3
        val lowDataModeOff = mode == 3
        val gap = dpToPx(24)

        // The two leading spaces matter: the image span replaces index 0 and the second space
        // separates the icon from the text.
        val msg = "  ${
            Localization.getString(
                if (lowDataModeOff) "notice_bad_network_low_data_mode_off" else "notice_bad_network_low_data_mode_on"
            )
        }"
        val noticeSpannableString = SpannableStringBuilder(msg)
        // Without an activity the notice keeps its text but has no icon.
        getActivity()?.let {
            val icon = ContextCompat.getDrawable(
                it,
                if (isWifi) R.drawable.net_wifi_red else R.drawable.net_mobile_red
            )
            icon?.let { drawable ->
                val scaleIcon = drawable.apply {
                    // Bounds make the drawable a square of 24dp.
                    setBounds(0, 0, gap, gap)
                }
                noticeSpannableString.setSpan(CenterImageSpan(scaleIcon), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        val buttonText = if (lowDataModeOff) {
            Localization.getString("notice_low_data_mode_button_title")
        } else {
            Localization.getString("common_i_know")
        }
        // The button opens settings only when low-data mode is off; otherwise it carries no action
        // and just acknowledges.
        val action: (() -> Unit)? = if (lowDataModeOff) {
            {
                mMainViewModel?.openSettingEvent?.postValue(true to 1)
            }
        } else {
            null
        }
        val runnable = action?.let { block -> Runnable { block() } }
        return MainActivity.ToastConfig(
            noticeSpannableString,
            buttonText,
            runnable,
            7L,
            isLowDataMode = lowDataModeOff,
            extra = null,
            noticeType = if (lowDataModeOff) 5 else 9
        )
    }

    private fun getBadNetworkNoticeInfoV2(): MainActivity.ToastConfig {
        val gap = dpToPx(16)

        // Built like the notice above, with a 16dp warning icon; it is always flagged low-data and
        // its button goes to settings.
        val msg = "  ${Localization.getString("low_device_compatible_mode_toast")}"
        val noticeSpannableString = SpannableStringBuilder(msg)
        getActivity()?.let {
            val icon = ContextCompat.getDrawable(it, R.drawable.icon_badge_warning)
            icon?.let { drawable ->
                val scaleIcon = drawable.apply {
                    setBounds(0, 0, gap, gap)
                }
                noticeSpannableString.setSpan(CenterImageSpan(scaleIcon), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        val buttonText = Localization.getString("go_to_setting")
        return MainActivity.ToastConfig(
            noticeSpannableString,
            buttonText,
            Runnable {
                goToSettingAction(this)
            },
            7L,
            isLowDataMode = true,
            extra = null,
            noticeType = 24
        )
    }

    private fun getClipboardText(): String {
        val manager = getActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // Takes the first clip item only; returns an empty string when there is no activity, no
        // clip or no text.
        return manager?.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
    }
}
