/*
 * Shows a vertical list of radio buttons built from items, marks the tapped one as the only
 * checked item, stores it in selectedItem and reports it to itemListener. The RadioGroup is built
 * lazily by RadioGroupProvider the first time it is used, which is in onCreate when it becomes the
 * content view. The buttons are rebuilt from items each time the window attaches, so items must be
 * set before the dialog is shown. An empty list hides the group.
 */
package app.dialog2

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import app.resources.R
import app.util4.AppUtils
import app.util4.FontUtil
import app.util4.AppUtils.getColor2
import com.landaren.hotfix.runtime.patch.RuntimeDirector

open class RadioSelectDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * Kotlin lazy runs the provider once, under synchronization, and then reuses the same group.
     */
    private val radioGroup: RadioGroup by lazy(RadioGroupProvider(activity))
    var selectedItem: RadioButtonItem? = null
    var itemListener: ((RadioButtonItem) -> Unit)? = null
    /**
     * Each item's checked flag sets its button's starting state. Taps rewrite these flags in
     * place.
     */
    var items: MutableList<RadioButtonItem> = mutableListOf()

    data class RadioButtonItem(
        var name: String,
        var key: String,
        var checked: Boolean
    )

    class RadioGroupProvider(private val activity: Activity) : () -> RadioGroup {

        override fun invoke(): RadioGroup {

            // When the director redirects index 0, the group it returns is used in place of the
            // one built below.
            if (m__m?.isRedirect("-3c713a50", 0) == true) {
                return m__m?.invocationDispatch("-3c713a50", 0, this, *emptyArray<Any>())
                        as RadioGroup
            }

            return RadioGroup(activity).apply {
                orientation = LinearLayout.VERTICAL
                background =
                    AppUtils.getDrawableSafe(activity, R.drawable.bg_setting_choose_language)
                setPadding(AppUtils.dp2px(16), AppUtils.dp2px(15), AppUtils.dp2px(16), AppUtils.dp2px(15))
            }
        }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    override fun onAttachedToWindow() {

        // When the director reports a redirect for this index, it runs the call and the body is
        // skipped.
        if (m__m?.isRedirect("-d2727cb", 7) == true) {
            m__m?.invocationDispatch("-d2727cb", 7, this, *emptyArray<Any>())
            return
        }

        super.onAttachedToWindow()
        if (!items.isNullOrEmpty()) {
            AppUtils.show(radioGroup)
            // Clears buttons from an earlier attach, so reattaching does not add them twice.
            radioGroup.removeAllViews()

            val size = items.size
            for (i in 0 until size) {
                val item = items[i]
                val radioButton = RadioButton(context)
                val layout =
                    RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT)
                // Only the first button has no top margin. The others sit 20dp below the one
                // before.
                layout.setMargins(0, if (i == 0) 0 else AppUtils.dp2px(20), 0, 0)
                radioButton.background = AppUtils.getDrawableSafe(context, R.color.transparent)
                radioButton.setTextColor(getColor2(context, R.color.gray_gray01))
                radioButton.setButtonDrawable(R.drawable.selector_btn_radio_dialog)
                radioButton.setPadding(AppUtils.dp2px(10), 0, 0, AppUtils.dp2px(2))
                radioButton.setTextSize(14f)
                // The id is the list index, so the click listener can find its item. For example,
                // the third button has id 2 and maps to items[2].
                radioButton.id = i
                radioButton.isChecked = item.checked
                radioButton.text = item.name
                radioButton.setOnClickListener { v ->
                    items.forEach { it.checked = false }
                    items[v.id].checked = true
                    selectedItem = items[v.id]
                    val index = v.id
                    // The listener gets the same item that was just stored in selectedItem.
                    itemListener?.invoke(items[index])
                }
                radioGroup.addView(radioButton, layout)
            }
            FontUtil.applyCustomFont(radioGroup)

        } else {
            // With no items, the group stays attached but takes no space.
            AppUtils.setGone(radioGroup)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        if (m__m?.isRedirect("-d2727cb", 8) == true) {
            m__m?.invocationDispatch("-d2727cb", 8, this, savedInstanceState)
            return
        }

        // Reading radioGroup here triggers the lazy creation. The content view is set before the
        // base onCreate runs.
        setContentView(
            radioGroup, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        )
        super.onCreate(savedInstanceState)
    }

    companion object {
        /**
         * Shared by all instances; while it is null, calls run their normal bodies.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
