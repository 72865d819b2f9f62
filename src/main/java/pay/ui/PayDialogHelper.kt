/*
 * Opens the pay dialog for an AppCompatActivity and holds the state that dialog is given through
 * this helper: the pay result callback and an integer pay state. showPayDialog first stores the
 * caller's callback in onPayResult and only then builds a PayDialog that receives this helper
 * itself. When the dialog closes, the payState current at that moment is passed to the caller's
 * dismiss handler. Each member first offers its call to runtimeDirector and runs its own body only
 * when that index is not redirected.
 */
package pay.ui

import app.pay.PayViewModel
import android.content.Context
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import com.landaren.zennorio.interfaces.pay.PayResult
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import paydialog.PayDialog
import java.io.Serializable

class PayDialogHelper : Serializable {
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
        /**
         * Fixed so that serialized instances keep matching this class across builds while the
         * fields stay compatible.
         */
        private const val serialVersionUID = 7247714666080613254L
        internal const val HOLDER_KEY = "holder_key"
        internal const val API_VERSION_1 = "v1"
        internal const val API_VERSION_2 = "v2"
    }

    /**
     * Defaults to a no-op, so it is never null. Each showPayDialog call replaces it, so on a
     * shared helper the latest dialog's callback wins.
     */
    var onPayResult: (result: PayResult) -> Unit = EmptyPayResultCallback
        get() {
            runtimeDirector?.let {
                if (it.isRedirect("-23f63d85", 0)) {
                    return it.invocationDispatch("-23f63d85", 0, this, *EmptyArgs.EMPTY) as (result: PayResult) -> Unit
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let {
                if (it.isRedirect("-23f63d85", 1)) {
                    it.invocationDispatch("-23f63d85", 1, this, value)
                    return
                }
            }
            field = value
        }
    /**
     * Starts at 0 and is not changed anywhere in this class; whatever value it holds when a dialog
     * closes is what dialogOnDismiss receives.
     */
    var payState: Int = 0
        get() {
            runtimeDirector?.let {
                if (it.isRedirect("-23f63d85", 2)) {
                    return it.invocationDispatch("-23f63d85", 2, this, *EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let {
                if (it.isRedirect("-23f63d85", 3)) {
                    it.invocationDispatch("-23f63d85", 3, this, value)
                    return
                }
            }
            field = value
        }


    /**
     * dialogOnDismiss and source have no defaults but follow defaulted parameters, so a caller
     * that omits callback or dialogOnTouch must pass them by name. Reusing one helper for two
     * dialogs makes them share one onPayResult and one payState.
     */
    fun showPayDialog(
        context: Context,
        payViewModel: PayViewModel,
        callback: (result: PayResult) -> Unit = EmptyDismissCallback,
        dialogOnTouch: (MotionEvent) -> Unit = EmptyTouchCallback,
        dialogOnDismiss: (Int) -> Unit,
        source: TrackPlayerRecharge.Source
    ) {
        runtimeDirector?.let {
            if (it.isRedirect("-23f63d85", 4)) {
                it.invocationDispatch(
                    "-23f63d85",
                    4,
                    this,
                    context,
                    payViewModel,
                    callback,
                    dialogOnTouch,
                    dialogOnDismiss,
                    source
                )
                return
            }
        }
        onPayResult = callback
        showAppCompatDialog(context, payViewModel, dialogOnTouch, dialogOnDismiss, source)
    }

    /**
     * Reached only through showPayDialog, so onPayResult is already set when the dialog is built.
     */
    private fun showAppCompatDialog(
        context: Context,
        payViewModel: PayViewModel,
        dialogOnTouch: (event: MotionEvent) -> Unit,
        dialogOnDismiss: (Int) -> Unit,
        source: TrackPlayerRecharge.Source
    ) {
        runtimeDirector?.let {
            if (it.isRedirect("-23f63d85", 6)) {
                it.invocationDispatch(
                    "-23f63d85",
                    6,
                    this,
                    context,
                    payViewModel,
                    dialogOnTouch,
                    dialogOnDismiss,
                    source
                )
                return
            }
        }
        // Any other Context, such as an application context, throws a RuntimeException before a
        // dialog is created.
        if (context !is AppCompatActivity) {
            throw RuntimeException("非全屏幕的支付界面需要一个AppCompatActivity")
        } else {
            // Each call builds a new dialog, so calling twice shows two dialogs. On closing, the
            // dialog hands payState to dialogOnDismiss.
            PayDialog(context, payViewModel, this, dialogOnTouch, { dialogOnDismiss(payState) }, mSource = source)
                .show()
        }
    }

    /**
     * Serves as the default for onPayResult; invoking it does nothing beyond the redirect check.
     */
    private object EmptyPayResultCallback : (PayResult) -> Unit {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        override fun invoke(result: PayResult) {
            runtimeDirector?.let { rd ->
                if (rd.isRedirect("2d61bd5b", 0)) {
                    rd.invocationDispatch("2d61bd5b", 0, this, result)
                    return
                }
            }
        }
    }

    /**
     * Serves as the default for showPayDialog's callback and is also a no-op; passing it replaces
     * onPayResult with a callback that ignores results.
     */
    private object EmptyDismissCallback : (PayResult) -> Unit {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        override fun invoke(result: PayResult) {
            runtimeDirector?.let { rd ->
                if (rd.isRedirect("18955bcc", 0)) {
                    rd.invocationDispatch("18955bcc", 0, this, result)
                    return
                }
            }
        }
    }

    /**
     * Serves as the default touch handler and ignores every MotionEvent it is given.
     */
    private object EmptyTouchCallback : (MotionEvent) -> Unit {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        override fun invoke(event: MotionEvent) {
            runtimeDirector?.let {
                if (it.isRedirect("18955bcd", 0)) {
                    it.invocationDispatch("18955bcd", 0, this, event)
                    return
                }
            }
        }
    }
}
