/*
 * Builds the new-device verification screen: a title, a tip, a captcha input with a get-code
 * control, a verify button and a bottom row of links. getContentView reads isLeftBtn, type and
 * phone from exts by position (0, 1, 2), the same order they are given to SimpleLayout. Each user
 * action is sent through getInvocation under a "Login.NewDeviceVerify" key. A successful get-code
 * request starts the input's countdown through startTime. getElementsManager takes its elements
 * from the same "Login.NewDeviceVerify" event.
 */
package com.landaRen.sdk.platform.module.other.view

import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.landaRen.sdk.platform.constants.Icon
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils
import com.landaRen.support.view.TimeClickListener
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import org.json.JSONObject

/**
 * The phone and type values are also passed to the superclass so that getContentView can read them
 * back from exts.
 */
class AccountVerifyLayout(
    context: Context,
    val type: Int,
    val phone: String,
    val isLeftBtn: Boolean
) : SimpleLayout(
    context, false, Icon.getIcon("sdk/img/nav_help_default.png"),
    Icon.getIcon("sdk/img/nav_help_pressed.png"), 28, 28, true, isLeftBtn, type, phone
) {
    /**
     * This is assigned only inside getContentView. Calling startTime before then throws
     * UninitializedPropertyAccessException, because a lateinit read fails even behind ?.
     */
    lateinit var captchaInput: InputLayout
    /**
     * This defaults to a no-op. Only the left link built in createBottom invokes it, and that link
     * exists only when isLeftBtn is true.
     */
    var switchListener: () -> Unit = {
    }
    var getCodeListener: () -> Unit = {
    }

    var enterGameListener: (String?) -> Unit = {}

    /**
     * The casts depend on the argument order. Swapping Boolean and Int, or passing fewer than
     * three values, fails with ClassCastException or IndexOutOfBoundsException.
     */
    override fun getContentView(vararg exts: Any?): View {
        val type = exts[1] as Int
        val phone = exts[2] as String
        val isLeftBtn = exts[0] as Boolean

        val layoutContent = LinearLayout(context)
        layoutContent.orientation = LinearLayout.VERTICAL
        layoutContent.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

        val tvTitle = ViewUtils.createTextViewPX(context, getPx(Text.SIZE_32), UIConfigCenter.Colors.TITLE_TEXT, getText("Login.NewDeviceVerify.Notice"))
        val titleParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        tvTitle.layoutParams = titleParam
        layoutContent.addView(tvTitle)

        val tvTips = ViewUtils.createTextViewPX(context, getPx(Text.SIZE_28), UIConfigCenter.Colors.SUBTITLE_TEXT, getText("Login.NewDeviceVerify.VerifyTip"))
        val tipsParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        tipsParam.setMargins(0, getPx(16), 0, 0)
        tvTips.layoutParams = tipsParam
        layoutContent.addView(tvTips)

        captchaInput = InputLayout(context, 2, getHintText("Login.NewDeviceVerify.CaptchaInput"))
        val inputCode = captchaInput!!.getTvCode()
        inputCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
        // Finishing input from the keyboard sends the same "captcha" payload as the verify button.
        // The callback is null, so the result is not handled in this class.
        captchaInput?.setFinishInputListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            var inputMap = JSONObject()
            inputMap.put("captcha", captchaInput?.text)
            getInvocation("Login.NewDeviceVerify.VerifyButton").invoke(inputMap,null)
            false
        }
        captchaInput?.getTvCode()?.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View?) {
                // Only onSuccess starts the countdown. On failure nothing changes, so the user can
                // request a code again at once.
                getInvocation("Login.NewDeviceVerify.GetCaptchaButton").invoke(JSONObject(),object : INormalCallback{
                    override fun onSuccess(message: String) {
                        startTime()
                    }

                    override fun onFailed(code: Int, e: Exception) {

                    }

                })
            }
        })
        val inputParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(80))
        captchaInput?.layoutParams = inputParam
        // The margin still applies after assignment because it mutates the same params object the
        // view already holds.
        inputParam.setMargins(0, getPx(24), 0, 0)
        layoutContent.addView(captchaInput)

        val verify = MainStyleButton(context)
        verify.text = getText("Login.NewDeviceVerify.VerifyButton")
        val verifyBtnParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(80))
        verify.layoutParams = verifyBtnParam
        verifyBtnParam.setMargins(0, getPx(24), 0, 0)
        verify.setOnClickListener {
            val inputMap = JSONObject()
            inputMap.put("captcha", captchaInput?.text)
            getInvocation("Login.NewDeviceVerify.VerifyButton").invoke(inputMap,null)
        }
        layoutContent.addView(verify)
        // The bottom row is added last, so it sits below the verify button.
        layoutContent.addView(createBottom(isLeftBtn, type))

        // The custom font is applied only when a font path exists. Any exception is only logged,
        // and the views keep their default typeface.
        val fontEntirePath = ComboFontManager.getFontEntirePath(context)
        if (!TextUtils.isEmpty(fontEntirePath)) {
            try {
                val font = ComboFontManager.createTypeface(context)
                Tools.applyFont(this, fontEntirePath, font)
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }

        // The header button fires the same invocation as the bottom help link, so both lead to the
        // same handling.
        setCloseOnClickListener {
            getInvocation("Login.NewDeviceVerify.EncounterProblemButton").invoke(JSONObject(),null)
        }

        return layoutContent
    }

    private fun createBottom(isLeftBtn: Boolean, type: Int): View {
        val parent = RelativeLayout(context)
        val layoutParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        parent.layoutParams = layoutParam
        layoutParam.setMargins(0, getPx(15), 0, 0)
        parent.setPadding(0, getPx(20), 0, getPx(20))

        if (isLeftBtn) {
            // A type of 1 picks the safety-verification text. Any other value, including 0 or 2,
            // picks the binding text.
            val text = if (type == 1) MDKTools.getString("login_verify_by_safety") else MDKTools.getString("login_verify_by_bind")
            val btn = ViewUtils.createTextView(context, getPx(Text.SIZE_22), 0xFF00C3FF.toInt(), text)
            btn.setOnClickListener {
                switchListener.invoke()
            }
            parent.addView(btn)
        }

        val rdText = getText("Login.NewDeviceVerify.EncounterProblemButton")
        val rightBtn = ViewUtils.createTextView(context, getPx(Text.SIZE_22), 0xFF00C3FF.toInt(), rdText)
        val btnParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // With a left link present, the help link is pushed to the right edge to avoid overlap.
        // Alone, it is centered.
        if (isLeftBtn) {
            btnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            btnParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        rightBtn.layoutParams = btnParam
        parent.addView(rightBtn)
        rightBtn.setOnClickListener {
            getInvocation("Login.NewDeviceVerify.EncounterProblemButton").invoke(JSONObject(),null)
        }
        return parent
    }

    /**
     * The countdown is started on the input's get-code control. This is triggered from the
     * get-code success callback.
     */
    fun startTime() {
        captchaInput?.startTiming()
    }

    /**
     * The elements come from the "Login.NewDeviceVerify" event, which is the same prefix used by
     * every getText and getInvocation key here.
     */
    override fun getElementsManager(): IElementsManager {
        return ReplaceableUIManager.getInterfaceEvent("Login.NewDeviceVerify").elementsManager()
    }
}
