/*
 * Builds a vertical real-name form with a notice, an account field, a masked identity-number field
 * and a finish button. Every user action is forwarded to one optional ActionListener. Verification
 * is sent either from the finish button or when editing ends on a number of 15 or 18 characters.
 * realName and identityCode read the two fields back, so they work only after getContentView has
 * run.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.content.Context
import android.text.InputType
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.support.utils.ScreenUtils

import kotlin.math.roundToInt

class ModifyRealPeopleLayout(context: Context) : SimpleLayout(
    context, false,
    "sdk/img/nav_help_default.png", "sdk/img/nav_help_pressed.png", 28, 28, true
) {

    /**
     * Both fields are created in getContentView; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mIlAccount: InputLayout
    private lateinit var mIlNumber: InputLayout

    /**
     * Every handler reads this when its event fires, so the listener can be set or replaced after
     * the view is built; while it is null, events are ignored.
     */
    private var mListener: ActionListener? = null

    /**
     * Assigned below as the finish button's view id.
     */
    val ID_FINISH = 1

    /**
     * Multiplies by screen density and rounds to the nearest pixel, e.g. density 2.75 and 16 dp
     * gives 44 px.
     */
    private fun dp2Px(dps: Int): Int {
        return (resources.displayMetrics.density * dps).roundToInt()
    }

    override fun getContentView(): View {
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

        val tvNotice = TextView(context)
        val noticeParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        tvNotice.text = MDKTools.getString("realname_notice")
        tvNotice.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        tvNotice.layoutParams = noticeParam
        // Line height becomes 1.1 times normal plus 1 px, spacing out the multi-line notice.
        tvNotice.setLineSpacing(1.0f, 1.1f)
        content.addView(tvNotice)

        mIlAccount = InputLayout(context, InputType.TYPE_NULL, MDKTools.getString("realname_account"))

        // The margin is changed on the field's existing LinearLayout params object in place; the
        // cast throws if InputLayout set another params type.
        val phoneParams = mIlAccount.layoutParams as LinearLayout.LayoutParams

        phoneParams.topMargin = getPx(24)
        mIlAccount.setMaxLength(30)

        content.addView(mIlAccount)

        mIlNumber = InputLayout(context, InputType.TYPE_NULL, MDKTools.getString("realname_number"))
        val formatParam = mIlNumber.layoutParams as LinearLayout.LayoutParams
        formatParam.topMargin = getPx(16)
        // Replaces the TYPE_NULL passed to the constructor, so the number is typed as text with
        // its characters masked.
        mIlNumber.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        // 18 is also the longer of the two lengths the verify check below accepts.
        mIlNumber.setMaxLength(18)
        // Verify as soon as input finishes with a complete identity number (18 or 15 characters)
        mIlNumber.setFinishInputListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (mListener != null && (mIlNumber.text.length == 18 || mIlNumber.text.length == 15))
                mListener!!.onVerify(mIlAccount.text, mIlNumber.text)
            // Returning false leaves the editor action unhandled, so the keyboard's default action
            // still runs after verification.
            false
        })
        content.addView(mIlNumber)

        val btnBind = MainStyleButton(context)
        val bindParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 80f))
        bindParam.topMargin = ScreenUtils.getDesignPx(context, 24f)
        bindParam.bottomMargin = ScreenUtils.getDesignPx(context, 8f)
        btnBind.layoutParams = bindParam
        btnBind.text = MDKTools.getString("realname_button_finish")
        content.addView(btnBind)
        btnBind.id = ID_FINISH
        btnBind.setOnClickListener {
            // Unlike the editor action, this sends both fields with no length check, even when
            // they are empty.
            if (mListener != null) mListener!!.onVerify(mIlAccount.text, mIlNumber.text)
        }

        // Close and back controls come from SimpleLayout; here they only forward to the listener.
        setCloseOnClickListener {
            if (mListener != null) mListener!!.onClose()
        }
        setBackOnClickListener {
            if (mListener != null) mListener!!.onBack()
        }

        return content;
    }

    interface ActionListener {
        fun onVerify(name: String?, identityNumber: String?)
        fun onClose()
        fun onBack()
    }

    fun setActionListener(listener: ActionListener?) {
        this.mListener = listener
    }

    fun realName(): String {
        return mIlAccount.text
    }

    fun identityCode(): String {
        return mIlNumber.text
    }


}
