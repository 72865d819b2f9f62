/*
 * Handles the phone-login page's actions: captcha requests and logins through the inherited
 * BasePhoneLoginPresenter methods, the guest tip, TapTap verification and the steps after a TapTap
 * login succeeds. PhoneLoginModel supplies the network calls. mActivity, set by
 * NewPhoneLoginActivity.getPresenter, gives the SdkActivity to hide, show or finish. taptapVerify
 * subscribes through TapTapManager and keeps the subscription in the inherited
 * compositeSubscription. Its success path may reactivate the account, require a safe phone first,
 * or go straight to goRealNameOrBack, which saves the account, closes the page and picks the next
 * flow. The JSON overloads validate input before calling the same inherited requests.
 */
package com.landaRen.sdk.platform.module.login;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.landaRen.sdk.platform.callback.BindSafePhoneCallback;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.utils.AgreeAlertManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager;
import com.landaRen.sdk.platform.module.login.third.TapTapManager;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity;
import com.landaRen.sdk.platform.module.shiren.RealPersonManager;
import com.landaRen.support.http.APIException;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.support.ToastUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.Subscription;

/**
 * Presenter for NewPhoneLoginActivity (the "Login.PhoneLogin" screen): the captcha and the login
 * that the screen's buttons ask for (LoginManager.phoneLogin). It handles guest and TapTap login
 * and routes a completed login to real-name steps or to the final result.
 */
@Deprecated
public class NewPhoneLoginPresenter extends BasePhoneLoginPresenter<NewPhoneLoginActivity, PhoneLoginModel> {

    /**
     * Checked by loginSuccess (4), guestLogin (0), taptapVerify (1), goRealNameOrBack (2) and
     * getCaptchaSuccess (3). The JSON getCaptcha, the JSON login and tapTapLogin do no such check.
     */
    public static RuntimeDirector m__m;

    /**
     * Bound to an existing page. Either constructor creates a fresh PhoneLoginModel.
     */
    public NewPhoneLoginPresenter(NewPhoneLoginActivity activity) {
        super(activity, new PhoneLoginModel());
    }

    /**
     * Created by interface id with null as the middle argument. The page is attached later, when
     * NewPhoneLoginActivity.getPresenter sets mActivity, and taptapVerify, goRealNameOrBack,
     * getCaptchaSuccess and tapTapLogin all read mActivity.
     */
    public NewPhoneLoginPresenter(String currentInterfaceId) {
        super(currentInterfaceId, null, new PhoneLoginModel());
    }

    @Override
    public void loginSuccess() {
        // Has no body beyond the director check. Without a redirect, the call at the end of
        // goRealNameOrBack does nothing further.
        RuntimeDirector m__m = NewPhoneLoginPresenter.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, EmptyArgs.EMPTY);
        }
    }

    public void guestLogin() {
        RuntimeDirector m__m = NewPhoneLoginPresenter.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
            return;
        }
        // Makes no guest request itself; it only shows LoginManager's bind-account tip with true.
        // The page removes the tip in onDestroy.
        LoginManager.getInstance().showBindAccountTips(true);
    }

    public void taptapVerify(String macKey, String kid, String backModel) {
        RuntimeDirector m__m = NewPhoneLoginPresenter.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, new Object[]{macKey, kid, backModel});
            return;
        }
        // Receives the SdkActivity, the model, the token parts, a success function and an error
        // function. A null return means nothing was subscribed; that case is handled after the
        // call.
        Subscription subscription = TapTapManager.Companion.getInstance().compilePresenterVerify(mActivity.getSdkActivity(), mModel, macKey, kid, new Function1<PhoneLoginEntity, Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke(PhoneLoginEntity phoneLoginEntity) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(0)) {
                    return (Unit) m__m1.invocationDispatch(0, this, new Object[]{phoneLoginEntity});
                }
                //taptap登陆成功
                Account taptapAccount = phoneLoginEntity.getAccount().toTapTapAccount();
                // The nickname becomes the login name and the type is set to 4 before the account
                // is saved or stored on any path below.
                taptapAccount.setLoginAccount(taptapAccount.getNickName());
                taptapAccount.setType(4);

                // Checked in order: reactivation comes before safe-phone binding, which comes
                // before the direct path. For example, an entity that flags both reactivation and
                // a safe phone only reaches ReactivateManager.
                if (phoneLoginEntity.isReactiveRequired()) {
                    // account is deactivated
                    MDKConfig.getInstance().setLoggingAccount(taptapAccount);
                    // The account is stored as the logging account, not the current one, before
                    // navigating, and this page's class name is passed to navigate.
                    ReactivateManager.INSTANCE.navigate("com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity");
                } else if (phoneLoginEntity.isSafeMobileRequired()) {
                    // go bind safe phone
                    mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.GONE);
                    // The decor view was hidden just before this call. onSuccess and onFailed show
                    // it again, while verifyEmailClose finishes the SdkActivity instead. The uid,
                    // token and email come from the response account, not from the converted one.
                    BindManager.Companion.getInstance().bindSafePhone(new BindSafePhoneCallback() {
                        public static RuntimeDirector m__m;

                        @Override
                        public void onSuccess() {
                            RuntimeDirector m__m2 = m__m;
                            if (m__m2 != null && m__m2.isRedirect(0)) {
                                m__m2.invocationDispatch(0, this, EmptyArgs.EMPTY);
                                return;
                            }
                            // goRealNameOrBack saves the account and finishes the SdkActivity
                            // before the window is made visible again.
                            goRealNameOrBack(phoneLoginEntity, taptapAccount, true);
                            mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailed() {
                            RuntimeDirector m__m2 = m__m;
                            if (m__m2 != null && m__m2.isRedirect(1)) {
                                m__m2.invocationDispatch(1, this, EmptyArgs.EMPTY);
                                return;
                            }
                            // A failed binding clears the current account and shows the page
                            // again, with no account saved.
                            MDKConfig.getInstance().clearCurrentAccount();
                            mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void verifyEmailClose() {
                            RuntimeDirector m__m2 = m__m;
                            if (m__m2 != null && m__m2.isRedirect(2)) {
                                m__m2.invocationDispatch(2, this, EmptyArgs.EMPTY);
                                return;
                            }
                            mActivity.getSdkActivity().finish();
                        }
                    }, phoneLoginEntity.getAccount().getUid(), phoneLoginEntity.getAccount().getToken(), phoneLoginEntity.getAccount().getEmail());
                } else {
                    goRealNameOrBack(phoneLoginEntity, taptapAccount, true);
                }
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke(Throwable throwable) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(0)) {
                    return (Unit) m__m1.invocationDispatch(0, this, new Object[]{throwable});
                }
                // Only APIException gets a reaction. An unregistered TapTap user goes to
                // bindTaptapbyPhone with the same key, kid and back target, other API errors show
                // their description, and other throwables end here with no message.
                if (throwable instanceof APIException) {
                    APIException apiException = ((APIException) throwable);
                    if (apiException.isTaptapNoReg()) {
                        //绑定手机
                        BindManager.Companion.getInstance().bindTaptapbyPhone(macKey, kid, backModel);
                    } else {
                        ToastUtils.show(apiException.getDescribe());
                    }
                }
                return null;
            }
        });
        // A null subscription means verification never started, so a login-failed toast is shown.
        // Otherwise the subscription is kept in the inherited compositeSubscription.
        if (subscription == null) {
            ToastUtils.show(MDKTools.getString("login_failed"));
        } else {
            compositeSubscription.add(subscription);
        }
    }

    /**
     * The tapTap flag picks saveTapTapAccount or saveOrUpdate, and both callers here pass true.
     * The account that DBManager returns, not the argument, becomes current. The SdkActivity
     * finishes before the next flow starts.
     */
    private void goRealNameOrBack(PhoneLoginEntity entity, Account taptapAccount, boolean tapTap) {
        RuntimeDirector m__m = NewPhoneLoginPresenter.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, new Object[]{entity, taptapAccount, tapTap});
            return;
        }
        if (tapTap) {
            Account current = DBManager.getInstance().saveTapTapAccount(taptapAccount);
            MDKConfig.getInstance().setCurrentAccount(current);
        } else {
            Account current = DBManager.getInstance().saveOrUpdate(taptapAccount);
            MDKConfig.getInstance().setCurrentAccount(current);
        }
        mActivity.getSdkActivity().finish();
        // The first true flag among needBindRealName, needModifyRealName and needRealPerson picks
        // the flow. With none set, loginResult receives the uid and token and loginSuccess runs.
        if (entity.needBindRealName()) {
            //去完善实名认证信息
            int from = 1;
            // from is 1 for a non-TapTap account and 5 for TapTap. Since both callers pass true,
            // it is always 5 here.
            if (tapTap) {
                from = 5;
            }
            // Both callback methods do nothing unless their own director redirects, so the
            // real-name outcome is not passed on from here.
            RealNameManager.getInstance().open(new RealNameCallback() {
                public static RuntimeDirector m__m;

                @Override
                public void onSuccess() {
                    RuntimeDirector m__m1 = m__m;
                    if (m__m1 != null && m__m1.isRedirect(0)) {
                        m__m1.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    }
                }

                @Override
                public void onFailed() {
                    RuntimeDirector m__m1 = m__m;
                    if (m__m1 != null && m__m1.isRedirect(1)) {
                        m__m1.invocationDispatch(1, this, EmptyArgs.EMPTY);
                    }
                }
            }, from);
        } else if (entity.needModifyRealName()) {
            ModifyRealNameActivity.Companion.navigate(entity);
        } else if (entity.needRealPerson()) {
            RealPersonManager.open(entity);
        } else {
            LoginManager.getInstance().loginResult(entity.getAccount().getUid(), entity.getAccount().getToken(), false);
            loginSuccess();
        }

    }

    @Override
    public void getCaptchaSuccess(String imgBase64) {
        RuntimeDirector m__m = NewPhoneLoginPresenter.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, new Object[]{imgBase64});
            return;
        }
        // The image string is not used; the page is only told to start its countdown.
        mActivity.getCaptchaSuccess();
    }

    /**
     * Why the JSON getCaptcha failed. getValue gives the lowercase form, for example EMPTY_PHONE
     * gives "empty_phone".
     */
    public enum CaptchaFailReason {
        AGREEMENT("agreement"),
        EMPTY_PHONE("empty_phone"),
        REQUEST("request");

        private final String value;

        CaptchaFailReason(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The screen's captcha callback: the answer's code, or why no captcha was sent. */
    public interface IPhoneCaptchaCallback {
        void onSuccess(int retCode);

        void onFailed(@NonNull CaptchaFailReason reason);
    }

    /** data: {"phone": ...}; the agreement must be accepted before a captcha is sent. */
    public void getCaptcha(JSONObject data, boolean isChecked, IPhoneCaptchaCallback callback) {
        // With the agreement unchecked, the default agree dialog is shown, and confirming it calls
        // updateCheck(true). The callback still fails at once with AGREEMENT, so a new request is
        // needed after agreeing.
        if (!isChecked) {
            AgreeAlertManager.showDefaultAgreeAlert(() -> {
                updateCheck(true);
                return Unit.INSTANCE;
            });
            callback.onFailed(CaptchaFailReason.AGREEMENT);
            return;
        }
        // optString returns "" for a missing key, so a missing, empty or whitespace-only phone all
        // fail as EMPTY_PHONE after trim.
        String phone = data.optString("phone").trim();
        if (TextUtils.isEmpty(phone)) {
            ReplaceableUIManager.showToast(MDKTools.getString("input_phone_number"));
            callback.onFailed(CaptchaFailReason.EMPTY_PHONE);
            return;
        }
        // Adapts the base callback: success always reports code 0 and any request failure becomes
        // REQUEST.
        getCaptcha(phone, new BasePhoneLoginPresenter.IPhoneCaptchaCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(0);
            }

            @Override
            public void onFailed() {
                callback.onFailed(CaptchaFailReason.REQUEST);
            }
        });
    }

    /**
     * data: {"phone": ..., "captcha": ...}. The screen's login asks for no agreement (its captcha
     * did), so isChecked is not read.
     */
    public void login(JSONObject data, boolean isChecked, IPhoneLoginCallback callback) {
        // Both fields are trimmed. If either is empty, one toast shows and the callback fails with
        // no request made; for example, a valid phone with captcha "  " fails here.
        String phone = data.optString("phone").trim();
        String captcha = data.optString("captcha").trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(captcha)) {
            ReplaceableUIManager.showToast(MDKTools.getString("input_code_number"));
            callback.onFailed();
            return;
        }
        // Passes false and true to the inherited login, in the positions where the page passes
        // false and its agreement state.
        login(phone, captcha, false, true, callback);
    }

    /**
     * The screen's TapTap button: the TapTap login's answer goes to the page (onTapTap), whose
     * verify (taptapVerify) sends no_regist, so a TapTap user with no account binds a phone.
     */
    @Override
    public void tapTapLogin() {
        // Only a TYPE_SUCCESS result reaches the page's onTapTap. Any other type ends here without
        // a message.
        TapTapManager.Companion.getInstance().login(mActivity.getSdkActivity(), (type, response) -> {
            if (type == TapTapManager.TYPE_SUCCESS) {
                mActivity.onTapTap(response);
            }
            return Unit.INSTANCE;
        });
    }
}
