/*
 * Builds the phone binding form inside SimpleLayout's card and sends its two actions to a single
 * ActionListener. getContentView creates both input fields, so setPhoneAndCode and startTiming
 * only work after it has run; before that the lateinit fields throw. The get-code click passes the
 * phone field's current text, and the confirm click passes both fields as typed, with validation
 * left to the listener.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.content.Context
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.torvinor.support.base.UIConfigCenter

/**
 * The phone binding screen: a title, the phone number, the captcha with its "get code" button,
 * and the confirm button. The listener hears "get code" with the phone and confirm with phone and
 * captcha.
 */
class BindPhoneLayout @JvmOverloads constructor(
    context: Context,
    title: String? = MDKTools.getString("bind_phone_title"),
    hasBack: Boolean = false,
    isFromWebTips: Boolean = false,
    buttonText: String? = MDKTools.getString("bind")
) : SimpleLayout(context, hasBack, -2, -2, title, isFromWebTips, buttonText) {

    interface ActionListener {
        fun onCaptcha(phone: String?)

        fun onEnterGame(phone: String?, code: String?)
    }

    /**
     * Stays null until setListener is called, and any clicks before then are dropped.
     */
    private var listener: ActionListener? = null
    private lateinit var phoneInput: InputLayout
    private lateinit var codeInput: InputLayout

    /**
     * Reads the title from exts[0] and the button text from exts[2]. Because of getOrNull and the
     * safe cast, a missing or non-String entry gives null text instead of an error.
     */
    override fun getContentView(vararg exts: Any?): View {
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        content.addView(TextView(context).apply {
            text = exts.getOrNull(0) as? String
            gravity = Gravity.CENTER
            setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32).toFloat())
        })
        phoneInput = InputLayout(context, 0, MDKTools.getString("input_phone_number"), 11).apply {
            setInputType(InputType.TYPE_CLASS_PHONE)
        }
        // A width of -1 is MATCH_PARENT, so each row spans the content width at a fixed pixel
        // height from getPx.
        content.addView(phoneInput, LinearLayout.LayoutParams(-1, getPx(88)).apply { topMargin = getPx(32) })
        codeInput = InputLayout(context, 2, MDKTools.getString("input_code_number"), 6)
        // The phone text is read at click time, so edits made after setup are picked up.
        codeInput.setCodeClickListener { listener?.onCaptcha(phoneInput.text) }
        content.addView(codeInput, LinearLayout.LayoutParams(-1, getPx(88)).apply { topMargin = getPx(24) })
        val button = MainStyleButton(context).apply {
            text = exts.getOrNull(2) as? String
            setOnClickListener { listener?.onEnterGame(phoneInput.text, codeInput.text) }
        }
        content.addView(button, LinearLayout.LayoutParams(-1, getPx(78)).apply { topMargin = getPx(40) })
        return content
    }

    fun setListener(listener: ActionListener?) {
        this.listener = listener
    }

    /** Fills phone and captcha (when binding continues from another screen). */
    fun setPhoneAndCode(phone: String?, code: String?) {
        // A null phone or code becomes an empty string, so passing nulls clears both fields.
        phoneInput.text = phone ?: ""
        codeInput.text = code ?: ""
    }

    /** Starts the captcha countdown once a code has been sent. */
    fun startTiming() {
        codeInput.startTiming()
    }
}
