package com.landaRen.sdk.platform.module.login.view

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.addTextChangedListener
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject

/**
 * The default look of a replaceable screen: one row per control of the screen's interface, in the
 * order given. Inputs hand their text to the buttons' actions under their key (e.g.
 * {"account": ..., "password": ...}); a checkbox sends {"checked": ...}; texts, shown state and
 * checks follow the screen's updates.
 */
class ElementPageLayout(context: Context, private val interfaceId: String, private val rows: List<Row>) :
    ScrollView(context) {

    enum class Kind { TEXT, INPUT, PASSWORD, CHECKBOX, BUTTON }

    /** A control of the screen: its element id (after the interface id) and the key of its input. */
    class Row(val element: String, val kind: Kind, val key: String = "")

    private val views = HashMap<String, View>()
    private val inputs = HashMap<String, EditText>()

    init {
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(48, 32, 48, 32)
        }
        setBackgroundColor(0xEE202020.toInt())
        addView(column)
        val event = ReplaceableUIManager.getInterfaceEvent(interfaceId)
        for (row in rows) {
            val id = "$interfaceId.${row.element}"
            val element = try {
                event.elementsManager().getElement(id)
            } catch (e: Exception) {
                continue
            }
            val view: View = when (row.kind) {
                Kind.TEXT -> TextView(context).apply { setOnClickListener { element.invoke(collect(), null) } }
                Kind.INPUT, Kind.PASSWORD -> EditText(context).apply {
                    setSingleLine()
                    if (row.kind == Kind.PASSWORD) {
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                    inputs[row.key] = this
                    addTextChangedListener(afterTextChanged = { element.text = it.toString() })
                }
                Kind.CHECKBOX -> CheckBox(context).apply {
                    setOnClickListener { element.invoke(JSONObject().put("checked", isChecked), null) }
                }
                Kind.BUTTON -> Button(context).apply {
                    setOnClickListener { element.invoke(collect(), ToastCallback) }
                }
            }
            views[id] = view
            column.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            show(element)
        }
        event.registerUpdateListener { changed -> post { changed.forEach { it?.let(::show) } } }
    }

    /** The view of a control, by its element id after the interface id. */
    fun view(element: String): View? = views["$interfaceId.$element"]

    /** The inputs' texts, each under its key. */
    fun collect(): JSONObject {
        val data = JSONObject()
        for ((key, input) in inputs) data.put(key, input.text.toString())
        return data
    }

    private fun show(element: ComboElement) {
        val view = views[element.id] ?: return
        view.visibility = if (element.isShow) View.VISIBLE else View.GONE
        when (view) {
            is EditText -> {
                view.hint = element.hint
                if (view.text.toString() != element.text) view.setText(element.text)
            }
            is CheckBox -> {
                view.text = element.text
                view.isChecked = element.isChecked
            }
            is TextView -> view.text = element.text
        }
    }

    /** A button's failure is shown as a toast with its code. */
    private object ToastCallback : INormalCallback {
        override fun onSuccess(result: String) {}

        override fun onFailed(code: Int, exception: Exception) {
            if (!exception.message.isNullOrEmpty()) ToastUtils.show(exception.message)
        }
    }
}
