/*
 * Notice dialog with an image, a title, a description, one confirm button and an optional close
 * icon. onCreate sets up a wrap-content, non-animated, immersive window, inflates the layout and
 * binds the constructor values. The confirm button calls onConfirm, while back and the close icon
 * consult canDismiss. setEnsureEnabled and setEnsureText reach into the inflated layout, so
 * onCreate must have run first. Each accessor and method defers to m__m's invocationDispatch when
 * isRedirect is true.
 */
package app.dialog2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import app.R
import app.util4.AppUtils
import app.util4.FontUtil
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 带图的说明弹窗
 */
class ImageNoticeDialog(activity: AppCompatActivity,
                        @DrawableRes private val imageResource:Int,
                        private val title:String,
                        private val desc:String,
                        private val bottomText:String,
                        private val closeable:Boolean=true
): AppCompatDialog(activity) {

    // 动作
    var onConfirm : ()->Unit = NoOpAction
        get() = when(m__m?.isRedirect("52aaf8bb", 0)) {
            // The default is NoOpAction, so confirm does nothing until a caller assigns a handler;
            // the dialog never dismisses itself on confirm.
            true  -> m__m?.invocationDispatch("52aaf8bb", 0, this)  as ()->Unit
            else  -> field
        }
        set(value) {
            if(m__m?.isRedirect("52aaf8bb", 1) == true) {
                m__m!!.invocationDispatch("52aaf8bb", 1, this, value) ; return
            }
            field = value
        }
    // 退出条件
    var canDismiss : ()->Boolean = FalseCondition
        get() = when(m__m?.isRedirect("52aaf8bb", 2)) {
            // Returning true blocks both back and the close icon; the default FalseCondition lets
            // both dismiss.
            true  -> m__m?.invocationDispatch("52aaf8bb", 2, this)  as ()->Boolean
            else  -> field
        }
        set(value) {
            if(m__m?.isRedirect("52aaf8bb", 3) == true) {
                m__m!!.invocationDispatch("52aaf8bb", 3, this, value) ; return
            }
            field = value
        }

    var backCancelable: Boolean = true
        get() = when(m__m?.isRedirect("52aaf8bb", 4)) {
            // Checked first in onBackPressed: when it is false, back is ignored whatever
            // canDismiss returns.
            true  -> m__m?.invocationDispatch("52aaf8bb", 4, this)  as Boolean
            else  -> field
        }
        set(value) {
            if(m__m?.isRedirect("52aaf8bb", 5) == true) {
                m__m!!.invocationDispatch("52aaf8bb", 5, this, value) ; return
            }
            field = value
        }

    public fun setEnsureEnabled(enable:Boolean)
    {
        if(m__m?.isRedirect("52aaf8bb", 8) == true) {
            m__m!!.invocationDispatch("52aaf8bb", 8, this, enable) ; return
        }
        // Only the alpha changes, to 1 or 0.6, and the button stays clickable either way. The !!
        // throws if this is called before onCreate has set the layout.
        findViewById<TextView>(R.id.csbt_ensure)!!.alpha = if(enable) 1F else 0.6F
    }

    public fun setEnsureText(text:String)
    {
        if(m__m?.isRedirect("52aaf8bb", 9) == true) {
            m__m!!.invocationDispatch("52aaf8bb", 9, this, text) ; return
        }
        findViewById<TextView>(R.id.csbt_ensure)!!.text = text
    }

    override fun onAttachedToWindow() {
        if(m__m?.isRedirect("52aaf8bb", 10) == true) {
            m__m!!.invocationDispatch("52aaf8bb", 10, this)  ; return 
        }
        super.onAttachedToWindow()
        // Runs after onCreate has set the layout, so the inflated views are already under the
        // decor view passed to FontUtil.
        window?.decorView?.let { FontUtil.applyCustomFont(it) }
    }

    override fun onBackPressed() {
        if(m__m?.isRedirect("52aaf8bb", 7) == true) {
            m__m!!.invocationDispatch("52aaf8bb", 7, this)  ; return 
        }
        // Example: backCancelable true and canDismiss false give true && true, so super cancels
        // the dialog; canDismiss true or backCancelable false leaves it open.
        if(backCancelable && !canDismiss()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if(m__m?.isRedirect("52aaf8bb", 6) == true) {
            m__m!!.invocationDispatch("52aaf8bb", 6, this, savedInstanceState)  ; return 
        }
        super.onCreate(savedInstanceState)
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.NoAnimationDialog)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // Wrap-content keeps the window to the layout's own bounds, unlike the full-screen
            // blur dialogs.
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        // Touches outside never dismiss, so back and the close icon are the only user dismiss
        // paths, and both go through canDismiss.
        setCanceledOnTouchOutside(false)
        // Hides the status and navigation bars and lays content out behind them; IMMERSIVE keeps
        // the bars hidden until the user swipes from an edge.
        window!!.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)

        // Must come before the findViewById calls below, which throw through !! if the layout
        // lacks one of the ids.
        setContentView(R.layout.image_notice_dialog_layout)

        findViewById<TextView>(R.id.csbt_ensure)!!.apply {
            // The click reads onConfirm at click time, so the handler may be assigned after the
            // dialog is shown.
            AppUtils.setSafeClickListener(this) {
                if(m__m?.isRedirect("-82d8eee", 0) == true) {
                    m__m!!.invocationDispatch("-82d8eee", 0, this)  ; return@setSafeClickListener
                }
                this@ImageNoticeDialog.onConfirm()
            }
        }
        findViewById<ImageView>(R.id.iv_image)!!.setImageResource(imageResource)
        findViewById<TextView>(R.id.tv_title)!!.text = title
        findViewById<TextView>(R.id.tv_desc)!!.text = desc
        findViewById<TextView>(R.id.csbt_ensure)!!.text = bottomText

        // Hiding the icon still leaves the listener below attached, but a gone view cannot be
        // tapped.
        if(!closeable)
        {
            findViewById<ImageView>(R.id.iv_close)!!.apply {
                AppUtils.setGone(this)
            }
        }

        findViewById<ImageView>(R.id.iv_close)!!.apply {
            AppUtils.setSafeClickListener(this){
                if(m__m?.isRedirect("-82d8eed", 0) == true) {
                    m__m!!.invocationDispatch("-82d8eed", 0, this)  ; return@setSafeClickListener
                }
                if (!canDismiss()) dismiss()
            }
        }
    }

    private object NoOpAction : () -> Unit {

        override fun invoke() {
            // Unless redirected, the body is empty, so the default confirm action does nothing.
            if(m__m?.isRedirect("-16d4758b", 0) == true) {
                m__m!!.invocationDispatch("-16d4758b", 0, this)  ; return 
            }
        }

        @JvmField
        var m__m: RuntimeDirector? = null    }

    private object FalseCondition : () -> Boolean {

        /**
         * Always false unless redirected, so by default nothing blocks dismissal.
         */
        override fun invoke() = when(m__m?.isRedirect("-580f732f", 0)) {
            true  -> m__m?.invocationDispatch("-580f732f", 0, this)  as Boolean
            else  -> false
        }

        @JvmField
        var m__m: RuntimeDirector? = null    }

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null    }
}
