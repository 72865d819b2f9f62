package com.landaren.combo.views

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 * The default view of the "Common.Confirm" screen: its notice and its left (cancel) and right
 * (confirm) buttons. A button hands its use to the screen's control.
 */
class ConfirmLayout(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val elements = ReplaceableUIManager.getInterfaceEvent("Common.Confirm").elementsManager()
        addView(TextView(context).apply { text = elements.getElement("Common.Confirm.Notice").text })
        val buttons = LinearLayout(context)
        for (id in listOf("Common.Confirm.LeftButton", "Common.Confirm.RightButton")) {
            val element = elements.getElement(id)
            buttons.addView(Button(context).apply {
                text = element.text
                setOnClickListener { element.invoke(JSONObject(), null) }
            })
        }
        addView(buttons)
    }
}
