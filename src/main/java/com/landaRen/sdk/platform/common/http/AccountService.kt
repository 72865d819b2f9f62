package com.landaRen.sdk.platform.common.http

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.ConfirmRealPersonRequest
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.EmailCaptchaRequest
import com.landaRen.sdk.platform.entity.GetCookieTokenEntity
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.ModifyRealNameRequest
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.entity.RealPersonRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.sdk.platform.entity.VerifyMobileCaptchaRequest
import com.landaRen.support.http.APIException
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.combo.net.rxadapter.RxJavaObservableAdapter
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The passport and pay API of the account SDK. Each call posts to MdkDomain.api + its path with
 * the request config of its builder, and gives the "data" of a retcode-0 answer, or an
 * APIException(retcode, message). Requests run on the io scheduler; results arrive on the main
 * thread.
 */
object AccountService {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    private val gson = Gson()

    private fun <T> request(
        path: String,
        type: Type,
        config: (OkHttpRequestBuilder) -> OkHttpRequestBuilder
    ): Observable<T> = RxJavaObservableAdapter.compose(Observable.fromCallable<T> {
        val request = config(OkHttpRequestBuilder(MdkDomain.api + path)).build()
        client.newCall(request).execute().use { response ->
            val text = response.body?.string() ?: ""
            if (!response.isSuccessful) throw APIException(response.code, response.message)
            val json = JsonParser.parseString(text).asJsonObject
            val retCode = json.get("retcode")?.asInt ?: -1
            if (retCode != 0) {
                throw APIException(retCode, json.get("message")?.takeIf { !it.isJsonNull }?.asString).apply {
                    data = json.get("data")?.toString()
                }
            }
            gson.fromJson<T>(json.get("data") ?: com.google.gson.JsonNull.INSTANCE, type)
        }
    }.subscribeOn(Schedulers.io()))

    private inline fun <reified T> post(
        path: String,
        noinline config: (OkHttpRequestBuilder) -> OkHttpRequestBuilder
    ): Observable<T> = request(path, object : TypeToken<T>() {}.type, config)

    fun login(riskyHeader: String?, body: RequestBody): Observable<PhoneLoginEntity> =
        post("account/login", LoginBuilder(body, riskyHeader ?: ""))

    fun phoneLogin(params: Map<String, String>): Observable<PhoneLoginEntity> =
        post("account/phone_login", PhoneLoginBuilder(params))

    fun sendLoginCaptcha(riskyHeader: String?, params: Map<String, String>): Observable<LoginOrRegistCaptchaResp> =
        post("account/login_captcha", SendLoginCaptchaBuilder(params, riskyHeader ?: ""))

    fun autoLogin(params: Map<String, String>): Observable<PhoneLoginEntity> =
        post("account/auto_login", AutoLoginBuilder(params))

    fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> =
        post("guest/login", GuestLoginBuilder(body))

    fun guestBind(body: RequestBody): Observable<Any> =
        post("guest/bind", GuestBindBuilder(body))

    fun guestDelete(body: RequestBody): Observable<Any> =
        post("guest/delete", GuestDeleteBuilder(body))

    fun loginByAuthTicket(body: RequestBody): Observable<PhoneLoginEntity> =
        post("account/login_by_auth_ticket", LoginByAuthTicketBuilder(body))

    fun taptapVerify(body: RequestBody): Observable<PhoneLoginEntity> =
        post("taptap/verify", TaptapVerifyBuilder(body))

    fun taptapBind(body: RequestBody): Observable<Any> =
        post("taptap/bind", TaptapBindBuilder(body))

    fun checkAccount(body: RequestBody): Observable<CheckAccountEntity> =
        post("account/check", CheckAccountBuilder(body))

    fun registerEmail(body: RequestBody): Observable<PhoneLoginEntity> =
        post("account/register_email", RegisterEmailBuilder(body))

    fun emailCaptcha(body: RequestBody): Observable<Any> =
        post("captcha/email", EmailCaptchaBuilder(body))

    fun emailCaptchaByTicket(riskyHeader: String?, request: EmailCaptchaRequest): Observable<Any> =
        post("captcha/email_by_ticket", EmailCaptchaByTicketBuilder(request, riskyHeader ?: ""))

    fun sendCaptcha(riskyHeader: String?, body: RequestBody): Observable<Any?> =
        post("captcha/mobile_by_ticket", SendCaptchaBuilder(body, riskyHeader ?: ""))

    fun verifyEmailCaptcha(request: VerifyEmailCaptchaRequest): Observable<TicketEntity> =
        post("captcha/verify_email", VerifyEmailCaptchaBuilder(request))

    fun verifyMobileCaptcha(request: VerifyMobileCaptchaRequest): Observable<TicketEntity> =
        post("captcha/verify_mobile") { it.post(request).headers("Content-Type" to "application/json") }

    fun createMMT(body: RequestBody): Observable<CreateMMTEntity> =
        post("mmt/create", CreateMmtBuilder(body))

    fun createTicket(body: RequestBody): Observable<TicketEntity> =
        post("ticket/create", CreateTicketBuilder(body))

    fun preGrant(riskyHeader: String?, body: RequestBody): Observable<PreGrantEntity> =
        post("device/pre_grant", PreGrantBuilder(body, riskyHeader ?: ""))

    fun preGrantByTicket(riskyHeader: String?, body: RequestBody): Observable<PreGrantEntity> =
        post("device/pre_grant_by_ticket", PreGrantByTicketBuilder(body, riskyHeader ?: ""))

    fun grant(body: RequestBody): Observable<GrantEntity> =
        post("device/grant", GrantBuilder(body))

    fun bindMobile(body: RequestBody): Observable<Any?> =
        post("account/bind_mobile", BindMobileBuilder(body))

    fun bindRealName(body: RequestBody): Observable<Any?> =
        post("account/bind_realname", BindRealNameBuilder(body))

    fun modifyRealName(request: ModifyRealNameRequest): Observable<TicketEntity> =
        post("account/modify_realname", ModifyRealNameBuilder(request))

    fun reactivateAccount(lang: String, body: RequestBody): Observable<PhoneLoginEntity> =
        post("account/reactivate", ReactivateAccountBuilder(body, lang))

    fun bindRealPerson(request: RealPersonRequest, gameBiz: String): Observable<RealPersonEntity> =
        post("realperson/bind", BindRealPersonBuilder(request, gameBiz))

    fun confirmRealPerson(request: ConfirmRealPersonRequest, gameBiz: String): Observable<Any?> =
        post("realperson/confirm", ConfirmRealPersonBuilder(request, gameBiz))

    fun getCookieToken(uid: Long?, token: String): Observable<GetCookieTokenEntity> =
        post("account/cookie_token", CookieTokenBuilder(hashMapOf("uid" to uid, "token" to token)))

    fun createOrder(body: RequestBody): Observable<CreateOrderEntity> =
        post("pay/create_order", CreateOrderBuilder(body))

    fun checkOrder(body: RequestBody): Observable<PayCheckOrderEntity> =
        post("pay/check_order", CheckOrderBuilder(body))
}
