/*
 * Builds the request data for each phone-login API call and returns the observable from
 * AccountService or TapTapManager; this class subscribes to nothing. Each method first checks the
 * static director with its own index: 0 phoneLogin, 1 sendCapcha, 2 guestLogin, 3 taptapVerify.
 */
package com.landaRen.sdk.platform.module.login;

import com.landaRen.sdk.platform.common.http.AccountService;
import com.landaRen.sdk.platform.common.http.ApiContract;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.login.third.TapTapManager;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.HashMap;

import okhttp3.RequestBody;

import rx.Observable;

public class PhoneLoginModel implements ApiContract.BasePhoneLoginWithManMachineVerify, ApiContract.TapTapVerify, ApiContract.GuestLogin {

    public static RuntimeDirector m__m;
    @Override
    public Observable<PhoneLoginEntity> phoneLogin(String phone, String captcha, String mmtKey) {
        RuntimeDirector m__m = PhoneLoginModel.m__m;
        if (m__m != null && m__m.isRedirect(0)) return (Observable<PhoneLoginEntity>) m__m.invocationDispatch(0, this, new Object[]{phone, captcha, mmtKey});
        HashMap<String, String> map = new HashMap<>();
        // Sends the mobile number, the captcha, the mmtKey under "action" and a fixed "+86" area,
        // so this model always sends that one area code.
        map.put("mobile", phone);
        map.put("captcha", captcha);
        map.put("action", mmtKey);
        map.put("area", "+86");
        return AccountService.INSTANCE.phoneLogin(map);
    }

    @Override
    public Observable<LoginOrRegistCaptchaResp> sendCapcha(String phoneNum, String action) {
        RuntimeDirector m__m = PhoneLoginModel.m__m;
        if (m__m != null && m__m.isRedirect(1)) return (Observable<LoginOrRegistCaptchaResp>) m__m.invocationDispatch(1, this, new Object[]{phoneNum, action});
        HashMap<String,String> map= new HashMap<>();
        // The action is passed to sendLoginCaptcha as its own argument, not in the map, which
        // holds only the mobile number and the "+86" area.
        map.put("mobile", phoneNum);
        map.put("area", "+86");
        return AccountService.INSTANCE.sendLoginCaptcha(action, map);
    }

    @Override
    public Observable<PhoneLoginEntity> taptapVerify(String accessToken, String kid) {
        RuntimeDirector m__m = PhoneLoginModel.m__m;
        if (m__m != null && m__m.isRedirect(3)) return (Observable<PhoneLoginEntity>) m__m.invocationDispatch(3, this, new Object[]{accessToken, kid});
        // The observable comes from TapTapManager with true as the third argument; the model adds
        // no fields of its own.
        return TapTapManager.Companion.getInstance().compileTaptapModel(accessToken, kid, true);
    }

    @Override
    public Observable<GuestLoginEntity> guestLogin(RequestBody requestBody) {
        RuntimeDirector m__m = PhoneLoginModel.m__m;
        if (m__m != null && m__m.isRedirect(2)) return (Observable<GuestLoginEntity>) m__m.invocationDispatch(2, this, new Object[]{requestBody});
        // The request body is passed through as received.
        return AccountService.INSTANCE.guestLogin(requestBody);
    }
}
