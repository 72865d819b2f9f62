package com.landaRen.support.view

import android.content.Context
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import com.landaRen.support.utils.DrawableUtils

/** Builds the plain text and image views of the SDK screens. */
object ViewUtils {
    /** A text view; size is in pixels. */
    @JvmStatic
    fun createTextView(context: Context, sizePx: Int, color: Int, text: CharSequence?): TextView =
        createTextViewPX(context, sizePx, color, text)

    @JvmStatic
    fun createTextViewPX(context: Context, sizePx: Int, color: Int, text: CharSequence?): TextView =
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx.toFloat())
            setTextColor(color)
            this.text = text
            includeFontPadding = false
        }

    /** A text view; size is in scaled pixels. */
    @JvmStatic
    fun createTextViewSP(context: Context, sizeSp: Int, color: Int, text: CharSequence?): TextView =
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())
            setTextColor(color)
            this.text = text
            includeFontPadding = false
        }

    /** An image view showing the asset image at path, at the given size. */
    @JvmStatic
    fun createImageView(context: Context, path: String?, width: Int, height: Int): ImageView =
        ImageView(context).apply {
            setImageDrawable(DrawableUtils.getDrawable(context, path, width, height))
        }
}
