package com.landaRen.support.bg

import android.content.Context
import android.graphics.drawable.GradientDrawable

/** A filled rounded rectangle, optionally with a stroke, as a view background. */
class RoundCorner(color: Int, radius: Int) : GradientDrawable() {

    init {
        setColor(color)
        cornerRadius = radius.toFloat()
    }

    constructor(context: Context, color: Int, radius: Int, strokeWidth: Int, strokeColor: Int) : this(color, radius) {
        setStroke(strokeWidth, strokeColor)
    }
}
