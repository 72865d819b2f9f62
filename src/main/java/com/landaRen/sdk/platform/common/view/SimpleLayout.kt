package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.plugin.ui.IElementsManager

/**
 * The panel every SDK screen is drawn in: a centred white card with a back button (hasBack), a
 * close button, an optional right icon button, and the screen's own content (getContentView,
 * which receives the extra constructor arguments). Sizes are design pixels (getPx).
 */
open class SimpleLayout private constructor(
    context: Context,
    private val hasBack: Boolean,
    private val panelWidth: Int,
    private val panelHeight: Int,
    private val rightIcon: String?,
    private val rightIconPressed: String?,
    private val rightIconWidth: Int,
    private val rightIconHeight: Int,
    private val hasRight: Boolean,
    protected val isFromWebTips: Boolean,
    vararg params: Any?
) : FrameLayout(context) {

    @JvmOverloads
    constructor(
        context: Context,
        hasBack: Boolean = false,
        isFromWebTips: Boolean = false,
        params: Array<out Any?> = emptyArray()
    ) : this(context, hasBack, -2, -2, null, null, 0, 0, false, isFromWebTips, *params)

    constructor(context: Context, hasBack: Boolean, width: Int) :
        this(context, hasBack, width, -2, null, null, 0, 0, false, false)

    constructor(context: Context, hasBack: Boolean, width: Int, height: Int, vararg params: Any?) :
        this(context, hasBack, width, height, null, null, 0, 0, false, false, *params)

    constructor(
        context: Context,
        hasBack: Boolean,
        rightIcon: String,
        rightIconPressed: String,
        rightIconWidth: Int,
        rightIconHeight: Int,
        hasRight: Boolean,
        vararg params: Any?
    ) : this(context, hasBack, -2, -2, rightIcon, rightIconPressed, rightIconWidth, rightIconHeight, hasRight, false, *params)

    private val backButton: ImageView
    private val closeButton: ImageView
    private var rightButton: ImageView? = null
    protected val panel: LinearLayout

    init {
        setBackgroundColor(0x99000000.toInt())
        panel = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(0xFFFFFFFF.toInt())
                cornerRadius = getPx(16).toFloat()
            }
            setPadding(getPx(40), getPx(24), getPx(40), getPx(40))
        }
        val width = if (panelWidth == -2) ScreenUtils.getLayoutWidth(context) * 4 / 5 else panelWidth
        addView(panel, LayoutParams(width, if (panelHeight == -2) LayoutParams.WRAP_CONTENT else panelHeight, Gravity.CENTER))

        val header = FrameLayout(context)
        backButton = iconButton(Icon.getIconPath("sdk/img/nav_back_default.png"), Icon.getIconPath("sdk/img/nav_back_pressed.png"), 44, 44)
        backButton.visibility = if (hasBack) View.VISIBLE else View.GONE
        header.addView(backButton, LayoutParams(getPx(44), getPx(44), Gravity.START or Gravity.CENTER_VERTICAL))
        closeButton = iconButton(Icon.getIconPath("sdk/img/nav_close_default.png"), Icon.getIconPath("sdk/img/nav_close_pressed.png"), 44, 44)
        header.addView(closeButton, LayoutParams(getPx(44), getPx(44), Gravity.END or Gravity.CENTER_VERTICAL))
        if (hasRight && rightIcon != null) {
            rightButton = iconButton(rightIcon, rightIconPressed ?: rightIcon, rightIconWidth, rightIconHeight).also {
                header.addView(it, LayoutParams(getPx(rightIconWidth), getPx(rightIconHeight), Gravity.END or Gravity.CENTER_VERTICAL).apply {
                    marginEnd = getPx(64)
                })
            }
        }
        panel.addView(header, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(56)))
        val content = if (params.isEmpty()) getContentView() else getContentView(*params)
        panel.addView(content)
    }

    private fun iconButton(path: String, pressedPath: String, w: Int, h: Int): ImageView =
        ImageView(context).apply {
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(context, path, getPx(w), getPx(h)),
                    DrawableUtils.getDrawable(context, pressedPath, getPx(w), getPx(h))
                )
            )
            isClickable = true
        }

    /** The screen's own views. */
    open fun getContentView(): View = View(context)

    /** The screen's own views, made with the extra constructor arguments. */
    open fun getContentView(vararg exts: Any?): View = getContentView()

    /** The controls of the replaceable screen this layout draws, if it draws one. */
    open fun getElementsManager(): IElementsManager? = null

    /** Design pixels to device pixels. */
    fun getPx(design: Int): Int = ScreenUtils.getDesignPx(context, design)

    fun setBackOnClickListener(listener: OnClickListener?) {
        backButton.setOnClickListener(listener)
    }

    fun setCloseOnClickListener(listener: OnClickListener?) {
        closeButton.setOnClickListener(listener)
    }

    fun setRightOnClickListener(listener: OnClickListener?) {
        rightButton?.setOnClickListener(listener)
    }

    /** Watches the text of an input; listener hears each change. */
    fun setInputFilter(input: InputLayout?, listener: InputListener) {
        input?.input?.addTextChangedListener(listener)
    }

    fun setInputFilter(input: EditText?, listener: InputListener) {
        input?.addTextChangedListener(listener)
    }

    /** Hears the whole text of an input after each change. */
    abstract class InputListener : TextWatcher {
        abstract fun onTextChanged(s: String)

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            onTextChanged(s?.toString() ?: "")
        }
    }
}
