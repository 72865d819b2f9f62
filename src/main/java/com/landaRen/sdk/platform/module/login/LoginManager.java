/*
 * Drives every login path of the SDK from one process-wide singleton. login() looks at state in a
 * fixed order: the verify flag, preset credentials, saved accounts with auto-login, legacy
 * credentials from preferences, then one-key, local-phone, account or phone pages. Each page is
 * built as a replaceable UI event: a presenter, an activity-like listener and a set of clickable
 * elements registered under ids such as "Login.PhoneLogin". Every path ends in loginResult,
 * loginFailed or loginCancel, which report to the single shared mCallback. The game must call
 * login() after InitManager reports init and while MDKConfig holds an activity.
 */
package com.landaRen.sdk.platform.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.torvinor.framework.trace.FrameworkTracker;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.passport.platform.IPassportPlatformModuleInternal;
import com.torvinor.module.platform.CommonUIManager;
import com.torvinor.module.platform.http.SimpleSubscriber;
import com.landaRen.sdk.platform.MDKInternal;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.callback.IMiHoYoSDKNotifyCallback;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.common.http.AccountService;
import com.landaRen.sdk.platform.common.utils.AgreeAlertManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.LoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager;
import com.landaRen.sdk.platform.module.login.localphone.LocalPhoneLoginManager;
import com.landaRen.sdk.platform.module.login.third.TapTapManager;
import com.landaRen.sdk.platform.module.other.GuestBindTipsManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.other.NewAccountVerifyPresenter;
import com.landaRen.sdk.platform.module.passport.MDKAccountManager;
import com.landaRen.sdk.platform.module.passport.PassportBridge;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity;
import com.landaRen.sdk.platform.module.register.RegisterManager;
import com.landaRen.sdk.platform.module.shiren.RealPersonManager;
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker;
import com.landaRen.sdk.platform.module.user.UserManager;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaRen.support.http.APIException;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.landaRen.support.utils.RSAUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaren.combo.account.ComboLoginManager;
import com.landaren.combo.common.ComboNetClient;
import com.landaren.combo.info.SDKInfo;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.AbstractComboUIEvent;
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.ComboElementFactory;
import com.landaren.combo.plugin.ui.DefaultElementsManager;
import com.landaren.combo.plugin.ui.IActivityLikeListener;
import com.landaren.combo.plugin.ui.IComboUIEvent;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.IUILifecycle;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.plugin.ui.UIStack;
import com.landaren.combo.support.ToastUtils;
import com.torvinor.support.base.KibanaDataReport;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.landaren.platform.utilities.LifecycleIdHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import org.json.JSONException;
import org.json.JSONObject;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

/**
 * 登陆的管理类
 *
 */
@SuppressWarnings("all")
public class LoginManager {

    /**
     * Shared redirect hook for the outer class. When it is non-null and isRedirect returns true
     * for a method's index, that method passes its arguments to invocationDispatch and skips its
     * own body. While it stays null, every method runs the code shown. Each anonymous class below
     * declares its own separate m__m, and their indices are counted per class.
     */
    public static RuntimeDirector m__m;

    /**
     * Static guard against opening the auto-login loading page twice. The "Common.Loading" event's
     * show() sets it, and only that event's closeActivity clears it.
     */
    public static boolean isAutoLoging;

    /**
     * Preset credentials that login() checks after the verify-flag branch. When both are non-empty
     * it skips every page and calls loginByAccount. Nothing in this class assigns them, so they
     * come from outside. They are volatile so a write from another thread is seen by the thread
     * that calls login().
     */
    public volatile String autoUsername;
    public volatile String autoPassword;
    /**
     * Bound to the main looper so the delayed onSuccess in loginResult runs on the UI thread,
     * whichever thread reported the result.
     */
    public Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set true by login() just before it tries a saved or legacy account or opens a page.
     * loginResult sets it back to false.
     */
    public boolean logining;

    /**
     * The one receiver of success, failure and cancel results. login() always replaces it.
     * accountLogin and phoneLogin replace it only when given a non-null callback, so internal
     * calls that pass null keep the game's callback.
     */
    public LoginCallback mCallback;
    /**
     * Set by loginWithZennoRio and cleared by logoutWithZennoRio. While it is true, login()
     * shows no page: it either returns the current account or fails with -100. It is also passed
     * as the last argument of onSuccess.
     */
    public boolean flagVerifyAccount = false;

    /**
     * Plain ArrayList with no locking. The register and unregister methods and getNotifyCallbacks
     * all work on this same list.
     */
    public List<IMiHoYoSDKNotifyCallback> mNotifyCallbacks = new ArrayList<>();


    /**
     * Holder class: the JVM creates INSTANCE the first time getInstance touches Inner, and class
     * initialisation runs only once.
     */
    public static class Inner {
        public static final LoginManager INSTANCE = new LoginManager();

        private Inner() {
        }
    }


    /**
     * Private so the only instance is the one held by Inner, unless the redirect in getInstance
     * returns another object.
     */
    private LoginManager() {
    }

    /**
     * Returns the holder instance unless redirect 0 is active, in which case the dispatcher's
     * return value is cast and used instead.
     */
    public static LoginManager getInstance() {
        if (null != m__m && m__m.isRedirect(0)) {
            return (LoginManager) m__m.invocationDispatch(0, null, EmptyArgs.EMPTY);
        } else {
            return Inner.INSTANCE;
        }
    }

    /**
     * Clears the verify flag, so the next login() takes the normal route through saved accounts
     * and pages again.
     */
    public void logoutWithZennoRio() {
        if (null != m__m && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, EmptyArgs.EMPTY);
        } else {
            flagVerifyAccount = false;
        }
    }

    /**
     * Turns on verify mode. From now on login() opens no page: it reports the current account, or
     * fails with -100 when there is none.
     */
    public void loginWithZennoRio() {
        if (null != m__m && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, EmptyArgs.EMPTY);
        } else {
            flagVerifyAccount = true;
        }
    }

    /**
     * Opens SdkActivity with "model" naming the account-list activity. NEW_TASK allows the start
     * from the stored host activity, and CLEAR_TOP brings back an existing instance rather than
     * stacking a second one.
     */
    private void openAccountListView() {
        if (null != m__m && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, this, EmptyArgs.EMPTY);
            return;
        }
        Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
        String modeName = "com.landaRen.sdk.platform.module.login.SelectUiActivity";
        intent.putExtra("model", modeName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MDKConfig.getInstance().getActivity().startActivity(intent);
    }

    /**
     * Back target for the login pages, chosen in this order: nothing when a plugin UI is
     * registered; the account list when any saved account exists; the one-key page when it exists
     * and needBack is set; the local-phone page when it is open, has read the number and needBack
     * is set. If none matches, nothing opens.
     */
    private void backSelectView() {
        if (null != m__m && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, this, EmptyArgs.EMPTY);
            return;
        }

        // With plugin UI registered, the plugin owns navigation, so no built-in page is opened
        // here.
        if (ReplaceableUIManager.INSTANCE.getHasRegisterPluginUi()) {
            return;
        }

        // 有账号，拉起账号列表
        if (MDKAccountManager.INSTANCE.getFirstAccount(false) != null) {
            openAccountListView();
        } else {
            //可以返回一键登录时，返回一键登录
            if (AuthLoginManager.hasAuthLoginView() && AuthLoginManager.INSTANCE.getNeedBack()) {
                AuthLoginManager.openAuthLoginView();
            } else if (LocalPhoneLoginManager.hasOpen() && LocalPhoneLoginManager.isGetPhoneSucceed() && LocalPhoneLoginManager.INSTANCE.getNeedBack()) {
                LocalPhoneLoginManager.backToLocalPhoneLogin();
            }

        }
    }

    /**
     * Picks the first page to show when the user must choose. Saved accounts lead to the account
     * list, but only without plugin UI. Otherwise a non-normal init config opens account login and
     * a normal one opens phone login. Both pass null so the current callback stays in place.
     */
    private void selectUi() {
        if (null != m__m && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, this, EmptyArgs.EMPTY);
            return;
        }
        // getFirstAccount(false) here and getFirstAccount(true) in login() differ only in the flag
        // they pass. The list opens only when an account exists and no plugin UI is registered.
        if (MDKAccountManager.INSTANCE.getFirstAccount(false) != null
                && !ReplaceableUIManager.INSTANCE.getHasRegisterPluginUi()
        ) {
            openAccountListView();
        } else {
            if (!MDKConfig.getInstance().getInitConfig().isNormal()) {
                accountLogin(null);
            } else {
                phoneLogin(null);
            }
        }
    }

    /**
     * Public entry point. The combo flag, the login lifecycle id and PassportBridge.onLogin are
     * set before the null-callback check, so they happen even when the call does nothing else. The
     * init check and the activity check both report Integer.MAX_VALUE with a plain text message,
     * not the JSON that loginFailed builds.
     */
    public void login(LoginCallback callback) {
        if (null != m__m && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, new Object[]{callback});
            return;
        }
        // Marks login as called and sets the lifecycle id before any validation, so later network
        // calls carry this login's trace id even if the call returns early.
        ComboLoginManager.INSTANCE.setLoginCalled(true);
        // 设置登录全局链路ID
        ComboNetClient.Companion.setLifecycleId(LifecycleIdHelper.INSTANCE.getLoginLifecycleId());
        PassportBridge.INSTANCE.onLogin();
        // A null callback only logs a warning and returns. mCallback is not touched, so any
        // earlier callback stays registered.
        if (callback == null) {
            LogUtils.w("Game calls login but the callback is null.Game should check please!");
            return;
        }
        //检查是否已初始化
        if (!InitManager.INSTANCE.isInit()) {
            callback.onFailed(Integer.MAX_VALUE, "please init first");
            return;
        }
        if (MDKTools.isActivityEmpty()) {
            callback.onFailed(Integer.MAX_VALUE, "please init first");
            return;
        }

        // With passport mode open, saved accounts are moved into the passport store before any of
        // them is read below.
        if (MDKInternal.isOpenPassport()) {
            MDKAccountManager.INSTANCE.accountListTransfer();
        }

        // Stored before any branch runs, so every later path (auto login, pages, presenters)
        // reports to this callback.
        this.mCallback = callback;

        // Verify mode never opens a page. With no current account it reports the temp and logging
        // accounts, shows a toast and fails with -100. Otherwise it reports success at once.
        if (flagVerifyAccount) {
            Account currentAccount = MDKAccountManager.getCurrentAccount();
            // The try block only guards building the report map. The report, the toast and the
            // failure still happen even if reading the temp or logging account throws.
            if (currentAccount == null) {
                // 上报不符合预期的状况
                HashMap<String, Object> data = new HashMap<>();
                try {
                    data.put("error_type", "current account == null");
                    Account tempAccount = MDKConfig.getInstance().getTempAccount();
                    data.put("temp_account", tempAccount == null ? "null" : tempAccount.toString());

                    Account loggingAccount = MDKConfig.getInstance().getLoggingAccount();
                    data.put("logging_account", loggingAccount != null ? loggingAccount.toString() : "null");

                } catch (Exception e) {
                }
                KibanaDataReport.Companion.getInstance().report(data);

                ReplaceableUIManager.INSTANCE.showToast("登陆状态异常，请重新登录");
                loginFailed(-100, "云游戏非预期登陆出现");
                return;
            }

            // The token alone decides the guest flag. For example, an account with uid "123" and
            // token "" is reported as onSuccess("123", "", true, …).
            String token = currentAccount.getToken();

            loginResult(currentAccount.getUid(), token, TextUtils.isEmpty(token));
            return;
        }

        // Both preset values must be non-empty. With only one set, this branch is skipped and the
        // normal flow continues.
        if (!TextUtils.isEmpty(autoUsername) && !TextUtils.isEmpty(autoPassword)) {
            loginByAccount(autoUsername, autoPassword);
            return;
        }
        // Takes the saved account that comes first. Which one that is, and what the true flag
        // changes, is decided by MDKAccountManager.
        Account lastLoginAccount = MDKAccountManager.INSTANCE.getFirstAccount(true);

        logining = true;

        // The account manager's login status is the auto-login switch. When it is on, a saved
        // account logs in silently through the loading page. When it is off, the user picks from
        // the list or a login page.
        boolean autoLogin = MDKAccountManager.INSTANCE.getLoginStatus();
        //检测是否登录过账号
        if (lastLoginAccount != null) {
            if (autoLogin) {
                //自动登录
                autoLogin();
            } else {
                selectUi();
            }
            return;
        }

        // Loads the legacy credentials from the "mdk_old_auto_login" preference only when the
        // in-memory fields pass the StringUtils.isEmpty check, so values set by setOldAutoLogin
        // take priority over the stored ones.
        if (StringUtils.isEmpty(oldAutoToken, oldAutoUid, oldAutoAccount)) {
            if (!MDKTools.isActivityEmpty()) {
                String string = PreferenceTools.getString(MDKConfig.getInstance().getActivity(), "mdk_old_auto_login");
                if (!TextUtils.isEmpty(string)) {
                    try {
                        // The JSON holds the keys token, uid and username, as written by
                        // setOldAutoLogin. optString returns "" for a missing key, and the fields
                        // are taken only when the isEmpty check is false for all three. Malformed
                        // JSON is logged and skipped.
                        final JSONObject root = new JSONObject(string);
                        final String token = root.optString("token");
                        final String uid = root.optString("uid");
                        final String username = root.optString("username");
                        if (!StringUtils.isEmpty(token, uid, username)) {
                            oldAutoToken = token;
                            oldAutoUid = uid;
                            oldAutoAccount = username;
                        }
                    } catch (JSONException e) {
                        LogUtils.w(e);
                    }

                }

            }
        }
        //初始化账号兼容
        if (!StringUtils.isEmpty(oldAutoUid, oldAutoToken, oldAutoAccount)) {
            // Parameter order is token, uid, account, which is not the order setOldAutoLogin takes
            // its arguments in.
            autoLogin(oldAutoToken, oldAutoUid, oldAutoAccount);
            return;
        }

        //用于日志上报
        if (flagVerifyAccount && SDKInfo.INSTANCE.getClientType() == 8) {
            // Reports the unexpected state with flag_verify and the saved login status, then fails
            // with -100 instead of opening a page.
            HashMap<String, Object> data = new HashMap<>();
            data.put("error_type", "unexpected");
            data.put("flag_verify", flagVerifyAccount);
            data.put("login_status", autoLogin);
            KibanaDataReport.Companion.getInstance().report(data);

            ReplaceableUIManager.INSTANCE.showToast("登陆状态异常，请退出到主界面重试");

            loginFailed(-100, "云游戏非预期登陆出现");
            return;
        }

        // The page fallbacks are tried in a fixed order: the one-key view, then local-phone login,
        // then the init config's choice between account and phone pages. Only the first available
        // one opens.
        if (AuthLoginManager.hasAuthLoginView()) {
            AuthLoginManager.openAuthLoginView();
            return;
        }

        if (LocalPhoneLoginManager.hasOpen()) {
            LocalPhoneLoginManager.startLocalPhoneLogin(false);
            return;
        }

        // Only phoneLogin receives the callback here. It is already stored in mCallback, so
        // accountLogin(null) still reports to the same receiver.
        if (!MDKConfig.getInstance().getInitConfig().isNormal()) {
            accountLogin(null);
        } else {
            phoneLogin(callback);
        }
    }

    //旧版本自动登录的账号信息
    public String oldAutoToken;
    /**
     * Legacy credentials, kept in memory and also persisted as JSON under "mdk_old_auto_login".
     * login() uses them when no saved account exists.
     */
    public String oldAutoUid;
    public String oldAutoAccount;

    /**
     * Saves legacy credentials for the next login(). If any value fails the isEmpty check, nothing
     * is stored. The in-memory fields are set before the activity check, so they still apply when
     * no activity is available and only the preference write is skipped.
     */
    @SuppressWarnings("unused")
    public void setOldAutoLogin(String account, String token, String uid) {
        if (null != m__m && m__m.isRedirect(33)) {
            m__m.invocationDispatch(33, this, new Object[]{account, token, uid});
            return;
        }
        if (StringUtils.isEmpty(account, token, uid)) {
            LogUtils.w("token , uid or account is empty");
        } else {
            this.oldAutoToken = token;
            this.oldAutoUid = uid;
            this.oldAutoAccount = account;

            if (MDKTools.isActivityEmpty()) {
                LogUtils.w("setOldAutoLogin activity is null");
                return;
            }
            // putOpt leaves out a key whose value is null. The JSON keys must match those that
            // login() reads back: token, uid and username.
            final JSONObject json = new JSONObject();
            try {
                json.putOpt("token", token);
                json.putOpt("uid", uid);
                json.putOpt("username", account);
            } catch (JSONException e) {
                LogUtils.w(e);
            }
            PreferenceTools.saveString(MDKConfig.getInstance().getActivity(), "mdk_old_auto_login", json.toString());
        }
    }

    /**
     * Only the in-memory fields are reset to ""; the "mdk_old_auto_login" preference is not
     * touched here.
     */
    public void clearOldAutoLogin() {
        if (null != m__m && m__m.isRedirect(34)) {
            m__m.invocationDispatch(34, this, EmptyArgs.EMPTY);
            return;
        }
        oldAutoUid = "";
        oldAutoToken = "";
        oldAutoAccount = "";
    }

    /**
     * Runs the auto-login flow with null token, uid and account. It is the form login() uses when
     * a saved account exists and auto-login is on.
     */
    @SuppressWarnings("unused")
    public void autoLogin() {
        if (null != m__m && m__m.isRedirect(14)) {
            m__m.invocationDispatch(14, this, EmptyArgs.EMPTY);
            return;
        }
        autoLogin(null, null, null);
    }

    /**
     * Password login that opens no page. Only the account name and an RSA-encrypted password go to
     * AccountService, with is_crypto marking the password as encrypted. Parameters pass through
     * HttpCompleteUtils.completeNotSign before the request. The result arrives through
     * SimpleSubscriber: errors go to loginFailed, and success stores the account before real-name
     * checks or loginResult.
     */
    @SuppressWarnings("unused")
    public void loginByAccount(final String username, String password) {
        if (null != m__m && m__m.isRedirect(25)) {
            m__m.invocationDispatch(25, this, new Object[]{username, password});
            return;
        }
        final Map<String, Object> params = new HashMap<>();
        params.put("account", username);
        // encryptByPublicKey uses the embedded public key, so the plain password is never placed
        // in the request map.
        params.put("password", RSAUtils.encryptByPublicKey(password, "MIGfMA0GCSuIMKy6SEANNQVGW9YETHGTnUKAyALBvikzLUHU2WKzk/mrzIH+BZv5fS4HicZEymas8FOW8cNxUDqZacieSszvIYBIaUK1O2bpXMW5iGX6nBxu1nGdR9ym\n2KaHAvoioh80bYHenr0BpuVYMiuJGKKV81CpIuDOD4Sc/xdrFijxlKQGrIEbXz+R\nPtMg44kMoCStdj+rRSIRNRVZ\n"));
        params.put("is_crypto", true);

        // The first argument of AccountService.login is null on this path.
        AccountService.INSTANCE.login(null, HttpCompleteUtils.Companion.completeNotSign(params))
                .subscribe(new SimpleSubscriber<PhoneLoginEntity>() {

                    public static RuntimeDirector m__m;

                    @Override
                    public void onError(Throwable e) {
                        if (null != m__m && m__m.isRedirect(1)) {
                            m__m.invocationDispatch(1, this, new Object[]{e});
                            return;
                        } else {
                            // An APIException keeps the server's code and description. Any other
                            // error becomes code -1, and String.valueOf turns a null message into
                            // the text "null".
                            if (e instanceof APIException) {
                                loginFailed(((APIException) e).getCode(), ((APIException) e).getDescribe());
                            } else {
                                loginFailed(-1, String.valueOf(e.getMessage()));
                            }
                        }
                    }

                    @Override
                    public void call(PhoneLoginEntity loginEntity) {
                        if (null != m__m && m__m.isRedirect(0)) {
                            m__m.invocationDispatch(0, this, new Object[]{loginEntity});
                            return;
                        } else {
                            // The account is saved before any real-name check, so the current
                            // account is already set when a real-name or real-person page opens.
                            LoginEntity entity = loginEntity.getAccount();
                            //保存记录
                            Account account = entity.toAccount();
                            // Stores the name the user typed and account type 2 on the record.
                            // saveOrUpdate returns the stored record, and that result, not the
                            // local object, becomes the current account.
                            account.setLoginAccount(username);
                            account.setType(2);
                            Account result = DBManager.getInstance().saveOrUpdate(account);
                            MDKConfig.getInstance().setCurrentAccount(result);

                            // Only the first matching check applies, in the order: bind real name,
                            // modify real name, real-person verification. Each of these returns
                            // without calling loginResult here, so those flows report the final
                            // result themselves.
                            if (loginEntity.needBindRealName()) {
                                //登录成功需要绑定实名制
                                RealNameManager.getInstance().open(1);
                                return;
                            } else if (loginEntity.needModifyRealName()) {
                                //登录成功需要修改实名制信息
                                ModifyRealNameActivity.Companion.navigate(loginEntity);
                                return;
                            } else if (loginEntity.needRealPerson()) {
                                //登录成功需要实人认证
                                RealPersonManager.open(loginEntity);
                                return;
                            } else {
                                // Password login always reports isGuest false. The old-style
                                // success tips are shown after loginResult has posted the delayed
                                // onSuccess.
                                loginResult(entity.getUid(), entity.getToken(), false);

                                LoginSuccessTipsManager.getInstance().showOld();
                            }
                        }
                    }
                });
    }

    /**
     * Shows a loading page and starts verification of the given credentials through
     * NewAutoLoginPresenter. It first registers a default toast event, then a "Common.Loading"
     * event that owns the presenter, then shows the loading page, traces, and finally calls
     * startVerify. The presenter takes uid before token, while this method takes token first.
     */
    public void autoLogin(String token, String uid, String account) {
        if (null != m__m && m__m.isRedirect(15)) {
            m__m.invocationDispatch(15, this, new Object[]{token, uid, account});
            return;
        }
        // Default "Common.Toast" implementation with no lifecycle presenter: show() displays the
        // text of its "Common.Toast.Notice" element, and close() does nothing when not redirected.
        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(new AbstractComboUIEvent<IUILifecycle>("Common.Toast", new DefaultElementsManager("Common.Toast")) {
            public static RuntimeDirector m__m;

            @NonNull
            @Override
            public IUILifecycle getLifecyclePresenter() {
                if (null != m__m && m__m.isRedirect(0)) {
                    return (IUILifecycle) m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
                } else {
                    return IUILifecycle.NONE.INSTANCE;
                }
            }

            @Override
            public void show() {
                if (null != m__m && m__m.isRedirect(1)) {
                    m__m.invocationDispatch(1, this, EmptyArgs.EMPTY);
                    return;
                } else {
                    ToastUtils.show(findElementById("Common.Toast.Notice").getText());
                }
            }

            @Override
            public void close() {
                if (null != m__m && m__m.isRedirect(2)) {
                    m__m.invocationDispatch(2, this, EmptyArgs.EMPTY);
                }
            }
        });

        // Created outside the event so getLifecyclePresenter returns this same presenter instance
        // every time.
        NewAutoLoginPresenter autoLoginPresenter = new NewAutoLoginPresenter("Common.Loading", uid, token, account);

        // Loading page event. Its show() uses isAutoLoging to refuse a second page while one is
        // open, and closeActivity clears the flag again.
        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(new BaseActivityComboUIEvent<NewAutoLoginPresenter>("Common.Loading") {
            public static RuntimeDirector m__m;

            @Override
            public void closeActivity(@NonNull Activity activity) {
                if (null != m__m && m__m.isRedirect(2)) {
                    m__m.invocationDispatch(2, this, new Object[]{activity});
                    return;
                } else {
                    // The flag is cleared only here, so a loading page that is never closed
                    // through this event keeps later auto logins from showing their page.
                    activity.finish();
                    isAutoLoging = false;
                }
            }

            @Override
            public void show() {
                if (null != m__m && m__m.isRedirect(1)) {
                    m__m.invocationDispatch(1, this, EmptyArgs.EMPTY);
                    return;
                } else {
                    // A repeated show() while loading only sends a "repeated auto login" report
                    // with the logging account and returns. No second activity starts.
                    if (isAutoLoging) {
                        HashMap<String, Object> data = new HashMap<>();
                        try {
                            data.put("error_type", "repeated auto login");
                            Account loggingAccount = MDKConfig.getInstance().getLoggingAccount();
                            data.put("logging_account", loggingAccount == null ? "null" : loggingAccount.toString());
                        } catch (Exception e) {
                        }
                        KibanaDataReport.Companion.getInstance().report(data);

                        return;
                    } else {
                        isAutoLoging = true;

                        Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
                        String modeName = "com.landaRen.sdk.platform.module.login.NewAutoLoginActivity";
                        intent.putExtra("model", modeName);
                        // NEW_TASK only, with no CLEAR_TOP, because isAutoLoging already prevents
                        // a second start.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MDKConfig.getInstance().getActivity().startActivity(intent);
                    }
                }
            }

            @NonNull
            @Override
            public NewAutoLoginPresenter getLifecyclePresenter() {
                if (null != m__m && m__m.isRedirect(0)) {
                    return (NewAutoLoginPresenter) m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
                } else {
                    return autoLoginPresenter;
                }
            }
        });
        // showUserInterface may reach a plugin implementation instead of the default registered
        // above, so the loading page is not guaranteed to be the built-in activity.
        ReplaceableUIManager.INSTANCE.showUserInterface("Common.Loading");

        MDKInternalTracker.traceLogin(3, 1);

        // Verification starts right after the show request, whether or not show() actually started
        // the loading page.
        autoLoginPresenter.startVerify();
    }

    /**
     * Success sink for all login paths. It clears logining and does nothing more when no callback
     * is set. Otherwise the bind and real-name callbacks fire at once, while onSuccess is posted
     * 500 ms later on the main thread. The current account is read once here, and its mobile and
     * identity card decide which init callbacks fire.
     */
    public void loginResult(String uid, String token, boolean isGuest) {
        if (null != m__m && m__m.isRedirect(29)) {
            m__m.invocationDispatch(29, this, new Object[]{uid, token, isGuest});
            return;
        } else {
            this.logining = false;
            if (mCallback != null) {
                final Account account = MDKAccountManager.getCurrentAccount();

                // Each init callback needs a non-empty field. For example, an account with a
                // mobile set and an empty identity card triggers callBindCallback(uid) only.
                if (account != null) {
                    //手机号
                    if (!TextUtils.isEmpty(account.getMobile())) {
                        InitManager.INSTANCE.callBindCallback(uid);
                    }
                    //实名信息
                    if (!TextUtils.isEmpty(account.getIdentityCard())) {
                        InitManager.INSTANCE.callRealNameCallback(uid);
                    }

                }
                // The delayed task reads mCallback again when it runs. A setCallback within the
                // 500 ms changes who is told, and a null callback at that time means no success is
                // delivered.
                mMainHandler.postDelayed(new Runnable() {
                    public static RuntimeDirector m__m;

                    @Override
                    public void run() {
                        if (null != m__m && m__m.isRedirect(0)) {
                            m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
                            return;
                        }
                        LoginCallback callback = mCallback;
                        if (callback != null) {
                            // The fourth argument is false when no current account was found. The
                            // last argument is the verify flag as it is when the task runs, not as
                            // it was when loginResult was called.
                            callback.onSuccess(uid, token, isGuest, account != null && account.isNewAccount(true), flagVerifyAccount);
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Cancel sink. With no callback it returns before the framework tracker logs the cancel event,
     * so the cancel is not traced either.
     */
    public void loginCancel() {
        if (null != m__m && m__m.isRedirect(31)) {
            m__m.invocationDispatch(31, this, EmptyArgs.EMPTY);
            return;
        } else {
            if (mCallback == null) {
                return;
            }

            mCallback.onCancel();

            FrameworkTracker.log(FrameworkTracker.INSTANCE.getCOMBO_LOGIN_CANCEL());
        }
    }

    /**
     * Failure sink. The game receives the code twice: as the int and inside a JSON text. For
     * example, loginFailed(-100, "x") calls onFailed(-100, …) with a text holding ret "-100" and
     * msg "x". With no callback the failure is dropped.
     */
    public void loginFailed(int code, String msg) {
        if (null != m__m && m__m.isRedirect(30)) {
            m__m.invocationDispatch(30, this, new Object[]{code, msg});
            return;
        } else {
            if (mCallback != null) {
                final Map<String, String> result = new HashMap<>();
                result.put("ret", code + "");
                result.put("msg", msg);
                mCallback.onFailed(code, GsonUtils.toString(result));
            }
        }
    }


    /**
     * Builds the account-login UI event with its presenter, back, destroy and activity-result
     * handlers, and all its elements. accountLogin calls it each time before showing, so each
     * showing gets a new presenter and freshly registered elements.
     */
    @VisibleForTesting
    @SuppressWarnings("all")
    public void registerPluginUI() {
        if (null != m__m && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, this, EmptyArgs.EMPTY);
            return;
        }
        // One presenter per registration; getLifecyclePresenter always returns it, and the element
        // handlers below reach it through accountLoginEvent.
        NewAccountLoginPresenter accountLoginPresenter = new NewAccountLoginPresenter("Login.AccountLogin");
        final BaseActivityComboUIEvent<NewAccountLoginPresenter> accountLoginEvent = new BaseActivityComboUIEvent<NewAccountLoginPresenter>("Login.AccountLogin") {
            public static RuntimeDirector m__m;

            @Override
            public void closeActivity(@NonNull Activity activity) {
                if (null != m__m && m__m.isRedirect(2)) {
                    m__m.invocationDispatch(2, this, new Object[]{activity});
                    return;
                } else {
                    activity.finish();
                }
            }

            // Opens NewAccountLoginActivity through SdkActivity, started with the event's own
            // startActivity helper and the stored host activity.
            @Override
            public void show() {
                if (null != m__m && m__m.isRedirect(1)) {
                    m__m.invocationDispatch(1, this, EmptyArgs.EMPTY);
                    return;
                } else {
                    Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
                    String modeName = NewAccountLoginActivity.class.getName();
                    intent.putExtra("model", modeName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(MDKConfig.getInstance().getActivity(), intent);
                }
            }

            @NotNull
            @Override
            public NewAccountLoginPresenter getLifecyclePresenter() {
                if (null != m__m && m__m.isRedirect(0)) {
                    return (NewAccountLoginPresenter) m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
                } else {
                    return accountLoginPresenter;
                }
            }
        };
        // Back on the account page goes to phone login under a normal init config, and to
        // backSelectView otherwise. The account page is closed after the next page is requested.
        accountLoginEvent.registerActivityLikeListener(new IActivityLikeListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onBackPressed() {
                if (null != m__m && m__m.isRedirect(0)) {
                    m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                } else {
                    if (MDKConfig.getInstance().getInitConfig().isNormal()) {
                        LoginManager.getInstance().phoneLogin(null);
                    } else {
                        backSelectView();
                    }
                    ReplaceableUIManager.INSTANCE.closeUserInterface("Login.AccountLogin");
                }
            }

            // Clears the agreement checkbox when the page is destroyed, so the next showing needs
            // consent again.
            @Override
            public void onDestroyed() {
                if (null != m__m && m__m.isRedirect(1)) {
                    m__m.invocationDispatch(1, this, EmptyArgs.EMPTY);
                    return;
                } else {
                    //重置复选框的状态
                    accountLoginEvent.elementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox").setChecked(false);
                }
            }

            // Activity results go to the passport module when passport mode is open; a null module
            // drops them. Otherwise they go to the login.third manager.
            @Override
            public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
                if (null != m__m && m__m.isRedirect(2)) {
                    m__m.invocationDispatch(2, this, new Object[]{requestCode, resultCode, data});
                    return;
                } else {
                    if (MDKInternal.isOpenPassport()) {
                        IPassportPlatformModuleInternal module = MDKInternal.passportPlatform();
                        if (module != null) {
                            module.taptapOnActivityResult(requestCode, resultCode, data);
                        }
                    } else {
                        //传递到TapTapManager
                        TapTapManager.Companion.getInstance().onActivityResult(
                                requestCode,
                                resultCode,
                                data
                        );
                    }
                }
            }
        });


        // Registers the built-in default for "Login.AccountLogin". The next line looks the event
        // up again by id, and all elements are registered on the event returned there.
        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(accountLoginEvent);

        final AbstractComboUIEvent<? extends IUILifecycle> accountLogin = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.AccountLogin");

        ComboElementFactory factory = ComboElementFactory.INSTANCE;

        {

            // The back button shows only when the init config is normal or account, or a saved
            // account exists. Even then a normal config always shows it, and otherwise
            // showBackAble decides. For example, an account config with no saved account, no
            // plugin UI and no needBack gives false.
            boolean backAble = false;
            if (MDKConfig.getInstance().getInitConfig().isNormal()
                    || MDKConfig.getInstance().getInitConfig().isAccount()
                    || MDKAccountManager.INSTANCE.getFirstAccount(false) != null) {
                backAble = MDKConfig.getInstance().getInitConfig().isNormal() || showBackAble();
            }

            //账号登录
            ComboElement accountLoginBackButton = factory.baseElement("Login.AccountLogin.BackButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    // 返回按钮点击事件
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        accountLogin.onBackPressed();
                        return null;
                    }
                }
            }, "", backAble, null);
            // The back element forwards to the event's onBackPressed, so the button and the system
            // back key follow the same path.
            accountLogin.elementsManager().registerElement(accountLoginBackButton);

            ComboElement accountLoginCloseButton = factory.baseElement("Login.AccountLogin.CloseButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    // 退出按钮点击事件
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Login.AccountLogin");
                        return null;
                    }
                }
            }, "", true, null);
            accountLogin.elementsManager().registerElement(accountLoginCloseButton);

            // The text argument is "" and the next argument is the hint text from the
            // input_account resource.
            ComboElement accountLoginAccountInput = factory.baseElement("Login.AccountLogin.AccountInput", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        return null;
                    }
                }
            }, "", true, MDKTools.getString("input_account"));
            accountLogin.elementsManager().registerElement(accountLoginAccountInput);

            ComboElement accountLoginPasswordInput = factory.baseElement("Login.AccountLogin.PasswordInput", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //密码输入
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        return null;
                    }
                }
            }, "", true, MDKTools.getString("input_password"));
            accountLogin.elementsManager().registerElement(accountLoginPasswordInput);

            // The checkbox handler copies the "checked" value of the click data onto the element.
            // Data without that boolean throws JSONException, which is ignored, so the state stays
            // unchanged.
            ComboElement accountLoginUserAgreementCheckbox = factory.baseElement("Login.AccountLogin.UserAgreementCheckBox", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击协议复选框
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        try {
                            accountLogin.elementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox").setChecked(jsonObject.getBoolean("checked"));
                        } catch (JSONException ignore) {
                        }
                        return null;
                    }
                }
            }, "", true, null, 0L);
            accountLogin.elementsManager().registerElement(accountLoginUserAgreementCheckbox);

            ComboElement accountLoginUserAgreementTip = factory.baseElement("Login.AccountLogin.UserAgreementTip", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //用户协议前面的我已经阅读并同意
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        return null;
                    }
                }
            }, MDKTools.getString("user_agreement_notice"), true, null);
            accountLogin.elementsManager().registerElement(accountLoginUserAgreementTip);

            // Account login opens the agreement pages from the MdkDomain addresses with mode 2,
            // while phone login takes its addresses from PassportBridge.
            ComboElement accountLoginUserAgreement = factory.baseElement("Login.AccountLogin.UserAgreement", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //查看用户协议
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        WebManager.getInstance().load(MdkDomain.userAgreement, "", null, 2
                                , MDKTools.getString("user_agreement"), false);
                        return null;
                    }
                }
            }, MDKTools.getString("user_agreement_notice_ua"), true, null);
            accountLogin.elementsManager().registerElement(accountLoginUserAgreement);

            ComboElement accountLoginUserPrivacy = factory.baseElement("Login.AccountLogin.UserPrivacy", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //查看用户隐私
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        WebManager.getInstance().load(MdkDomain.privacyAgreement, "", null, 2
                                , MDKTools.getString("privacy"), false);
                        return null;
                    }
                }
            }, MDKTools.getString("user_agreement_notice_privacy"), true, null);
            accountLogin.elementsManager().registerElement(accountLoginUserPrivacy);

            ComboElement accountLoginAccountNoAccountTip = factory.baseElement("Login.AccountLogin.NoAccountTip", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //没有账号的提示
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        return null;
                    }
                }
            }, MDKTools.getString("no_account"), true, null);
            accountLogin.elementsManager().registerElement(accountLoginAccountNoAccountTip);

            // The register button is shown only when passport mode is off. Its handler opens phone
            // registration on the stored host activity.
            ComboElement accountLoginRegisterButton = factory.baseElement("Login.AccountLogin.RegisterButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击注册按钮
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        RegisterManager.getInstance().phoneRegister(MDKConfig.getInstance().getActivity());
                        return null;
                    }
                }
            }, MDKTools.getString("register_now"), !MDKInternal.isOpenPassport(), null);
            accountLogin.elementsManager().registerElement(accountLoginRegisterButton);

            ComboElement accountLoginForgetPassword = factory.baseElement("Login.AccountLogin.ForgetPasswordButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击忘记密码按钮
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        UserManager.openForgetPassword();
                        return null;
                    }
                }
            }, MDKTools.getString("forget_pwd"), true, null);
            accountLogin.elementsManager().registerElement(accountLoginForgetPassword);

            // Guest, third-party, phone and one-key entries stay hidden unless the init config is
            // account and not temple. Then each one follows its own config or availability check,
            // and the phone entry is always shown. For example, a temple config hides all four.
            boolean guestAble = false;
            boolean tapTapAble = false;
            boolean phoneLoginAble = false;
            boolean authLoginAble = false;

            if (!MDKConfig.getInstance().getInitConfig().isTemple() && MDKConfig.getInstance().getInitConfig().isAccount()) {
                guestAble = MDKConfig.getInstance().getInitConfig().hasGuest();
                tapTapAble = MDKConfig.getInstance().getInitConfig().hasTapTap();
                phoneLoginAble = true;
                authLoginAble = AuthLoginManager.hasAuthLoginEntry();
            }
            ComboElement accountLoginGuestButton = factory.baseElement("Login.AccountLogin.GuestLoginButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击游客登录按钮
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        // Without consent, the agreement alert runs first. Accepting ticks the box
                        // through the presenter and then shows the bind-account tips in auto-login
                        // mode. With consent the tips open at once.
                        if (!accountLogin.elementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox").isChecked()) {
                            AgreeAlertManager.showDefaultAgreeAlert(() -> {
                                accountLoginEvent.getLifecyclePresenter().updateCheck(true);
                                LoginManager.getInstance().showBindAccountTips(true);
                                return null;
                            });
                        } else {
                            LoginManager.getInstance().showBindAccountTips(true);
                        }
                        return null;
                    }
                }

            }, MDKTools.getString("fast_game"), guestAble, null);
            accountLogin.elementsManager().registerElement(accountLoginGuestButton);

            ComboElement accountLoginPhoneLoginButton = factory.baseElement("Login.AccountLogin.PhoneLoginButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击手机号登陆按钮
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        // Phone login is requested before the account page closes, so the stack
                        // never passes through a state with no login page.
                        LoginManager.this.phoneLogin(null);
                        accountLogin.closeUI();
                        return null;
                    }
                }

            }, MDKTools.getString("phone_login"), phoneLoginAble, null);
            accountLogin.elementsManager().registerElement(accountLoginPhoneLoginButton);

            ComboElement accountLoginTapTapButton = factory.baseElement("Login.AccountLogin.TapTapLoginButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击TAPTAP登陆按钮
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        // Same consent gate as the guest button. Accepting ticks the box and then
                        // starts the presenter's tapTapLogin.
                        if (!accountLogin.elementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox").isChecked()) {
                            AgreeAlertManager.showDefaultAgreeAlert(() -> {
                                accountLoginEvent.getLifecyclePresenter().updateCheck(true);
                                accountLoginEvent.getLifecyclePresenter().tapTapLogin();
                                return null;
                            });
                        } else {
                            accountLoginEvent.getLifecyclePresenter().tapTapLogin();
                        }
                        return null;
                    }
                }
            }, MDKTools.getString("tap_tap"), tapTapAble, null);
            accountLogin.elementsManager().registerElement(accountLoginTapTapButton);

            // One-key login sends the checkbox state to the presenter without an alert here, so
            // the presenter handles a missing consent itself.
            ComboElement accountAuthLoginButton = factory.baseElement("Login.AccountLogin.AuthLoginButton", (jsonObject, iNormalCallback) -> {
                //点击一键登陆按钮
                boolean checked = accountLogin.elementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox").isChecked();
                accountLoginEvent.getLifecyclePresenter().authLogin(checked);
                return null;
            }, MDKTools.getString("login_mys"), authLoginAble, null);
            accountLogin.elementsManager().registerElement(accountAuthLoginButton);

            ComboElement accountLoginEnterGameButton = factory.baseElement("Login.AccountLogin.EnterGameButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击账号登陆进入游戏按钮
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        // The checkbox state is read through the manager lookup by id, and the
                        // click data is passed on to the presenter's login together with that
                        // state.
                        boolean isChecked = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.AccountLogin")
                                .elementsManager()
                                .getElement("Login.AccountLogin.UserAgreementCheckBox")
                                .isChecked();

                        accountLoginEvent.getLifecyclePresenter().login(jsonObject, isChecked);
                        return null;
                    }
                }
            }, MDKTools.getString("enter_game"), true, null);

            accountLogin.elementsManager().registerElement(accountLoginEnterGameButton);


        }
    }

    /**
     * Shows account login. It skips everything when "Login.AccountLogin" is already on top of the
     * UI stack, so repeated taps do not open a second page. Each showing re-registers the whole UI
     * through registerPluginUI before showUserInterface, then traces.
     */
    @SuppressWarnings("all")
    public void accountLogin(final LoginCallback callback) {
        if (null != m__m && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, new Object[]{callback});
            return;
        } else {
            if (callback != null) {
                this.mCallback = callback;
            }

            // 防止重复调用
            LinkedList<IComboUIEvent> uiStacks = UIStack.INSTANCE.getUiStacks();
            // Only the top of the stack is checked. An account page lower in the stack does not
            // stop a new one from opening.
            if (uiStacks.size() > 0 && uiStacks.getLast() != null
                    && "Login.AccountLogin".equals(uiStacks.getLast().eventId())) {
                ComboLog.d("accountLogin duplicate call");
                return;
            } else {
                registerPluginUI();
                ReplaceableUIManager.INSTANCE.showUserInterface("Login.AccountLogin");

                MDKInternalTracker.traceLogin(2, 1);
            }
        }
    }

    /**
     * Fills the account input of the registered account page with the given name and refreshes
     * only that element. An empty name does nothing. The "Login.AccountLogin" event must already
     * have been registered, because the element is taken from its elements manager.
     */
    public void accountLoginWithUsername(String username) {
        if (null != m__m && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, this, new Object[]{username});
            return;
        }
        if (TextUtils.isEmpty(username)) {
            return;
        }

        AbstractComboUIEvent<? extends IUILifecycle> interfaceEvent = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.AccountLogin");
        ComboElement accountInput = interfaceEvent
                .elementsManager()
                .getElement("Login.AccountLogin.AccountInput");

        accountInput.setText(username);

        List<ComboElement> uiElement = new ArrayList<>();
        uiElement.add(accountInput);
        interfaceEvent.updateUI(uiElement);
    }


    /**
     * Shows phone login, with the same callback rule and top-of-stack guard as accountLogin.
     * Unlike account login, the event and its elements are built inline on every call. After
     * showing it traces the page open and, under its own conditions, the local-phone entry.
     */
    public void phoneLogin(LoginCallback callback) {
        if (null != m__m && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, new Object[]{callback});
            return;
        }
        if (callback != null) {
            this.mCallback = callback;
        }

        // 防止重复调用
        LinkedList<IComboUIEvent> uiStacks = UIStack.INSTANCE.getUiStacks();
        if (uiStacks.size() > 0 && uiStacks.getLast() != null
                && "Login.PhoneLogin".equals(uiStacks.getLast().eventId())) {
            ComboLog.d("phoneLogin duplicate call");
            return;
        }
        // A new presenter per call, returned by getLifecyclePresenter and reached by the handlers
        // through phoneLoginEvent.
        final NewPhoneLoginPresenter phoneLoginPresenter = new NewPhoneLoginPresenter("Login.PhoneLogin");
        final BaseActivityComboUIEvent<NewPhoneLoginPresenter> phoneLoginEvent = new BaseActivityComboUIEvent<NewPhoneLoginPresenter>("Login.PhoneLogin") {
            public static RuntimeDirector m__m;

            @Override
            public void closeActivity(@NonNull Activity activity) {
                if (null != m__m && m__m.isRedirect(2)) {
                    m__m.invocationDispatch(2, this, new Object[]{activity});
                    return;
                } else {
                    activity.finish();
                }
            }

            @Override
            public void show() {
                if (null != m__m && m__m.isRedirect(1)) {
                    m__m.invocationDispatch(1, this, EmptyArgs.EMPTY);
                    return;
                } else {
                    Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
                    String modeName = "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity";
                    intent.putExtra("model", modeName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(MDKConfig.getInstance().getActivity(), intent);
                }
            }

            @NonNull
            @Override
            public NewPhoneLoginPresenter getLifecyclePresenter() {
                if (null != m__m && m__m.isRedirect(0)) {
                    return (NewPhoneLoginPresenter) m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
                } else {
                    return phoneLoginPresenter;
                }
            }
        };

        // Back always uses backSelectView, whatever the init config, and then closes the phone
        // page.
        phoneLoginEvent.registerActivityLikeListener(new IActivityLikeListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onBackPressed() {
                if (null != m__m && m__m.isRedirect(0)) {
                    m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                } else {
                    backSelectView();
                    ReplaceableUIManager.INSTANCE.closeUserInterface("Login.PhoneLogin");
                }
            }

            // Clears the phone page's agreement checkbox on destroy, so consent must be given
            // again on the next showing.
            @Override
            public void onDestroyed() {
                if (null != m__m && m__m.isRedirect(1)) {
                    m__m.invocationDispatch(1, this, EmptyArgs.EMPTY);
                    return;
                } else {
                    //重置复选框的状态
                    phoneLoginEvent.elementsManager().getElement("Login.PhoneLogin.UserAgreementCheckBox").setChecked(false);
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
                if (null != m__m && m__m.isRedirect(2)) {
                    m__m.invocationDispatch(2, this, new Object[]{requestCode, resultCode, data});
                    return;
                } else {
                    //传递到TapTapManager
                    if (MDKInternal.isOpenPassport()) {
                        IPassportPlatformModuleInternal module = MDKInternal.passportPlatform();
                        if (module != null) {
                            module.taptapOnActivityResult(requestCode, resultCode, data);
                        }
                    } else {
                        TapTapManager.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        });

        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(phoneLoginEvent);

        // Elements are registered on the event found by id after the default has been registered,
        // the same pattern as on the account page.
        final AbstractComboUIEvent<? extends IUILifecycle> phoneLogin = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.PhoneLogin");

        ComboElementFactory factory = ComboElementFactory.INSTANCE;

        // Declared outside the block so the trace step after showUserInterface can read whether
        // the local-phone entry was shown.
        boolean localPhoneLoginShow;

        {

            // Phone login's back button depends on showBackAble alone, without the init-config
            // gate the account page uses.
            boolean backAble = showBackAble();
            ComboElement phoneLoginBackButton = factory.baseElement("Login.PhoneLogin.BackButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    // 返回按钮点击事件
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        phoneLogin.onBackPressed();
                        return null;
                    }
                }
            }, "", backAble, null);
            phoneLogin.elementsManager().registerElement(phoneLoginBackButton);

            ComboElement phoneLoginCloseButton = factory.baseElement("Login.PhoneLogin.CloseButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    // 关闭按钮点击事件
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Login.PhoneLogin");
                        return null;
                    }

                }
            }, "", true, null);
            phoneLogin.elementsManager().registerElement(phoneLoginCloseButton);

            // The area-code element has the fixed text "+86" and a handler that does nothing.
            ComboElement phoneLoginZoneTip = factory.baseElement("Login.PhoneLogin.ZoneTip", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        //手机号码区号提示
                        return null;
                    }
                }
            }, "+86", true, null);
            phoneLogin.elementsManager().registerElement(phoneLoginZoneTip);

            ComboElement phoneLoginInput = factory.baseElement("Login.PhoneLogin.PhoneNumberInput", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    // 用户输入手机号
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        return null;
                    }

                }
            }, "", true, MDKTools.getString("input_phone_number"));
            phoneLogin.elementsManager().registerElement(phoneLoginInput);

            ComboElement phoneLoginCaptchaInput = factory.baseElement("Login.PhoneLogin.CaptchaInput", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //用户输入验证码
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        return null;
                    }

                }
            }, "", true, MDKTools.getString("input_code_number"));
            phoneLogin.elementsManager().registerElement(phoneLoginCaptchaInput);

            // Captcha request: the presenter gets the click data and the consent state. On success
            // it traces step 3, passes the return code as text to the UI callback, and relabels
            // this button to the re-get text. On failure it reports -1 and traces step 4 with the
            // reason value.
            ComboElement phoneLoginGetCaptchaButton = factory.baseElement("Login.PhoneLogin.GetCaptchaButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击获取验证码
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        boolean isChecked = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.PhoneLogin")
                                .elementsManager()
                                .getElement("Login.PhoneLogin.UserAgreementCheckBox")
                                .isChecked();
                        phoneLoginEvent.getLifecyclePresenter().getCaptcha(jsonObject, isChecked, new NewPhoneLoginPresenter.IPhoneCaptchaCallback() {
                            public static RuntimeDirector m__m;

                            @Override
                            public void onSuccess(int retCode) {
                                if (null != m__m && m__m.isRedirect(0)) {
                                    m__m.invocationDispatch(0, this, new Object[]{retCode});
                                    return;
                                } else {
                                    MDKInternalTracker.traceLogin(1, 3);
                                    iNormalCallback.onSuccess(String.valueOf(retCode));
                                    //重置按钮
                                    AbstractComboUIEvent<? extends IUILifecycle> interfaceEvent = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.PhoneLogin");
                                    ComboElement getCaptchaButton = interfaceEvent
                                            .elementsManager()
                                            .getElement("Login.PhoneLogin.GetCaptchaButton");
                                    // The button is found again through the manager rather than
                                    // using phoneLoginGetCaptchaButton, so the change applies to
                                    // the element the registered event holds. Only that element is
                                    // passed to updateUI.
                                    getCaptchaButton
                                            .setText(MDKTools
                                                    .getString("input_re_get_code"));
                                    List<ComboElement> uiElement = new ArrayList<>();
                                    uiElement.add(getCaptchaButton);
                                    interfaceEvent.updateUI(uiElement);
                                }
                            }

                            @Override
                            public void onFailed(@NonNull NewPhoneLoginPresenter.CaptchaFailReason reason) {
                                if (null != m__m && m__m.isRedirect(1)) {
                                    m__m.invocationDispatch(1, this, new Object[]{reason});
                                    return;
                                } else {
                                    // The UI callback gets code -1 with an empty Exception; the
                                    // actual reason goes only into the trace extra.
                                    iNormalCallback.onFailed(-1, new Exception());

                                    HashMap<String, Object> extra = new HashMap<>();
                                    extra.put("reason", reason.getValue());
                                    MDKInternalTracker.traceLogin(1, 4, extra);
                                }
                            }
                        });
                        return null;
                    }
                }
            }, MDKTools.getString("input_get_code"), true, "");
            phoneLogin.elementsManager().registerElement(phoneLoginGetCaptchaButton);

            // Same handler as the account checkbox: click data without a "checked" boolean leaves
            // the element unchanged.
            ComboElement phoneLoginUserAgreementCheckbox = factory.baseElement("Login.PhoneLogin.UserAgreementCheckBox", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击协议复选框
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        try {
                            phoneLogin.elementsManager().getElement("Login.PhoneLogin.UserAgreementCheckBox").setChecked(jsonObject.getBoolean("checked"));
                        } catch (JSONException ignore) {
                        }
                        return null;
                    }
                }
            }, "", true, null, 0L);
            phoneLogin.elementsManager().registerElement(phoneLoginUserAgreementCheckbox);

            ComboElement phoneLoginUserAgreementTips = factory.baseElement("Login.PhoneLogin.UserAgreementTip", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //用户协议前面的我已经阅读并同意
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        return null;
                    }
                }
            }, MDKTools.getString("user_agreement_notice"), true, null);
            phoneLogin.elementsManager().registerElement(phoneLoginUserAgreementTips);

            ComboElement phoneLoginUserAgreement = factory.baseElement("Login.PhoneLogin.UserAgreement", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //查看用户协议
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        // Agreement and privacy addresses are read from PassportBridge when
                        // clicked, not when the page is built.
                        WebManager.getInstance().load(PassportBridge.INSTANCE.getUserAgreementUrl(), "", null, 2
                                , MDKTools.getString("user_agreement"), false);
                        return null;
                    }
                }
            }, MDKTools.getString("user_agreement_notice_ua"), true, null);
            phoneLogin.elementsManager().registerElement(phoneLoginUserAgreement);

            ComboElement phoneLoginUserPrivacy = factory.baseElement("Login.PhoneLogin.UserPrivacy", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //查看用户隐私
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        WebManager.getInstance().load(PassportBridge.INSTANCE.getPrivacyAgreementUrl(), "", null, 2
                                , MDKTools.getString("privacy"), false);
                        return null;
                    }
                }
            }, MDKTools.getString("user_agreement_notice_privacy"), true, null);
            phoneLogin.elementsManager().registerElement(phoneLoginUserPrivacy);


            // Shown when the init config allows guest play, with no account-config or temple gate.
            // Clicks use the same consent flow as the account page's guest button.
            ComboElement phoneLoginGuestButton = factory.baseElement("Login.PhoneLogin.GuestLoginButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击游客登录按钮
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        if (!phoneLogin.elementsManager().getElement("Login.PhoneLogin.UserAgreementCheckBox").isChecked()) {
                            AgreeAlertManager.showDefaultAgreeAlert(() -> {
                                phoneLoginEvent.getLifecyclePresenter().updateCheck(true);
                                LoginManager.getInstance().showBindAccountTips(true);
                                return null;
                            });
                        } else {
                            LoginManager.getInstance().showBindAccountTips(true);
                        }
                        return null;
                    }
                }
            }, MDKTools.getString("fast_game"), MDKConfig.getInstance().getInitConfig().hasGuest(), null);
            phoneLogin.elementsManager().registerElement(phoneLoginGuestButton);

            // Always shown. It requests account login with a null callback, which keeps mCallback,
            // and then closes the phone page.
            ComboElement phoneLoginAccountLoginButton = factory.baseElement("Login.PhoneLogin.AccountLoginButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击账号登录按钮
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        LoginManager.this.accountLogin(null);
                        phoneLogin.closeUI();
                        return null;
                    }

                }
            }, MDKTools.getString("account_login"), true, null);
            phoneLogin.elementsManager().registerElement(phoneLoginAccountLoginButton);

            // Shown when the init config allows the third-party entry. Clicks follow the same
            // consent gate before the presenter's tapTapLogin.
            ComboElement phoneLoginTapTapButton = factory.baseElement("Login.PhoneLogin.TapTapLoginButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击TAPTAP登录按钮
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        if (!phoneLogin.elementsManager().getElement("Login.PhoneLogin.UserAgreementCheckBox").isChecked()) {
                            AgreeAlertManager.showDefaultAgreeAlert(() -> {
                                phoneLoginEvent.getLifecyclePresenter().updateCheck(true);
                                phoneLoginEvent.getLifecyclePresenter().tapTapLogin();
                                return null;
                            });
                        } else {
                            phoneLoginEvent.getLifecyclePresenter().tapTapLogin();
                        }
                        return null;
                    }
                }
            }, MDKTools.getString("tap_tap"), MDKConfig.getInstance().getInitConfig().hasTapTap(), null);
            phoneLogin.elementsManager().registerElement(phoneLoginTapTapButton);

            // Shown when one-key login has an entry. Clicks pass the checkbox state to the
            // presenter without an alert.
            ComboElement authLoginButton = factory.baseElement("Login.PhoneLogin.AuthLoginButton", (jsonObject, iNormalCallback) -> {
                //点击一键登陆按钮
                boolean checked = phoneLogin.elementsManager().getElement("Login.PhoneLogin.UserAgreementCheckBox").isChecked();
                phoneLoginEvent.getLifecyclePresenter().authLogin(checked);
                return null;
            }, MDKTools.getString("login_mys"), AuthLoginManager.hasAuthLoginEntry(), null);
            phoneLogin.elementsManager().registerElement(authLoginButton);


            // Read once while building the page. The value sets the button's visibility and is
            // reused by the trace check after showing.
            localPhoneLoginShow = LocalPhoneLoginManager.isLocalPhoneEntryShow();
            // Starts local-phone login with true; login() calls the same method with false when it
            // opens the page directly.
            ComboElement localPhoneLoginButton = factory.baseElement("Login.PhoneLogin.LocalPhoneLoginButton", (jsonObject, iNormalCallback) -> {
                //点击本机号码一键登陆按钮
                LocalPhoneLoginManager.startLocalPhoneLogin(true);
                return null;
            }, MDKTools.getString("auth_login_local_mobile"), localPhoneLoginShow, null);
            phoneLogin.elementsManager().registerElement(localPhoneLoginButton);


            // Submits the code login and traces the steps: 5 on click, 6 on success, 7 on failure.
            // The final result reaches the game through the presenter, not through this callback.
            ComboElement phoneLoginEnterGameButton = factory.baseElement("Login.PhoneLogin.EnterGameButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    //点击验证码登陆按钮
                    if (null != m__m && m__m.isRedirect(0)) {
                        return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                    } else {
                        MDKInternalTracker.traceLogin(1, 5);

                        // The second argument is the constant false, not the checkbox state, and
                        // the UI callback of this element is not used.
                        phoneLoginEvent.getLifecyclePresenter().login(jsonObject, false, new NewPhoneLoginPresenter.IPhoneLoginCallback() {

                            public static RuntimeDirector m__m;

                            @Override
                            public void onFailed() {
                                if (null != m__m && m__m.isRedirect(1)) {
                                    m__m.invocationDispatch(1, this, EmptyArgs.EMPTY);
                                    return;
                                } else {
                                    MDKInternalTracker.traceLogin(1, 7);
                                }
                            }

                            @Override
                            public void onSuccess() {
                                if (null != m__m && m__m.isRedirect(0)) {
                                    m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
                                    return;
                                } else {
                                    MDKInternalTracker.traceLogin(1, 6);
                                }
                            }

                        });

                        return null;
                    }
                }
            }, MDKTools.getString("enter_game"), true, null);
            phoneLogin.elementsManager().registerElement(phoneLoginEnterGameButton);

        }

        // Shows the page first and traces step 1. The one-key trace 7 is sent only when the
        // local-phone entry was shown and the device is not a special device.
        ReplaceableUIManager.INSTANCE.showUserInterface("Login.PhoneLogin");
        MDKInternalTracker.traceLogin(1, 1);
        if (localPhoneLoginShow && !LocalPhoneLoginManager.INSTANCE.isSpecialDevice()) {
            MDKInternalTracker.traceOneKeyLogin(7);
        }
    }

    /**
     * Confirm dialog that suggests registering. Back and the left button only close the dialog;
     * the right button opens phone registration on the given activity and then closes the dialog.
     */
    @SuppressWarnings("unused")
    public void showRegisterTips(final Activity activity) {
        if (null != m__m && m__m.isRedirect(16)) {
            m__m.invocationDispatch(16, this, new Object[]{activity});
            return;
        } else {
            CommonUIManager.INSTANCE.showDefaultConfirm(
                    MDKTools.getString("phone_register_tips"),
                    MDKTools.getString("re_register"),
                    MDKTools.getString("go_register"),
                    new CommonUIManager.IConfirmAction() {
                        public static RuntimeDirector m__m;

                        @Override
                        public void onBackPressed() {
                            if (null != m__m && m__m.isRedirect(0)) {
                                m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
                                return;
                            } else {
                                ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                            }
                        }

                        @Override
                        public void onLeftButtonClick(@Nullable JSONObject jsonObject, @Nullable INormalCallback iNormalCallback) {
                            if (null != m__m && m__m.isRedirect(2)) {
                                m__m.invocationDispatch(2, this, new Object[]{jsonObject, iNormalCallback});
                                return;
                            } else {
                                ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                            }
                        }

                        @Override
                        public void onRightButtonClick(@Nullable JSONObject jsonObject, @Nullable INormalCallback iNormalCallback) {
                            if (null != m__m && m__m.isRedirect(1)) {
                                m__m.invocationDispatch(1, this, new Object[]{jsonObject, iNormalCallback});
                                return;
                            } else {
                                RegisterManager.getInstance().phoneRegister(activity);
                                ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                            }
                        }
                    });
        }
    }


    /**
     * 打开登录验证界面
     */
    @SuppressWarnings("unused")
    public void startLoginVerify(final Activity activity, final String account, final int way
            , final boolean bindingMobile, final boolean needVerify, final PhoneLoginEntity loginEntity) {
        // Same as the seven-argument form with no extra intent, so no back model and no extra
        // extras.
        if (null != m__m && m__m.isRedirect(20)) {
            m__m.invocationDispatch(20, this, new Object[]{activity, account, way, bindingMobile, needVerify, loginEntity});
            return;
        } else {
            startLoginVerify(activity, account, way, bindingMobile, needVerify, null, loginEntity);
            return;
        }
    }

    /**
     * Builds and shows the new-device verification page. way 1 selects the bind-phone wording and
     * code action, and any other value selects the safety-phone one. The account argument is shown
     * in the tip and sent as the phone for the code. ext can supply "back_model" to the presenter
     * and extra intent extras.
     */
    @SuppressWarnings("unused")
    public void startLoginVerify(final Activity activity, final String account, final int way
            , final boolean bindingMobile, final boolean needVerify, final Intent ext, final PhoneLoginEntity loginEntity) {
        if (null != m__m && m__m.isRedirect(21)) {
            m__m.invocationDispatch(21, this, new Object[]{activity, account, way, bindingMobile, needVerify, ext, loginEntity});
            return;
        } else {
            String backModel = null;
            if (ext != null) {
                // A missing "back_model" extra leaves backModel null, as when ext itself is null.
                backModel = ext.getStringExtra("back_model");
            }
            NewAccountVerifyPresenter presenter = new NewAccountVerifyPresenter("Login.NewDeviceVerify", loginEntity, backModel);

            final BaseActivityComboUIEvent<NewAccountVerifyPresenter> event =
                    new BaseActivityComboUIEvent<NewAccountVerifyPresenter>("Login.NewDeviceVerify") {
                        public static RuntimeDirector m__m;

                        @Override
                        public void closeActivity(@NonNull Activity activity) {
                            if (null != m__m && m__m.isRedirect(2)) {
                                m__m.invocationDispatch(2, this, new Object[]{activity});
                                return;
                            } else {
                                activity.finish();
                            }
                        }

                        @NonNull
                        @Override
                        public NewAccountVerifyPresenter getLifecyclePresenter() {
                            if (null != m__m && m__m.isRedirect(0)) {
                                return (NewAccountVerifyPresenter) m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
                            } else {
                                return presenter;
                            }
                        }

                        @Override
                        public void show() {
                            if (null != m__m && m__m.isRedirect(1)) {
                                m__m.invocationDispatch(1, this, EmptyArgs.EMPTY);
                                return;
                            } else {
                                // Started from the activity passed in, not from the stored host
                                // activity. NEW_TASK with CLEAR_TOP reuses a verify page already
                                // on the stack.
                                Intent intent = new Intent(activity, SdkActivity.class);
                                String modeName = "com.landaRen.sdk.platform.module.other.NewAccountVerifyActivity";
                                intent.putExtra("model", modeName);
                                intent.putExtra("account_verify_type", way);
                                intent.putExtra("bind", bindingMobile);
                                intent.putExtra("phone", account);
                                intent.putExtra("safety", needVerify);
                                intent.putExtra("KEY_ENTITY", loginEntity);
                                // ext extras are added after the fixed ones, so a same-named key
                                // in ext replaces the value set above, as Intent.putExtras does.
                                if (ext != null) {
                                    intent.putExtras(ext);
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                            }
                        }
                    };

            // Back from verification goes to account login with a null callback, so mCallback
            // stays, and then closes the verify page. Results and destroy do nothing here unless
            // redirected.
            event.registerActivityLikeListener(new IActivityLikeListener() {
                public static RuntimeDirector m__m;

                @Override
                public void onBackPressed() {
                    if (null != m__m && m__m.isRedirect(2)) {
                        m__m.invocationDispatch(2, this, EmptyArgs.EMPTY);
                        return;
                    } else {
                        LoginManager.this.accountLogin(null);
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Login.NewDeviceVerify");
                    }
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
                    if (null != m__m && m__m.isRedirect(0)) {
                        m__m.invocationDispatch(0, this, new Object[]{requestCode, resultCode, data});
                    }
                }

                @Override
                public void onDestroyed() {
                    if (null != m__m && m__m.isRedirect(1)) {
                        m__m.invocationDispatch(1, this, EmptyArgs.EMPTY);
                    }
                }
            });

            // Here the elements manager returned by registration is used directly, not looked up
            // again by id as on the login pages.
            IElementsManager elementManager = ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(event);

            ComboElementFactory localFactory = ComboElementFactory.INSTANCE;
            elementManager.registerElement(localFactory.baseElement("Login.NewDeviceVerify.CloseButton", (data, callback) -> {
                ReplaceableUIManager.INSTANCE.closeUserInterface("Login.NewDeviceVerify");
                return null;
            }, "", true, null));

            elementManager.registerElement(localFactory.baseElement("Login.NewDeviceVerify.BackButton", (data, callback) -> {
                event.onBackPressed();
                return null;
            }, "", true, null));

            elementManager.registerElement(localFactory.baseElement("Login.NewDeviceVerify.EncounterProblemButton", (data, callback) -> {
                WebManager.getInstance()
                        .load(MdkDomain.webVerifyProblem, "", null, 1,
                                MDKTools.getString("meet_problem"), false);
                return null;
            }, MDKTools.getString("meet_problem"), true, null));

            elementManager.registerElement(localFactory.baseElement("Login.NewDeviceVerify.Notice", (data, callback) -> null
                    , MDKTools.getString("login_verify_notice"), true, null));

            String verifyTip;
            // For example, way 1 formats login_verify_by_bind_phone with the account, and way 2
            // uses login_verify_by_safety_phone.
            if (way == 1) {
                verifyTip = StringUtils.safeFormat(MDKTools.getString("login_verify_by_bind_phone"), account);
            } else {
                verifyTip = StringUtils.safeFormat(MDKTools.getString("login_verify_by_safety_phone"), account);
            }

            elementManager.registerElement(localFactory.baseElement("Login.NewDeviceVerify.VerifyTip", (data, callback) -> null, verifyTip, true, null));

            elementManager.registerElement(localFactory.baseElement("Login.NewDeviceVerify.CaptchaInput", (data, callback) -> null
                    , "", true, MDKTools.getString("input_code_number")));

            // The code request sends the account with "Way_BindMobile" for way 1 and
            // "Way_SafeMobile" otherwise. On success the UI callback gets "" and the button is
            // relabelled to the re-get text; failure reports -1.
            elementManager.registerElement(localFactory.baseElement("Login.NewDeviceVerify.GetCaptchaButton", (data, callback) -> {
                        String captchaAction;
                        if (way == 1) {
                            captchaAction = "Way_BindMobile";
                        } else {
                            captchaAction = "Way_SafeMobile";
                        }
                        event.getLifecyclePresenter().getCode(account, captchaAction, new NewAccountVerifyPresenter.IGetCaptchaCallback() {
                            public static RuntimeDirector m__m;

                            @Override
                            public void onSuccess() {
                                if (null != m__m && m__m.isRedirect(0)) {
                                    m__m.invocationDispatch(0, this, EmptyArgs.EMPTY);
                                    return;
                                } else {
                                    callback.onSuccess("");
                                    //重置按钮
                                    AbstractComboUIEvent<? extends IUILifecycle> interfaceEvent = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.NewDeviceVerify");
                                    ComboElement getCaptchaButton = interfaceEvent
                                            .elementsManager()
                                            .getElement("Login.NewDeviceVerify.GetCaptchaButton");
                                    getCaptchaButton
                                            .setText(MDKTools
                                                    .getString("input_re_get_code"));
                                    List<ComboElement> uiElement = new ArrayList<>();
                                    uiElement.add(getCaptchaButton);
                                    interfaceEvent.updateUI(uiElement);
                                }
                            }

                            @Override
                            public void onFailed() {
                                if (null != m__m && m__m.isRedirect(1)) {
                                    m__m.invocationDispatch(1, this, EmptyArgs.EMPTY);
                                    return;
                                } else {
                                    callback.onFailed(-1, new Exception());
                                }
                            }
                        });
                        return null;
                    }
                    , MDKTools.getString("input_get_code"), true, null));

            elementManager.registerElement(localFactory.baseElement("Login.NewDeviceVerify.VerifyButton", (data, callback) -> {
                // optString gives "" when the click data has no "captcha" key, so grant is then
                // called with an empty code.
                event.getLifecyclePresenter().grant(data.optString("captcha"));
                return null;
            }, MDKTools.getString("enter_game"), true, null));

            // Shows the page and then records verification trace step 8 with no extra data.
            ReplaceableUIManager.INSTANCE.showUserInterface("Login.NewDeviceVerify");
            MDKInternalTracker.traceVerify(1, 8, null);
        }
    }

    /**
     * Public way to reopen the login choice without the checks in login(). It does not change
     * mCallback or the logining flag.
     */
    @SuppressWarnings("unused")
    public void showLoginUI() {
        if (null != m__m && m__m.isRedirect(22)) {
            m__m.invocationDispatch(22, this, EmptyArgs.EMPTY);
            return;
        } else {
            selectUi();
        }
    }

    /**
     * Closes the phone and account pages. Other pages, such as loading or verification, stay open.
     */
    @SuppressWarnings("unused")
    public void closeLoginUI() {
        if (null != m__m && m__m.isRedirect(23)) {
            m__m.invocationDispatch(23, this, EmptyArgs.EMPTY);
            return;
        } else {
            ReplaceableUIManager.INSTANCE.closeUserInterface("Login.PhoneLogin");
            ReplaceableUIManager.INSTANCE.closeUserInterface("Login.AccountLogin");
        }
    }


    /**
     * Empties the captcha input on the phone page and refreshes only that element. The
     * "Login.PhoneLogin" event must already be registered for the lookup.
     */
    public void resetCaptcha() {
        if (null != m__m && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, this, EmptyArgs.EMPTY);
            return;
        }

        AbstractComboUIEvent<? extends IUILifecycle> interfaceEvent = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.PhoneLogin");
        ComboElement captchaInput = interfaceEvent
                .elementsManager()
                .getElement("Login.PhoneLogin.CaptchaInput");

        captchaInput.setText("");

        List<ComboElement> uiElement = new ArrayList<>();
        uiElement.add(captchaInput);
        interfaceEvent.updateUI(uiElement);
    }

    /**
     * Replaces the receiver with no other effect; null is allowed, after which results and cancels
     * are dropped.
     */
    public void setCallback(LoginCallback callback) {
        if (null != m__m && m__m.isRedirect(28)) {
            m__m.invocationDispatch(28, this, new Object[]{callback});
            return;
        } else {
            this.mCallback = callback;
        }
    }

    public void clearAccount() {
        if (null != m__m && m__m.isRedirect(32)) {
            m__m.invocationDispatch(32, this, EmptyArgs.EMPTY);
            return;
        }
    }

    /**
     * Adds a notify callback unless an equal one is already in the list, so registering twice
     * keeps a single entry.
     */
    @SuppressWarnings("unused")
    public void registerMiHoYoNotifyCallback(IMiHoYoSDKNotifyCallback notifyCallback) {
        if (null != m__m && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, new Object[]{notifyCallback});
            return;
        } else {
            if (!mNotifyCallbacks.contains(notifyCallback)) {
                mNotifyCallbacks.add(notifyCallback);
            }
        }
    }

    @SuppressWarnings("unused")
    public void unregisterMiHoYoNotifyCallback(IMiHoYoSDKNotifyCallback notifyCallback) {
        if (null != m__m && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, new Object[]{notifyCallback});
            return;
        } else {
            // List.remove drops the first equal entry, and removing one that is not in the list
            // does nothing.
            mNotifyCallbacks.remove(notifyCallback);
        }
    }

    public List<IMiHoYoSDKNotifyCallback> getNotifyCallbacks() {
        if (null != m__m && m__m.isRedirect(26)) {
            return (List<IMiHoYoSDKNotifyCallback>) m__m.invocationDispatch(26, this, EmptyArgs.EMPTY);
        } else {
            // Returns the live list itself, so later register or unregister calls show up in what
            // the caller holds.
            return mNotifyCallbacks;

        }
    }

    /**
     * Opens the given address in the web page with mode 1 and the forget_pwd text as its title,
     * whatever the address is.
     */
    public void showWeb(String url) {
        if (null != m__m && m__m.isRedirect(24)) {
            m__m.invocationDispatch(24, this, new Object[]{url});
            return;
        } else {
            WebManager.getInstance().load(url, null, null, 1
                    , MDKTools.getString("forget_pwd"), false);
        }
    }

    /**
     * Shows the bind-account tips with an empty account type.
     */
    @SuppressWarnings("unused")
    public void showBindAccountTips(boolean autoLogin) {
        if (null != m__m && m__m.isRedirect(17)) {
            m__m.invocationDispatch(17, this, new Object[]{autoLogin});
            return;
        } else {
            showBindAccountTips(autoLogin
                    , "");
        }
    }

    /**
     * Passes both values to the tips manager singleton, which decides what the tips show.
     */
    public void showBindAccountTips(boolean autoLogin, String accountType) {
        if (null != m__m && m__m.isRedirect(18)) {
            m__m.invocationDispatch(18, this, new Object[]{autoLogin, accountType});
            return;
        } else {
            GuestBindTipsManager.Companion.getInstance().show(autoLogin, accountType);
        }
    }

    /**
     * Lets the tips manager singleton release its current tips.
     */
    public void destroyBindAccountTips() {
        if (null != m__m && m__m.isRedirect(19)) {
            m__m.invocationDispatch(19, this, EmptyArgs.EMPTY);
            return;
        } else {
            GuestBindTipsManager.Companion.getInstance().destroy();
        }
    }

    /**
     * Decides whether a login page shows a back button, with checks in order: a registered plugin
     * UI gives false; any saved account gives true; otherwise true only when one-key or
     * local-phone login has needBack set. For example, no plugin, no accounts and needBack only on
     * local phone gives true.
     */
    private boolean showBackAble() {
        if (ReplaceableUIManager.INSTANCE.getHasRegisterPluginUi()) {
            return false;
        } else if (MDKAccountManager.INSTANCE.getFirstAccount(false) != null) {
            return true;
        } else {
            if (AuthLoginManager.INSTANCE.getNeedBack() || LocalPhoneLoginManager.INSTANCE.getNeedBack()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the current receiver, which may be null before login() or after setCallback(null).
     */
    public LoginCallback getCallback() {
        if (null != m__m && m__m.isRedirect(27)) {
            return (LoginCallback) m__m.invocationDispatch(27, this, EmptyArgs.EMPTY);
        } else {
            return mCallback;
        }
    }
}
