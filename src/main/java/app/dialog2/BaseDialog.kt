/*
 * Builds a confirm/cancel dialog whose title, button labels, callbacks, width and flags are plain
 * properties read while the dialog is created and attached. onCreate installs the shared dialog
 * layout and applies an optional configured background. It also wires the three click listeners
 * and inserts any content recorded earlier through the setContentView overrides.
 * onAttachedToWindow then runs updateLayout, which picks a horizontal or stacked button row,
 * copies the stored texts into the views and caps the content height by orientation. Each member
 * first asks the static runtimeDirector whether to hand the call to invocationDispatch, and runs
 * its own body only when that check is not true.
 */
package app.dialog2

import android.app.Activity
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.landaren.zennorio.commonlib.view.MihoyoMaxHeightScrollView
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import com.zennorio.scaffold.customize.CustomizeHolder
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.language.LocaleManager
import app.log.Logger
import app.resources.R
import app.util4.AppUtils

open class BaseDialog(activity: Activity) : ImmersiveContainer(activity) {

    /**
     * Shared by every instance. While it is null, or isRedirect is not true for this class key and
     * a member's index, that member runs its own body. Otherwise the member returns or ignores the
     * result of invocationDispatch, so getters cast that result to their own type.
     */
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    /**
     * Kept so show can check whether the owning activity is finishing or destroyed before
     * displaying.
     */
    val activity: Activity = activity
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 41) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 41, this, *EmptyArgs.EMPTY) as Activity
            }
            return field
        }

    /**
     * 是否展示关闭按钮
     */
    var showClose = false
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 14) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 14, this, *EmptyArgs.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 15) == true) {
                runtimeDirector.invocationDispatch("2d8fd1f9", 15, this, value)
                return
            }
            field = value
        }

    /**
     * 是否为纵向按钮布局
     */
    var stacked = false
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 20) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 20, this, *EmptyArgs.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 21) == true) {
                runtimeDirector.invocationDispatch("2d8fd1f9", 21, this, value)
                return
            }
            field = value
        }

    private var contentView: View? = null
    private var contentParams: ViewGroup.LayoutParams? = null
    private var contentLayoutId = 0

    /**
     * Only stored here; updateLayout copies it into the title view. updateTitle writes both the
     * view and this value, while the setTitle overrides only route into this setter.
     */
    var title: String = ""
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 0) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 0, this, *EmptyArgs.EMPTY) as String
            }
            return field
        }
        set(value) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 1) == true) {
                runtimeDirector.invocationDispatch("2d8fd1f9", 1, this, value)
                return
            }
            field = value
        }

    /**
     * Both default labels are fetched through LocaleManager once, when the object is constructed,
     * so an existing dialog keeps those strings until they are set again.
     */
    var confirmText: String = LocaleManager.getText("ensure")
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 2) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 2, this, *EmptyArgs.EMPTY) as String
            }
            return field
        }
        set(value) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 3) == true) {
                runtimeDirector.invocationDispatch("2d8fd1f9", 3, this, value)
                return
            }
            field = value
        }

    /**
     * Read by updateLayout both as the label and for the width check that can force a stacked
     * layout; updateCancelText changes only the view, not this value.
     */
    var cancelText: String = LocaleManager.getText("cancel")
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 4) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 4, this, *EmptyArgs.EMPTY) as String
            }
            return field
        }
        set(value) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 5) == true) {
                runtimeDirector.invocationDispatch("2d8fd1f9", 5, this, value)
                return
            }
            field = value
        }

    /**
     * Invoked by the confirm listener before the optional dismiss; the default is a shared object
     * whose invoke does nothing unless it is redirected.
     */
    @Suppress("UNCHECKED_CAST")
    var onConfirm: () -> Unit = NoOpConfirm
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 6) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 6, this, *EmptyArgs.EMPTY) as () -> Unit
            }
            return field
        }
        set(value) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 7) == true) {
                runtimeDirector.invocationDispatch("2d8fd1f9", 7, this, value)
                return
            }
            field = value
        }

    /**
     * Same contract as onConfirm, for the cancel button.
     */
    @Suppress("UNCHECKED_CAST")
    var onCancel: () -> Unit = NoOpCancel
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 8) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 8, this, *EmptyArgs.EMPTY) as () -> Unit
            }
            return field
        }
        set(value) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 9) == true) {
                runtimeDirector.invocationDispatch("2d8fd1f9", 9, this, value)
                return
            }
            field = value
        }

    /**
     * Called by the close icon's listener, which always dismisses afterwards, whatever
     * dismissOnAction holds.
     */
    @Suppress("UNCHECKED_CAST")
    var onClose: () -> Unit = NoOpClose
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 10) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 10, this, *EmptyArgs.EMPTY) as () -> Unit
            }
            return field
        }
        set(value) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 11) == true) {
                runtimeDirector.invocationDispatch("2d8fd1f9", 11, this, value)
                return
            }
            field = value
        }

    /**
     * Read in onCreate to hide the cancel button at start, and in updateLayout, where false forces
     * the stacked layout and a 20dp bottom padding. At runtime, change it through
     * updateCancelVisible so the view and layout follow.
     */
    var cancelVisible = true
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 12) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 12, this, *EmptyArgs.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 13) == true) {
                runtimeDirector.invocationDispatch("2d8fd1f9", 13, this, value)
                return
            }
            field = value
        }

    /**
     * Applied only in updateLayout, as VISIBLE or GONE on the title view.
     */
    var titleVisible = true
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 16) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 16, this, *EmptyArgs.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 17) == true) {
                runtimeDirector.invocationDispatch("2d8fd1f9", 17, this, value)
                return
            }
            field = value
        }

    /**
     * When true, confirm and cancel clicks dismiss the dialog after their callback; false leaves
     * it open after the callback returns.
     */
    var dismissOnAction = true
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 18) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 18, this, *EmptyArgs.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 19) == true) {
                runtimeDirector.invocationDispatch("2d8fd1f9", 19, this, value)
                return
            }
            field = value
        }

    /**
     * Pixel width given to the root layout at the end of every updateLayout; the default converts
     * 285dp once, at construction.
     */
    var widthPx = AppUtils.dp2px(285)
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 22) == true) {
                return runtimeDirector.invocationDispatch("2d8fd1f9", 22, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("2d8fd1f9", 23) == true) {
                runtimeDirector.invocationDispatch("2d8fd1f9", 23, this, value)
                return
            }
            field = value
        }

    /**
     * Runs once, as the last step of onCreate, when the frame and any custom content already
     * exist.
     */
    private var onInit: () -> Unit = NoOpInit

    /**
     * Must be set before the dialog is created, because onCreate invokes the stored value only
     * once.
     */
    fun setOnInit(onInit: () -> Unit) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 34) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 34, this, onInit)
            return
        }
        this.onInit = onInit
    }

    /**
     * Keeps the view's visibility, the stored flag and the layout choice in step. With visible =
     * false the row switches to the stacked layout, since updateLayout treats a hidden cancel
     * button as a reason to stack.
     */
    fun updateCancelVisible(visible: Boolean) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 31) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 31, this, visible)
            return
        }

        findViewById<TextView>(R.id.cancelTv)!!.visibility = if (visible) View.VISIBLE else View.GONE
        cancelVisible = visible
        updateLayout()
    }

    // Buttons are stacked vertically when forced, when a label is too wide or when cancel is hidden.
    private fun updateLayout() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 32) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 32, this, *EmptyArgs.EMPTY)
            return
        }
        // Example: stacked false, cancelVisible true and both labels measuring 84 or less take the
        // horizontal branch. Setting stacked true, hiding cancel, or a label whose measured width
        // is over 84 takes this branch.
        if (stacked || isTextTooWide(confirmText, 84) || isTextTooWide(cancelText, 84) || !cancelVisible) {
            findViewById<LinearLayout>(R.id.btnList)!!.orientation = LinearLayout.VERTICAL

            // Stacked buttons fill the row width, are 40dp tall and have 15dp side margins. The
            // cast requires the buttons' parent to give them margin layout params.
            findViewById<TextView>(R.id.confirmTv)!!.layoutParams = (findViewById<TextView>(R.id.confirmTv)!!.layoutParams as ViewGroup.MarginLayoutParams)
                .also {
                    it.width = ViewGroup.LayoutParams.MATCH_PARENT
                    it.height = AppUtils.dp2px(40)
                    it.marginEnd = AppUtils.dp2px(15)
                    it.marginStart = AppUtils.dp2px(15)
                }

            // Cancel also gets 7dp top and bottom margins, spacing it below confirm and above the
            // bottom edge.
            findViewById<TextView>(R.id.cancelTv)!!.layoutParams = (findViewById<TextView>(R.id.cancelTv)!!.layoutParams as ViewGroup.MarginLayoutParams)
                .also {
                    it.width = ViewGroup.LayoutParams.MATCH_PARENT
                    it.height = AppUtils.dp2px(40)
                    it.marginEnd = AppUtils.dp2px(15)
                    it.marginStart = AppUtils.dp2px(15)
                    it.topMargin = AppUtils.dp2px(7)
                    it.bottomMargin = AppUtils.dp2px(7)
                }
            // The cancel button loses its background, and on API 23 and above, where
            // View.foreground exists, its foreground. Only its text remains, coloured by a
            // pressed/unpressed state list.
            findViewById<TextView>(R.id.cancelTv)!!.run {
                background = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    foreground = null
                }
                setTextColor(
                    ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(-android.R.attr.state_pressed)),
                        intArrayOf(
                            ContextCompat.getColor(context, R.color.text_brand_4_pressed),
                            ContextCompat.getColor(context, R.color.text_brand_4)
                        )
                    )
                )
            }
            // With cancel hidden, the root gets a 20dp bottom padding. With cancel shown, the
            // padding is 0 and the cancel button's 7dp bottom margin is the only space below it.
            if (!cancelVisible) {
                findViewById<ConstraintLayout>(R.id.rootLayout)!!.setPadding(
                    findViewById<ConstraintLayout>(R.id.rootLayout)!!.paddingLeft,
                    findViewById<ConstraintLayout>(R.id.rootLayout)!!.paddingTop,
                    findViewById<ConstraintLayout>(R.id.rootLayout)!!.paddingRight,
                    AppUtils.dp2px(20)
                )
            } else {
                findViewById<ConstraintLayout>(R.id.rootLayout)!!.setPadding(
                    findViewById<ConstraintLayout>(R.id.rootLayout)!!.paddingLeft,
                    findViewById<ConstraintLayout>(R.id.rootLayout)!!.paddingTop,
                    findViewById<ConstraintLayout>(R.id.rootLayout)!!.paddingRight,
                    0
                )
            }
        } else {
            // The horizontal row keeps a 20dp bottom padding; only orientation and padding are set
            // in this branch.
            findViewById<LinearLayout>(R.id.btnList)!!.orientation = LinearLayout.HORIZONTAL
            findViewById<ConstraintLayout>(R.id.rootLayout)!!.setPadding(
                findViewById<ConstraintLayout>(R.id.rootLayout)!!.paddingLeft,
                findViewById<ConstraintLayout>(R.id.rootLayout)!!.paddingTop,
                findViewById<ConstraintLayout>(R.id.rootLayout)!!.paddingRight,
                AppUtils.dp2px(20)
            )
        }

        // The texts are copied from the stored properties on every pass, so values set before
        // attachment appear once updateLayout runs.
        findViewById<TextView>(R.id.titleTv)!!.run {
            visibility = if (titleVisible) View.VISIBLE else View.GONE
            text = title
        }
        findViewById<TextView>(R.id.confirmTv)!!.text = confirmText
        findViewById<TextView>(R.id.cancelTv)!!.text = cancelText

        // Portrait caps the scrollable content at 210dp. Landscape caps it at screen height minus
        // 200dp, clamped to 0: a 1080px screen at density 2 gives 1080 − 400 = 680px. Any other
        // orientation value leaves the previous cap in place.
        when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                findViewById<MihoyoMaxHeightScrollView>(R.id.contentLayoutParent)!!.apply {
                    mMaxHeight = AppUtils.dp2px(210)
                }
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                findViewById<MihoyoMaxHeightScrollView>(R.id.contentLayoutParent)!!.apply {
                    mMaxHeight = (AppUtils.screenHeight - AppUtils.dp2px(200)).coerceAtLeast(0)
                }
            }
        }
        // Assigning layoutParams back, rather than only mutating them, makes the view request a
        // new layout with the new width.
        findViewById<ConstraintLayout>(R.id.rootLayout)!!.layoutParams = findViewById<ConstraintLayout>(R.id.rootLayout)!!.layoutParams.also {
            it.width = widthPx
        }
    }

    /**
     * Gives each child of the button row that has LinearLayout params a weight of 1, so they share
     * the row width equally, and sets 20dp side padding on the row. It needs the dialog layout
     * from onCreate, otherwise the non-null assertion on findViewById throws.
     */
    fun layoutButtons() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 25) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 25, this, *EmptyArgs.EMPTY)
            return
        }

        findViewById<LinearLayout>(R.id.btnList)!!.run {
            children.forEach { view ->
                (view.layoutParams as? LinearLayout.LayoutParams)?.let {
                    it.weight = 1f
                    view.layoutParams = it
                }
            }
        }

        findViewById<LinearLayout>(R.id.btnList)!!.setPadding(
            AppUtils.dp2px(20),
            0,
            AppUtils.dp2px(20),
            0,
        )
    }

    /**
     * Updates only the visible label; the cancelText property keeps its old value, and a later
     * updateLayout pass writes that stored value into the view again.
     */
    fun updateCancelText(cancelText: String) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 27) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 27, this, cancelText)
            return
        }
        findViewById<TextView>(R.id.cancelTv)!!.text = cancelText
    }

    /**
     * Like updateCancelText, this changes the confirm view but not confirmText, so updateLayout
     * later restores the stored text.
     */
    fun updateConfirmText(confirmText: String) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 28) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 28, this, confirmText)
            return
        }
        findViewById<TextView>(R.id.confirmTv)!!.text = confirmText
    }

    /**
     * Unlike the two label methods, this also stores the value, so it survives the next
     * updateLayout pass.
     */
    fun updateTitle(title: String) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 29) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 29, this, title)
            return
        }
        findViewById<TextView>(R.id.titleTv)!!.text = title
        this.title = title
    }

    /**
     * Measures the text with a new Paint at its default text size, not the button's own paint. It
     * returns true only when the bounds width in pixels is greater than the widthDp number as
     * given; an empty string gives width 0, so false.
     */
    fun isTextTooWide(text: String, widthDp: Int): Boolean {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 30) == true) {
            return runtimeDirector.invocationDispatch("2d8fd1f9", 30, this, text, widthDp) as Boolean
        }
        val paint = Paint()
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)

        val textWidth = rect.width()
        Logger.debug("text width = $textWidth")
        return textWidth > widthDp
    }

    /**
     * Layout choices wait until attachment, when properties set between construction and show hold
     * their final values and the views built in onCreate exist.
     */
    override fun onAttachedToWindow() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 33) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 33, this, *EmptyArgs.EMPTY)
            return
        }
        super.onAttachedToWindow()
        updateLayout()
    }

    /**
     * Runs before onAttachedToWindow, so updateLayout always finds the views created here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 26) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 26, this, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        // Calls the superclass version to install the dialog frame, bypassing this class's
        // overrides, which only record caller content.
        super.setContentView(R.layout.dialog_base)

        // Optional custom background. solid goes through Color.parseColor, which throws on an
        // unrecognised string, and radius needs at least four dp values for top-left, top-right,
        // bottom-right and bottom-left, each used for both radii of its corner. If config, dialog
        // or background is null, the layout's own background stays.
        CustomizeHolder.getConfig()?.run {
            dialog?.run {
                background?.let {
                    findViewById<ConstraintLayout>(R.id.rootLayout)!!.background = GradientDrawable().apply {
                        setColor(Color.parseColor(it.solid))
                        cornerRadii = floatArrayOf(
                            AppUtils.dp2px(it.radius[0]).toFloat(),
                            AppUtils.dp2px(it.radius[0]).toFloat(),
                            AppUtils.dp2px(it.radius[1]).toFloat(),
                            AppUtils.dp2px(it.radius[1]).toFloat(),
                            AppUtils.dp2px(it.radius[2]).toFloat(),
                            AppUtils.dp2px(it.radius[2]).toFloat(),
                            AppUtils.dp2px(it.radius[3]).toFloat(),
                            AppUtils.dp2px(it.radius[3]).toFloat(),
                        )
                    }
                }

            }
        }

        // A transparent window background leaves only the root layout's drawable visible, and
        // NoAnimationDialog is set as the window animation style.
        window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.NoAnimationDialog)
        }

        // The listeners hold this dialog and read the callbacks and dismissOnAction when clicked,
        // so those can still change after creation.
        findViewById<TextView>(R.id.confirmTv)!!.setOnClickListener(ConfirmClickListener(this))

        findViewById<TextView>(R.id.cancelTv)!!.setOnClickListener(CancelClickListener(this))

        findViewById<ImageView>(R.id.closeIv)!!.setOnClickListener(CloseClickListener(this))
        // cancelVisible and showClose are applied to the views only here during creation; later
        // changes need updateCancelVisible or a direct view change.
        if (!cancelVisible) {
            findViewById<TextView>(R.id.cancelTv)!!.visibility = View.GONE
        }
        if (showClose) {
            AppUtils.show(findViewById<ImageView>(R.id.closeIv)!!)
        }
        // A recorded view wins over a layout id, and an id of 0 means none. contentParams stays
        // null when the one-argument setContentView was used, and inflating into contentLayout
        // attaches the inflated views to it.
        if (contentView != null) {
            findViewById<FrameLayout>(R.id.contentLayout)!!.addView(contentView, contentParams)
        } else if (contentLayoutId != 0) {
            layoutInflater.inflate(contentLayoutId, findViewById<FrameLayout>(R.id.contentLayout))
        }

        // Invoked last, so the callback sees the full view tree, custom content included.
        onInit()
    }

    /**
     * When focus arrives while the decor view is 0 in either dimension, a new layout is requested;
     * losing focus does nothing beyond the superclass call.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 24) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 24, this, hasFocus)
            return
        }

        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) {
            return
        }

        window?.run {
            decorView.run {
                if (height == 0 || width == 0) {
                    Logger.debug("Dialog decor view should layout!")
                    decorView.requestLayout()
                }
            }
        }
    }

    /**
     * The setContentView overrides only record content for onCreate to put into contentLayout, so
     * calls made after onCreate are not displayed. This overload leaves any earlier contentParams
     * in place.
     */
    override fun setContentView(view: View) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 35) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 35, this, view)
            return
        }
        contentView = view
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 37) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 37, this, view, params)
            return
        }
        contentView = view
        contentParams = params
    }

    /**
     * Used only when no view was recorded, because onCreate checks contentView first.
     */
    override fun setContentView(layoutResID: Int) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 36) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 36, this, layoutResID)
            return
        }
        contentLayoutId = layoutResID
    }

    /**
     * A null title becomes the string "null" through toString; like the title setter, this does
     * not touch the view by itself.
     */
    override fun setTitle(title: CharSequence?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 38) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 38, this, title)
            return
        }
        this.title = title.toString()
    }

    /**
     * Resolves the resource once, at call time, through the dialog's context.
     */
    override fun setTitle(titleId: Int) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 39) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 39, this, titleId)
            return
        }
        this.title = context.getText(titleId).toString()
    }

    /**
     * Does nothing while the owning activity is destroyed or finishing, so no window is added for
     * an activity that is going away.
     */
    override fun show() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("2d8fd1f9", 40) == true) {
            runtimeDirector.invocationDispatch("2d8fd1f9", 40, this, *EmptyArgs.EMPTY)
            return
        }
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        super.show()
    }

    /**
     * Each listener class has its own runtimeDirector, separate from the dialog's and checked
     * under its own key.
     */
    private class ConfirmClickListener(private val dialog: BaseDialog) : View.OnClickListener {
        companion object {
            @JvmField
            var runtimeDirector: RuntimeDirector? = null
        }

        override fun onClick(view: View) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("-675dfaeb", 0) == true) {
                runtimeDirector.invocationDispatch("-675dfaeb", 0, this, view)
                return
            }
            // The callback runs before dismiss; if it throws, dismiss is skipped.
            dialog.onConfirm()
            if (dialog.dismissOnAction) {
                dialog.dismiss()
            }
        }
    }

    private class CancelClickListener(private val dialog: BaseDialog) : View.OnClickListener {
        companion object {
            @JvmField
            var runtimeDirector: RuntimeDirector? = null
        }

        override fun onClick(view: View) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("-675dfaea", 0) == true) {
                runtimeDirector.invocationDispatch("-675dfaea", 0, this, view)
                return
            }
            dialog.onCancel()
            if (dialog.dismissOnAction) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Close always dismisses after onClose, ignoring dismissOnAction.
     */
    private class CloseClickListener(private val dialog: BaseDialog) : View.OnClickListener {
        companion object {
            @JvmField
            var runtimeDirector: RuntimeDirector? = null
        }

        override fun onClick(view: View) {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("-675dfae9", 0) == true) {
                runtimeDirector.invocationDispatch("-675dfae9", 0, this, view)
                return
            }
            dialog.onClose()
            dialog.dismiss()
        }
    }

    /**
     * The default callbacks are singletons whose invoke does nothing unless their own
     * runtimeDirector redirects it; the three that follow work the same way.
     */
    private object NoOpInit : () -> Unit {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        override fun invoke() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("561b2ea7", 0) == true) {
                runtimeDirector.invocationDispatch("561b2ea7", 0, this, *EmptyArgs.EMPTY)
                return
            }
        }
    }

    private object NoOpConfirm : () -> Unit {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        override fun invoke() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("14a1b213", 0) == true) {
                runtimeDirector.invocationDispatch("14a1b213", 0, this, *EmptyArgs.EMPTY)
                return
            }
        }
    }

    private object NoOpCancel : () -> Unit {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        override fun invoke() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("-71e9f43b", 0) == true) {
                runtimeDirector.invocationDispatch("-71e9f43b", 0, this, *EmptyArgs.EMPTY)
                return
            }
        }
    }

    private object NoOpClose : () -> Unit {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        override fun invoke() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector?.isRedirect("-1349e1a5", 0) == true) {
                runtimeDirector.invocationDispatch("-1349e1a5", 0, this, *EmptyArgs.EMPTY)
                return
            }
        }
    }
}
