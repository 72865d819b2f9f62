/*
 * Shows a small spinner dialog centred on screen, with optional text, dim, status bar hiding and
 * custom back handling set through the constructor. onCreate applies these options to the window
 * and the text view. onAttachedToWindow starts the spin and applies the custom font, because the
 * views exist by then. Each override first asks the shared static RuntimeDirector whether to hand
 * the call over; when it says yes, the normal body is skipped.
 */
package app.dialog2

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import app.animation.SpinAnimation
import app.resources.R
import app.util4.FontUtil
import app.util4.StatusBarUtil
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * backPressed returns true when it has handled the back press itself. noAnimation defaults to
 * true, so window transitions are off unless it is passed as false.
 */
class LoadingDialog(
    context: Context?,
    private val showDim: Boolean = true,
    private val hideStatusBar: Boolean = false,
    private val backPressed: () -> Boolean = BackPressDefault,
    @ColorInt
    private val loadingTextColor: Int = Color.WHITE,
    private val noAnimation: Boolean = true,
    private val loadingText: String = ""
) : AppCompatDialog(context) {

    override fun dismiss() {

        // When the director reports a redirect for this index, it runs the call and the usual body
        // is skipped. The same check opens every override below.
        if (m__m?.isRedirect("-5c09a7ab", 3) == true) {
            m__m?.invocationDispatch("-5c09a7ab", 3, this, *emptyArray<Any>())
            return
        }

        // Unwraps ContextWrapper layers until an AppCompatActivity is found, a non-wrapper is
        // reached, or a baseContext is null. For example, a ContextThemeWrapper around an activity
        // takes one step.
        var activity: Context = context
        while (activity !is AppCompatActivity && activity is ContextWrapper) {
            activity = activity.baseContext ?: break
        }

        // Dismissal is skipped only when the context, or the activity it wraps, is an
        // AppCompatActivity that is finishing or destroyed. Any other context dismisses normally.
        if (activity is AppCompatActivity) {
            if (activity.isFinishing || activity.isDestroyed) return
        }

        super.dismiss()
    }

    override fun onAttachedToWindow() {
        if (m__m?.isRedirect("-5c09a7ab", 4) == true) {
            m__m?.invocationDispatch("-5c09a7ab", 4, this, *emptyArray<Any>())
            return
        }
        super.onAttachedToWindow()
        //旋转loading
        findViewById<ImageView>(R.id.iv_loading)!!.startAnimation(
            SpinAnimation(
                context,
                600
            )
        )
        // Runs after attachment, so the decor view already holds the inflated layout.
        window?.decorView?.let { FontUtil.applyCustomFont(it) }
    }

    override fun onBackPressed() {

        if (m__m?.isRedirect("-5c09a7ab", 0) == true) {
            m__m?.invocationDispatch("-5c09a7ab", 0, this, *emptyArray<Any>())
            return
        }

        // A false result falls through to the base handling. Because onCreate sets the dialog
        // non-cancelable, that base handling does not close it.
        if (!backPressed.invoke()) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        if (m__m?.isRedirect("-5c09a7ab", 1) == true) {
            m__m?.invocationDispatch("-5c09a7ab", 1, this, savedInstanceState)
            return
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.http_loading_dialog_layout)
        // Blocks both back-press cancelling and outside-touch cancelling.
        setCancelable(false)
        // With no window, the method returns here, and the text and colour below are left as in
        // the layout.
        val windowSelf = window ?: return
        if (!showDim) windowSelf.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        windowSelf.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        windowSelf.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        windowSelf.setGravity(Gravity.CENTER)
        if (noAnimation) windowSelf.setWindowAnimations(R.style.NoAnimationDialog)
        if (hideStatusBar) window?.let { with(StatusBarUtil) { it.fullscreen() } }
        // An empty loadingText, the default, keeps the layout's own text.
        if (!TextUtils.isEmpty(loadingText)) findViewById<TextView>(R.id.tvLoading)!!.text =
            loadingText
        findViewById<TextView>(R.id.tvLoading)!!.setTextColor(loadingTextColor)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {

        if (m__m?.isRedirect("-5c09a7ab", 2) == true) {
            m__m?.invocationDispatch("-5c09a7ab", 2, this, hasFocus)
            return
        }

        super.onWindowFocusChanged(hasFocus)
        // Fullscreen is applied again on every focus change, because the system may show the
        // status bar again.
        if (hideStatusBar) with(StatusBarUtil) { (window ?: return).fullscreen() }
    }

    /**
     * Default back handler: it returns false unless redirected, so the dialog's base back handling
     * runs.
     */
    object BackPressDefault : () -> Boolean {

        @JvmField
        var m__m: RuntimeDirector? = null

        override fun invoke(): Boolean {

            if (m__m?.isRedirect("7fc19ba2", 0) == true) {
                return m__m?.invocationDispatch(
                    "7fc19ba2",
                    0,
                    this,
                    *emptyArray<Any>()
                ) as Boolean
            }

            return false
        }
    }

    companion object {
        /**
         * Shared by all instances; while it is null, no call is redirected.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
