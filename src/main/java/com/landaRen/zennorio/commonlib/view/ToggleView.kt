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
) : SwitchCompat(context, attrs)
