/*
 * Drives the quality-mode selection panel of this activity. Three option rows and a compatibility
 * toggle post a (mode, compatible) pair to the view model's qualityModeDataV2. That pair's
 * observer saves both values to shared preferences and redraws the row highlights and labels. A
 * second live pair, selectQualityModeData, holds (visible, second value); its observer shows or
 * hides the panel, sets its end margin, and coordinates with the FloatViewManager singleton.
 * initSelectQualityModeViewV2 reads binding, so binding must be assigned before the call.
 */
package com.landaren.gamecloud.playcenter.main

import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import base.BaseActivity
import com.landaren.zennorio.commonlib.utils.EventBus
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.commonlib.utils.colorToHex
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.commonlib.utils.hideView
import com.landaren.zennorio.commonlib.view.ToggleViewV2
import com.landaren.zennorio.commonlib.view.dialog.ContentCountDownMessageDialog
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackOp
import com.landaren.gamecloud.playcenter.view.FloatViewManager
import databinding.MainBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import localization.Localization
import logging.Logger
import prefs.putBoolean
import prefs.putInt
import resources.R
import session.GameController
import session.LoadingDialog
import text.toSpanned
import tracking.report
import ui.clickWithTrigger
import ui.show

class MainActivity : BaseActivity(), (Any?, Any?) -> Unit {

    companion object

    /**
     * Being lateinit, reading this before it is assigned throws; every statement in
     * initSelectQualityModeViewV2 goes through it.
     */
    private lateinit var binding: MainBinding
    private var sdkHolderService: SdkHolderService? = null
    private var inputMethodManager: InputMethodManager? = null
    private var loadingDialog: LoadingDialog? = null
    private var finishing = false

    /**
     * CountDownTips and ActionTips pass the same arguments to ToastConfig except tipType, 1 here
     * and 15 below.
     */
    inner class CountDownTips : ToastConfig(
        null,
        null,
        null,
        removeCondition = null,
        tipType = 1,
    )

    inner class ActionTips : ToastConfig(
        null,
        null,
        null,
        removeCondition = null,
        tipType = 15,
    )

    private var countDownStartTime = 0L

    private var gradientDrawable: GradientDrawable? = null

    private var countDownDialog: ContentCountDownMessageDialog? = null

    private var dispatchCostMethod: Int? = null
    private var hasPendingCheck: Boolean = false

    private var gameLoaded: Boolean = false

    private var retryCount = 0

    private var hasCard = false

    internal var gameController: GameController? = null
    /**
     * Reading this lazy the first time creates the GameController and also stores it in
     * gameController, so that field stays null until this lazy is first read.
     */
    private val gameControllerLazy = lazy {
        GameController().apply {
            gameController = this
        }
    }

    /**
     * The scope is created on first access and runs its work on the IO dispatcher.
     */
    private val scope = lazy {
        CoroutineScope(Dispatchers.IO)
    }

    private var isFirstLaunch = true

    private var state = 1

    private val busSubscriber = EventBus.Subscriber()

    /**
     * Any queued tips are dropped whenever the quality panel is opened.
     */
    private val tipsQueue = ArrayList<ToastConfig>()

    private lateinit var topTipsViewType: TopTipsViewType

    private var lastTime = 0L

    fun initSelectQualityModeViewV2() {
        // The localized subtitle template is filled with the highlight color as a hex string, then
        // converted to spanned text so its markup renders styled.
        binding.mobileModeSelect.mobileModeTitleTv2c.text = Localization.format(
            "floatball_low_device_compatible_mode_subtitle",
            arrayOf(colorToHex(ContextCompat.getColor(this, R.color.text_floatball_quality_highlight)))
        ).toSpanned()

        // Each row posts its own mode code (3, 4 or 5) together with the toggle's current state,
        // so changing mode keeps the compatibility choice; for example, tapping this row with the
        // toggle on posts (3, true).
        binding.mobileModeSelect.clQualityModeHighDefinitionV2.clickWithTrigger {
            ActionType.IMAGE_QUALITY_SWITCH.report(TrackOp(0))
            viewModel.qualityModeDataV2().postValue(
                Pair(
                    3,
                    binding.mobileModeSelect.swQualityModeCompatibility.viewIsChecked()
                )
            )
            // The current net data is posted again unchanged, so its observers run once more after
            // the mode change; if it holds no value, nothing is posted.
            viewModel.netStateHolder()?.netData()?.value?.let {
                viewModel.netStateHolder()?.netData()?.postValue(it)
            }
        }

        binding.mobileModeSelect.clQualityModeLowDataV2.clickWithTrigger {
            ActionType.IMAGE_QUALITY_SWITCH.report(TrackOp(1))
            viewModel.qualityModeDataV2().postValue(
                Pair(
                    4,
                    binding.mobileModeSelect.swQualityModeCompatibility.viewIsChecked()
                )
            )
            viewModel.netStateHolder()?.netData()?.value?.let {
                viewModel.netStateHolder()?.netData()?.postValue(it)
            }
        }

        binding.mobileModeSelect.clQualityModeSuperLowDataV2.clickWithTrigger {
            ActionType.IMAGE_QUALITY_SWITCH.report(TrackOp(2))
            viewModel.qualityModeDataV2().postValue(
                Pair(
                    5,
                    binding.mobileModeSelect.swQualityModeCompatibility.viewIsChecked()
                )
            )
            viewModel.netStateHolder()?.netData()?.value?.let {
                viewModel.netStateHolder()?.netData()?.postValue(it)
            }
        }

        // Toggling keeps the current mode and falls back to 3 when no mode has been posted yet;
        // turning it on with no prior value posts (3, true).
        binding.mobileModeSelect.swQualityModeCompatibility.onCheckedChangeListener =
            object : ToggleViewV2.OnCheckedChangeListener {
                override fun onCheckedChanged(
                    view: ToggleViewV2,
                    previousChecked: Boolean,
                    checked: Boolean
                ) {
                    viewModel.qualityModeDataV2().postValue(
                        Pair(
                            viewModel.qualityModeDataV2().value?.first ?: 3,
                            checked
                        )
                    )
                }
            }

        // The back button closes the panel by posting false, keeping the existing second value or
        // 0 if there is none.
        binding.mobileModeSelect.ivSelectQualityModeBackV2.clickWithTrigger {
            viewModel.selectQualityModeData().postValue(
                Pair(false, viewModel.selectQualityModeData().value?.second ?: 0)
            )
        }

        viewModel.selectQualityModeData().observe(
            this,
            {
                Logger.log("selectQualityModeData： from $it")
                // The viewMobileMode start margin is used when its layout params carry margins,
                // otherwise 280dp in pixels; both branches below apply this value as the panel's
                // end margin.
                val mMobileModeRightSelectMargin =
                    (binding.viewMobileMode.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart
                        ?: 280.dpToPx()
                // This is kept as a lambda so it can run as the callback that follows the float
                // view hiding, or run directly.
                val localSetMarginRight = {
                    binding.mobileModeSelect.root.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        marginEnd = mMobileModeRightSelectMargin
                    }
                    binding.mobileModeSelect.root.show()
                }

                // When the panel opens, onRetry runs and queued tips are cleared. With a second
                // value of 0, the float view is hidden and the panel is shown in the hide
                // callback. Otherwise a showing float view is hidden first in the same way, while
                // a hidden one is shown after the panel.
                if (it.first) {
                    onRetry()
                    tipsQueue.clear()

                    if (it.second == 0) {
                        FloatViewManager.getInstance().hide {
                            localSetMarginRight()
                        }
                    } else {
                        if (FloatViewManager.getInstance().isShowing()) {
                            FloatViewManager.getInstance().hide {
                                localSetMarginRight()
                            }
                        } else {
                            localSetMarginRight()
                            FloatViewManager.getInstance().show()
                        }
                    }
                } else {
                    // On close, the panel is hidden and its margin reset. The net state bar is
                    // hidden only when netState currently equals 0.
                    binding.mobileModeSelect.root.hideView()
                    binding.mobileModeSelect.root.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        marginEnd = mMobileModeRightSelectMargin
                    }

                    if (viewModel.netState().value == 0) {
                        binding.llNetStateV2.hideView()
                    }

                    // A second value of 0 dismisses the float view with reason 4; any other value
                    // resumes it.
                    if (it.second == 0) {
                        FloatViewManager.getInstance().dismissWithReason(4)
                    } else {
                        FloatViewManager.getInstance().resume()
                    }
                }
            }
        )

        viewModel.qualityModeDataV2().observe(
            this,
            {
                Logger.log("qualityModeDataV2： mode $it")
                // Every emitted pair is written, so the last choice made is what stays stored
                // under these two keys.
                SPUtils.getSharedPreferences().putInt("key_quality_mode", it.first)
                SPUtils.getSharedPreferences().putBoolean("key_quality_compatible", it.second)

                // The toggle's own listener posts to qualityModeDataV2, so the switch is synced
                // here with notify = false rather than through that listener.
                binding.mobileModeSelect.swQualityModeCompatibility.setChecked(it.second, notify = false)
                // In compatible mode all three rows show the same compatibility label. Otherwise
                // the low and middle rows show the high-fps label and the high row shows the
                // low-fps label.
                if (it.second) {
                    val msString = Localization.getString("graphics_view_label_compatibility")
                    binding.mobileModeSelect.lowSelectTvb.text = msString
                    binding.mobileModeSelect.middleSelectTvb.text = msString
                    binding.mobileModeSelect.highSelectTvb.text = msString
                } else {
                    binding.mobileModeSelect.lowSelectTvb.text = Localization.getString("graphics_view_label_high_fps")
                    binding.mobileModeSelect.middleSelectTvb.text = Localization.getString("graphics_view_label_high_fps")
                    binding.mobileModeSelect.highSelectTvb.text = Localization.getString("graphics_view_label_low_fps")
                }

                // Mode 4 marks the low data option, 5 the super low data option, anything else high definition
                when (it.first) {
                    4 -> {
                        binding.mobileModeSelect.clQualityModeHighDefinitionV2.isSelected = false
                        binding.mobileModeSelect.ivQualityModeHighDefinitionCheckV2.hideView()
                        binding.mobileModeSelect.clQualityModeLowDataV2.isSelected = true
                        binding.mobileModeSelect.ivQualityModeLowDataCheckV2.show()
                        binding.mobileModeSelect.clQualityModeSuperLowDataV2.isSelected = false
                        binding.mobileModeSelect.ivQualityModeSuperLowDataCheckV2.hideView()
                    }
                    5 -> {
                        binding.mobileModeSelect.clQualityModeHighDefinitionV2.isSelected = false
                        binding.mobileModeSelect.ivQualityModeHighDefinitionCheckV2.hideView()
                        binding.mobileModeSelect.clQualityModeLowDataV2.isSelected = false
                        binding.mobileModeSelect.ivQualityModeLowDataCheckV2.hideView()
                        binding.mobileModeSelect.clQualityModeSuperLowDataV2.isSelected = true
                        binding.mobileModeSelect.ivQualityModeSuperLowDataCheckV2.show()
                    }
                    else -> {
                        // The else branch covers 3 and any other code, so each run leaves exactly
                        // one row selected with its check mark shown.
                        binding.mobileModeSelect.clQualityModeHighDefinitionV2.isSelected = true
                        binding.mobileModeSelect.ivQualityModeHighDefinitionCheckV2.show()
                        binding.mobileModeSelect.clQualityModeLowDataV2.isSelected = false
                        binding.mobileModeSelect.ivQualityModeLowDataCheckV2.hideView()
                        binding.mobileModeSelect.clQualityModeSuperLowDataV2.isSelected = false
                        binding.mobileModeSelect.ivQualityModeSuperLowDataCheckV2.hideView()
                    }
                }
            }
        )
    }

}
