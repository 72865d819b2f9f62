package com.landaren.combo.views

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 * The default view of the "Common.Alert" screen: its notice, an optional check box, the confirm
 * button and, when shown, the close button. A button hands its use to the screen's control.
 */
class AlertLayout(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val elements = ReplaceableUIManager.getInterfaceEvent("Common.Alert").elementsManager()
        val notice = elements.getElement("Common.Alert.Notice")
        addView(TextView(context).apply { text = notice.text })
        val check = elements.getElement("Common.Alert.CheckBox")
        if (check.isShow) {
            addView(CheckBox(context).apply {
                text = check.text
                setOnCheckedChangeListener { _, checked -> check.isChecked = checked }
            })
        }
        for (id in listOf("Common.Alert.ConfirmButton", "Common.Alert.CloseButton")) {
            val element = elements.getElement(id)
            if (!element.isShow) continue
            addView(Button(context).apply {
                text = element.text.ifEmpty { "Close" }
                setOnClickListener { element.invoke(JSONObject().put("checked", check.isChecked), null) }
            })
        }
    }
}
