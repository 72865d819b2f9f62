/*
 * Builds MainActivity's image-quality selection panel, a low-data-mode warning toast and a fixed
 * list of sample notifications. Each public method first checks the companion field m__m, and when
 * it redirects that method's id and index, hands the call to invocationDispatch and skips the
 * body. Quality-row clicks post a mode to viewModel.qualityModeDataV2, and an observer marks the
 * matching row as selected. A second observer on selectQualityModeData switches between this panel
 * and the FloatViewManager float view. initSelectQualityModeView reads binding, so it runs only
 * after binding is assigned.
 */
package com.landaren.gamecloud.playcenter.main

import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import base.BaseActivity
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.commonlib.utils.hideView
import com.landaren.zennorio.commonlib.view.dialog.ContentCountDownMessageDialog
import com.landaren.zennorio.interfaces.Notification
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackOp
import com.landaren.gamecloud.playcenter.view.FloatViewManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import databinding.MainBinding
import dialog.CommonDialog
import ext.onClick
import ext.showView
import i18n.I18n
import log.Logger
import res.R
import span.CenterImageSpan
import tracking.report

/**
 * Activity that also has the two-argument Function2 type, so it can be passed wherever such a
 * function is expected.
 */
class MainActivity : BaseActivity(), Function2<Any?, Any?, Any?> {
    /**
     * Read by initSelectQualityModeView; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: MainBinding
    /**
     * Stays null until assigned; showLowDataModeToast then shows its toast without calling
     * rfInterfereNotice.
     */
    private var sdkHolderService: SdkHolderService? = null
    private var inputMethodManager: InputMethodManager? = null
    private var gradientDrawable: GradientDrawable? = null
    private var countDownDialog: ContentCountDownMessageDialog? = null
    private var dispatchCostMethod: Int? = null
    /**
     * Created lazily on first access and scoped to this activity, so the view state survives
     * configuration changes.
     */
    val viewModel: MainViewModel by viewModels()
    private var startTime: Long = 0

    /**
     * Same as HighPriorityTips except for priority, 1 here against 15; showLowDataModeToast passes
     * priority 19 directly instead.
     */
    inner class LowPriorityTips : ToastConfig(null, null, null, closeAction = null, priority = 1)

    inner class HighPriorityTips : ToastConfig(null, null, null, closeAction = null, priority = 15)

    /**
     * Shows a fixed set of sample notifications.
     */
    fun showRegisterNotifications() {
        /**
         * With m__m null or the index not redirected, the method runs its own body.
         */
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-7f1f0795", 30)) {
            runtimeDirector.invocationDispatch("-7f1f0795", 30, this)
            return
        }
        /**
         * Six notifications, all with id 0L and a JSON text holding msg, type, num and over_num;
         * the last two have no func_type, and the fifth has a much longer msg.
         */
        showNotifications(
            listOf(
                Notification(
                    0L,
                    "{\n\t\"msg\": \"感谢旅行者注册《 云· 原神》\",\n\t\"type\": 1,\n\t\"num\": 1,\n\t\"over_num\": 0,\n\t\"func_type\": 1\n}"
                ),
                Notification(
                    0L,
                    "{\n\t\"msg\": \"感谢旅行者注册《 云· 原神》， 首次登录赠送5小\",\n\t\"type\": 2,\n\t\"num\": 3,\n\t\"over_num\": 4,\n\t\"func_type\": 2\n}"
                ),
                Notification(
                    0L,
                    "{\n\t\"msg\": \"感谢旅行者注册《 云· 原神》\",\n\t\"type\": 1,\n\t\"num\": 1,\n\t\"over_num\": 0,\n\t\"func_type\": 3\n}"
                ),
                Notification(
                    0L,
                    "{\n\t\"msg\": \"感谢旅行者注册《 云· 原神》， 首次登录赠送5小时免费时长\",\n\t\"type\": 2,\n\t\"num\": 0,\n\t\"over_num\": 1,\n\t\"func_type\": 4\n}"
                ),
                Notification(
                    0L,
                    "{\n\t\"msg\": \"感谢旅行者注册《 云· 原神》， 首次登录赠送5小时免费时长首次登录赠送5小时免费时长首次登录赠送5小时免费时长首次登录赠送5小时免费时长首次登录赠送5小时免费时长\",\n\t\"type\": 2,\n\t\"num\": 0,\n\t\"over_num\": 1\n}"
                ),
                Notification(
                    0L,
                    "{\n\t\"msg\": \"感谢旅行者注册《 云· 原神》\",\n\t\"type\": 1,\n\t\"num\": 0,\n\t\"over_num\": 1\n}"
                )
            )
        )
    }

    /**
     * 清晰度选择的提示
     */
    fun initSelectQualityModeView() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-7f1f0795", 16)) {
            runtimeDirector.invocationDispatch("-7f1f0795", 16, this)
            return
        }
        // Reports TrackOp(0) and posts mode 3; re-posting the current qualityInfo value makes its
        // observers run again with the same data, and nothing is re-posted when that value is
        // null.
        binding.clQualityModeHighDefinition.onClick {
            ActionType.IMAGE_QUALITY_SWITCH.report(TrackOp(0))
            viewModel.qualityModeDataV2.postValue(Pair(3, false))
            viewModel.qualityInfo?.data?.value?.also { result ->
                viewModel.qualityInfo?.data?.postValue(result)
            }
        }

        // Same steps as the high-definition row, but reports TrackOp(1) and posts mode 4.
        binding.clQualityModeLowData.onClick {
            ActionType.IMAGE_QUALITY_SWITCH.report(TrackOp(1))
            viewModel.qualityModeDataV2.postValue(Pair(4, false))
            viewModel.qualityInfo?.data?.value?.also { result ->
                viewModel.qualityInfo?.data?.postValue(result)
            }
        }

        binding.ivQualityModeLowDataTips.onClick {
            CommonDialog(this@MainActivity).run {
                setTitleText(I18n.getString("game_graphics_mode_alert_title"))
                setMessage(I18n.getString("game_graphics_mode_alert_content"))
                setCancelable(false)
                show()
            }
        }

        // Posted so it runs after the row is attached and laid out.
        binding.clQualityModeLowData.post {
            expandCloseButtonTouchArea()
        }

        // Closes the panel but keeps the earlier second value, falling back to 0, so the observer
        // picks the same float-view action.
        binding.ivSelectQualityModeBack.onClick {
            viewModel.selectQualityModeData.postValue(
                Pair(false, viewModel.selectQualityModeData.value?.second ?: 0)
            )
        }
        // A first value of true opens the panel. When second is 0, the float view is always
        // dismissed and the panel appears in the callback. Otherwise the panel waits for a
        // dismissal only if the float view is showing, else it appears at once and the float view
        // is hidden.
        viewModel.selectQualityModeData.observe(this@MainActivity) {
            Logger.d("selectQualityModeData： from $it")
            // Kept as a lambda so the panel can appear inside a dismiss callback, after the float
            // view has gone.
            val doOnExit = {
                binding.clSelectQualityMode.showView()
            }
            if (it.first) {
                onRetry()
                tipsQueue.clear()
                if (it.second == 0) {
                    FloatViewManager.getInstance().dismissWithCallback { doOnExit() }
                } else {
                    if (FloatViewManager.getInstance().isShowing()) {
                        FloatViewManager.getInstance().dismissWithCallback { doOnExit() }
                    } else {
                        doOnExit.invoke()
                        FloatViewManager.getInstance().hide()
                    }
                }
            } else {
                // Closing path: hides the panel, resets its bottom margin to 84dp, hides the
                // net-state bar when netState is 0, then opens float panel 4 for second 0, or
                // plain show() for any other value.
                binding.clSelectQualityMode.hideView()
                binding.clSelectQualityMode.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    bottomMargin = dpToPx(84)
                }
                if (viewModel.netState.value == 0) {
                    binding.llNetStateV2.hideView()
                }
                if (it.second == 0) {
                    FloatViewManager.getInstance().showPanel(4)
                } else {
                    FloatViewManager.getInstance().show()
                }
            }
        }
        // Mode 4 selects the low-data row; every other value, 3 included, selects high definition.
        viewModel.qualityModeDataV2.observe(this@MainActivity) {
            Logger.d("qualityModeDataV2： mode $it")
            when (it.first) {
                4 -> {
                    binding.clQualityModeHighDefinition.isSelected = false
                    binding.ivQualityModeHighDefinitionCheck.hideView()
                    binding.clQualityModeLowData.isSelected = true
                    binding.ivQualityModeLowDataCheck.showView()
                }
                else -> {
                    binding.clQualityModeHighDefinition.isSelected = true
                    binding.ivQualityModeHighDefinitionCheck.showView()
                    binding.clQualityModeLowData.isSelected = false
                    binding.ivQualityModeLowDataCheck.hideView()
                }
            }
        }
    }

    fun showLowDataModeToast() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-7f1f0795", 31)) {
            runtimeDirector.invocationDispatch("-7f1f0795", 31, this)
            return
        }
        // The icon is drawn as a square, 20dp on each side.
        val size = dpToPx(20)
        // The span covers index 0 to 1, so the first space holds the icon and the second space
        // stays as a gap before the text.
        val spannableString = SpannableStringBuilder("  " + I18n.getString("ingame_cellular_toast_low_data_mode_on_content"))
        val drawable = ContextCompat.getDrawable(this, R.drawable.icon_toast_warn_mobile)
        drawable?.setBounds(0, 0, size, size)
        // A null drawable leaves the text without an icon.
        drawable?.also { d ->
            spannableString.setSpan(CenterImageSpan(d), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // Shown with forceShow and priority 19; the button calls postTipsVisibility.
        showNoticeToast(
            spannableString,
            I18n.getString("notice_low_data_mode_button_title"),
            {
                postTipsVisibility()
            },
            7L,
            forceShow = true,
            closeAction = null,
            priority = 19
        )
        sdkHolderService?.rfInterfereNotice()
    }

    companion object {
        const val MAX_COUNT: Int = 10

        /**
         * JvmField makes it a plain static field; it starts null, so every guard falls through to
         * the method body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
