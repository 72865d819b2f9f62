/*
 * A rounded, filled input row for the SDK forms: an EditText that takes the spare width and, for
 * type 2, a code button beside it. The countdown keeps onTime, the button's clickability and its
 * text in step: startTiming sets them for the run, and the timer's onFinish restores them before
 * it calls the finish listener. Pages read the entry through text and wire the button through
 * setCodeClickListener.
 */
package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.text.InputFilter
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.support.utils.ScreenUtils
import com.torvinor.support.base.UIConfigCenter

/**
 * An input row of the SDK screens. type 0 is plain text, 1 a password, 2 a captcha with a
 * "get code" button that counts down (startTiming) before it can be used again.
 */
open class InputLayout @JvmOverloads constructor(
    context: Context,
    private val type: Int,
    hint: String? = null,
    maxLength: Int = 0
) : LinearLayout(context) {
    val input: EditText = EditText(context)
    /**
     * Without the rename, the property getter would compile to getTvCode(), clashing on the JVM
     * with the getTvCode() function below.
     */
    @get:JvmName("tvCodeView")
    val tvCode: TextView = TextView(context)
    private var timer: CountDownTimer? = null
    private var onTime = false
    private var timeFinishListener: OnTimeFinishListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = GradientDrawable().apply {
            setColor(UIConfigCenter.Colors.MODULE_FILL)
            cornerRadius = px(8).toFloat()
        }
        setPadding(px(24), 0, px(16), 0)
        input.background = null
        input.hint = hint
        input.setSingleLine(true)
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(28).toFloat())
        input.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        input.setHintTextColor(UIConfigCenter.Colors.CIPHER_TEXT)
        // Type 0, and any other value, keeps the EditText's default input type.
        when (type) {
            1 -> input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            2 -> input.inputType = InputType.TYPE_CLASS_NUMBER
        }
        // A length of 0 or less adds no filter; setMaxLength replaces every existing filter of the
        // input.
        if (maxLength > 0) setMaxLength(maxLength)
        // Zero width with weight 1, so the input takes whatever width tvCode leaves.
        addView(input, LayoutParams(0, px(88), 1f))
        tvCode.text = MDKTools.getString("get_code")
        tvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(26).toFloat())
        tvCode.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_DEFAULT)
        tvCode.visibility = if (type == 2) View.VISIBLE else View.GONE
        addView(tvCode, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // A row of a vertical form: the pages set its margins on these params before adding it.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    private fun px(design: Int) = ScreenUtils.getDesignPx(context, design)

    var text: String
        get() = input.text?.toString() ?: ""
        set(value) = input.setText(value)

    fun getTvCode(): TextView = tvCode

    fun setMaxLength(length: Int) {
        input.filters = arrayOf(InputFilter.LengthFilter(length))
    }

    fun setInputType(inputType: Int) {
        input.inputType = inputType
    }

    fun setInputHint(hint: String?) {
        input.hint = hint
    }

    fun setFinishInputListener(listener: TextView.OnEditorActionListener?) {
        input.setOnEditorActionListener(listener)
    }

    fun setCodeClickListener(listener: OnClickListener?) {
        tvCode.setOnClickListener(listener)
    }

    fun setTimeFinishListener(listener: OnTimeFinishListener?) {
        timeFinishListener = listener
    }

    /** True while the captcha countdown runs. */
    fun isOnTime(): Boolean = onTime

    /** Starts the 60 s countdown of the "get code" button; it can't be clicked meanwhile. */
    @JvmOverloads
    fun startTiming(seconds: Int = 60) {
        // A restart drops the running countdown, so its onFinish can't fire midway and re-enable
        // the button.
        timer?.cancel()
        onTime = true
        // View.setOnClickListener makes a view clickable again, so calling setCodeClickListener
        // during a run re-enables the button.
        tvCode.isClickable = false
        // The duration is a Long in milliseconds, so a large count of seconds can't overflow Int.
        timer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59999 ms left shows "59s".
                tvCode.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                onTime = false
                tvCode.isClickable = true
                tvCode.text = MDKTools.getString("input_re_get_code")
                // The listener runs last, so it already sees isOnTime() false and the button
                // enabled.
                timeFinishListener?.onFinish()
            }
        }.start()
    }

    fun interface OnTimeFinishListener {
        fun onFinish()
    }
}
