/*
 * Builds and shows two parallel captcha screens, one by email and one by phone, that re-verify the
 * account before a real-name change, plus a web page for verifying some other way. Each open
 * method creates a presenter and a UI event whose show() starts SdkActivity. It then registers
 * that event with ReplaceableUIManager along with named elements whose handlers call the
 * presenter, switch screens or close the screen, and finally shows the interface and records a
 * trace. Results reach the caller through ISafetyVerifyListener. The web route keeps its callback
 * in one shared field, which verifyOtherSuccess and verifyOtherTicketInvalid forward to.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity.VerifyConfig
import android.app.Activity
import android.content.Intent
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

object SafetyVerifyManager {
    const val MESSAGE_KEY = "verify_other_msg"

    /**
     * Holds the callback from the most recent openVerifyOtherWeb call. A later call replaces it,
     * and nothing here clears it, so the two forwarding methods below reach whichever screen
     * opened the web page last.
     */
    private var verifyOtherCallback: VerifyOtherCallback? = null


    /**
     * Registers and shows a new email screen on every call. Every element id starts with the
     * interface id "Login.ModifyRealNameEmailVerify", which the handlers below use to look the
     * screen up again.
     */
    @JvmStatic
    fun openEmailVerify(config: VerifyConfig, listener: ISafetyVerifyListener) {
        // Created once per call and captured by the UI event, so each handler that calls
        // getLifecyclePresenter() works with this same instance.
        val presenter = ModifyRealNameEmailVerifyPresenter("Login.ModifyRealNameEmailVerify")
        val uiEvent = object: BaseActivityComboUIEvent<ModifyRealNameEmailVerifyPresenter>("Login.ModifyRealNameEmailVerify") {
            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

            override fun getLifecyclePresenter(): ModifyRealNameEmailVerifyPresenter {
                return presenter
            }

            // Starts SdkActivity over the current activity, passing the screen class name as
            // "model" and the config as "entity". VerifyConfig must therefore be a type that
            // Intent.putExtra accepts.
            override fun show() {
                val intent = Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java)
                intent.putExtra("model", ModifyRealNameEmailVerifyActivity::class.qualifiedName)
                intent.putExtra("entity", config)
                ComboApplication.getCurrentActivity().startActivity(intent)
            }
        }
        // Each element takes an id, a click handler, a text, a Boolean flag and an optional hint.
        // The flag is fixed or comes from account data; for example, the phone button's flag is
        // false when the mobile number is null or "".
        ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent).apply {
            // 注册关闭
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.CloseButton",
                { _: JSONObject, _: INormalCallback? -> }, "", false, null))
            // 注册返回
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.BackButton",
                { _: JSONObject, _: INormalCallback? ->
                    ReplaceableUIManager.closeUserInterface("Login.ModifyRealNameEmailVerify")
                }, "", true, null))
            // 注册使用手机验证
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.PhoneVerifyButton",
                    { _: JSONObject, _: INormalCallback? ->
                        openPhoneVerify(config, listener)
                        // The phone screen is opened before this one is closed, so the user goes
                        // straight from one captcha screen to the other.
                        ReplaceableUIManager.closeUserInterface("Login.ModifyRealNameEmailVerify")
                    }, MDKTools.getString("verify_phone"), !config.entity.account.mobile.isNullOrEmpty(), null))
             // 注册使用其他验证
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.OtherVerifyButton",
                { _: JSONObject, _: INormalCallback? -> openVerifyOtherWeb(config.ticket, object :
                    VerifyOtherCallback {
                    // If the web route succeeds, the listener is told first and then this screen
                    // closes.
                    override fun onSuccess() {
                        listener.onSucess()
                        ReplaceableUIManager.closeUserInterface("Login.ModifyRealNameEmailVerify")
                    }
                    override fun onTicketInvalid(ticket: String?) {
                        // A null or empty ticket from the web page is dropped, so the listener
                        // only ever receives a non-empty ticket and the screen stays open.
                        if(!ticket.isNullOrEmpty()) {
                            listener.onVerifyOtherInvalid(ticket)
                        }
                    }
                }) }, MDKTools.getString("verify_other"), MDKTools.hasModifyRealNameOtherVerify(), null))
            // 注册提示
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.Notice",
                { _: JSONObject, _: INormalCallback? -> },
                MDKTools.getString("second_real_name_verify_hint"), true, null))
            // 注册验证码提示
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.VerifyTip",
                { _: JSONObject, _: INormalCallback? -> },
                MDKTools.getString("tips_prefix_verify_email") + config.entity.account.email, true, null))
            // 注册验证码输入
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.CaptchaInput",
                { _: JSONObject, _: INormalCallback? -> },
                "", true, MDKTools.getString("input_mail_code")))
            // 注册获取验证码
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.GetCaptchaButton",
                { _: JSONObject, normalCallback: INormalCallback? ->
                    uiEvent.getLifecyclePresenter().emailCaptcha(config.ticket, config.entity.account.email ?: "", config.entity.account.name ?: "", object : ModifyRealNameService.VerifyCallback {
                        // After the code is sent, the get-code button is relabelled with the
                        // re-send text. The handler fetches the registered interface event,
                        // changes that element's text and pushes a one-element update list.
                        override fun onSuccess() {
                            // normalCallback is nullable, so the UI is only told about success
                            // when it passed a callback.
                            normalCallback?.onSuccess("")

                            val interfaceEvent: AbstractComboUIEvent<out IUILifecycle> = ReplaceableUIManager.getInterfaceEvent("Login.ModifyRealNameEmailVerify")
                            val element: ComboElement = interfaceEvent.elementsManager()
                                .getElement("Login.ModifyRealNameEmailVerify.GetCaptchaButton")
                            element.text = MDKTools.getString("input_re_get_code")
                            val updateList: MutableList<ComboElement> = mutableListOf<ComboElement>()
                            updateList.add(element)

                            interfaceEvent.updateUI(updateList)
                        }
                        // An expired ticket while requesting a code tells the listener but leaves
                        // the screen open, unlike the expiry path of the confirm button.
                        override fun onTicketExpired() {
                            listener.onTicketExpired()
                        }
                        // A failed code request calls neither the listener nor normalCallback.
                        override fun onFailed() {

                        }
                    })
                },
                MDKTools.getString("input_get_code"), true, null))
            // 注册确定
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.VerifyButton",
                { jsonObject, _: INormalCallback? ->
                    val captcha = jsonObject.optString("captcha")
                    // The captcha comes from the "captcha" key. optString returns "" when the key
                    // is missing, so an empty code is still sent for checking.
                    uiEvent.getLifecyclePresenter().verifyEmailCaptcha(config.ticket, captcha, object : ModifyRealNameService.VerifyCallback {
                        override fun onSuccess() {
                            listener.onSucess()
                            ReplaceableUIManager.closeUserInterface("Login.ModifyRealNameEmailVerify")
                        }

                        // Here the listener is told first and then the screen closes, so the
                        // caller gets the expiry before this screen goes away.
                        override fun onTicketExpired() {
                            listener.onTicketExpired()
                            ReplaceableUIManager.closeUserInterface("Login.ModifyRealNameEmailVerify")
                        }

                        override fun onFailed() {

                        }
                    })
                },
                MDKTools.getString("ensure"), true, null))
        }
        // Shown only after every element is registered, so the screen starts with the full element
        // set.
        ReplaceableUIManager.showUserInterface("Login.ModifyRealNameEmailVerify")

        // The email screen is traced with (2, 9), while the phone screen uses (2, 2).
        MDKInternalTracker.traceRealName(2, 9)
    }

    /**
     * Mirrors openEmailVerify for the mobile number: its own presenter, interface id
     * "Login.ModifyRealNamePhoneVerify", a button to switch to email, and the phone captcha calls.
     */
    @JvmStatic
    fun openPhoneVerify(config: VerifyConfig, listener: ISafetyVerifyListener) {
        // One presenter per call, captured by the UI event below, so the code request and the
        // confirm step share it.
        val presenter = ModifyRealNamePhoneVerifyPresenter("Login.ModifyRealNamePhoneVerify")
        val uiEvent = object: BaseActivityComboUIEvent<ModifyRealNamePhoneVerifyPresenter>("Login.ModifyRealNamePhoneVerify") {
            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

            override fun getLifecyclePresenter(): ModifyRealNamePhoneVerifyPresenter {
                return presenter
            }

            // Starts the same host activity, but passes the phone screen class name as "model".
            override fun show() {
                val intent = Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java)
                intent.putExtra("model", ModifyRealNamePhoneVerifyActivity::class.qualifiedName)
                intent.putExtra("entity", config)
                ComboApplication.getCurrentActivity().startActivity(intent)
            }
        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent).apply {
            // 注册关闭
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.CloseButton",
                { _: JSONObject, _: INormalCallback? -> }, "", false, null))
            // 注册返回
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.BackButton",
                { _: JSONObject, _: INormalCallback? ->
                    ReplaceableUIManager.closeUserInterface("Login.ModifyRealNamePhoneVerify")
                }, "", true, null))
            // 注册使用邮箱验证
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.EmailVerifyButton",
                { _: JSONObject, _: INormalCallback? ->
                    openEmailVerify(config, listener)
                    // The email screen is opened first and then this one closes. The switch
                    // button's flag is false when the account email is null or "".
                    ReplaceableUIManager.closeUserInterface("Login.ModifyRealNamePhoneVerify")
                }, MDKTools.getString("verify_email"), !config.entity.account.email.isNullOrEmpty(), null))
            // 注册使用其他验证
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.OtherVerifyButton",
                { _: JSONObject, _: INormalCallback? -> openVerifyOtherWeb(config.ticket, object : VerifyOtherCallback {
                    // If the web route succeeds, the listener is told and this screen closes.
                    override fun onSuccess() {
                        listener.onSucess()
                        ReplaceableUIManager.closeUserInterface("Login.ModifyRealNamePhoneVerify")
                    }

                    override fun onTicketInvalid(ticket: String?) {
                        // Same filter as on the email screen: only a non-empty ticket is passed
                        // on.
                        if(!ticket.isNullOrEmpty()) {
                            listener.onVerifyOtherInvalid(ticket)
                        }
                    }
                }) }, MDKTools.getString("verify_other"), MDKTools.hasModifyRealNameOtherVerify(), null))
            // 注册提示
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.Notice",
                { _: JSONObject, _: INormalCallback? -> },
                MDKTools.getString("second_real_name_verify_hint"), true, null))
            // 注册验证码提示
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.VerifyTip",
                { _: JSONObject, _: INormalCallback? -> },
                MDKTools.getString("tips_prefix_verify_mobile") + config.entity.account.mobile, true, null))
            // 注册验证码输入
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.CaptchaInput",
                { _: JSONObject, _: INormalCallback? -> },
                "", true, MDKTools.getString("input_code_number")))
            // 注册获取验证码
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.GetCaptchaButton",
                { _: JSONObject, normalCallback: INormalCallback? ->
                    uiEvent.getLifecyclePresenter().phoneCaptcha(config.ticket, config.entity.account.mobile ?: "", config.entity.account.name ?: "", object : ModifyRealNameService.VerifyCallback {
                        // Relabels this screen's get-code button once the code is sent, the same
                        // way as on the email screen.
                        override fun onSuccess() {
                            normalCallback?.onSuccess("")

                            val interfaceEvent: AbstractComboUIEvent<out IUILifecycle> = ReplaceableUIManager.getInterfaceEvent("Login.ModifyRealNamePhoneVerify")
                            val element: ComboElement = interfaceEvent.elementsManager()
                                .getElement("Login.ModifyRealNamePhoneVerify.GetCaptchaButton")
                            element.text = MDKTools.getString("input_re_get_code")
                            val updateList: MutableList<ComboElement> = mutableListOf<ComboElement>()
                            updateList.add(element)

                            interfaceEvent.updateUI(updateList)
                        }
                        // The screen stays open on expiry here. Only the confirm path also closes
                        // it.
                        override fun onTicketExpired() {
                            listener.onTicketExpired()
                        }
                        override fun onFailed() {

                        }
                    })
                },
                MDKTools.getString("input_get_code"), true, null))
            // 注册确定
            this.registerElement(ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.VerifyButton",
                { jsonObject, _: INormalCallback? ->
                    val captcha = jsonObject.optString("captcha")
                    // A missing "captcha" key gives "" through optString, and that value is still
                    // sent to verifyMobileCaptcha.
                    uiEvent.getLifecyclePresenter().verifyMobileCaptcha(config.ticket, captcha, object : ModifyRealNameService.VerifyCallback {
                        override fun onSuccess() {
                            listener.onSucess()
                            ReplaceableUIManager.closeUserInterface("Login.ModifyRealNamePhoneVerify")
                        }

                        // The listener is notified before the screen closes.
                        override fun onTicketExpired() {
                            listener.onTicketExpired()
                            ReplaceableUIManager.closeUserInterface("Login.ModifyRealNamePhoneVerify")
                        }

                        override fun onFailed() {

                        }
                    })
                },
                MDKTools.getString("ensure"), true, null))
        }
        ReplaceableUIManager.showUserInterface("Login.ModifyRealNamePhoneVerify")

        // Traced with (2, 2), unlike the (2, 9) used for the email screen.
        MDKInternalTracker.traceRealName(2, 2)
    }

    /**
     * Stores the callback and then loads the page. The forwarding methods below only reach a
     * screen after this has run.
     */
    @JvmStatic
    fun openVerifyOtherWeb(ticket: String, verifyOtherCallback: VerifyOtherCallback) {
        // The ticket is formatted into the verify-other URL template from MdkDomain.
        val url = StringUtils.safeFormat(MdkDomain.webVerifyOther, ticket)
        SafetyVerifyManager.verifyOtherCallback = verifyOtherCallback
        // Passes 7, an empty string and false to the web loader.
        WebManager.getInstance().load(url, null, null, 7, "", false)
    }

    /**
     * Forwards a success from the web page to the stored callback. It does nothing if
     * openVerifyOtherWeb has not been called yet.
     */
    @JvmStatic
    fun verifyOtherSuccess() {
        verifyOtherCallback?.onSuccess()
    }

    /**
     * Passes the ticket on unchanged, null included. The screen callbacks ignore null or empty
     * tickets.
     */
    @JvmStatic
    fun verifyOtherTicketInvalid(ticket: String?) {
        verifyOtherCallback?.onTicketInvalid(ticket)
    }

    /**
     * Callbacks the caller gets from either captcha screen. onVerifyOtherInvalid only ever
     * receives a non-empty ticket from the handlers above.
     */
    interface ISafetyVerifyListener {
        fun onSucess()
        fun onTicketExpired()
        fun onVerifyOtherInvalid(ticket: String)
    }

    /**
     * Set by openVerifyOtherWeb and called through verifyOtherSuccess or verifyOtherTicketInvalid.
     * onTicketInvalid may receive null.
     */
    interface VerifyOtherCallback {
        fun onSuccess()
        fun onTicketInvalid(ticket: String?)
    }
}
