/*
 * Runs the account binding flows behind one shared instance. The web flows for binding email,
 * mobile and real name, and for verifying email, open a page, then answer a WebBindCallback with
 * the account field matching webBindType. The native safe-phone, email-verify and guest phone-bind
 * screens are built from ComboElementFactory elements and shown through ReplaceableUIManager under
 * fixed interface ids. The other bind screens start SdkActivity with a "model" extra naming the
 * screen class. The callbacks and the bind type live in fields, so each new call replaces what an
 * earlier flow stored.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.CheckUserStateCallback
import com.landaRen.sdk.platform.callback.VerifyEmailCallback
import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.sdk.platform.module.web.webclient.BindWebClient
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * The private constructor leaves the holder as the only place that creates an instance.
 */
class BindManager private constructor() {

    /**
     * 绑定结果回调。
     * callback 的值会在 [guestBindPhone] 中被赋值。
     */
    private var callback: BindCallback? = null

    /**
     * 绑定安全手机回调
     */
    var bindSafePhoneCallback: BindSafePhoneCallback? = null

    /**
     * 邮箱验证回调
     */
    var verifyEmailCallback: VerifyEmailCallback? = null

    /**
     * Each open*Web method sets this field. refreshUserData and bindWebFailed clear it when they
     * answer, so a page delivers at most one result for each time it is opened.
     */
    var webBindCallback: WebBindCallback? = null

    /**
     * Starts as the default notice string. The one-argument guestBindPhone resets it to that default
     * on every call, and the two-argument overload sets the caller's text instead.
     */
    var notice: String? = MDKTools.getString("guest_bind_phone_notice")

    /**
     * Each open*Web method sets this before loading its page. The page's answers read it later to
     * choose which account field to report, so opening a second page changes what the first page
     * reports.
     */
    var webBindType = TYPE_BIND_EMAIL_WEB

    /**
     * The holder's instance is created when the holder is first used, and the companion's instance
     * field reads it from here.
     */
    object BindManagerHolder {
        private val holder = BindManager()
        fun getHolder(): BindManager {
            return holder
        }
    }

    companion object {
        const val TYPE_BIND_EMAIL_WEB = 1
        const val TYPE_BIND_MOBILE_WEB = 2
        const val TYPE_BIND_REALNAME_WEB = 3
        const val TYPE_VERIFY_EMAIL_WEB = 4
        @JvmField
        var instance: BindManager = BindManagerHolder.getHolder()

        fun getInstance(): BindManager = instance
    }
    /**
     * 发送数据到CP
     * */
    private fun getBindWebData(
        type: Int,
        email: String? = MDKAccountManager.getCurrentAccount()?.email,
        mobile: String? = MDKAccountManager.getCurrentAccount()?.mobile,
        idcard: String? = MDKAccountManager.getCurrentAccount()?.identityCard,
        emailVerify: String? = MDKAccountManager.getCurrentAccount()?.emailVerify
    ): String? {
        // For example, type 2 returns mobile, 3 returns idcard and 4 returns emailVerify. Type 1,
        // or any other value, returns email. The default arguments read the cached account at call
        // time, so with no logged-in account the result is null.
        return when (type) {
            TYPE_BIND_MOBILE_WEB -> mobile
            TYPE_VERIFY_EMAIL_WEB -> emailVerify
            TYPE_BIND_REALNAME_WEB -> idcard
            else -> email
        }
    }

    /**
     * Asks for fresh user state instead of using the cached account, then reports the field
     * matching type. Nothing is delivered if no web callback is set. The callback answers once:
     * it is taken here, so the page's close reports nothing more.
     */
    fun refreshUserData(type:Int) {
        // The callback is read and the field is cleared before the asynchronous check starts. A
        // close that arrives while the check is pending therefore finds null and delivers nothing.
        val webBindCallback = this.webBindCallback.also { this.webBindCallback = null }
        MDKAccountManager.checkUserState(object : CheckUserStateCallback {
            override fun onResult(email: String?, mobile: String?, idcard: String?, emailVerify: String?) {
                // The type passed in is used rather than the field, so the field reported is the
                // one chosen when the page answered.
                webBindCallback?.onResult(getBindWebData(type,email,mobile,idcard,emailVerify))
            }
        })
    }

    /**
     * The bind pages' answers: a bind the page made reports the account's state with it, a real
     * name the page refused, or a page closed before it answered, reports the state as it was.
     */
    private fun bindWebClient() = object : BindWebClient() {
        override fun bindEmail(email: String?) {
            // Writing the new value into the cached account lets later reads from the cache, such
            // as bindWebFailed's defaults, see it even before the refresh returns.
            MDKAccountManager.getCurrentAccount()?.email = email
            refreshUserData(webBindType)
        }

        override fun bindMobile(mobile: String?) {
            // The mobile number is handled the same way as email: it is cached first and then
            // refreshed from the server.
            MDKAccountManager.getCurrentAccount()?.mobile = mobile
            refreshUserData(webBindType)
        }

        override fun bindRealName(isSuccess: Boolean) {
            // A refused real name skips the server round trip and reports the cached state.
            if (isSuccess) refreshUserData(webBindType) else bindWebFailed()
        }
    }

    /**
     * 打开WEB 绑定邮箱页面
     * @param webBindCallback 当关闭WEB界面时会回调，用于通知CP是否绑定成功。
     * */
    fun openBindEmailWeb(webBindCallback: WebBindCallback) {
        // The callback and type are stored before the login check, so they are replaced even when
        // no page is opened.
        this.webBindCallback = webBindCallback
        webBindType = TYPE_BIND_EMAIL_WEB
        MDKAccountManager.getCurrentAccount()?.run {
            // The page address is built by filling uid and token into the email-bind template. The
            // page's answers go to a fresh bindWebClient. Closing the page routes to
            // bindWebFailed, which reports nothing if an answer already took the callback.
            WebManager.getInstance().load(
                    StringUtils.safeFormat(
                            MdkDomain.webBindEmail,
                            this.uid,
                            this.token), "", bindWebClient(), 6, "", onClose = ::bindWebFailed)
        } ?: run {
            // Without a logged-in account, only a "login first" message is shown and the stored
            // callback gets no answer.
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
        }
    }
    /**
     * 打开WEB 绑定手机页面
     * @param webBindCallback 当关闭WEB界面时会回调，用于通知CP是否绑定成功。
     * */
    fun openBindMobileWeb(webBindCallback: WebBindCallback) {
        this.webBindCallback = webBindCallback
        webBindType = TYPE_BIND_MOBILE_WEB
        MDKAccountManager.getCurrentAccount()?.run {
            // This is the same flow as the email page, using the mobile-bind template.
            WebManager.getInstance().load(
                    StringUtils.safeFormat(
                            MdkDomain.webBindMobile,
                            this.uid,
                            this.token), "", bindWebClient(), 6, "", onClose = ::bindWebFailed)
        } ?: run {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
        }
    }

    /**
     *  打开WEB 绑定实名账号页面
     * @param webBindCallback 当关闭WEB界面时会回调，用于通知CP是否绑定成功。
     * */
    fun openRealNameWeb(webBindCallback: WebBindCallback) {
        this.webBindCallback = webBindCallback
        webBindType = TYPE_BIND_REALNAME_WEB
        MDKAccountManager.getCurrentAccount()?.run {
            // This is the same flow, using the real-name template. A refusal from this page is
            // answered from the cache.
            WebManager.getInstance().load(
                    StringUtils.safeFormat(
                            MdkDomain.webBindRealName,
                            this.uid,
                            this.token), "", bindWebClient(), 6, "", onClose = ::bindWebFailed)
        } ?: run {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
        }
    }
    /**
     *  打开WEB 校验邮箱页面
     * @param webBindCallback 当关闭WEB界面时会回调，用于通知CP是否绑定成功。
     * */
    fun openVerifyEmailWeb(webBindCallback: WebBindCallback) {
        this.webBindCallback = webBindCallback
        webBindType = TYPE_VERIFY_EMAIL_WEB
        MDKAccountManager.getCurrentAccount()?.run {
            // This is the same flow, using the verify-email template. Its answer reports the
            // emailVerify field.
            WebManager.getInstance().load(
                    StringUtils.safeFormat(
                            MdkDomain.webVerifyEmail,
                            this.uid,
                            this.token), "", bindWebClient(), 6, "", onClose = ::bindWebFailed)
        } ?: run {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
        }
    }

    /**
     * 绑定安全手机逻辑
     *
     * @param email 校验安全手机时的邮箱验证
     */
    fun bindSafePhone(
        callback: BindSafePhoneCallback? = null,
        uid: String = "",
        token: String = "",
        email: String = ""
    ) {
        // The callback is stored on the instance. The verification listener below reads it through
        // instance when it fires, not from this parameter.
        bindSafePhoneCallback = callback
        // An empty email goes straight to the phone screen. Otherwise the email must be verified
        // first, and only success opens the phone screen. uid and token are passed on as
        // bindMobile's mid and mobileCaptcha.
        if (TextUtils.isEmpty(email)) {
            bindMobile(uid, token)
        } else {
            verifyEmail(object : VerifyEmailCallback {
                override fun onFailed() {
                    instance.bindSafePhoneCallback?.onFailed()
                }

                override fun verifyEmailClose() {
                    // A close is forwarded as verifyEmailClose rather than onFailed, so the caller
                    // can tell a closed screen from a back press.
                    instance.bindSafePhoneCallback?.verifyEmailClose()
                }

                override fun onSuccess() {
                    // After verification succeeds, the phone screen opens with the same uid and
                    // token, and the stored safe-phone callback is still in place.
                    bindMobile(uid, token)
                }

            }, uid, token, email)
        }
    }

    /**
     * 修改get/setter设置本地notice值
     * */
    fun guestBindPhone(callback: BindCallback?, notice: String?) {
        // The custom notice is set before the screen is built. It is also kept when that call
        // returns early.
        showGuestBindPhone(callback, notice)
        this.notice = notice;
    }

    fun guestBindPhone(callback: BindCallback?) {
        // This overload always shows the default notice text, replacing any custom notice from
        // earlier calls.
        showGuestBindPhone(callback, MDKTools.getString("guest_bind_phone_notice"))
    }

    private fun showGuestBindPhone(callback: BindCallback?, notice: String?) {
        // With no activity, the call fails at once and neither the notice nor the callback is
        // stored.
        if(MDKTools.isActivityEmpty()){
            callback?.onFailed("please init first")
            return
        }
        // These are stored before the init and account checks, so they stay set even when one of
        // those checks stops the screen from opening.
        this.notice = notice
        this.callback = callback
        // When not initialized, the call only logs, and the callback is never invoked.
        if (!InitManager.isInit()) {
            LogUtils.e("invoke guestBindPhone but is not init before!")
            return
        }

        val currentAccount = MDKAccountManager.getCurrentAccount()
        // Only an account whose type is 3 gets the bind screen. Every other account, or no
        // account, gets a toast, and the callback is not called.
        if (currentAccount == null || currentAccount.type != 3) {
            ReplaceableUIManager.showToast(MDKTools.getString("guest_bind_failed"))
            return
        }

        registerGuestBindPhonePluginUI()
    }

    fun bindEmail() {
        // The model extra names the screen class for SdkActivity to show. The flags start it in a
        // new task if needed and clear activities above an existing SdkActivity.
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindEmailActivity")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    fun bindEmailSinglePwd(username: String, bindSingleType: Boolean) {
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity")
        // The single-password screen receives the bind type flag and the username as extras.
        intent.putExtra("bind_single_type", bindSingleType)
        intent.putExtra("username", username)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    fun bindEmailDoublePwd() {
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindEmailDoublePwdActivity")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    fun bindTaptap(macKey: String, kid: String) {
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindTaptapActivity")
        // The TapTap bind screen receives mac_key and kid as extras.
        intent.putExtra("mac_key", macKey)
        intent.putExtra("kid", kid)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    fun bindTaptapbyPhone(macKey: String?, kid: String?, backModel: String?) {
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.TaptapBindPhoneActivity")
        // back_model is passed along with the TapTap keys for the phone-bind screen.
        intent.putExtra("back_model", backModel)
        intent.putExtra("mac_key", macKey)
        intent.putExtra("kid", kid)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    fun bindSuccessTips(phone: String, guestId: String?, aid: String?, token: String?) {
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindSuccessTipsActivity")
        // The success tips screen receives the phone number and the guest_id, aid and token values
        // that were passed in.
        intent.putExtra("phone", phone)
        intent.putExtra("guest_id", guestId)
        intent.putExtra("aid", aid)
        intent.putExtra("token", token)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    fun callback(guestId: String?, aid: String?, token: String?) {
        // When no guest bind callback is stored, the success goes to InitManager's user center
        // callback instead. The stored callback is never cleared, so later calls keep reaching the
        // same callback.
        if (callback == null) {
            InitManager.callUserCenterCallback(guestId, aid, token)
        }
        callback?.onSuccess(guestId, aid, token)
    }

    fun callbackFailed() {
        // This does nothing when guestBindPhone never stored a callback.
        callback?.onFailed("bind failed")
    }

    /**
     * Reports from the cached account for the last opened web type. Unlike refreshUserData, it
     * makes no server round trip. Like it, it answers once.
     */
    fun bindWebFailed() {
        // Unlike refreshUserData, the field is cleared only after onResult returns. The default
        // arguments read the cached account, so with no logged-in account the result is null.
        webBindCallback?.onResult(getBindWebData(webBindType))
        webBindCallback = null
    }

    private fun bindMobile(mid: String = "", mobileCaptcha: String = "") {
        // The presenter and the UI event share the interface id "Login.SafePhone", and every
        // element id below is prefixed with it.
        val passportWidget = NewBindSafePhonePresenter("Login.SafePhone")
        val uiEvent = BindMobileUiEvent(
            passportWidget, mid, mobileCaptcha,
            "Login.SafePhone"
        )
        // When registration returns null, every registerElement block below is skipped, but the
        // screen is still asked to show.
        val uiManager = ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)
        val elements = ComboElementFactory
        // 游戏内接入安全手机-返回按钮
        uiManager?.apply {
            // Back and close act the same way: both report onFailed on the stored safe-phone
            // callback and close the screen.
            registerElement(
                elements.baseElement(
                    "Login.SafePhone.BackButton",
                    { _, _ ->
                        bindSafePhoneCallback?.onFailed()
                        ReplaceableUIManager.closeUserInterface(
                            "Login.SafePhone"
                        )
                    }, "", true, null
                )
            )
        }
        // 游戏内接入安全手机-关闭按钮
        uiManager?.apply {
            registerElement(
                elements.baseElement(
                    "Login.SafePhone.CloseButton",
                    { _, _ ->
                        bindSafePhoneCallback?.onFailed()
                        ReplaceableUIManager.closeUserInterface(
                            "Login.SafePhone"
                        )
                    }, "", true, null
                )
            )
        }
        // [登录接入安全手机]内容区
        uiManager?.apply {
            registerElement(
                elements.baseElement(
                    "Login.SafePhone.Notice",
                    BindMobileNoticeElement, MDKTools.getString("login_bind_mobile"), true, null
                )
            )
        }
        // [登录接入安全手机]国家区域代码
        uiManager?.apply {
            // The zone code shown is fixed at "+86".
            registerElement(
                elements.baseElement(
                    "Login.SafePhone.ZoneTip",
                    BindMobileZoneTipElement, "+86", true, null
                )
            )
        }
        // [登录接入安全手机]手机号
        uiManager?.apply {
            registerElement(
                elements.baseElement(
                    "Login.SafePhone.PhoneNumberInput",
                    BindMobilePhoneInputElement, "", true,
                    MDKTools.getString("input_phone_number_bind")
                )
            )
        }
        // [登录接入安全手机]验证码输入框
        uiManager?.apply {
            registerElement(
                elements.baseElement(
                    "Login.SafePhone.CaptchaInput",
                    BindMobileCaptchaInputElement, "", true,
                    MDKTools.getString("input_code_number")
                )
            )
        }
        // [登录接入安全手机]获取验证码按钮
        uiManager?.apply {
            // The captcha button gets the UI event along with mid and mobileCaptcha, which are the
            // uid and token from bindSafePhone.
            registerElement(
                elements.baseElement(
                    "Login.SafePhone.GetCaptchaButton",
                    BindMobileGetCaptchaButtonElement(uiEvent, mid, mobileCaptcha),
                    MDKTools.getString("input_get_code"), true, null
                )
            )
        }
        // [登录接入安全手机]验证按钮
        uiManager?.apply {
            registerElement(
                elements.baseElement(
                    "Login.SafePhone.VerifyButton",
                    BindMobileBindButtonElement(uiEvent, mid), MDKTools.getString("enter_game"), true, null
                )
            )
        }
        // The screen is shown only after all its elements have been registered.
        ReplaceableUIManager.showUserInterface("Login.SafePhone")
        MDKInternalTracker.traceVerify(2, 8)
    }

    private fun verifyEmail(
        verifyEmailCallback: VerifyEmailCallback? = null,
        mid: String,
        mobileCaptcha: String,
        email: String
    ) {
        // The callback is stored on the instance. The buttons read it through this@BindManager
        // when clicked, so a later verifyEmail call changes what an already open screen reports.
        this.verifyEmailCallback = verifyEmailCallback
        val passportWidget = NewVerifyEmailPresenter("Login.SafePhoneEmailVerify")
        val uiEvent =
            VerifyEmailUiEvent(
                passportWidget,
                mid,
                mobileCaptcha,
                email,
                "Login.SafePhoneEmailVerify"
            )
        val uiManager = ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)
        val elements = ComboElementFactory
        // 校验邮箱-返回
        uiManager?.apply {
            // Here each element is built first and then registered through apply. The result is
            // the same as bindMobile's direct registerElement calls.
            elements.baseElement(
                "Login.SafePhoneEmailVerify.BackButton",
                { _, _ ->
                    this@BindManager.verifyEmailCallback?.onFailed()
                    ReplaceableUIManager.closeUserInterface("Login.SafePhoneEmailVerify")
                }, "", true, null
            ).apply { registerElement(this) }
        }

        uiManager?.apply {
            elements.baseElement(
                "Login.SafePhoneEmailVerify.CloseButton",
                { _, _ ->
                    this@BindManager.verifyEmailCallback?.verifyEmailClose()
                    ReplaceableUIManager.closeUserInterface("Login.SafePhoneEmailVerify")
                }, "", true, null
            ).apply { registerElement(this) }
        }
        // 校验邮箱-内容区
        uiManager?.apply {
            elements.baseElement(
                "Login.SafePhoneEmailVerify.Notice",
                VerifyEmailNoticeElement, MDKTools.getString("login_bind_mobile_verify_mail"), true, null
            ).apply { registerElement(this) }
        }

        uiManager?.apply {
            // The tip text is the mail-captcha template with the email filled in.
            elements.baseElement(
                "Login.SafePhoneEmailVerify.VerifyTip",
                VerifyEmailEmailTipElement,
                StringUtils.safeFormat(MDKTools.getString("tips_mail_capture"), email), true, null
            ).apply { registerElement(this) }
        }
        // 校验邮箱-验证码
        uiManager?.apply {
            elements.baseElement(
                "Login.SafePhoneEmailVerify.CaptchaInput",
                VerifyEmailCaptchaInputElement, "", true,
                    MDKTools.getString("captcha_mail_empty")
            ).apply { registerElement(this) }
        }
        // 校验邮箱-获取验证码
        uiManager?.apply {
            elements.baseElement(
                "Login.SafePhoneEmailVerify.GetCaptchaButton",
                VerifyEmailGetCaptchaButtonElement(uiEvent, mid, mobileCaptcha),
                MDKTools.getString("input_get_code"), true, null
            ).apply { registerElement(this) }
        }
        // 校验邮箱-校验完成
        uiManager?.apply {
            // The verify button gets only the UI event, not mid or mobileCaptcha.
            elements.baseElement(
                "Login.SafePhoneEmailVerify.VerifyButton", VerifyEmailBindButtonElement(uiEvent),
                MDKTools.getString("verify_finish"), true, null
            ).apply { registerElement(this) }
        }
        ReplaceableUIManager.showUserInterface("Login.SafePhoneEmailVerify")

        MDKInternalTracker.traceVerify(2, 1)
    }

    private fun registerGuestBindPhonePluginUI() {
        // The guest phone-bind screen uses interface id "Login.PhoneBind". Its UI event is an
        // anonymous subclass of GuestBindPhoneUiEvent.
        val passportWidget = NewGuestBindPhonePresenter("Login.PhoneBind")
        val uiEvent = object :GuestBindPhoneUiEvent(passportWidget, "Login.PhoneBind") {}
        val uiManager = ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)
        val elements = ComboElementFactory
        uiManager?.apply {
            // Closing reports failure through callbackFailed before the screen closes.
            registerElement(elements.baseElement("Login.PhoneBind.CloseButton",
                { _, _ ->
                    callbackFailed()
                    ReplaceableUIManager.closeUserInterface("Login.PhoneBind")
                }, "", true, null))
        }
        // The notice is read from the field when the screen is built, after showGuestBindPhone has
        // set it. A null notice shows empty text.
        val noticeElement = elements.baseElement("Login.PhoneBind.Notice", { _, _ -> }, notice ?: "", true, null)
        uiManager?.apply { (registerElement(noticeElement)) }
        val zoneElement = elements.baseElement("Login.PhoneBind.ZoneTip", { _, _ -> }, "+86", true, null)
        // The outer apply on zoneElement adds nothing. The element is registered only when
        // uiManager is not null.
        zoneElement.apply { uiManager?.apply { registerElement(zoneElement) } }
        uiManager?.apply {
            registerElement(elements.baseElement("Login.PhoneBind.PhoneNumberInput", { _, _ -> }, "", true, MDKTools.getString("input_phone_number_bind")))
        }
        uiManager?.apply {
            registerElement(elements.baseElement("Login.PhoneBind.CaptchaInput", { _, _ -> }, "", true, MDKTools.getString("input_code_number")))
        }
        uiManager?.apply {
            // The phone number is read from the input when the button is clicked, untrimmed, and
            // passed to the presenter to send a captcha.
            registerElement(elements.baseElement("Login.PhoneBind.GetCaptchaButton", { _, _ ->
                passportWidget.sendMobileCaptchaToBind(uiEvent.getElementText("Login.PhoneBind.PhoneNumberInput"))
            }, MDKTools.getString("input_get_code"), true, null))
        }
        uiManager?.apply {
            // The phone number and the captcha are both read when the button is clicked and
            // trimmed before binding.
            registerElement(elements.baseElement("Login.PhoneBind.BindButton", { _, _ ->
                uiEvent.bindPhone( uiEvent.getElementText("Login.PhoneBind.PhoneNumberInput").trim(),
                    uiEvent.getElementText("Login.PhoneBind.CaptchaInput").trim()
                )
            }, MDKTools.getString("bind"), true, null))
        }
        ReplaceableUIManager.showUserInterface("Login.PhoneBind")
    }

    fun resetCaptcha() {
        // The guest bind screen's event is looked up by its interface id, so the screen must have
        // been registered by registerGuestBindPhonePluginUI first.
        val uiEvent = ReplaceableUIManager.getInterfaceEvent("Login.PhoneBind")
        val element = uiEvent.elementsManager().getElement("Login.PhoneBind.CaptchaInput")
        element.text = ""
        // Only the captcha input is passed to updateUI, so that input is cleared and the phone
        // number the user entered is kept.
        uiEvent.updateUI(mutableListOf(element))
    }

}
