/*
 * Provides view extension helpers: one hides the soft keyboard using a window token, and one
 * scales a whole view tree by two factors. The scaling changes padding, text size, fixed sizes and
 * margins, then recurses into child views.
 */
package app.abtest

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.view.children
import kotlin.math.max

/**
 * 隐藏软键盘
 */
fun Context.hideKeyboard(view: View? = null) {
    val token = if (view != null) {
        view.windowToken
    } else {
        // Without a view, only an Activity context can supply a token; any other context returns
        // without doing anything.
        val activity = this as? Activity ?: return
        activity.window.decorView.windowToken
    }
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(token, 0)
}

fun View.resize(scaleX: Float, scaleY: Float) {
    setPadding(
        (paddingLeft * scaleX).toInt(),
        (paddingTop * scaleY).toInt(),
        (paddingRight * scaleX).toInt(),
        (paddingBottom * scaleY).toInt()
    )
    if (this is TextView) {
        // Text scales by the larger factor, so factors 0.5 and 0.8 multiply the size by 0.8.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * max(scaleX, scaleY))
    }
    val marginParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        // Widths of 0 or below (MATCH_PARENT, WRAP_CONTENT or 0) are kept as they are; only fixed
        // pixel sizes are scaled.
        width = if (width <= 0) width else (width * scaleX).toInt()
        leftMargin = (leftMargin * scaleX).toInt()
        rightMargin = (rightMargin * scaleX).toInt()

        height = if (height <= 0) height else (height * scaleY).toInt()
        topMargin = (topMargin * scaleY).toInt()
        bottomMargin = (bottomMargin * scaleY).toInt()
    }
    // Views without margin params keep their own layout params
    if (marginParams != null) {
        // Assigning the params back makes the view request a new layout with the scaled values.
        layoutParams = marginParams
    }
    if (this is ViewGroup) {
        // Each child is scaled by the same factors as its parent, not by the parent's new size.
        children.forEach { view ->
            view.resize(scaleX, scaleY)
        }
    }
}
