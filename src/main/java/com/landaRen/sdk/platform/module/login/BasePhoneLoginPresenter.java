package com.landaRen.sdk.platform.module.login;

import com.landaRen.sdk.platform.common.http.ApiContract;
import com.landaRen.sdk.platform.common.utils.AgreeAlertManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.torvinor.module.platform.http.ProgressSubscriber;

import kotlin.Unit;

/**
 * The phone login's presenter base: its page, its model, the captcha sent to a phone and the login
 * with that captcha. A subclass hears of a sent captcha (getCaptchaSuccess) and of a finished login
 * (loginSuccess).
 */
public abstract class BasePhoneLoginPresenter<A, M extends ApiContract.BasePhoneLoginWithManMachineVerify> extends NewAccountLoginPresenter {

    public A mActivity;
    public M mModel;
    /** The action the last captcha came with; the login sends it back. */
    private String action;

    public interface IPhoneCaptchaCallback {
        void onSuccess();

        void onFailed();
    }

    public interface IPhoneLoginCallback {
        void onSuccess();

        void onFailed();
    }

    public BasePhoneLoginPresenter(A activity, M model) {
        this("Login.PhoneLogin", activity, model);
    }

    public BasePhoneLoginPresenter(String currentInterfaceId, A activity, M model) {
        super(currentInterfaceId);
        mActivity = activity;
        mModel = model;
    }

    public abstract void getCaptchaSuccess(String imgBase64);

    public abstract void loginSuccess();

    public void getCaptcha(String phone, IPhoneCaptchaCallback callback) {
        compositeSubscription.add(mModel.sendCapcha(phone, null).subscribe(new ProgressSubscriber<LoginOrRegistCaptchaResp>() {
            @Override
            public void call(LoginOrRegistCaptchaResp resp) {
                action = resp.getAction();
                callback.onSuccess();
                getCaptchaSuccess(null);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onFailed();
            }
        }));
    }

    /**
     * deviceGranted: the new-device check has just passed; isChecked: the agreement box, which must
     * be ticked (the agreement alert ticks it and logs in).
     */
    public void login(String phone, String captcha, boolean deviceGranted, boolean isChecked, IPhoneLoginCallback callback) {
        if (!isChecked) {
            AgreeAlertManager.showDefaultAgreeAlert(() -> {
                updateCheck(true);
                login(phone, captcha, deviceGranted, true, callback);
                return Unit.INSTANCE;
            });
            return;
        }
        compositeSubscription.add(mModel.phoneLogin(phone, captcha, action).subscribe(new ProgressSubscriber<PhoneLoginEntity>() {
            @Override
            public String getNoticeText() {
                return MDKTools.getString("login_loading");
            }

            @Override
            public void call(PhoneLoginEntity entity) {
                callback.onSuccess();
                LoginSucceedHandler.handle(entity, phone, 1, deviceGranted);
                loginSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onFailed();
            }
        }));
    }
}
