package com.torvinor.module.ua

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 * The default page of an agreement screen: it shows the screen's controls in order, buttons and
 * links as buttons, check boxes as check boxes and the rest as text, and tells the screen of
 * back presses and of its end.
 */
open class ProtocolActivity : Activity() {

    protected open val interfaceId = "Combo.Protocol"

    private val event get() = ReplaceableUIManager.getInterfaceEvent(interfaceId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (event as? BaseActivityComboUIEvent<*>)?.setActivity(this)
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        event.elementsManager().getElements().filter { it.isShow }.forEach { content.addView(viewOf(it)) }
        setContentView(ScrollView(this).apply { addView(content) })
    }

    private fun viewOf(element: ComboElement): View = when {
        element.id.endsWith("Button") || element.id.endsWith("HyperLink") -> Button(this).apply {
            text = element.text
            setOnClickListener { element.invoke(JSONObject(), null) }
        }
        element.id.endsWith("CheckBox") -> CheckBox(this).apply {
            text = element.text
            isChecked = element.isChecked
            setOnCheckedChangeListener { _, checked -> element.isChecked = checked }
        }
        else -> TextView(this).apply { text = element.text }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        event.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        event.onDestroyed()
    }
}
