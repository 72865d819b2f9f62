package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

/** A one-line text that scrolls when it is longer than its room. */
class MarqueeTextView(context: Context) : TextView(context) {

    init {
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
        isSelected = true
    }

    override fun isFocused(): Boolean = true
}
