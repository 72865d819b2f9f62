/*
 * Builds the account-binding form: an account field, a masked password field, a right-aligned
 * forgot-password link and a confirm button, stacked in a vertical LinearLayout. getContentView
 * creates the two InputLayout fields and wires their callbacks. User actions reach the host only
 * through the single stored OnClickListener. The confirm button and the password field's keyboard
 * action both send the current account and password text to onBind. The forgot-password link calls
 * onForgetPwd.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.content.Context
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.font.ComboFontManager

class TaptapBindAccountLayout(context: Context) : SimpleLayout(context) {

    /**
     * While this is null, every tap and keyboard action is silently ignored.
     */
    private var listener: OnClickListener? = null
    /**
     * Assigned only inside getContentView; the click handlers read these fields, and they are
     * created in that same method after both fields are set.
     */
    private lateinit var mIlAccount: InputLayout
    private lateinit var mIlPassword: InputLayout

    override fun getContentView(): View {
        parent.background = DrawableUtils.createNinePatch(
            context,
            Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png")
        )
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        ///设置账号输入框
        mIlAccount = InputLayout(context, 0, MDKTools.getString("input_account")).apply {
            setMaxLength(50)
        }
        // Class text combined with the email variation shows an email-style keyboard; the entered
        // value is not validated here.
        mIlAccount.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        container.addView(mIlAccount)

        ///设置密码输入框
        mIlPassword = InputLayout(context, 0, MDKTools.getString("input_password")).apply {
            setMaxLength(50)
        }
        try {
            ComboFontManager.createTypeface(context)
        } catch (exception: Exception) {
            LogUtils.d("getContentView", exception)
        }
        // Pressing the keyboard action on the password field submits just like the confirm button;
        // returning false leaves the action unconsumed, so default handling still runs.
        mIlPassword.setFinishInputListener(
            TextView.OnEditorActionListener { v, actionId, event ->
                listener?.onBind(mIlAccount.text, mIlPassword.text)
                return@OnEditorActionListener false
            }
        )
        (mIlPassword.layoutParams as LinearLayout.LayoutParams).topMargin = ScreenUtils.getDesignPx(context, 20f)
        mIlPassword.requestLayout()
        // Only the display is masked; reading the text still yields the plain password.
        mIlPassword.input.transformationMethod = PasswordTransformationMethod.getInstance()
        container.addView(mIlPassword)

        ///添加忘记密码
        container.addView(createCenterView())

        ///添加确认按钮
        container.addView(createConfirmButton())
        return container
    }

    private fun createCenterView(): View {

        val forgetView = createForgetPwd()
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // In the vertical container this pushes the link to the right edge; wrap_content keeps its
        // tap area to the text plus padding.
        layoutParams.gravity = Gravity.RIGHT
        forgetView.layoutParams = layoutParams
        return forgetView
    }

    private fun createConfirmButton(): MainStyleButton {
        val button = MainStyleButton(context)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getPx(80)
        )
        layoutParams.topMargin = ScreenUtils.getDesignPx(context, 36f)
        button.layoutParams = layoutParams
        button.text = MDKTools.getString("taptap_bind_confirm")
        button.setOnClickListener {
            // Both strings are forwarded as entered, empty ones included; checking them is left to
            // the listener.
            listener?.onBind(
                mIlAccount.text,
                mIlPassword.text
            )
        }
        return button
    }

    private fun createForgetPwd(): TextView {
        val tv = TextView(context)
        tv.text = MDKTools.getString("forget_pwd")
        tv.setPadding(0, getPx(15), 0, getPx(15))
        // The unit is PX because getDesignPx already returns pixels; passing that value as SP
        // would scale it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, 24f).toFloat())
        tv.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
        tv.setOnClickListener { listener?.onForgetPwd() }
        return tv
    }

    /**
     * The handlers read this field at event time, so it may be set before or after the view is
     * built, or cleared with null.
     */
    fun setBindListener(listener: OnClickListener?) {
        this.listener = listener
    }

    interface OnClickListener {
        fun onForgetPwd()

        /**
         * 绑定账号
         * @param tapAccount
         * @param tapPassword
         */
        fun onBind(tapAccount: String, tapPassword: String)
    }
}
