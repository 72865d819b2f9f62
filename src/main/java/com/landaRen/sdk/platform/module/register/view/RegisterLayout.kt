/*
 * Builds a stacked form with a first input for a phone number or email, a second input for a
 * verification code or password, a user agreement view and a submit button. getContentView takes
 * the mode from its first argument and creates the two inputs in order, storing them in fields
 * that the listeners read later. Keyboard actions, the code button and the submit button all pass
 * the field texts to the Action callback through login or getCaptcha. After a code request,
 * startTiming starts the second input's countdown.
 */
package com.landaRen.sdk.platform.module.register.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.common.view.UserAgreementView
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.TimeEditorActionListener
import com.landaren.combo.support.ToastUtils

/**
 * 注册界面 新用户
 */
@Deprecated("请用PhoneRegisterLayout")
class RegisterLayout(context: Context, private val isEmail: Boolean = false) :
    SimpleLayout(context, false, true, false, -2, isEmail) {

    /**
     * Set in getContentView from the current game's resources, keyed by this class's full name.
     */
    lateinit var resource: Map<String, String>

    /**
     * Set by createFirstInput and read lazily by the second input's listeners, so its value at
     * event time matters, not at creation time.
     */
    private var mFirstInput: InputLayout? = null
    /**
     * Null while createFirstInput runs, so the first input's listeners reach it through safe
     * calls. Until it is created, those listeners act as if no countdown is running.
     */
    private var mSecondInput: InputLayout? = null

    /**
     * Assigned in getContentView only after both inputs exist. If an input's editor action fires
     * before then, reading it throws UninitializedPropertyAccessException.
     */
    lateinit var userAgreement: UserAgreementView

    /**
     * When null, every forwarded event is dropped silently through the safe calls.
     */
    var action: Action? = null

    /**
     * In phone mode the field gets an editor action that requests a code and a text watcher that
     * enables the code button at exactly 11 characters. In email mode it only gets a 50-character
     * limit.
     */
    private fun createFirstInput(isEmail: Boolean): InputLayout {
        if (!isEmail) {
            mFirstInput =
                InputLayout(
                    context,
                    1,
                    MDKTools.getString("input_phone_number_bind"),
                    6
                ).apply {
                    setFinishInputListener(object : TimeEditorActionListener() {
                        override fun onSingleEditorAction(
                            v: TextView?,
                            actionId: Int,
                            event: KeyEvent?
                        ): Boolean {
                            if (v != null) {
                                // Requests a code only for an 11-character number and only while
                                // no countdown is running. A 10-digit entry does nothing.
                                if (v.text?.length == 11 && mSecondInput?.isOnTime() != true) {
                                    action?.getCaptcha(mFirstInput?.text)
                                }
                            }
                            // Returning false leaves the editor action unconsumed, so default
                            // keyboard handling still runs.
                            return false
                        }
                    })
                }
            setInputFilter(mFirstInput, object : SimpleLayout.InputListener() {
                override fun onTextChanged(s: String) {
                    // Skipped during a countdown so that typing cannot re-enable the code button
                    // early.
                    if (mSecondInput?.isOnTime() != true) {
                        // For example, 10 characters give the default colour and a disabled
                        // button, and the 11th character switches to the pressed colour and makes
                        // it clickable.
                        if (!TextUtils.isEmpty(s) && s.length == 11) {
                            mSecondInput?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
                            mSecondInput?.tvCode?.isClickable = true
                        } else {
                            mSecondInput?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_DEFAULT)
                            mSecondInput?.tvCode?.isClickable = false
                        }
                    }
                }
            })
        } else {
            mFirstInput =
                InputLayout(context, 0, MDKTools.getString("input_email"), 32).apply {
                    setMaxLength(50)
                }
        }
        // The non-null assertion holds because both branches assign the field.
        return mFirstInput!!
    }

    /**
     * Phone mode gives a code field with a countdown button, and email mode gives a password
     * field. Both listeners call login only when userAgreement.selected() returns false, and
     * otherwise show a toast.
     */
    private fun createSecondInput(isEmail: Boolean): InputLayout {
        mSecondInput = if (!isEmail) {
            InputLayout(
                context,
                2,
                MDKTools.getString("input_code_number"),
            ).apply {
                setFinishInputListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        // The keyboard action submits only a code of exactly 6 characters, and any
                        // other length is ignored without a message.
                        if (mSecondInput!!.text.length != 6) {
                            return false
                        }
                        if (!userAgreement.selected()) {
                            action?.login(mFirstInput?.text, mSecondInput?.text)
                            return false
                        }
                        ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
                        return false
                    }
                })
                setTimeFinishListener(object : InputLayout.OnTimeFinishListener {
                    override fun onFinish() {
                        // When the countdown ends, the button is re-enabled only if the first
                        // input still holds 11 characters. Otherwise it stays disabled until the
                        // text watcher sees 11.
                        if (!TextUtils.isEmpty(mFirstInput!!.text) && mFirstInput!!.text.length == 11) {
                            mSecondInput?.tvCode?.isClickable = true
                        }
                    }
                })
                setCodeClickListener(object : TimeClickListener() {
                    override fun onSingleClick(v: View?) {
                        action?.getCaptcha(mFirstInput?.text)
                    }
                })
                // Starts disabled because the first input is empty at creation.
                tvCode?.isClickable = false
            }
        } else {
            InputLayout(
                context,
                4,
                MDKTools.getString("input_password"),
            ).apply {
                setFinishInputListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        if (!userAgreement.selected()) {
                            action?.login(mFirstInput?.text, mSecondInput?.text)
                            return false
                        }
                        ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
                        return false
                    }
                })
            }
        }

        (mSecondInput?.layoutParams as LinearLayout.LayoutParams).topMargin =
            ScreenUtils.getDesignPx(context, 20f)
        // Needed so that the top margin set on the existing layout params takes effect. The cast
        // above throws if the params are not LinearLayout.LayoutParams.
        mSecondInput?.requestLayout()
        return mSecondInput!!
    }

    override fun getContentView(vararg any: Any): View {
        // The first argument must be a Boolean, or this throws. It shadows the constructor's
        // isEmail.
        val isEmail = any[0] as Boolean
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -1)

        resource =
            MDKConfig.getInstance().getCurrentGameResource(RegisterLayout::class.java.name)
        // These locals refer to the same objects as the fields and are captured as non-null by the
        // submit button listener.
        val mFirstInput = createFirstInput(isEmail)
        layout.addView(mFirstInput)

        val mSecondInput = createSecondInput(isEmail)
        layout.addView(mSecondInput)

        userAgreement = UserAgreementView(context)
        val params = LinearLayout.LayoutParams(-2, -2)
        userAgreement.layoutParams = params
        userAgreement.action = (object : UserAgreementView.Action {
            override fun userAgreement() {
                // Both links open through WebManager with identical arguments, differing only in
                // URL and title key.
                WebManager.getInstance().load(
                    MdkDomain.userAgreement,
                    "",
                    null,
                    2,
                    MDKTools.getString("user_agreement"),
                    false
                )
            }

            override fun privacy() {
                WebManager.getInstance().load(
                    MdkDomain.privacyAgreement,
                    "",
                    null,
                    2,
                    MDKTools.getString("privacy"),
                    false
                )
            }
        })
        layout.addView(userAgreement)

        val loginBtn = MainStyleButton(context)
        val height = getPx(80)
        val btnP = LinearLayout.LayoutParams(-1, height)

        loginBtn.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View?) {
                // Same agreement check as the keyboard actions: login runs when selected() is
                // false, and otherwise a toast is shown.
                if (!userAgreement.selected()) {
                    action?.login(mFirstInput.text, mSecondInput.text)
                } else {
                    ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
                }
            }
        })
        btnP.bottomMargin = ScreenUtils.getDesignPx(context, 8f)
        loginBtn.layoutParams = btnP
        // The label reads next only in email mode with enableEmailCaptcha set, and register_login
        // in every other case.
        loginBtn.text =
            if (isEmail) (if (MDKConfig.getInstance().initConfig.enableEmailCaptcha) MDKTools.getString(
                "next"
            ) else MDKTools.getString("register_login")) else MDKTools.getString("register_login")

        layout.addView(loginBtn)
        return layout
    }

    /**
     * Call after a code request succeeds. The context must be an Activity, or the cast for hiding
     * the keyboard throws.
     */
    fun startTiming() {
        mSecondInput?.startTiming()
        mSecondInput?.requestFocus()
        Tools.hideKeyboard(context as Activity)
    }

    /**
     * Receives the form's events. getCaptcha defaults to doing nothing, so implementations without
     * code login may leave it out, and otherWay is not called here.
     */
    abstract class Action {
        abstract fun login(phone: String?, code: String?)
        abstract fun otherWay()
        open fun getCaptcha(phone: String?) {}
    }
}
