/*
 * Provides shared setup for SDK holders. init casts the given ViewModel to MainViewModel, clears
 * earlier state, and stores the transaction number, the super-resolution flag and a new
 * ReconnectManager. It then observes bitrate choices and applies them through setBitrate. Every
 * override first asks the companion's RuntimeDirector whether to redirect this method's key; if it
 * does, the arguments go to invocationDispatch and the local body is skipped. Without redirection,
 * the other overrides return false or do nothing.
 */
package com.landaren.gamecloud.playcenter.third

import android.view.KeyEvent
import android.view.MotionEvent
import androidx.lifecycle.ViewModel
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.gamecloud.playcenter.entity.FloatMlRecyclerViewBean
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import config.ConfigManager
import hotfix.EmptyArgs
import logging.Logger
import prefs.SpUtils
import session.GameSessionInfo

abstract class BaseSdkHolder : SdkHolderService {

    /**
     * Taken from init's transNo; stays null until init gets a MainViewModel.
     */
    var mDispatchTransNo: String? = null
    var mEnableSuperResolution: Boolean = false
    var mMainViewModel: MainViewModel? = null
    /**
     * A new one is built on each successful init, bound to the current view model and this holder.
     */
    var mReconnectManager: ReconnectManager? = null

    override fun init(viewModel: ViewModel, transNo: String, enableSuperResolution: Boolean) {
        val runtimeDirector = runtimeDirector
        // When redirected, init is delegated as a whole, so no field below is touched.
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 43)) {
            runtimeDirector.invocationDispatch("6983c11c", 43, this, viewModel, transNo, enableSuperResolution)
            return
        }
        // Any other ViewModel type makes init return before resetMemberVariable, so state from the
        // previous init is kept.
        val mainViewModel = (viewModel as? MainViewModel) ?: return
        // Clears the previous session's members before the new values are stored.
        resetMemberVariable()
        mMainViewModel = mainViewModel
        mDispatchTransNo = transNo
        mEnableSuperResolution = enableSuperResolution
        mReconnectManager = ReconnectManager(mainViewModel, this)
        mMainViewModel?.let { currentViewModel ->
            // Apply the bitrate chosen in the floating menu, honouring the last selected quality mode
            currentViewModel.getBitrateLiveData().observe(currentViewModel.getActivity()) { bean: FloatMlRecyclerViewBean ->
                Logger.log("设置码率：$bean")
                // The top value is recorded before the mode check, so it is saved in every branch.
                GameSessionInfo.setBitrateTop(bean.top)
                // Mode 1 and any unlisted value use the bean's own range. Mode 2 swaps in the
                // configured fluent floor: bean 2000/8000 with fluentBottom 1000 gives
                // setBitrate(1000, 8000). If no bitrate config exists, mode 2 falls back to the
                // bean's range.
                when (SpUtils.getInt(activity, "mihoyo_app_last_select_quality_mode")) {
                    1 -> setBitrate(bean.bottom, bean.top)
                    2 -> ConfigManager.getBitrateConfig()?.let { config ->
                        setBitrate(config.fluentBottom, bean.top)
                    } ?: setBitrate(bean.bottom, bean.top)
                    else -> setBitrate(bean.bottom, bean.top)
                }
            }
        }
        // Runs only after the observer is registered, and only when the cast above succeeded.
        openAutoReconnectServer(false)
        setVideoScreen(0)
    }

    override fun uninstallPlugin() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 45)) {
            runtimeDirector.invocationDispatch("6983c11c", 45, this, *EmptyArgs.EMPTY)
            return
        }
    }

    //版本升级弹框回调时通知小包选择时
    override fun showCloudSdkPatchDialogCallback() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 49)) {
            runtimeDirector.invocationDispatch("6983c11c", 49, this, *EmptyArgs.EMPTY)
            return
        }
    }

    //是否可以小包版本升级提示
    override fun canCloudSdkPatchAlert(): Boolean {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 48)) {
            // The redirected result is cast to Boolean; a null or non-Boolean result throws here.
            return runtimeDirector.invocationDispatch("6983c11c", 48, this, *EmptyArgs.EMPTY)
                    as Boolean
        }
        // Unless redirected, the patch upgrade alert is never allowed.
        return false
    }

    override fun processKeyEvent(event: KeyEvent): Boolean {
        val runtimeDirector = runtimeDirector
        // Returning false reports the key event as unhandled.
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 100)) {
            return runtimeDirector.invocationDispatch("6983c11c", 100, this, event) as Boolean
        }
        return false
    }

    override fun processGenericMotionEvent(event: MotionEvent): Boolean {
        val runtimeDirector = runtimeDirector
        // As with key events, the motion event counts as unhandled unless the director takes it.
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 99)) {
            return runtimeDirector.invocationDispatch("6983c11c", 99, this, event) as Boolean
        }
        return false
    }

    override fun cloudSdkExitGame() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 101)) {
            runtimeDirector.invocationDispatch("6983c11c", 101, this, *EmptyArgs.EMPTY)
            return
        }
    }

    override fun rfInterfereNotice() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 103)) {
            runtimeDirector.invocationDispatch("6983c11c", 103, this, *EmptyArgs.EMPTY)
            return
        }
    }

    /**
     * The nested companion holds its own RuntimeDirector field, separate from the outer class's.
     */
    data class WebViewInfo(val name: String, val url: String, val isFullscreen: Boolean) {
        companion object {
            var runtimeDirector: RuntimeDirector? = null
        }
    }

    companion object {
        /**
         * Shared by all instances; while null, every method runs its local body.
         */
        var runtimeDirector: RuntimeDirector? = null
    }
}
