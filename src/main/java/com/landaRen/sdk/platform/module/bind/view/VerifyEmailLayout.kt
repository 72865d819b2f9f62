/*
 * Builds the secure-email verification screen: a title, a tip filled with the first extra
 * argument, a captcha input with a send-code control, and a finish button, all stacked vertically.
 * Each user action is passed on as a named invocation under "Login.SafePhoneEmailVerify" (get
 * captcha, verify, back, close) instead of being handled here. Asking for a code starts the
 * countdown only after the get-captcha invocation reports success. Verification fires from the
 * input's finish action when the text is six characters long, or from the button. The input is
 * kept in a field so startTiming can reach it once the view exists.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 *Desc : 安全邮箱验证
 *
 */
class VerifyEmailLayout(context: Context,email:String,isFromWebVerify:Boolean=false) : SimpleLayout(context, isFromWebVerify, email) {

    private var mListener:ActionListener? = null

    override fun getContentView(vararg exts:Any): View {
        val rootLayout = LinearLayout(context)
        rootLayout.orientation = LinearLayout.VERTICAL
        rootLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

        // 标题
        val title = TextView(context)

        title.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())
        title.text = MDKTools.getString("login_bind_mobile_verify_mail")
        rootLayout.addView(title)
        // tip
        val tvTips = TextView(context)
        tvTips.setTextColor(UIConfigCenter.Colors.SUBTITLE_TEXT)
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        // exts must hold at least one element and the first must be a String, or this line throws.
        tvTips.text = StringUtils.safeFormat(MDKTools.getString("tips_mail_capture"),(exts[0] as String))
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, getPx(16), 0, 0)
        tvTips.layoutParams = params
        rootLayout.addView(tvTips)

        // 验证码
        mLlCode = InputLayout(context, 2, MDKTools.getString("captcha_mail_empty"))
        rootLayout.addView(mLlCode)
        // The params are read after addView so they are the ones the LinearLayout holds. Changing
        // the margin then needs requestLayout to take effect.
        val paramsL = mLlCode?.layoutParams as LinearLayout.LayoutParams
        paramsL.topMargin = (ScreenUtils.getDesignPx(context, 32f))
        mLlCode?.requestLayout()
        mLlCode?.setCodeClickListener {
            // startTiming runs only from onSuccess. If the request fails, the countdown does not
            // start.
            getInvocation("Login.SafePhoneEmailVerify.GetCaptchaButton").invoke(JSONObject(),object:INormalCallback{
                override fun onSuccess(message: String) {
                    startTiming()
                }

                override fun onFailed(code: Int, e: Exception) {

                }
            })
        }
        mLlCode?.setFinishInputListener(
                TextView.OnEditorActionListener { _, _, _ ->
                    if (mLlCode != null && mLlCode!!.text != null && mLlCode!!.text!!.length == 6) {
                        getInvocation("Login.SafePhoneEmailVerify.VerifyButton").invoke(JSONObject().apply {
                            put("captcha",mLlCode?.text)
                        },null)
                    }
                    false
                }
        )
        // Once the countdown ends, the send-code text can be tapped again.
        mLlCode?.setTimeFinishListener { mLlCode?.tvCode?.isClickable = true }
        mLlCode?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
        mLlCode?.tvCode?.isClickable = true
        val btnFinish: Button = MainStyleButton(context)
        val btnParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 78f))
        btnParams.topMargin = getPx(32)
        btnFinish.layoutParams = btnParams
        btnFinish.setOnClickListener {
            // Unlike the editor path, the button sends whatever text is present, with no length
            // check.
            getInvocation("Login.SafePhoneEmailVerify.VerifyButton").invoke(JSONObject().apply {
                put("captcha",mLlCode?.text)
            },null)
        }
        btnFinish.text = MDKTools.getString("verify_finish")
        rootLayout.addView(btnFinish)
        setBackOnClickListener {
            getInvocation("Login.SafePhoneEmailVerify.BackButton").invoke(JSONObject(),null)
        }
        setCloseOnClickListener {
            getInvocation("Login.SafePhoneEmailVerify.CloseButton").invoke(JSONObject(),null)
        }
        return rootLayout
    }

    override fun getElementsManager(): IElementsManager {
        // Uses the same "Login.SafePhoneEmailVerify" key as the invocations above.
        return ReplaceableUIManager.getInterfaceEvent("Login.SafePhoneEmailVerify").elementsManager()
    }


    fun setListener(listener:ActionListener){
        this.mListener = listener
    }

    interface ActionListener{

        fun onCaptcha()

        fun onEnterGame(text: String?)
    }

    /**
     * Focuses the input, starts its countdown, then hides the keyboard. The cast needs the context
     * to be an Activity, otherwise it throws.
     */
    fun startTiming() {
        mLlCode?.requestFocus()
        mLlCode?.startTiming()
        Tools.hideKeyboard(context as Activity)
    }


    /**
     * Null until getContentView runs, so before that the safe calls on it do nothing.
     */
    private var mLlCode: InputLayout? = null

}
