/*
 * Drives the phone-number login page. The constructor fetches the shared presenter and works out
 * once whether a back route exists. It then builds PhoneLoginLayout and registers itself as the
 * layout's listener, so the layout's captcha, enter-game, email, TapTap, guest and agreement
 * actions arrive in the callbacks below. Captcha and login requests go to NewPhoneLoginPresenter,
 * which calls getCaptchaSuccess back to start the layout's countdown. Every method except the
 * constructor first offers the call to the static RuntimeDirector. The back field and the
 * account-mode flag together decide getBackModel's target.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;
import android.text.TextUtils;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity;
import com.landaRen.sdk.platform.module.login.view.PhoneLoginLayout;
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.support.ToastUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.LoginResponse;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

/**
 * Phone-number login screen ("Login.PhoneLogin"). It builds the layout, whose controls act through
 * the screen's elements (LoginManager.phoneLogin registers them and made the presenter), forwards
 * the layout's listener actions to NewPhoneLoginPresenter and decides where the back action leads.
 */
@Deprecated
public class NewPhoneLoginActivity extends BaseInterfaceActivity implements PhoneLoginLayout.ActionListener {

    /**
     * Each method checks this at its start with its own index. When the field is non-null and
     * isRedirect(n) is true, invocationDispatch(n, ...) runs instead and the method's own body is
     * skipped; value-returning methods cast and return the dispatched result.
     */
    public static RuntimeDirector m__m;

    /**
     * Set in the constructor before the listener is registered, so any layout callback sees the
     * same non-null instance.
     */
    public NewPhoneLoginPresenter mPresenter;
    public PhoneLoginLayout mLayout;
    /**
     * True in account mode; otherwise true only when DBManager.getFirstNotTapTap() returns
     * non-null. It is handed to the layout and read again by getBackModel.
     */
    public boolean back;

    public NewPhoneLoginActivity(SdkActivity activity, Intent intent) {
        super("Login.PhoneLogin", activity, intent);
        // The presenter must exist before the layout can send actions. The same instance serves
        // every later callback.
        mPresenter = getPresenter();
        // The second trace argument follows this page's steps: 1 opening, 2 captcha request, 3 and
        // 4 captcha success and failure, 5 login request, 6 and 7 login success and failure.
        MDKInternalTracker.traceLogin(1, 1);
        // Example: outside account mode, with no stored account found, back is false and the
        // layout is built with false.
        if (!MDKConfig.getInstance().getInitConfig().isAccount()) {
            back = DBManager.getInstance().getFirstNotTapTap() != null;
        } else {
            back = true;
        }
        mLayout = new PhoneLoginLayout(activity, back);
        // The layout becomes the whole content view. The listener and the prefill below act on
        // this same instance.
        activity.setContentView(mLayout);

        mLayout.setListener(this);
        String username = intent.getStringExtra("username");
        // Defaults to true when the extra is missing, so only an explicit false unchecks the
        // agreement box. The primitive is boxed into Boolean here and unboxed again for the test.
        Boolean checkAgreStatus = intent.getBooleanExtra("check_agreement_status", true);
        if (!checkAgreStatus) {
            mLayout.setAgreementCheck(Boolean.FALSE);
        }
        // A null or empty username leaves the phone field as the layout initialised it.
        if (!TextUtils.isEmpty(username)) {
            mLayout.setPhone(username);
        }
    }

    /**
     * Looks up the presenter registered for "Login.PhoneLogin" instead of creating one, and casts
     * it. A presenter of any other type registered there would throw ClassCastException at this
     * point.
     */
    public NewPhoneLoginPresenter getPresenter() {
        RuntimeDirector m__m = NewPhoneLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (NewPhoneLoginPresenter) m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
        }
        // The screen's presenter gets this page, to which it reports a sent captcha.
        NewPhoneLoginPresenter presenter = (NewPhoneLoginPresenter) ReplaceableUIManager.getInterfaceEvent("Login.PhoneLogin").getLifecyclePresenter();
        presenter.mActivity = this;
        return presenter;
    }

    @Override
    public void onCaptcha(String phone) {
        RuntimeDirector m__m = NewPhoneLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, new Object[]{phone});
            return;
        }
        // Only traces and forwards. The presenter's getCaptcha makes the request, and its callback
        // below records outcome 3 or 4 without touching the layout; the countdown starts through
        // getCaptchaSuccess instead.
        MDKInternalTracker.traceLogin(1, 2);
        mPresenter.getCaptcha(phone, new BasePhoneLoginPresenter.IPhoneCaptchaCallback() {
            // Each anonymous callback class has its own static director, with index 0 for
            // onSuccess and 1 for onFailed, separate from the page's indexes.
            public static RuntimeDirector m__m;

            @Override
            public void onSuccess() {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(0)) {
                    m__m1.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                MDKInternalTracker.traceLogin(1, 3);
            }

            @Override
            public void onFailed() {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(1)) {
                    m__m1.invocationDispatch(1, this, EmptyArgs.EMPTY);
                    return;
                }
                MDKInternalTracker.traceLogin(1, 4);
            }
        });
    }


    /**
     * 进入游戏
     */
    @Override
    public void onEnterGame(String phone, String captcha) {
        RuntimeDirector m__m = NewPhoneLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, new Object[]{phone, captcha});
            return;
        }
        MDKInternalTracker.traceLogin(1, 5);
        // The agreement state is read at tap time, and false is passed as the third argument. The
        // callback only records 6 or 7, so anything shown after a successful login is left to the
        // presenter.
        mPresenter.login(phone, captcha, false, mLayout.isUserAgreementChecked(), new BasePhoneLoginPresenter.IPhoneLoginCallback() {
            public static RuntimeDirector m__m;

            @Override
            public void onSuccess() {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(0)) {
                    m__m1.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                MDKInternalTracker.traceLogin(1, 6);
            }

            @Override
            public void onFailed() {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(1)) {
                    m__m1.invocationDispatch(1, this, EmptyArgs.EMPTY);
                    return;
                }
                MDKInternalTracker.traceLogin(1, 7);
            }
        });
    }

    /**
     * 获取验证码成功.
     */
    public void getCaptchaSuccess() {
        RuntimeDirector m__m = NewPhoneLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, this, EmptyArgs.EMPTY);
            return;
        }
        // Reached from the presenter once a captcha has been sent. It only starts the layout's
        // timer.
        mLayout.startTiming();
    }

    /**
     * 邮箱登录
     */
    @Override
    public void onEmail() {
        RuntimeDirector m__m = NewPhoneLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, EmptyArgs.EMPTY);
            return;
        }
        // Hands over to LoginManager's account login with a null argument. This page stays as it
        // is.
        LoginManager.getInstance().accountLogin(null);
    }

    @Override
    public void onTapTap(LoginResponse tapTapResponse) {
        RuntimeDirector m__m = NewPhoneLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, new Object[]{tapTapResponse});
            return;
        }
        // A null response is ignored. Otherwise the token's mac_key and kid go to the presenter
        // together with this class's name, which becomes the back target if the TapTap user must
        // bind a phone.
        if (tapTapResponse != null) {
            AccessToken token = tapTapResponse.token;
            mPresenter.taptapVerify(token.mac_key, token.kid, getClass().getName());
        }
    }

    /**
     * 游客登录
     */
    @Override
    public void onGuest() {
        RuntimeDirector m__m = NewPhoneLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, EmptyArgs.EMPTY);
            return;
        }
        // Guest login is blocked until the agreement box is checked. In that case only the toast
        // shows and the presenter is not called.
        if (!mLayout.isUserAgreementChecked()) {
            ToastUtils.show(MDKTools.getString("read_user_agreement_first"));
            return;
        }
        mPresenter.guestLogin();
    }

    /**
     * 用户协议
     */

    @Override
    public void onUserAgreementClick() {
        RuntimeDirector m__m = NewPhoneLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, EmptyArgs.EMPTY);
            return;
        }
        // Opens the agreement page through WebManager with type 2 and a localized title. The
        // privacy handler below makes the same call with the privacy domain and title.
        WebManager.getInstance().load(MdkDomain.userAgreement, "", null, 2, MDKTools.getString("user_agreement"), false);
    }

    /**
     * 用户隐私
     */
    @Override
    public void onUserPrivacyClick() {
        RuntimeDirector m__m = NewPhoneLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, EmptyArgs.EMPTY);
            return;
        }
        WebManager.getInstance().load(MdkDomain.privacyAgreement, "", null, 2, MDKTools.getString("privacy"), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RuntimeDirector m__m = NewPhoneLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, this, new Object[]{requestCode, resultCode, data});
            return;
        }
        // super hands every result to the screen, whose listener (LoginManager.phoneLogin) passes
        // it on to TapTap, with no requestCode filtering here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        RuntimeDirector m__m = NewPhoneLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, this, EmptyArgs.EMPTY);
            return;
        }
        // Removes any bind-account tip that the presenter's guestLogin may have shown, before the
        // base class tears down.
        LoginManager.getInstance().destroyBindAccountTips();
        super.onDestroy();
    }

    @Override
    public String getBackModel() {
        RuntimeDirector m__m = NewPhoneLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            return (String) m__m.invocationDispatch(9, this, EmptyArgs.EMPTY);
        }
        // Checked first, so account mode always returns NewAccountLoginActivity even though back
        // is also true then. Otherwise back true gives SelectUiActivity and back false falls
        // through to the base class's target.
        if (MDKConfig.getInstance().getInitConfig().isAccount()) {
            return "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity";
        }
        if (back) {
            return "com.landaRen.sdk.platform.module.login.SelectUiActivity";
        } else {
            return super.getBackModel();
        }
    }
}
