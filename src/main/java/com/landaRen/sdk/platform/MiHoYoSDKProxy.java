/*
 * Exposes the SDK's game-facing calls (init, login, logout, pay, bind, user center, account
 * lookup) through one shared instance. Each public method forwards to a manager or config
 * singleton and adds only argument checks, small value conversions or default results. Every
 * method, and each callback object created inside one, first checks a static RuntimeDirector
 * field. When that field is set and reports a redirect for the method's fixed index, the call and
 * its arguments go to invocationDispatch and the normal body is skipped. Shared state lives in the
 * MDKConfig singleton and in the current account from MDKAccountManager, and init fills the
 * activity and game config that later methods read.
 */
package com.landaRen.sdk.platform;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.landaRen.sdk.platform.callback.BindCallback;
import com.landaRen.sdk.platform.callback.CloudPayCallback;
import com.landaRen.sdk.platform.callback.InitCallback;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.callback.LogoutCallback;
import com.landaRen.sdk.platform.callback.PayCallback;
import com.landaRen.sdk.platform.callback.WebBindCallback;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.login.third.TapTapManager;
import com.landaRen.sdk.platform.module.logout.LogoutManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.passport.MDKAccountManager;
import com.landaRen.sdk.platform.module.pay.PayManager;
import com.landaRen.sdk.platform.module.user.UserManager;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.view.WebViewManager;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.AbstractComboUIEvent;
import com.landaren.combo.plugin.ui.ComboElementFactory;
import com.landaren.combo.plugin.ui.DefaultElementsManager;
import com.landaren.combo.plugin.ui.IUILifecycle;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.plugin.ui.UIStack;
import com.landaren.combo.support.ToastUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

/**
 * Has no instance fields of its own: all state is read from and written to the manager and config
 * singletons, so the instance is only an entry point reached through getInstance.
 */
public class MiHoYoSDKProxy {
    /**
     * Redirect hook checked at the top of every method here; while it stays null, each method runs
     * its own body. Each anonymous callback class below declares its own field of the same name,
     * so those are hooked separately from this one.
     */
    public static RuntimeDirector m__m;

    /**
     * Returns the dispatched object when index 0 is redirected, passing null as the receiver
     * because the method is static; otherwise returns the holder's instance.
     */
    public static MiHoYoSDKProxy getInstance() {
        // The static field is copied into a local once, so the null check and the dispatch calls
        // use the same object even if the field is reassigned meanwhile; every method below
        // repeats this step.
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (MiHoYoSDKProxy) runtimeDirector.invocationDispatch(0, null, EmptyArgs.EMPTY);
        }
        return Inner.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when Inner is first initialized, and the JVM's
     * class-initialization lock makes that construction run once even with concurrent callers of
     * getInstance.
     */
    public static class Inner {
        public static final MiHoYoSDKProxy INSTANCE = new MiHoYoSDKProxy();
        /**
         * Private constructor keeps the holder itself from being instantiated; it exists only for
         * its static field.
         */
        private Inner(){}
    }

    /**
     * 设置环境
     */
    public void setEnv() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, EmptyArgs.EMPTY);
            return;
        }
        // Takes no arguments, so the environment choice is made entirely inside MDKConfig.
        MDKConfig.getInstance().setEnv();
    }

    /**
     * 设置字体文件路径
     * @param fontsPath
     */
    public void setFontsPath(String fontsPath) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, new Object[]{fontsPath});
            return;
        }
        // Stores the path in MDKConfig, then refreshes the toast font for the activity MDKConfig
        // holds; that activity comes from setActivity or init, which is why init sets it before
        // calling here.
        MDKConfig.getInstance().setFontsPath(fontsPath);
        ToastUtils.updateFont(MDKConfig.getInstance().getActivity());
    }

    public void init(Activity activity, GameConfig gameConfig, InitCallback initCallback){
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, new Object[]{activity, gameConfig, initCallback});
            return;
        }
        // Logging setup comes first, so the managers started below run with it already in place.
        LogUtils.init("mdk");
        // The activity and game config go into MDKConfig before the font call two lines down,
        // because setFontsPath reads the activity back from MDKConfig; swapping the order would
        // refresh the toast font against an older or missing activity.
        MDKConfig.getInstance().setActivity(activity);
        MDKConfig.getInstance().setGameConfig(gameConfig);
        // The file name is appended by plain concatenation, so the result is the returned parent
        // path followed directly by "zh-cn.ttf"; no separator is added here.
        setFontsPath(ComboFontManager.getFontParentPath(activity) + "zh-cn.ttf");
        // Hands the game's init callback to InitManager; the steps below do not wait on that
        // callback and run as soon as this call returns.
        InitManager.INSTANCE.init(initCallback);
        // webview预加载
        WebViewManager.getInstance().cacheUrl(activity.getApplicationContext(),MdkDomain.webForgetPwd, true);
        TapTapManager.Companion.getInstance().init();

        DBManager.getInstance().init();

        // Registers a listener on the UI stack's close event, so that closing the UI while a login
        // is underway cancels that login.
        UIStack.INSTANCE.registerCloseListener(new Function0<Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    return (Unit) runtimeDirector.invocationDispatch(0, this, EmptyArgs.EMPTY);
                }
                // With no login underway, a close is ignored; when one is running, the flag is
                // reset only after loginCancel returns.
                if (LoginManager.getInstance().logining) {
                    LoginManager.getInstance().loginCancel();
                    LoginManager.getInstance().logining = false;
                }
                return null;
            }
        });
    }

    /**
     * 初始化结束
     */
    public void initFinish() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, EmptyArgs.EMPTY);
            return;
        }
        // Only triggers MDKConfig's resource parsing; init does not call this, so the game has to
        // call it itself after init.
        MDKConfig.getInstance().parseGameRes();
    }

    /**
     * 设置activity对象
     * @param activity
     */
    public void setActivity(Activity activity) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, new Object[]{activity});
            return;
        }
        // Replaces the activity stored in MDKConfig; later calls that read it, such as getDeviceID
        // and the toast font refresh, use this one.
        MDKConfig.getInstance().setActivity(activity);
    }

    /**
     * 设置角色信息
     * @param serverId
     * @param roleId
     */
    public void onEnterGame(String serverId, String roleId) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, new Object[]{serverId, roleId});
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so either missing id is logged and the call
        // returns without touching the role info; both ids must be non-empty for the update to
        // happen.
        if (TextUtils.isEmpty(serverId)) {
            LogUtils.e("区服为空，请检查！！！");
            return;
        }
        if (TextUtils.isEmpty(roleId)) {
            LogUtils.e("角色id为空，请检查");
            return;
        }
        // Reads the game config that init stored in MDKConfig, so this relies on init having run.
        MDKConfig.getInstance().getGameConfig().updateRoleInfo(serverId, roleId);
    }

    /**
     * 展示登录成功tips
     */
    public void showLoginSuccessTips() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, EmptyArgs.EMPTY);
            return;
        }
        try {
            // Only when both the stored auto-login username and password are non-empty is the tip
            // skipped; if just one of them is set, the tip still shows.
            if (!TextUtils.isEmpty(LoginManager.getInstance().autoUsername)
                    && !TextUtils.isEmpty(LoginManager.getInstance().autoPassword)) {
                // 自带账户登录不展示提示
                return;
            }
            // Registers the default UI event for the "Login.SuccessTip" key: its lifecycle
            // presenter is NONE, show delegates to LoginSuccessTipsManager, and close does nothing
            // unless redirected.
            ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(
                    new AbstractComboUIEvent<IUILifecycle>(
                            "Login.SuccessTip",
                            new DefaultElementsManager("Login.SuccessTip")) {

                        public static RuntimeDirector m__m;

                        @NonNull
                        @Override
                        public IUILifecycle getLifecyclePresenter() {
                            RuntimeDirector runtimeDirector = m__m;
                            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                                return (IUILifecycle) runtimeDirector.invocationDispatch(0, this, EmptyArgs.EMPTY);
                            }
                            return IUILifecycle.NONE.INSTANCE;
                        }

                        @Override
                        public void show() {
                            RuntimeDirector runtimeDirector = m__m;
                            if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                                runtimeDirector.invocationDispatch(2, this, EmptyArgs.EMPTY);
                                return;
                            }
                            LoginSuccessTipsManager.getInstance().show();
                        }

                        @Override
                        public void close() {
                            RuntimeDirector runtimeDirector = m__m;
                            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                                runtimeDirector.invocationDispatch(1, this, EmptyArgs.EMPTY);
                            }
                        }
                    });
            // Looks the event up again by the same key instead of keeping the object built above,
            // so the elements are attached to whatever event the UI manager returns for that key;
            // if that lookup yields null, the resulting exception ends in the catch below.
            AbstractComboUIEvent<? extends IUILifecycle> abstractComboUIEvent = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.SuccessTip");
            // The icon element carries empty text, and its callback returns null without acting.
            abstractComboUIEvent.elementsManager().registerElement(ComboElementFactory.INSTANCE.baseElement("Login.SuccessTip.AccountIcon",
                    (object, iNormalCallback) -> {
                        return null;
                    },
                    "",
                    true,
                    null));
            // The name defaults to "" so that, with no current account, the text below still
            // builds, just with an empty name.
            Account currentAccount = MDKAccountManager.getCurrentAccount();
            String userNameTxt = "";
            if (currentAccount != null) {
                userNameTxt = currentAccount.getShowName();
            }
            // Formats the "tips_enter_game" text resource with the account's show name as its
            // argument.
            String accountTxt = StringUtils.safeFormat(MDKTools.getString("tips_enter_game"), userNameTxt);

            // 游客账号展示游客登录提示
            if (null != currentAccount && currentAccount.getType() == 3) {
                // For a type 3 account the formatted text is discarded, and the guest text is used
                // without any name.
                accountTxt = MDKTools.getString("guest_login_tips");
            }
            // The tip element carries the chosen text; its callback returns null unless
            // redirected, like the icon's.
            abstractComboUIEvent.elementsManager().registerElement(
                    ComboElementFactory.INSTANCE.baseElement("Login.SuccessTip.Tip",
                            new Function2<JSONObject, INormalCallback, Unit>() {
                                public static RuntimeDirector m__m;
                                @Override
                                public Unit invoke(JSONObject object, INormalCallback iNormalCallback) {
                                    RuntimeDirector runtimeDirector = m__m;
                                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                                        return (Unit) runtimeDirector.invocationDispatch(0, this, new Object[]{object, iNormalCallback});
                                    }
                                    return null;
                                }
                            },
                            accountTxt,
                            true,
                            null)
            );
            // Shown only after both elements are registered, so the UI appears with the account
            // text already attached.
            ReplaceableUIManager.INSTANCE.showUserInterface("Login.SuccessTip");
        } catch (Exception e) {
            // Any failure while building or showing the tip is only printed; the caller gets no
            // signal and the game continues without the tip.
            e.printStackTrace();
        }
    }

    /**
     * 当前账号是否绑定手机
     */
    public boolean isCurrentAccountBindMobile() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(30)) {
            return (boolean) runtimeDirector.invocationDispatch(30, this, EmptyArgs.EMPTY);
        }
        // The account is looked up twice; no account gives false, otherwise any non-empty mobile
        // number counts as bound.
        if(MDKAccountManager.getCurrentAccount() != null) {
            return !TextUtils.isEmpty(MDKAccountManager.getCurrentAccount().getMobile());
        }
        return false;
    }

    /**
     * 当前账号是否实名
     */
    public boolean isCurrentAccountRealName() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(31)) {
            return (boolean) runtimeDirector.invocationDispatch(31, this, EmptyArgs.EMPTY);
        }
        // Same pattern as the mobile check: no account gives false, otherwise any non-empty
        // identity card number counts as real-name verified.
        if(MDKAccountManager.getCurrentAccount() != null) {
            return !TextUtils.isEmpty(MDKAccountManager.getCurrentAccount().getIdentityCard());
        }
        return false;
    }

    /**
     * 获取用户信息
     * @return
     */
    public Map<String,Object> getUserData() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(32)) {
            return (Map<String,Object>) runtimeDirector.invocationDispatch(32, this, EmptyArgs.EMPTY);
        }
        // With no logged-in account the caller gets a fresh empty map rather than null, so it sees
        // no keys at all.
        Map<String,Object> userMap = new HashMap<>();
        Account account = MDKAccountManager.getCurrentAccount();
        if(account == null) {
            return userMap;
        }
        // Seven fixed keys are filled from the account; five use the NotNull getters, while
        // open_token and is_email_verify come straight from getToken and getEmailVerify.
        userMap.put("mobile", account.getNotNullMobile());
        userMap.put("realname", account.getNotNullRealName());
        userMap.put("open_token", account.getToken());
        userMap.put("is_email_verify", account.getEmailVerify());
        userMap.put("email", account.getNotNullEmail());
        userMap.put("name", account.getNotNullName());
        userMap.put("identity_card", account.getNotNullIdentityCard());
        return userMap;
    }

    /**
     * 更新token&uid
     * @param token
     * @param uid
     * @param account
     */
    public void setAutoLoginTokenAndUid(String token, String uid, String account) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(33)) {
            runtimeDirector.invocationDispatch(33, this, new Object[]{token, uid, account});
            return;
        }
        // The order changes on the way down: this method takes token, uid, account, while
        // setOldAutoLogin receives account, uid, token, so a change to either signature has to
        // keep that mapping straight.
        LoginManager.getInstance().setOldAutoLogin(account, uid, token);
    }

    /**
     * 登录
     * @param loginCallback
     */
    public void login(LoginCallback loginCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, new Object[]{loginCallback});
            return;
        }
        // LoginManager also holds the logining flag that the close listener registered in init
        // checks and resets.
        LoginManager.getInstance().login(loginCallback);
    }

    /**
     * 账号密码登录
     * @param loginCallback
     */
    @Deprecated
    public void loginByPassword(String account, String password, LoginCallback loginCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(22)) {
            runtimeDirector.invocationDispatch(22, this, new Object[]{account, password, loginCallback});
            return;
        }
        // The callback is set on LoginManager before the attempt starts, because loginByAccount
        // takes no callback and reports through the one already set.
        LoginManager.getInstance().setCallback(loginCallback);
        LoginManager.getInstance().loginByAccount(account, password);
    }

    /**
     * 登出
     * @param logoutCallback
     */
    public void logout(LogoutCallback logoutCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(27)) {
            runtimeDirector.invocationDispatch(27, this, new Object[]{logoutCallback});
            return;
        }
        // Logout and switchRole both go through LogoutManager with the same callback type; only
        // the manager method called differs.
        LogoutManager.getInstance().logout(logoutCallback);
    }

    /**
     * 换角
     * @param logoutCallback
     */
    public void switchRole(LogoutCallback logoutCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(28)) {
            runtimeDirector.invocationDispatch(28, this, new Object[]{logoutCallback});
            return;
        }
        LogoutManager.getInstance().switchRole(logoutCallback);
    }

    /**
     * 支付
     */
    public void pay(int productType,
                    String productName,
                    String productDesc,
                    String productPrice,
                    String roleId,
                    String roleName,
                    String serverId,
                    String extra,
                    PayCallback payCallback) {
        // Worked conversion for the pay call below: "6.00" and "6" both become 600 cents, "6.5"
        // becomes 650, and intValue drops any further fraction, so "0.999" becomes 99. Amounts
        // above 2147483647 cents do not fit, and intValue keeps only the low 32 bits. A null price
        // throws NullPointerException and a non-numeric one NumberFormatException from the
        // BigDecimal constructor, and neither is caught here. The int productType is sent as its
        // decimal string, for example 3 becomes "3".
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(23)) {
            runtimeDirector.invocationDispatch(23, this, new Object[]{productType,
                    productName,
                    productDesc,
                    productPrice,
                    roleId,
                    roleName,
                    serverId,
                    extra,
                    payCallback});
            return;
        }
        // The price is in yuan and the pay takes cents; the product type names the product, and the
        // game's extra goes with the order. The game hands in no order id or notify URL here.
        PayManager.Companion.getInstance().pay(
                new java.math.BigDecimal(productPrice).movePointRight(2).intValue(),
                productName,
                String.valueOf(productType),
                productDesc,
                "",
                "",
                null,
                extra,
                payCallback
        );
    }

    /**
     * 多账户支付
     */
    public void payWithAccount(String accountId,
                    Activity activity,
                    String productName,
                    String productDesc,
                    String productPrice,
                    String role_id,
                    String role_name,
                    int role_level,
                    String serverId,
                    int productId,
                    boolean isCloud,
                    int count,
                    String extra,
                    String orderID,
                    String callBackUrl,
                    String vip,
                    String development_platform,
                    String business_order_id,
                    String callbackUrl,
                    CloudPayCallback payCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(24)) {
            runtimeDirector.invocationDispatch(24, this, new Object[]{accountId,
                    activity,
                    productName,
                    productDesc,
                    productPrice,
                    role_id,
                    role_name,
                    role_level,
                    serverId,
                    productId,
                    isCloud,
                    count,
                    extra,
                    orderID,
                    callBackUrl,
                    vip,
                    development_platform,
                    business_order_id,
                    callbackUrl,
                    payCallback});
            return;
        }
        // Unlike pay, the price stays a string, and all twenty arguments reach PayManager
        // unchanged and in the same order, including the separately passed callBackUrl and
        // callbackUrl values.
        PayManager.Companion.getInstance().payWithAccount(accountId,
                activity,
                productName,
                productDesc,
                productPrice,
                role_id,
                role_name,
                role_level,
                serverId,
                productId,
                isCloud,
                count,
                extra,
                orderID,
                callBackUrl,
                vip,
                development_platform,
                business_order_id,
                callbackUrl,
                payCallback);
    }

    /**
     * 云游戏获取支付平台
     */
    public void payWithPlat(Activity activity, int platItemId, String productName, boolean isCloud, CloudPayCallback payCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(25)) {
            runtimeDirector.invocationDispatch(25, this, new Object[]{activity, platItemId, productName, isCloud, payCallback});
            return;
        }
        // Forwards all five arguments unchanged; it takes the CloudPayCallback type used by
        // payWithAccount, not pay's PayCallback.
        PayManager.Companion.getInstance().payWithPlat(activity,platItemId,productName,isCloud,payCallback);
    }

    /**
     * 获取最后的订单id
     */
    public String getLastOrderId() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(26)) {
            return (String) runtimeDirector.invocationDispatch(26, this, EmptyArgs.EMPTY);
        }
        // Reads the stored id from PayManager; this class keeps no order state of its own.
        return PayManager.Companion.getInstance().getLastOrderId();
    }

    /**
     * 打开用户中心
     */
    public void openUserCenter() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            runtimeDirector.invocationDispatch(18, this, EmptyArgs.EMPTY);
            return;
        }
        // UserManager is called through static methods, unlike the Companion.getInstance managers
        // used for pay and bind.
        UserManager.openUserCenter();
    }

    /**
     * 打开个人信息
     */
    public void openPersonalInfo() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            runtimeDirector.invocationDispatch(19, this, EmptyArgs.EMPTY);
            return;
        }
        UserManager.openPersonalInfo();
    }

    /**
     * 获取用户名，默认返回空串
     * @return
     */
    public String getAccountName() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            return (String) runtimeDirector.invocationDispatch(10, this, EmptyArgs.EMPTY);
        }
        // Without a redirect this returns an empty string every time; getDesenAccountName is the
        // method that reads a name from the current account.
        return "";
    }

    /**
     * 设置deviceId
     * @param deviceId
     */
    public void setDeviceId(String deviceId) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(21)) {
            runtimeDirector.invocationDispatch(21, this, new Object[]{deviceId});
            return;
        }
        // Stored on the game config from init, which is where getDeviceID reads it back.
        MDKConfig.getInstance().getGameConfig().setDeviceId(deviceId);
    }

    /**
     * 查询用户状态
     * @return
     */
    public String getUserState() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            return (String) runtimeDirector.invocationDispatch(13, this, EmptyArgs.EMPTY);
        }
        // The state string comes straight from MDKAccountManager's checkUserState; nothing is
        // added to it here.
        return MDKAccountManager.INSTANCE.checkUserState();
    }

    /**
     * 打开绑定手机网页
     */
    public void openBindMobileWeb(WebBindCallback bindCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15, this, new Object[]{bindCallback});
            return;
        }
        // This and the three web methods after it hand their callback to the same BindManager
        // instance and differ only in which page method they call.
        BindManager.Companion.getInstance().openBindMobileWeb(bindCallback);
    }

    /**
     * 打开验证邮箱网页
     */
    public void openVerifyEmailWeb(WebBindCallback bindCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            runtimeDirector.invocationDispatch(17, this, new Object[]{bindCallback});
            return;
        }
        BindManager.Companion.getInstance().openVerifyEmailWeb(bindCallback);
    }

    /**
     * 打开实名认证网页
     */
    public void openRealNameWeb(WebBindCallback bindCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            runtimeDirector.invocationDispatch(16, this, new Object[]{bindCallback});
            return;
        }
        BindManager.Companion.getInstance().openRealNameWeb(bindCallback);
    }

    /**
     * 打开绑定邮箱网页
     */
    public void openBindEmailWeb(WebBindCallback bindCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, this, new Object[]{bindCallback});
            return;
        }
        BindManager.Companion.getInstance().openBindEmailWeb(bindCallback);
    }

    /**
     * 游客绑定手机
     */
    public void bind(BindCallback bindCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12, this, new Object[]{bindCallback});
            return;
        }
        // Unlike the web methods, this calls guestBindPhone and takes a BindCallback instead of a
        // WebBindCallback.
        BindManager.Companion.getInstance().guestBindPhone(bindCallback);
    }

    /**
     * 获取用户信息
     * @return
     */
    public String getAccount() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            return (String) runtimeDirector.invocationDispatch(9, this, EmptyArgs.EMPTY);
        }
        Account current = MDKAccountManager.getCurrentAccount();
        if (current == null) {
            // With no account, the result is still a JSON object with uid and token keys, both
            // empty strings, so callers can parse it the same way in both cases; key order in the
            // text follows the HashMap and is not fixed.
            Map<String, String> ret = new HashMap<>();
            ret.put("uid", "");
            ret.put("token", "");
            return GsonUtils.toString(ret);
        }
        // A logged-in account supplies its own JSON text from getJsonUid.
        return current.getJsonUid();
    }

    /**
     * 获取用户设备id
     * @return
     */
    public String getDeviceID() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            return (String) runtimeDirector.invocationDispatch(8, this, EmptyArgs.EMPTY);
        }
        // Logs and returns null while no activity is set, as before init or setActivity; otherwise
        // the id comes from the game config, where setDeviceId writes it.
        if(MDKTools.isActivityEmpty()) {
            LogUtils.e("get activity is null,maybe it is early invoking getDeviceID");
            return null;
        }
        return MDKConfig.getInstance().getGameConfig().getDeviceId();
    }

    /**
     * 默认实现为空
     * @param award
     */
    public void updateS(Map<String,String > award) {
        // Without a redirect the award map is ignored and the call has no effect.
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            runtimeDirector.invocationDispatch(20, this, new Object[]{award});
        }
    }

    /**
     * 获取版本号
     * @return
     */
    public String getVersion() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(29)) {
            return (String) runtimeDirector.invocationDispatch(29, this, EmptyArgs.EMPTY);
        }
        // The version comes from MDKConfig and does not depend on login state.
        return MDKConfig.getInstance().getVersion();
    }

    /**
     * 获取脱敏用户信息
     * @return
     */
    public String getDesenAccountName() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(34)) {
            return (String) runtimeDirector.invocationDispatch(34, this, EmptyArgs.EMPTY);
        }
        // Returns the same show name that the login success tip uses, or "" when there is no
        // current account.
        Account current = MDKAccountManager.getCurrentAccount();
        if(current != null) {
            return current.getShowName();
        }
        return "";
    }
}
