/*
 * Shows a non-cancelable dialog with two buttons: one saves the current time in shared preferences
 * under lastCloseTimeKey and dismisses the dialog, the other opens the system notification
 * settings through the owning activity. Each override and each click handler first reads its own
 * class's m__m RuntimeDirector. If that director is set and isRedirect returns true, the call goes
 * to invocationDispatch and the local body is skipped. onCreate builds the binding and attaches
 * both debounced click handlers. onAttachedToWindow passes the decor view to
 * StatusBarHelper.adjustPadding.
 */
package app.ui

import app.util4.putLong
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import app.databinding.CloseNotificationBinding
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.tools.StatusBarHelper
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.commonlib.utils.openNotificationSettings
import com.landaren.zennorio.commonlib.utils.setDebouncedClick
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * act is kept as an AppCompatActivity, not just used as the dialog context, because
 * OpenNotificationClick calls openNotificationSettings on it.
 */
class CloseNotificationDialog(
    private val act: AppCompatActivity
) : AppCompatDialog(act) {
    /**
     * Assigned only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: CloseNotificationBinding

    override fun onAttachedToWindow() {
        val runtimeDirector = m__m
        // When redirected, super.onAttachedToWindow is not called either, so the dispatched code
        // replaces the whole method.
        if (runtimeDirector != null && runtimeDirector.isRedirect("7cac09b2", 1)) {
            runtimeDirector.invocationDispatch("7cac09b2", 1, this, *EmptyArgs.EMPTY)
            return
        }
        super.onAttachedToWindow()
        window?.decorView?.let {
            StatusBarHelper.adjustPadding(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("7cac09b2", 0)) {
            runtimeDirector.invocationDispatch("7cac09b2", 0, this, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        // The decor view is passed only as the layout-params parent; attachToRoot is false because
        // setContentView adds the root. If the window is null, the parent is null too.
        val from = CloseNotificationBinding.inflate(layoutInflater, window?.decorView as? ViewGroup, false)
        binding = from
        setContentView(from.root)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back press and outside taps do nothing; only CloseClick dismisses. The settings button
        // leaves the dialog showing.
        setCancelable(false)
        binding.btnCloseDialog.setDebouncedClick(CloseClick(this))
        binding.btnOpenNotification.setDebouncedClick(OpenNotificationClick(this))
    }

    companion object {
        /**
         * Holds the epoch-millisecond time written by CloseClick.
         */
        const val lastCloseTimeKey = "key_last_time_close"

        // Hotfix patch dispatcher
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * A separate handler object with its own m__m, so it can be redirected independently of the
     * dialog's methods.
     */
    private class CloseClick(
        val dialog: CloseNotificationDialog
    ) : () -> Unit {
        override fun invoke() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-46121046", 0)) {
                runtimeDirector.invocationDispatch("-46121046", 0, this, *EmptyArgs.EMPTY)
                return
            }
            // The time is stored before dismiss, so it is recorded even though the dialog then
            // closes.
            SPUtils.getSharedPreferences().putLong(lastCloseTimeKey, System.currentTimeMillis())
            dialog.dismiss()
        }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    private class OpenNotificationClick(
        val dialog: CloseNotificationDialog
    ) : () -> Unit {
        override fun invoke() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-46121045", 0)) {
                runtimeDirector.invocationDispatch("-46121045", 0, this, *EmptyArgs.EMPTY)
            } else {
                dialog.act.openNotificationSettings()
            }
        }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }
}
