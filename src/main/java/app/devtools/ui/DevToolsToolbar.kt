/*
 * Builds a 50dp-high dev tools toolbar with a title, a back button that reports to an optional
 * ActionListener, and an action icon that callers reveal together with a click callback. Both
 * constructors run the same inflation and setup. Once the view is attached to a window, it moves
 * focus onto an edit field whose keyboard input is turned off.
 */
package app.devtools.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import common.ViewUtils
import databinding.DevToolsToolbarBinding
import wolf.R

class DevToolsToolbar : RelativeLayout {
    private lateinit var binding: DevToolsToolbarBinding
    /**
     * The listener is read at click time, so one set after construction still gets back presses;
     * while it is null a back tap does nothing.
     */
    var actionListener: ActionListener? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initViews()
    }

    private fun initViews() {
        binding = DevToolsToolbarBinding.inflate(LayoutInflater.from(context), this)
        // -1 is MATCH_PARENT, so the bar spans the parent's width at a fixed 50dp height.
        layoutParams = LayoutParams(-1, ViewUtils.dp2px(50.0f))
        background = ViewUtils.getDrawable(context, R.color.wolf_material_primary)
        ViewUtils.setOnClick(this.binding.mDevToolsToolsBarIvBack) { actionListener?.onBackPressed() }
        // Input type 0 keeps the soft keyboard from showing for this field
        this.binding.mDevToolsToolsBarEtFocus.inputType = 0
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The focus request waits 500 ms and is skipped when the field already has focus.
        postDelayed({
            if (!binding.mDevToolsToolsBarEtFocus.hasFocus()) {
                binding.mDevToolsToolsBarEtFocus.requestFocus()
            }
        }, 500)
    }

    fun setTitle(title: String) {
        binding.mDevToolsToolsBarTvTitle.text = title
    }

    /**
     * Each call makes the action icon visible and replaces both its image and its click listener,
     * so only the latest callback fires.
     */
    fun showIconButton(iconRes: Int, clickCallback: () -> Unit) {
        binding.mDevToolsToolsBarIvAction.visibility = View.VISIBLE
        binding.mDevToolsToolsBarIvAction.setImageDrawable(ViewUtils.getDrawable(context, iconRes))
        binding.mDevToolsToolsBarIvAction.setOnClickListener { clickCallback() }
    }

    interface ActionListener {
        fun onBackPressed()
    }
}
