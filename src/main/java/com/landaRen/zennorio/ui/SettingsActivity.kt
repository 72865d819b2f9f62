/*
 * Builds the settings screen. Each setting row is shown or hidden according to remote config
 * switches, a build flag or the language list. Each visible switch is loaded from shared
 * preferences and written back to them under a fixed key. Most switch changes then call
 * trackSettingChange, which rereads the stored queue-related values and reports the old and new
 * states; the compatible-mode and language rows send their own summary events instead. Confirming
 * a different area or language relaunches the main activity with CLEAR_TOP. onLiuhaiRectChange
 * pads the content away from the display cutout, and the companion repeats the
 * language-availability test and offers a launcher.
 */
package com.landaren.zennorio.ui

import app.util4.putBoolean
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.WindowManager
import cache.ResUtils
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.app.SdkReconstructActivity
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.main.MiHoYoCloudMainActivity
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackMobileSettingInfo
import com.landaren.zennorio.track.TrackPlayerSettingInfoSummary
import com.landaren.combo.MHYCombo
import app.build.BuildConfig
import app.track2.TrackUtils
import kotlinx.android.synthetic.main.activity_settings.*
import app.text.RuntimeConfigLoader
import app.text.HtmlStyleConverter
import app.h5log.WalletDataCenter
import app.language.LocaleManager
import app.region.ui.RegionPicker
import app.util4.LanguageManager
import app.util4.AppUtils
import app.util.setGone
import app.util.setOnClick
import app.util.show
import app.util4.AppUtils.showToast
import app.dialog2.MessageRemarkDialog
import app.dialog2.RadioSelectDialog
import app.holder.SdkHolder
import java.util.Locale

/**
 * Settings screen. All views are reached through synthetic view properties from activity_settings,
 * so they are usable only after setContentView in onCreate.
 */
class SettingsActivity : SdkReconstructActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The title bar's back action calls onBackPressed, so it behaves like the system back key.
        titleBar.setTitle(LocaleManager.getText("common_settings")) {
            onBackPressed()
        }

        // When this returns false, the area row is hidden. The click listener below is still
        // attached.
        if (!CloudConfig.shouldShowDividingArea(this)) {
            clSetArea.setGone()
        } else {
            // 设置区服
            clSetArea.show()
            // The selected area id is read from WalletDataCenter.callbackUrl. It is shown through
            // LocaleManager.getText with an empty fallback; a blank id leaves the label empty.
            val currentGameId = WalletDataCenter.callbackUrl
            if (currentGameId.isBlank()) {
                // 未设置区服
                tvSettingSelectedArea.text = ""
            } else {
                tvSettingSelectedArea.text = LocaleManager.getText(currentGameId, "")
            }
        }
        clSetArea.setOnClick {
            // While the helper reports queuing, the area cannot be changed and only a toast is
            // shown. A null helper counts as not queuing.
            if (SdkHolder.helper?.isQueuing() == true) {
                // 排队中
                showToast(LocaleManager.getText("area_blocked_when_queueing"))
            } else {
                // On confirm, the picker passes the previous and the new id. Only a real change
                // starts the main activity. With CLEAR_TOP, if the main activity is already in the
                // task, the activities above it, this one included, are finished.
                RegionPicker.showRegionLoading(this, onConfirmed = { prevGameId: String, nextGameId: String ->
                    if (prevGameId != nextGameId) {
                        val intent = Intent(this, MiHoYoCloudMainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }
                }, onError = {
                    showToast(LocaleManager.getText("area_get_area_list_fail"))
                })
            }
        }
        ivSetAreaRecommend.setOnClick {
            val title = LocaleManager.getText("area_setting_about_title")
            val content = LocaleManager.getText("area_setting_about_content")
            // The dialog texts come from runtime strings. If either one is blank, a generic
            // string-error toast is shown instead of an empty dialog.
            if (title.isBlank() || content.isBlank()) {
                showToast(LocaleManager.getText("zennorio_language_get_string_error"))
                return@setOnClick
            }

            val messageDialog = MessageRemarkDialog(this)
            messageDialog.title = title
            // The about text is treated as HTML and converted to styled text. The dialog has no
            // cancel button and cannot be dismissed with back.
            messageDialog.message = HtmlStyleConverter.fromHtmlWithBody(content)
            messageDialog.cancelVisible = false
            messageDialog.setCancelable(false)
            messageDialog.show()
        }

        if (Box.getBoolean("enable_queue_success_shock_tip", true)) {
            clEnqueueVibrate.show()
            // The default is true, so vibration on queue success is on until the user turns it
            // off.
            val isCheck = SPUtils.getSharedPreferences().getBoolean("key_enqueue_vibrate_settings", true)
            scEnqueueVibrate.setChecked(isCheck)
            // The preference is written before trackSettingChange runs. The tracker reads the
            // stored value back and inverts it to get the old one, so reversing this order would
            // report the states swapped.
            scEnqueueVibrate.setOnCheckedChangeListener { view, checked ->
                SPUtils.getSharedPreferences().putBoolean("key_enqueue_vibrate_settings", checked)
                trackSettingChange(view.id)
            }
        } else {
            clEnqueueVibrate.setGone()
        }

        if (Box.getBoolean("enable_long_time_light", true)) {
            clEnqueueAwake.show()
            // 排队保持屏幕常亮
            scEnqueueAwake.setChecked(
                SPUtils.getSharedPreferences().getBoolean(
                    "KEY_KEEP_SCREEN_ON_WHEN_ENQUEUE", true
                )
            )
            scEnqueueAwake.setOnCheckedChangeListener { view, checked ->
                SPUtils.getSharedPreferences().putBoolean("KEY_KEEP_SCREEN_ON_WHEN_ENQUEUE", checked)
                trackSettingChange(view.id)
                // The stored preference always changes. The window flag is updated at once only
                // while queuing, so the change takes effect on this screen immediately.
                if (SdkHolder.helper?.isQueuing() == true) {
                    if (checked) {
                        // Each flag change is wrapped in try/catch that only prints the stack
                        // trace, so a failure leaves the flag unchanged without closing the
                        // screen.
                        try {
                            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        try {
                            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        } else {
            clEnqueueAwake.setGone()
        }

        if (CloudConfig.isFunctionShielded(this, "cg.function_setting_coin_queue")) {
            // 米币排队加速 总是打开
            clMiCoinEnqueueSpeedup.setGone()
            // When the coin-queue row is shielded, the preference is forced to true on every
            // opening, so readers of this key always see it enabled.
            SPUtils.getSharedPreferences().putBoolean("key_mi_coin_enqueue_speedup_settings", true)
        } else {
            // 米币优先排队
            clMiCoinEnqueueSpeedup.show()
            tvMiCoinEnqueueSpeedup.text = LocaleManager.getText("zennorio_settings_coin_queue")
            scMiCoinEnqueueSpeedup.setChecked(
                SPUtils.getSharedPreferences().getBoolean(
                    "key_mi_coin_enqueue_speedup_settings", true
                )
            )
            scMiCoinEnqueueSpeedup.setOnCheckedChangeListener { view, checked ->
                SPUtils.getSharedPreferences().putBoolean("key_mi_coin_enqueue_speedup_settings", checked)
                trackSettingChange(view.id)
            }
            ivMiCoinEnqueueSpeedupRecommend.setOnClick {
                val title = LocaleManager.getText("zennorio_settings_coin_queue")
                val content = LocaleManager.getText("zennorio_settings_coin_queue_des")
                if (title.isBlank() || content.isBlank()) {
                    showToast(LocaleManager.getText("zennorio_language_get_string_error"))
                    return@setOnClick
                }

                val messageDialog = MessageRemarkDialog(this)
                messageDialog.also {
                    it.title = title
                    it.cancelVisible = false
                    // Unlike the other about dialogs, this message is set as plain text and is not
                    // run through the HTML converter.
                    it.message = content
                    it.setCancelable(false)
                }.show()
            }
        }

        // 是否有选择推荐节点
        if (CloudConfig.isFunctionShielded(this, "cg.key_function_select_node")) {
            clRecommendedNode.setGone()
        } else {
            clRecommendedNode.show()
            val isChecked =
                SPUtils.getSharedPreferences().getBoolean("key_auto_select_recommend_checked", true)
            scRecommendedNode.setChecked(
                isChecked
            )
            scRecommendedNode.setOnCheckedChangeListener { view, checked ->
                SPUtils.getSharedPreferences().putBoolean("key_auto_select_recommend_checked", checked)
                trackSettingChange(view.id)
            }
            ivTipOfAutoSelectRecommend.setOnClick {
                val title = LocaleManager.getText("title_switch_auto_recommend")
                val content = LocaleManager.getText("content_switch_auto_recommend")
                if (title.isBlank() || content.isBlank()) {
                    showToast(LocaleManager.getText("zennorio_language_get_string_error"))
                    return@setOnClick
                }

                val messageDialog = MessageRemarkDialog(this)
                messageDialog.also {
                    it.title = title
                    it.cancelVisible = false
                    it.message = HtmlStyleConverter.fromHtmlWithBody(content)
                    it.setCancelable(false)
                }.show()
            }
        }


        // Compatible mode is hidden when isObrevo is true or super resolution is shielded. Its
        // value lives in the SP_TABLE_COMMON table, not in the default preferences used by the
        // other switches.
        if (CloudConfig.isObrevo() || CloudConfig.isFunctionShielded(this, "cg.key_function_super_resolution")) {
            clVideoPipelineCompatible.setGone()
        } else {
            clVideoPipelineCompatible.show()
            ivTipOfVideoPipelineCompatible.setOnClick {
                val title = LocaleManager.getText("compatible_mode_description_dialog_title")
                val content = LocaleManager.getText("compatible_mode_description_dialog_content")
                if (title.isBlank() || content.isBlank()) {
                    showToast(LocaleManager.getText("zennorio_language_get_string_error"))
                    return@setOnClick
                }

                val messageDialog = MessageRemarkDialog(this)
                messageDialog.also {
                    it.title = title
                    it.cancelVisible = false
                    it.message = HtmlStyleConverter.fromHtmlWithBody(content)
                    it.setCancelable(false)
                }.show()
            }
            val isChecked = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON)
                .getBoolean("key_super_resolution_compatible", false)
            scVideoPipelineCompatible.setChecked(isChecked)
            // The pre-check listener receives the current state (withChecked) and the requested
            // state (newChecked), and this code sets the switch itself. Turning on must pass a
            // confirm dialog: confirm stores true and checks the switch, and the cancel button
            // unchecks it. Turning off stores false and unchecks at once.
            scVideoPipelineCompatible.setPreCheckChangeListener { toggleView, withChecked, newChecked ->
                if (newChecked) {
                    val confirmDialog = MessageRemarkDialog(this)
                    confirmDialog.setCanceledOnTouchOutside(true)
                    confirmDialog.title = LocaleManager.getText("compatible_mode_description_dialog_title")
                    confirmDialog.message = HtmlStyleConverter.fromHtmlWithBody(LocaleManager.getText("compatible_mode_description_dialog_content"))
                    confirmDialog.confirmText = LocaleManager.getText("compatible_mode_description_dialog_button_on")
                    confirmDialog.cancelText = LocaleManager.getText("compatible_mode_description_dialog_button_off")
                    confirmDialog.onConfirm = {
                        SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON)
                            .putBoolean("key_super_resolution_compatible", true)
                        toggleView.setChecked(true)
                    }
                    confirmDialog.onCancel = {
                        toggleView.setChecked(false)
                    }
                    confirmDialog.show()
                } else {
                    SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON)
                        .putBoolean("key_super_resolution_compatible", false)
                    toggleView.setChecked(false)
                }
                // This summary is sent as soon as the switch is pressed, before any dialog answer.
                // afterSetting is the requested state as "1" or "0", and it does not go through
                // trackSettingChange.
                TrackUtils.track(
                    ActionType.PLAYER_SETTING_INFO_SUMMARY, TrackPlayerSettingInfoSummary(
                        type = "CompatibilityMode",
                        beforeSetting = if (withChecked) "1" else "0",
                        afterSetting = if (newChecked) "1" else "0",
                        toGame = 1
                    )
                )
            }
        }

        val showLanguageOptions = LanguageManager.getLanguageList()
        val showLanguageSettings: Boolean
        val isFunctionShieldedOne = CloudConfig.isFunctionShielded(this, "cg.key_function_language_setting")
        // The row is shown only if the feature is not shielded, the list is not empty, and at
        // least one entry's language is supported locally. Example: a list with one entry whose
        // code is supported gives true; an empty list gives false.
        showLanguageSettings = if (isFunctionShieldedOne || showLanguageOptions.isEmpty()) {
            // 隐藏切换语言功能
            false
        } else {
            var status = false
            for (lang in showLanguageOptions) {
                // Each entry is a map whose first key is taken as its language code.
                if (LanguageManager.isLocalLanguageSupported(lang.keys.first())) {
                    status = true
                }
            }
            status
        }
        if (!showLanguageSettings) {
            clAppLanguage.setGone()
        } else {
            clAppLanguage.show()
            val currentLanguage = LanguageManager.getSpLanguageCode()
            for (language in showLanguageOptions) {
                // Each entry maps its code to a name key, so looking it up by the current code
                // matches only entries for that language. If several entries match, the last match
                // sets the label.
                val name = language[currentLanguage]
                if (name != null) {
                    tvAppLanguageSelect.text = LocaleManager.getText(name, "")
                }
            }
            clAppLanguage.setOnClick {
                // The dialog is rebuilt on every click, so it reflects currentLanguage as read
                // when the row was set up in onCreate.
                val dialog = RadioSelectDialog(this)
                dialog.title = LocaleManager.getText("app_language_settings_dialog_title")
                for (language in showLanguageOptions) {
                    val name =
                        language[language.keys.first()] ?: ""
                    val languageKey = language.keys.first()
                    // Unsupported languages are left out of the dialog, and the item whose key
                    // equals the current code starts selected.
                    if (LanguageManager.isLocalLanguageSupported(languageKey)) {
                        dialog.items.add(
                            RadioSelectDialog.RadioButtonItem(
                                LocaleManager.getText(name),
                                languageKey,
                                languageKey == currentLanguage
                            )
                        )
                    }
                }
                // 因为语言切换不需要选中就生效，只有点击按钮后才生效
                dialog.itemListener = { }
                // Nothing happens if no item is selected or the selected code equals the current
                // one.
                dialog.onConfirm = {
                    dialog.selectedItem?.let {
                        it.key.let { id ->
                            if (id != currentLanguage) {
                                // 切换了语言
                                TrackUtils.track(
                                    ActionType.PLAYER_SETTING_INFO_SUMMARY,
                                    TrackPlayerSettingInfoSummary(
                                        type = "client_language",
                                        beforeSetting = currentLanguage,
                                        afterSetting = id,
                                        toGame = 1
                                    )
                                )
                                // The new code is saved first, and then the multi-language setup
                                // is rerun with the application context.
                                LanguageManager.saveLanguageCode(id)
                                LanguageManager.initMultiLanguage(application)
                                if (BuildConfig.isOversea) {
                                    // Overseas builds re-initialize MHYCombo with the new UI
                                    // language and the agreement web language from
                                    // getSpLanguageCode(true), both lowercased with the default
                                    // locale.
                                    val env = RuntimeConfigLoader.instance.get().miHoYoSdkEnv
                                    val lang = LanguageManager.getSpLanguageCode().lowercase(
                                        Locale.getDefault()
                                    )
                                    val contractLang = LanguageManager.getSpLanguageCode(true).lowercase(Locale.getDefault())
                                    MHYCombo.init(env, "hk4e_cn", lang,mapOf("userAgreementWebLanguage" to contractLang))
                                }
                                val intent =
                                    Intent(this, MiHoYoCloudMainActivity::class.java)
                                intent.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                // The main activity is relaunched with CLEAR_TOP, as for an area
                                // change, so screens already open are rebuilt in the new language.
                                startActivity(intent)
                            }
                        }
                    }
                }
                dialog.show()
            }
        }

        // This row depends on a build-time flag, not on remote config. The preference defaults to
        // false, unlike the queue switches.
        if (BuildConfig.module_settingRewardZeroNotice) {
            val isChecked = SPUtils.getSharedPreferences().getBoolean("key_reward_zero_notice", false)
            scRewardZeroNotice.setChecked(isChecked)
            scRewardZeroNotice.setOnCheckedChangeListener { view, checked ->
                SPUtils.getSharedPreferences().putBoolean("key_reward_zero_notice", checked)
                trackSettingChange(view.id)
            }
        } else {
            clRewardZeroNotice.setGone()
        }
    }

    override fun onLiuhaiRectChange(liuhai: Rect?) {
        super.onLiuhaiRectChange(liuhai)
        if (liuhai != null) {
            titleBar.applyLiuhaiPadding(liuhai)
            // isInLeftHalf decides which side the cutout is on. Example: a cutout 80 px wide in
            // the left half gives left padding 80 and right 0; in the right half the values swap.
            // Top and bottom padding are kept.
            val isPortrait = ResUtils.isInLeftHalf(liuhai, AppUtils.screenWidth)
            svContentContainer.setPadding(
                if (isPortrait) {
                    liuhai.width()
                } else 0,
                svContentContainer.paddingTop,
                if (!isPortrait) {
                    liuhai.width()
                } else 0,
                svContentContainer.paddingBottom
            )
        }
    }

    /**
     * Builds one tracking event for a switch change. It rereads all five stored switch values,
     * already updated by the caller, and rebuilds the previous state by inverting only the switch
     * whose view id matches currentId.
     */
    private fun trackSettingChange(currentId: Int) {
        val sp = SPUtils.getSharedPreferences()
        val enqueueVibrate = sp.getBoolean("key_enqueue_vibrate_settings", true)
        val enqueueAwake = sp.getBoolean("KEY_KEEP_SCREEN_ON_WHEN_ENQUEUE", true)
        val autoSelectRecommend = sp.getBoolean("key_auto_select_recommend_checked", true)
        val miCoinEnqueueSpeedUp = sp.getBoolean("key_mi_coin_enqueue_speedup_settings", true)
        val openZeroRewardNotice = sp.getBoolean("key_reward_zero_notice", false)
        // The old values start equal to the stored ones, so every switch that was not clicked
        // reports the same old and new value.
        var oldEnqueueVibrate = enqueueVibrate
        var selectRecommendSettings = enqueueVibrate
        var oldEnqueueAwake = enqueueAwake
        var oldAutoSelectRecommend = autoSelectRecommend
        var oldMiCoinEnqueueSpeedUp = miCoinEnqueueSpeedUp
        var oldZeroRewardNoticeSwitch = openZeroRewardNotice

        // 被点击的开关取反得到旧值
        when (currentId) {
            scEnqueueVibrate.id -> {
                oldEnqueueVibrate = !oldEnqueueVibrate
            }
            scEnqueueAwake.id -> {
                oldEnqueueAwake = !oldEnqueueAwake
            }
            scRecommendedNode.id -> {
                oldAutoSelectRecommend = !oldAutoSelectRecommend
            }
            scMiCoinEnqueueSpeedup.id -> {
                oldMiCoinEnqueueSpeedUp = !oldMiCoinEnqueueSpeedUp
            }
            scRewardZeroNotice.id -> {
                oldZeroRewardNoticeSwitch = !oldZeroRewardNoticeSwitch
            }
        }

        // Booleans are sent as 1 or 0 in old/new pairs. Example: turning keep-screen-on off stores
        // false, its old value becomes true, and that pair is sent as 1, 0.
        val trackInfo = TrackMobileSettingInfo(
            "hk4e_cn",
            if (oldEnqueueVibrate) 1 else 0,
            if (selectRecommendSettings) 1 else 0,
            if (oldEnqueueAwake) 1 else 0,
            if (enqueueAwake) 1 else 0,
            if (oldAutoSelectRecommend) 1 else 0,
            if (autoSelectRecommend) 1 else 0,
            if (oldMiCoinEnqueueSpeedUp) 1 else 0,
            if (miCoinEnqueueSpeedUp) 1 else 0,
            if (oldZeroRewardNoticeSwitch) 1 else 0,
            if (openZeroRewardNotice) 1 else 0
        )

        TrackUtils.track(
            ActionType.MOBILE_SETTING_INFO_CHANGE, trackInfo
        )
    }

    /**
     * Helpers that other screens can call without an instance of this activity.
     */
    companion object {

        /**
         * 是否可以切换语言
         */
        fun isLanguageSelectable(context: Context): Boolean {
            // Uses the same rule as onCreate: not shielded, list not empty, and at least one
            // entry's first key supported locally.
            val showLanguageOptions = LanguageManager.getLanguageList()
            return if (CloudConfig.isFunctionShielded(
                    context,
                    "cg.key_function_language_setting"
                )
            ) {
                // 隐藏切换语言功能
                false
            } else {
                if (showLanguageOptions.isEmpty()) {
                    false
                } else {
                    var status = false
                    for (lang in showLanguageOptions) {
                        if (LanguageManager.isLocalLanguageSupported(lang.keys.first())) {
                            status = true
                        }
                    }
                    status
                }
            }
        }

        /**
         * 打开设置界面
         */
        fun openSettings(context: Context) {
            // Starts this screen with an explicit intent and no extra flags.
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
