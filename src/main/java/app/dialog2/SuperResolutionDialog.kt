/*
 * Shows a dialog with confirm, cancel and close controls and an optional badge, and lets the
 * caller plug in a callback for each control and hide the button row. Callers set the callbacks
 * and the hidden flag through the setters before showing. onCreate builds the view and wires each
 * control to fetch its callback through the getter at click time and then dismiss;
 * onAttachedToWindow applies the font and the hidden flag again. Every method first asks the
 * shared companion RuntimeDirector whether to redirect; if so, the call goes to invocationDispatch
 * with that method's index and the local body is skipped.
 */
package app.dialog2

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.zennorio.scaffold.customize.CustomizeHolder
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.log.Logger
import res.R
import app.util4.FontUtil
import app.util4.AppUtils.dp2px
import app.util.setGone
import app.util.show

class SuperResolutionDialog(activity: AppCompatActivity) : ImmersiveContainer(activity) {

    private val hostActivity = activity

    /**
     * Read only in onCreate and onAttachedToWindow, so changing it after both have run does not
     * hide or show a row already on screen.
     */
    private var btnListHidden = false

    /**
     * Defaults are no-op objects, so a click before any setter has run still has something to
     * invoke.
     */
    private var onCancel: () -> Unit = NoOpCancel

    private var onConfirm: () -> Unit = NoOpConfirm

    private var onClose: () -> Unit = NoOpClose

    override fun onAttachedToWindow() {
        // If the director redirects index 8, the call is handed over, and neither the super call
        // nor the font and button-row steps run.
        m__m?.let {
            if (it.isRedirect("-208603d1", 8)) {
                it.invocationDispatch("-208603d1", 8, this, EmptyArgs.EMPTY)
                return
            }
        }
        super.onAttachedToWindow()
        window?.decorView?.let { FontUtil.applyCustomFont(it) }
        // Repeats the onCreate check so that a flag set after creation but before attach still
        // hides the row; the !! throws if the layout lacks btnList.
        if (btnListHidden) findViewById<LinearLayout>(R.id.btnList)!!.setGone()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        m__m?.let {
            if (it.isRedirect("-208603d1", 9)) {
                it.invocationDispatch("-208603d1", 9, this, savedInstanceState)
                return
            }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_super_resolution_image)
        // Applies only when the customize config has a dialog background. parseColor throws on a
        // malformed solid value, and radius needs at least four entries or the indexing throws.
        CustomizeHolder.getConfig()?.dialog?.background?.let {
            val background = GradientDrawable().apply {
                setColor(Color.parseColor(it.solid))
                // Each radius entry fills both the x and y radius of one corner, in
                // GradientDrawable order: top-left, top-right, bottom-right, bottom-left. For
                // example, radius [12, 12, 0, 0] rounds only the two top corners.
                cornerRadii = floatArrayOf(
                    dp2px(it.radius[0]).toFloat(), dp2px(it.radius[0]).toFloat(), dp2px(it.radius[1]).toFloat(), dp2px(it.radius[1]).toFloat(),
                    dp2px(it.radius[2]).toFloat(), dp2px(it.radius[2]).toFloat(), dp2px(it.radius[3]).toFloat(), dp2px(it.radius[3]).toFloat()
                )
            }
            findViewById<ConstraintLayout>(R.id.rootLayout)!!.background = background
        }

        // With the window background transparent, the rootLayout drawable and its rounded corners
        // form the only visible frame.
        window?.setBackgroundDrawableResource(R.color.transparent)

        window?.setWindowAnimations(R.style.NoAnimationDialog)

        if (btnListHidden) findViewById<LinearLayout>(R.id.btnList)!!.setGone()

        // The listener is fetched through the getter on every click, so the latest setter value,
        // or a redirected result, is used; the dialog then always dismisses.
        findViewById<TextView>(R.id.confirmTv)!!.setOnClickListener {
            getOnConfirmClickListener().invoke()
            dismiss()
        }

        findViewById<TextView>(R.id.cancelTv)!!.setOnClickListener {
            getOnCancelClickListener().invoke()
            dismiss()
        }

        findViewById<ImageView>(R.id.closeIv)!!.setOnClickListener {
            getOnCloseClickListener().invoke()
            dismiss()
        }
        // When the cloud config shields this function key, the tag view is hidden; otherwise it is
        // shown explicitly, overriding the layout's own visibility.
        if (CloudConfig.isFunctionShielded(hostActivity, "cg.key_function_super_resolution_beta_badge")) {
            findViewById<TextView>(R.id.tvTag)!!.setGone()
        } else {
            findViewById<TextView>(R.id.tvTag)!!.show()
        }
    }

    /**
     * 解决dialog获得焦点时decor view未布局的问题
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        m__m?.let {
            if (it.isRedirect("-208603d1", 10)) {
                it.invocationDispatch("-208603d1", 10, this, hasFocus)
                return
            }
        }
        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) return

        window?.apply {
            val rootView = this.decorView
            // A zero in either dimension means the decor view has not been measured yet;
            // requestLayout asks for a fresh layout pass.
            if (rootView.height == 0 || rootView.width == 0) {
                Logger.debug("Dialog decor view should layout!")
                rootView.requestLayout()
            }
        }
    }

    fun isBtnListHidden(): Boolean {
        m__m?.let {
            if (it.isRedirect("-208603d1", 0)) {
                return it.invocationDispatch("-208603d1", 0, this, EmptyArgs.EMPTY) as Boolean
            }
        }
        return btnListHidden
    }

    fun getOnConfirmClickListener(): () -> Unit {
        m__m?.let {
            if (it.isRedirect("-208603d1", 2)) {
                @Suppress("UNCHECKED_CAST")
                return it.invocationDispatch("-208603d1", 2, this, EmptyArgs.EMPTY) as () -> Unit
            }
        }
        return onConfirm
    }

    /**
     * Takes effect on the next confirm click even while the dialog is showing, because the click
     * handler reads the field at click time.
     */
    fun setOnConfirmClickListener(onConfirm: () -> Unit) {
        m__m?.let {
            if (it.isRedirect("-208603d1", 3)) {
                it.invocationDispatch("-208603d1", 3, this, onConfirm)
                return
            }
        }
        this.onConfirm = onConfirm
    }

    fun getOnCancelClickListener(): () -> Unit {
        m__m?.let {
            if (it.isRedirect("-208603d1", 4)) {
                @Suppress("UNCHECKED_CAST")
                return it.invocationDispatch("-208603d1", 4, this, EmptyArgs.EMPTY) as () -> Unit
            }
        }
        return onCancel
    }

    fun setOnCancelClickListener(onCancel: () -> Unit) {
        m__m?.let {
            if (it.isRedirect("-208603d1", 5)) {
                it.invocationDispatch("-208603d1", 5, this, onCancel)
                return
            }
        }
        this.onCancel = onCancel
    }

    fun getOnCloseClickListener(): () -> Unit {
        m__m?.let {
            if (it.isRedirect("-208603d1", 6)) {
                @Suppress("UNCHECKED_CAST")
                return it.invocationDispatch("-208603d1", 6, this, EmptyArgs.EMPTY) as () -> Unit
            }
        }
        return onClose
    }

    fun setOnCloseClickListener(onClose: () -> Unit) {
        m__m?.let {
            if (it.isRedirect("-208603d1", 7)) {
                it.invocationDispatch("-208603d1", 7, this, onClose)
                return
            }
        }
        this.onClose = onClose
    }

    fun setBtnListHidden(hidden: Boolean) {
        m__m?.let {
            if (it.isRedirect("-208603d1", 1)) {
                it.invocationDispatch("-208603d1", 1, this, hidden)
                return
            }
        }
        this.btnListHidden = hidden
    }

    /**
     * Each default callback object keeps its own director field, separate from the companion's, so
     * its redirect is checked on its own; without a redirect, invoke does nothing.
     */
    private object NoOpCancel : () -> Unit {
        @JvmField
        var m__m: RuntimeDirector? = null
        public override fun invoke() {
            m__m?.let {
                if (it.isRedirect("70d273fb", 0)) {
                    it.invocationDispatch("70d273fb", 0, this, EmptyArgs.EMPTY)
                    return
                }
            }
        }
    }


    private object NoOpConfirm : () -> Unit {
        @JvmField
        var m__m: RuntimeDirector? = null
        public override fun invoke() {
            m__m?.let {
                if (it.isRedirect("-768daf63", 0)) {
                    it.invocationDispatch("-768daf63", 0, this, EmptyArgs.EMPTY)
                    return
                }
            }
        }
    }

    private object NoOpClose : () -> Unit {
        @JvmField
        var m__m: RuntimeDirector? = null
        public override fun invoke() {
            m__m?.let {
                if (it.isRedirect("1d50d765", 0)) {
                    it.invocationDispatch("1d50d765", 0, this, EmptyArgs.EMPTY)
                    return
                }
            }
        }
    }

    /**
     * A single field shared by all instances; while it is null, every method runs its own body.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
