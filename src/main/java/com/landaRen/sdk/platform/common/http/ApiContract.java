/*
 * Most actions take plain strings or entities, which leaves building the request to the
 * implementing model; GuestLogin and PhoneBinding instead take a ready RequestBody. A model may
 * implement several of these interfaces, and a presenter that holds it through one of them sees
 * only that interface's actions. Results are rx Observables of the entity types AccountService
 * emits, while the bind and captcha actions emit an untyped Object.
 */
package com.landaRen.sdk.platform.common.http;

import com.landaRen.sdk.platform.entity.CheckAccountEntity;
import com.landaRen.sdk.platform.entity.CreateMMTEntity;
import com.landaRen.sdk.platform.entity.CreateOrderEntity;
import com.landaRen.sdk.platform.entity.GrantEntity;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.MMTEntity;
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.entity.PreGrantEntity;
import com.landaRen.sdk.platform.entity.TicketEntity;

import okhttp3.RequestBody;
import rx.Observable;

/**
 * What the models of the SDK screens offer their presenters, one interface per server action;
 * a model implements the actions its screen needs, over AccountService.
 */
public interface ApiContract {

    interface AccountLogin {
        Observable<PhoneLoginEntity> login(String username, String password, String headers);
    }

    /**
     * verifyHeader goes only with the captcha request, while phoneLogin takes the mobile, the
     * captcha and an action string.
     */
    interface BasePhoneLoginWithManMachineVerify {
        Observable<PhoneLoginEntity> phoneLogin(String mobile, String captcha, String action);

        Observable<LoginOrRegistCaptchaResp> sendCapcha(String phoneNum, String verifyHeader);
    }

    interface GuestLogin {
        Observable<GuestLoginEntity> guestLogin(RequestBody body);
    }

    interface TapTapVerify {
        Observable<PhoneLoginEntity> taptapVerify(String macKey, String kid);
    }

    interface ThirdPartyBind {
        Observable<Object> thirdPartyBind(String ticket, String macKey, String kid);
    }

    interface CreateTicket {
        Observable<TicketEntity> createTicket(String uuid, String token);
    }

    interface CreateMMT {
        Observable<CreateMMTEntity> createMMT(String sceneType);
    }

    interface EmailCaptcha {
        Observable<Object> sendEmailCaptcha(String actionType, String email, MMTEntity mmt);
    }

    interface EmailRegister {
        Observable<PhoneLoginEntity> register(String email, String password, String mmtKey, String geetestChallenge,
                                              String geetestValidate, String geetestSeccode, String emailCaptcha);
    }

    /**
     * Declares only checkAccount, whose MMTEntity is the same type that sendEmailCaptcha takes.
     */
    interface BindEmail {
        Observable<CheckAccountEntity> checkAccount(String loginAccount, String device, MMTEntity entity);
    }

    /**
     * Takes a ready RequestBody, while BindMobile takes captcha, mobile, ticket and uid as
     * separate strings.
     */
    interface PhoneBinding {
        Observable<Object> bind(RequestBody body);
    }

    interface BindMobile {
        Observable<Object> bindMobile(String captcha, String mobile, String ticket, String uid);
    }

    interface SendCaptchaWithManMachineVerify {
        Observable<Object> sendCaptcha(String actionType, String ticket, String mobile, boolean safeMobile, String verifyHeader);
    }

    interface VerifyEmail {
        Observable<Object> verifyEmail(String actionType, String ticket, String captcha);
    }

    /**
     * The two preGrant overloads differ by arity: five strings carry a token and uid, four carry
     * an action ticket; grant then takes a ticket and a code.
     */
    interface GrantWithManMachineVerify {
        Observable<PreGrantEntity> preGrant(String deviceId, String way, String token, String uid, String verifyHeader);

        Observable<PreGrantEntity> preGrant(String deviceId, String way, String actionTicket, String verifyHeader);

        Observable<GrantEntity> grant(String ticket, String code);
    }

    /**
     * createOrder takes the amount as an int and every other field as a String, payType included.
     */
    interface Pay {
        Observable<PayCheckOrderEntity> checkOrder(String orderId);

        Observable<CreateOrderEntity> createOrder(String deviceId, String country, String gameOrderId, String payPlat,
                                                  String payType, String currency, int amount, String productId,
                                                  String productName, String productDesc, String notifyUrl,
                                                  String priceTier, String expend);
    }
}
