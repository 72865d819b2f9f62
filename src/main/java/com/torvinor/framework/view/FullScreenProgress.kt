/*
 * Builds a clickable overlay that fills its parent and centers a default ProgressBar, so adding it
 * over a window shows a spinner and takes touches meant for the views beneath.
 */
package com.torvinor.framework.view

import android.content.Context
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

class FullScreenProgress(context: Context) : RelativeLayout(context) {

    lateinit var progressBar: ProgressBar

    init {
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isClickable = true
        this.layoutParams = layoutParams
        progressBar = ProgressBar(context)
        val progressLayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        progressBar.layoutParams = progressLayoutParams
        // The rule is added to the same params object already set on the bar, so it still applies
        // when the bar is laid out.
        progressLayoutParams.addRule(CENTER_IN_PARENT)
        addView(progressBar)
    }
}
