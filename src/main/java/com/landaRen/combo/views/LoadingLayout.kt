package com.landaren.combo.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.landaRen.support.utils.ScreenUtils

/** The view of the combo's loading dialog (ProgressDialog): a spinner beside its loading text. */
class LoadingLayout(context: Context) : LinearLayout(context) {
    private val textView = TextView(context).apply { setTextColor(0xFFFFFFFF.toInt()) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = ScreenUtils.getDesignPx(context, 24)
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            setColor(0xCC000000.toInt())
            cornerRadius = padding / 2f
        }
        addView(ProgressBar(context), LayoutParams(padding * 2, padding * 2))
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = padding / 2 })
    }

    /** Shows text beside the spinner; null or empty leaves the spinner alone. */
    fun setText(text: String?) {
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }
}
