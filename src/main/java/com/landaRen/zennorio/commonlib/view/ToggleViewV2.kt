package com.landaren.zennorio.commonlib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * An on/off switch that reports each change with the state before and after; setChecked(checked,
 * notify = false) changes it without telling the listener.
 */
class ToggleViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwitchCompat(context, attrs) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: ToggleViewV2, previousChecked: Boolean, checked: Boolean)
    }

    var onCheckedChangeListener: OnCheckedChangeListener? = null

    // Read in setChecked, which the super constructor calls before this is set; false then.
    private var notifyChange = true

    override fun setChecked(checked: Boolean) {
        val previous = isChecked
        super.setChecked(checked)
        if (notifyChange && previous != checked) {
            onCheckedChangeListener?.onCheckedChanged(this, previous, checked)
        }
    }

    fun setChecked(checked: Boolean, notify: Boolean) {
        notifyChange = notify
        try {
            isChecked = checked
        } finally {
            notifyChange = true
        }
    }
}
