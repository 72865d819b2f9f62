/*
 * Shows a tip dialog with a title, a message and a close button. Callers store the title and
 * message through the setters. onCreate inflates the layout, applies any configured background and
 * wires the close button to dismiss; onAttachedToWindow then copies the stored text into the
 * views, applies the custom font and posts an event. Every method first checks the companion
 * RuntimeDirector and hands the call to invocationDispatch when it redirects.
 */
package app.dialog2

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.zennorio.scaffold.customize.CustomizeHolder
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.log.Logger
import res.R
import app.util4.EventBus
import app.util4.FontUtil
import app.util4.AppUtils.dp2px
import app.util4.AppUtils.setSafeClickListener

class TipDialog(activity: AppCompatActivity) : ImmersiveContainer(activity) {

    private val hostActivity = activity

    /**
     * Title and message both default to empty and are copied into the views only on attach, so
     * values set while the dialog is on screen do not appear until it attaches again.
     */
    private var title: String = ""

    private var message: CharSequence = ""

    override fun onAttachedToWindow() {
        m__m?.let {
            if (it.isRedirect("12233743", 4)) {
                it.invocationDispatch("12233743", 4, this, EmptyArgs.EMPTY)
                return
            }
        }
        super.onAttachedToWindow()
        // The content view is already set here, because show() creates the dialog before attaching
        // its window; the !! throws if the layout lacks these ids.
        findViewById<TextView>(R.id.tvTitle)!!.text = title
        findViewById<TextView>(R.id.tvContent)!!.text = message
        window?.decorView?.let { FontUtil.applyCustomFont(it) }
        // An EmptyListener attach signal is posted every time the dialog attaches to a window.
        EventBus.post(EmptyListener())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        m__m?.let {
            if (it.isRedirect("12233743", 5)) {
                it.invocationDispatch("12233743", 5, this, savedInstanceState)
                return
            }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_layout_tip)

        // parseColor throws on a malformed solid string, and radius needs four entries, each
        // giving the x and y radius of one corner in GradientDrawable order.
        CustomizeHolder.getConfig()?.dialog?.background?.let {
            val background = GradientDrawable().apply {
                setColor(Color.parseColor(it.solid))
                cornerRadii = floatArrayOf(
                    dp2px(it.radius[0]).toFloat(), dp2px(it.radius[0]).toFloat(), dp2px(it.radius[1]).toFloat(), dp2px(it.radius[1]).toFloat(),
                    dp2px(it.radius[2]).toFloat(), dp2px(it.radius[2]).toFloat(), dp2px(it.radius[3]).toFloat(), dp2px(it.radius[3]).toFloat()
                )
            }
            findViewById<ConstraintLayout>(R.id.rootLayout)!!.background = background
        }

        window?.setBackgroundDrawableResource(R.color.transparent)

        window?.setWindowAnimations(R.style.NoAnimationDialog)

        // The close button only dismisses; no caller callback is offered for it.
        setSafeClickListener(findViewById<ImageView>(R.id.btnClose)!!) {
            dismiss()
        }
    }


    /**
     * 解决dialog获得焦点时decor view未布局的问题
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        m__m?.let {
            if (it.isRedirect("12233743", 6)) {
                it.invocationDispatch("12233743", 6, this, hasFocus)
                return
            }
        }
        super.onWindowFocusChanged(hasFocus)
        // Only a focus gain leads to the zero-size check and the layout request.
        if (!hasFocus) return

        window?.apply {
            val rootView = this.decorView
            if (rootView.height == 0 || rootView.width == 0) {
                Logger.debug("Dialog decor view should layout!")
                rootView.requestLayout()
            }
        }
    }

    fun getMessage(): CharSequence {
        m__m?.let {
            if (it.isRedirect("12233743", 2)) {
                return it.invocationDispatch("12233743", 2, this, EmptyArgs.EMPTY) as CharSequence
            }
        }
        return message
    }

    /**
     * Stores the text only; calling this while the dialog is shown does not touch tvContent.
     */
    fun setMessage(msg: CharSequence) {
        m__m?.let {
            if (it.isRedirect("12233743", 3)) {
                it.invocationDispatch("12233743", 3, this, msg)
                return
            }
        }
        this.message = msg
    }

    fun getTitle(): String {
        m__m?.let {
            if (it.isRedirect("12233743", 0)) {
                return it.invocationDispatch("12233743", 0, this, EmptyArgs.EMPTY) as String
            }
        }
        return title
    }

    fun setTitle(title: String) {
        m__m?.let {
            if (it.isRedirect("12233743", 1)) {
                it.invocationDispatch("12233743", 1, this, title)
                return
            }
        }
        this.title = title
    }

    /**
     * Shared by all instances; while it is null, every method runs its own body.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

    }

}
