package com.landaren.zennorio.commonlib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * On/off switch of the in-game panels (net-state display, super resolution). It keeps the
 * checked state and the CompoundButton change listener of a switch.
 */
class ToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwitchCompat(context, attrs) {

    // for screens: the settings switches that ask before they change
    private var preCheckChangeListener: ((toggleView: ToggleView, withChecked: Boolean, newChecked: Boolean) -> Unit)? = null

    /**
     * While set, a tap does not move the switch: the listener gets the current and the requested
     * state and calls setChecked itself when the change goes ahead.
     */
    fun setPreCheckChangeListener(listener: (toggleView: ToggleView, withChecked: Boolean, newChecked: Boolean) -> Unit) {
        preCheckChangeListener = listener
    }

    override fun toggle() {
        val listener = preCheckChangeListener
        if (listener == null) super.toggle() else listener(this, isChecked, !isChecked)
    }
}
