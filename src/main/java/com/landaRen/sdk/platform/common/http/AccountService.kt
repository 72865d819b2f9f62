/*
 * Every public call goes through one of two helpers: post, which takes the result class from its
 * return type and hands it to request, or envelope, which keeps the whole answer. Both wrap call
 * in Observable.fromCallable, so nothing is sent until something subscribes, and each subscription
 * sends its own request. Each call passes a builder of its own, or for verifyMobileCaptcha a
 * lambda, as the config that shapes the request. Exceptions thrown while the request runs, such as
 * call's IOException or request's APIException, reach the subscriber through onError.
 */
package com.landaRen.sdk.platform.common.http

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
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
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
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.common.ComboNetClient
import java.io.IOException
import okhttp3.RequestBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The passport and pay API of the account SDK, over the combo net client. Each call posts to
 * MdkDomain.api + its path with the request config of its builder, and gives the "data" of a
 * retcode-0 answer, or an APIException(retcode, message); the captcha and real-name calls give
 * the whole answer. Requests run on the io scheduler; results arrive on the main thread.
 */
object AccountService {
    /**
     * Runs synchronously on whatever thread invokes it; request and envelope call it from inside
     * fromCallable, so it runs on the io scheduler. A null from executeCall becomes an IOException
     * naming the path, for example "no answer from guest/login".
     */
    private fun <T> call(
        path: String,
        clazz: Class<T>,
        config: (OkHttpRequestBuilder) -> OkHttpRequestBuilder
    ): BaseResponse<T> =
        ComboNetClient.default().requestUrl(MdkDomain.api + path).withRequestConfig(config).executeCall(clazz)
            ?: throw IOException("no answer from $path")

    /** The data of a retcode-0 answer, else APIException(retcode, message). */
    private fun <T> request(
        path: String,
        clazz: Class<T>,
        config: (OkHttpRequestBuilder) -> OkHttpRequestBuilder
    ): Observable<T> = Observable.fromCallable {
        val response = call(path, clazz, config)
        // A nonzero retcode ends the stream with an APIException carrying the server's retcode and
        // message, so the data of a refused answer is never emitted.
        if (response.retcode != 0) throw APIException(response.retcode, response.message)
        // The cast is unchecked at run time; when a retcode-0 answer carries no data, null is what
        // gets emitted.
        response.data as T
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /** The whole answer, for callers that read the retcode themselves. */
    private fun <T> envelope(
        path: String,
        clazz: Class<T>,
        config: (OkHttpRequestBuilder) -> OkHttpRequestBuilder
    ): Observable<BaseResponse<T?>> = Observable.fromCallable {
        // Never fails on the retcode: retcode, message and data are copied into a new BaseResponse
        // typed T?, so a nonzero retcode arrives through onNext.
        val response = call(path, clazz, config)
        BaseResponse<T?>(response.retcode, response.message, response.data)
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * T is reified so each caller names the result type only in its return type. The bound T : Any
     * rules out nullable results, so the calls that return Any? call request directly with a cast
     * Class<Any?>.
     */
    private inline fun <reified T : Any> post(
        path: String,
        noinline config: (OkHttpRequestBuilder) -> OkHttpRequestBuilder
    ): Observable<T> = request(path, T::class.java, config)

    /**
     * A null riskyHeader is replaced with an empty string so the builder always gets a String;
     * sendLoginCaptcha, emailCaptchaByTicket, sendCaptcha and both preGrant calls do the same.
     */
    fun login(riskyHeader: String?, body: RequestBody): Observable<PhoneLoginEntity> =
        post("account/login", LoginBuilder(body, riskyHeader ?: ""))

    /**
     * Unlike login, hands a parameter map to its builder instead of a prepared RequestBody;
     * autoLogin does the same.
     */
    fun phoneLogin(params: Map<String, String>): Observable<PhoneLoginEntity> =
        post("account/phone_login", PhoneLoginBuilder(params))

    fun sendLoginCaptcha(riskyHeader: String?, params: Map<String, String>): Observable<LoginOrRegistCaptchaResp> =
        post("account/login_captcha", SendLoginCaptchaBuilder(params, riskyHeader ?: ""))

    fun autoLogin(params: Map<String, String>): Observable<PhoneLoginEntity> =
        post("account/auto_login", AutoLoginBuilder(params))

    fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> =
        post("guest/login", GuestLoginBuilder(body))

    /**
     * The data comes back as an untyped Any, so a subscriber learns from onNext that retcode was 0
     * and from onError what went wrong; guestDelete, taptapBind and emailCaptcha work the same
     * way.
     */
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

    /**
     * Returns the whole envelope, so a nonzero retcode reaches the caller as an ordinary value it
     * must check rather than as an error; the data stays untyped.
     */
    fun emailCaptchaByTicket(riskyHeader: String?, request: EmailCaptchaRequest): Observable<BaseResponse<Any?>> =
        envelope("captcha/email_by_ticket", Any::class.java, EmailCaptchaByTicketBuilder(request, riskyHeader ?: ""))

    fun sendCaptcha(riskyHeader: String?, body: RequestBody): Observable<BaseResponse<Any?>> =
        envelope("captcha/mobile_by_ticket", Any::class.java, SendCaptchaBuilder(body, riskyHeader ?: ""))

    fun verifyEmailCaptcha(request: VerifyEmailCaptchaRequest): Observable<BaseResponse<Any?>> =
        envelope("captcha/verify_email", Any::class.java, VerifyEmailCaptchaBuilder(request))

    /**
     * The only call configured by an inline lambda instead of a named builder: it posts the
     * request object with JSON Content-Type and Accept headers.
     */
    fun verifyMobileCaptcha(request: VerifyMobileCaptchaRequest): Observable<BaseResponse<Any?>> =
        envelope("captcha/verify_mobile", Any::class.java) {
            it.post(request).headers("Content-Type" to "application/json", "Accept" to "application/json")
        }

    fun createMMT(body: RequestBody): Observable<CreateMMTEntity> =
        post("mmt/create", CreateMmtBuilder(body))

    fun createTicket(body: RequestBody): Observable<TicketEntity> =
        post("ticket/create", CreateTicketBuilder(body))

    /**
     * preGrant and preGrantByTicket post to different paths but both emit a PreGrantEntity; grant
     * takes no risk header.
     */
    fun preGrant(riskyHeader: String?, body: RequestBody): Observable<PreGrantEntity> =
        post("device/pre_grant", PreGrantBuilder(body, riskyHeader ?: ""))

    fun preGrantByTicket(riskyHeader: String?, body: RequestBody): Observable<PreGrantEntity> =
        post("device/pre_grant_by_ticket", PreGrantByTicketBuilder(body, riskyHeader ?: ""))

    fun grant(body: RequestBody): Observable<GrantEntity> =
        post("device/grant", GrantBuilder(body))

    /**
     * Goes through request rather than post because the result is Any?; the same holds for
     * bindRealName and confirmRealPerson.
     */
    fun bindMobile(body: RequestBody): Observable<Any?> =
        request<Any?>("account/bind_mobile", Any::class.java as Class<Any?>, BindMobileBuilder(body))

    fun bindRealName(body: RequestBody): Observable<Any?> =
        request<Any?>("account/bind_realname", Any::class.java as Class<Any?>, BindRealNameBuilder(body))

    /**
     * The caller gets retcode and message together with the data, typed ModifyRealNameEntity and
     * null when absent, even for a nonzero retcode.
     */
    fun modifyRealName(request: ModifyRealNameRequest): Observable<BaseResponse<ModifyRealNameEntity?>> =
        envelope("account/modify_realname", ModifyRealNameEntity::class.java, ModifyRealNameBuilder(request))

    /**
     * lang is a non-null String handed straight to the builder with the body, so no fallback is
     * applied here.
     */
    fun reactivateAccount(lang: String, body: RequestBody): Observable<PhoneLoginEntity> =
        post("account/reactivate", ReactivateAccountBuilder(body, lang))

    /**
     * gameBiz goes to the builder beside the request object rather than inside a RequestBody;
     * verifyRealPerson and confirmRealPerson do the same.
     */
    fun bindRealPerson(gameBiz: String, request: RealPersonRequest): Observable<RealPersonEntity> =
        post("realperson/bind", BindRealPersonBuilder(request, gameBiz))

    fun verifyRealPerson(gameBiz: String, request: RealPersonRequest): Observable<RealPersonEntity> =
        post("realperson/verify", VerifyRealPersonConfig(request, gameBiz))

    fun confirmRealPerson(gameBiz: String, request: ConfirmRealPersonRequest): Observable<Any?> =
        request<Any?>("realperson/confirm", Any::class.java as Class<Any?>, ConfirmRealPersonBuilder(request, gameBiz))

    /**
     * The parameters are built here as a HashMap of uid and token, and uid may be null:
     * getCookieToken(null, t) passes {uid=null, token=t} to the builder.
     */
    fun getCookieToken(uid: Long?, token: String): Observable<GetCookieTokenEntity> =
        post("account/cookie_token", CookieTokenBuilder(hashMapOf("uid" to uid, "token" to token)))

    /**
     * The pay calls post to the same MdkDomain.api prefix as the account calls and unwrap retcode
     * and data the same way.
     */
    fun createOrder(body: RequestBody): Observable<CreateOrderEntity> =
        post("pay/create_order", CreateOrderBuilder(body))

    fun checkOrder(body: RequestBody): Observable<PayCheckOrderEntity> =
        post("pay/check_order", CheckOrderBuilder(body))
}
