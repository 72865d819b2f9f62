/*
 * Runs the real-name verification screen that login and payment flows open, and routes the outcome
 * back to the caller. One shared instance keeps the caller's RealNameCallback and the requested
 * type. The open overloads fill in defaults and all lead to the seven-argument open, which
 * registers a UI event and its button, text and input elements with ReplaceableUIManager, then
 * shows the screen. Confirming passes name and identity to a NewRealNamePresenter; backing out
 * asks for confirmation and, if the user gives up, reports failure and returns to a login screen
 * or clears activities. passportOpenRealName builds the same screen but reports through an
 * IPorteRealNameEventListener. Each method here and in its anonymous classes first asks m__m
 * whether its index is redirected and, if so, hands the call over.
 */
package com.landaRen.sdk.platform.module.realname;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.CommonUIManager;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaRen.support.utils.ActivityManager;
import com.landaRen.support.utils.PreferenceTools;
import com.landaRen.support.utils.StringUtils;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent;
import com.landaren.combo.plugin.ui.ComboElementFactory;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.torvinor.support.base.KibanaDataReport;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.landaren.platform.account.sdk.constant.LoginType;
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener;

import java.util.HashMap;

import org.json.JSONObject;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

/**
 * Only one instance is used, obtained through getInstance, so mCallback and mRealType are shared
 * by every caller of open.
 */
public class RealNameManager {
    /**
     * Scene codes passed as realType; the shorter open overloads forward the value unchanged, and
     * the full open stores it in mRealType.
     */
    public static final int TYPE_BIND = 3;
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_PAY = 4;
    public static final int TYPE_REGISTER = 2;
    public static final int TYPE_TAPTAP = 5;
    // Hotfix hook: when a patch sets it, calls are dispatched to the patch instead.
    public static RuntimeDirector m__m;
    /**
     * Set by each full open call and cleared after the first callback(...) call, so a callback
     * stored by an earlier open that has not finished yet is replaced without being notified.
     */
    public RealNameCallback mCallback;
    /**
     * Starts at 1, the same as TYPE_LOGIN, and is overwritten by each full open call.
     */
    public int mRealType = 1;

    /**
     * Holder for the singleton: INSTANCE is built when Inner is first used, which the JVM does
     * once, on the first getInstance call that is not redirected.
     */
    public static class Inner {
        public static final RealNameManager INSTANCE = new RealNameManager();

        private Inner() {
        }
    }

    /**
     * Returns the patched instance when index 0 is redirected; otherwise returns the holder's
     * instance.
     */
    public static RealNameManager getInstance() {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(0)) {
                return (RealNameManager) director.invocationDispatch(0, (Object) null, new Object[0]);
            }
        }
        return Inner.INSTANCE;
    }

    /**
     * Opens with no back model and no back data, keeping the caller's close notice, left-button
     * label and login-callback flag.
     */
    public void open(final boolean isLoginCallback, final String closeNotice, final String closeLeftBtn, RealNameCallback realNameCallback, int realType) {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(1)) {
                director.invocationDispatch(1, this, new Object[]{Boolean.valueOf(isLoginCallback), closeNotice, closeLeftBtn, realNameCallback, Integer.valueOf(realType)});
                return;
            }
        }
        open("", (Intent) null, closeNotice, closeLeftBtn, isLoginCallback, realNameCallback, realType);
    }

    /**
     * Opens with no callback; as a result, callback(...) later only reports success and notifies
     * nobody.
     */
    public void open(final int realType) {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(2)) {
                director.invocationDispatch(2, this, new Object[]{Integer.valueOf(realType)});
                return;
            }
        }
        open((RealNameCallback) null, realType);
    }

    /**
     * Uses an empty back model and no back data, so the back button falls back to the general
     * login UI.
     */
    public void open(final RealNameCallback realNameCallback, final int realType) {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(3)) {
                director.invocationDispatch(3, this, new Object[]{realNameCallback, Integer.valueOf(realType)});
                return;
            }
        }
        open("", (Intent) null, realNameCallback, realType);
    }

    /**
     * Stores no callback, but the back model and data still shape the intent and the route taken
     * when the user backs out.
     */
    public void open(final String backModel, final Intent backData, final int realType) {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(4)) {
                director.invocationDispatch(4, this, new Object[]{backModel, backData, Integer.valueOf(realType)});
                return;
            }
        }
        open(backModel, backData, (RealNameCallback) null, realType);
    }

    /**
     * Uses an empty close notice and left label, so the confirm dialog uses its default texts, and
     * it treats the flow as a login callback (true).
     */
    public void open(final String backModel, final Intent backData, final RealNameCallback realNameCallback, final int realType) {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(5)) {
                director.invocationDispatch(5, this, new Object[]{backModel, backData, realNameCallback, Integer.valueOf(realType)});
                return;
            }
        }
        open(backModel, backData, "", "", true, realNameCallback, realType);
    }

    public void open(final String backModel, final Intent backData, final String closeNotice, final String closeLeftBtn, final boolean isLoginCallback, RealNameCallback realNameCallback, int realType) {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(6)) {
                director.invocationDispatch(6, this, new Object[]{backModel, backData, closeNotice, closeLeftBtn, Boolean.valueOf(isLoginCallback), realNameCallback, Integer.valueOf(realType)});
                return;
            }
        }
        // Stored before any UI work so that callback(...) from the presenter or the back button
        // reaches this caller.
        this.mCallback = realNameCallback;
        this.mRealType = realType;
        // The event named Login.RealName captures the open arguments; the elements registered
        // below and the presenter both read them when the screen runs.
        final BaseActivityComboUIEvent<NewRealNamePresenter> realNameEvent = new BaseActivityComboUIEvent<NewRealNamePresenter>("Login.RealName") {
            public static RuntimeDirector m__m;

            @Override
            public void closeActivity(@NonNull Activity activity) {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(2)) {
                        director.invocationDispatch(2, this, new Object[]{activity});
                        return;
                    }
                }
                activity.finish();
            }

            @Override
            @NonNull
            public NewRealNamePresenter getLifecyclePresenter() {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(0)) {
                        return (NewRealNamePresenter) director.invocationDispatch(0, this, new Object[0]);
                    }
                }
                // This override creates a new presenter on every call; the confirm button calls it
                // for each verification, so no presenter state carries over between taps.
                return new NewRealNamePresenter(getInterfaceId(), isLoginCallback, backModel);
            }

            @Override
            public void show() {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(1)) {
                        director.invocationDispatch(1, this, new Object[0]);
                        return;
                    }
                }
                // The screen is hosted by SdkActivity; the model extra tells that activity which
                // real-name class to load.
                Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
                intent.putExtra("model", "com.landaRen.sdk.platform.module.realname.NewRealNameActivity");
                // back_model and the extras from backData are added only when backModel is
                // non-empty, so backData is dropped when backModel is empty. Keys in backData
                // replace same-named extras that are already set, and the extras written after it
                // replace those from backData.
                if (!TextUtils.isEmpty(backModel)) {
                    intent.putExtra("back_model", backModel);
                    if (backData != null) {
                        intent.putExtras(backData);
                    }
                }
                if (!TextUtils.isEmpty(closeNotice)) {
                    intent.putExtra("realname_close_notice", closeNotice);
                }
                if (!TextUtils.isEmpty(closeLeftBtn)) {
                    intent.putExtra("realname_close_left_btn", closeLeftBtn);
                }
                // Always written, unlike the two optional texts above, so the activity receives
                // the flag whether it is true or false.
                intent.putExtra("is_login_callback", isLoginCallback);
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
                intent.setFlags(335544320);
                MDKConfig.getInstance().getActivity().startActivity(intent);
            }
        };
        ReplaceableUIManager manager = ReplaceableUIManager.INSTANCE;
        // Registering the event returns the manager that the screen's elements are added to; all
        // of them are registered before showUserInterface below.
        IElementsManager elementsManager = manager.registerDefaultInterfaceImpl(realNameEvent);
        ComboElementFactory factory = ComboElementFactory.INSTANCE;
        // The second-to-last argument, true, is the same for every element; the text from
        // realname_button_finish is this button's label.
        elementsManager.registerElement(factory.baseElement("Login.RealName.ConfirmButton", new Function2<JSONObject, INormalCallback, Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke(JSONObject json, INormalCallback callback) {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(0)) {
                        return (Unit) director.invocationDispatch(0, this, new Object[]{json, callback});
                    }
                }
                try {
                    String token = null;
                    // uid and token come only from backData; without it both stay null and verify
                    // receives nulls.
                    String uid = backData != null ? backData.getStringExtra("uid") : null;
                    if (backData != null) {
                        token = backData.getStringExtra("token");
                    }
                    // Missing JSON keys become empty strings through optString. Any exception from
                    // building the presenter or from verify is logged and stops there, so the tap
                    // simply does nothing further.
                    realNameEvent.getLifecyclePresenter().verify(json.optString("name"), json.optString("identity"), uid, token);
                } catch (Exception e) {
                    ComboLog.e("realname verify param err:", e);
                }
                return null;
            }
        }, MDKTools.getString("realname_button_finish"), true, null));
        elementsManager.registerElement(factory.baseElement("Login.RealName.BackButton", new Function2<JSONObject, INormalCallback, Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke(JSONObject json, INormalCallback callback) {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(0)) {
                        return (Unit) director.invocationDispatch(0, this, new Object[]{json, callback});
                    }
                }
                CommonUIManager.IConfirmAction confirmAction = new CommonUIManager.IConfirmAction() {
                    public static RuntimeDirector m__m;

                    @Override
                    public void onBackPressed() {
                        if (m__m != null) {
                            RuntimeDirector director = m__m;
                            if (director.isRedirect(0)) {
                                director.invocationDispatch(0, this, new Object[0]);
                                return;
                            }
                        }
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                    }

                    @Override
                    public void onLeftButtonClick(JSONObject json, INormalCallback callback) {
                        if (m__m != null) {
                            RuntimeDirector director = m__m;
                            if (director.isRedirect(1)) {
                                director.invocationDispatch(1, this, new Object[]{json, callback});
                                return;
                            }
                        }
                        // Giving up: the stored callback gets onFailed, and then it is cleared.
                        RealNameManager.getInstance().callback(false);
                        // Stored in the host activity's preferences whenever the user abandons
                        // verification.
                        PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true);
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                        // If the flow is not a login callback, all tracked activities are cleared.
                        // Otherwise, backLoginView sends the user back to the login screen that
                        // matches backModel.
                        if (!isLoginCallback) {
                            ActivityManager.getInstance().clear();
                        } else {
                            RealNameManager.this.backLoginView(backModel);
                        }
                        // The real-name screen is closed last, after the navigation above has
                        // started.
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Login.RealName");
                    }

                    @Override
                    public void onRightButtonClick(JSONObject json, INormalCallback callback) {
                        if (m__m != null) {
                            RuntimeDirector director = m__m;
                            if (director.isRedirect(2)) {
                                director.invocationDispatch(2, this, new Object[]{json, callback});
                                return;
                            }
                        }
                        // Continuing only closes the confirmation, leaving the real-name screen
                        // open for another try.
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                    }
                };
                // An empty closeNotice is replaced by the realname_close_notice template, with the
                // login string put into it through safeFormat.
                String notice = closeNotice;
                if (TextUtils.isEmpty(closeNotice)) {
                    notice = StringUtils.safeFormat(MDKTools.getString("realname_close_notice"), MDKTools.getString("login"));
                }
                RealNameManager.this.showRealNameConfirm(notice, closeLeftBtn, confirmAction);
                return null;
            }
        }, "", true, null));
        elementsManager.registerElement(factory.baseElement("Login.RealName.HelpButton", new Function2<JSONObject, INormalCallback, Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke(JSONObject json, INormalCallback callback) {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(0)) {
                        return (Unit) director.invocationDispatch(0, this, new Object[]{json, callback});
                    }
                }
                // Opens the real-name help page held in MdkDomain.webRealNameQuestion through
                // WebManager; the other arguments are passed exactly as written.
                WebManager.getInstance().load(MdkDomain.webRealNameQuestion, null, null, 1, "", false);
                return null;
            }
        }, "", true, null));
        // The text elements (title, notice, two tips) have no-op handlers; they exist only to
        // supply their resource strings.
        elementsManager.registerElement(factory.baseElement("Login.RealName.Title", new Function2<JSONObject, INormalCallback, Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke(JSONObject json, INormalCallback callback) {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(0)) {
                        return (Unit) director.invocationDispatch(0, this, new Object[]{json, callback});
                    }
                }
                return null;
            }
        }, MDKTools.getString("title_realname"), true, null));
        elementsManager.registerElement(factory.baseElement("Login.RealName.Notice", new Function2<JSONObject, INormalCallback, Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke(JSONObject json, INormalCallback callback) {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(0)) {
                        return (Unit) director.invocationDispatch(0, this, new Object[]{json, callback});
                    }
                }
                return null;
            }
        }, MDKTools.getString("realname_notice"), true, null));
        elementsManager.registerElement(factory.baseElement("Login.RealName.NameTip", new Function2<JSONObject, INormalCallback, Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke(JSONObject json, INormalCallback callback) {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(0)) {
                        return (Unit) director.invocationDispatch(0, this, new Object[]{json, callback});
                    }
                }
                return null;
            }
        }, MDKTools.getString("realname_account_notice"), true, null));
        elementsManager.registerElement(factory.baseElement("Login.RealName.IDTip", new Function2<JSONObject, INormalCallback, Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke(JSONObject json, INormalCallback callback) {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(0)) {
                        return (Unit) director.invocationDispatch(0, this, new Object[]{json, callback});
                    }
                }
                return null;
            }
        }, MDKTools.getString("realname_number_notice"), true, null));
        // Unlike the text elements, the two inputs pass an empty string as the third argument and
        // give their resource string as the last argument.
        elementsManager.registerElement(factory.baseElement("Login.RealName.NameInput", new Function2<JSONObject, INormalCallback, Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke(JSONObject json, INormalCallback callback) {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(0)) {
                        return (Unit) director.invocationDispatch(0, this, new Object[]{json, callback});
                    }
                }
                return null;
            }
        }, "", true, MDKTools.getString("realname_account")));
        elementsManager.registerElement(factory.baseElement("Login.RealName.IDInput", new Function2<JSONObject, INormalCallback, Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke(JSONObject json, INormalCallback callback) {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(0)) {
                        return (Unit) director.invocationDispatch(0, this, new Object[]{json, callback});
                    }
                }
                return null;
            }
        }, "", true, MDKTools.getString("realname_number")));
        // Showing the interface calls the event's show(), which starts SdkActivity from
        // MDKConfig's current activity.
        manager.showUserInterface("Login.RealName");
        MDKInternalTracker.traceRealName(1, 1);
        // Records the scene as login when isLoginCallback is true, otherwise as pay.
        reportRealNameScene(Boolean.valueOf(isLoginCallback));
    }

    /**
     * Older two-button dialog flow. It acts only when the dialog reports which == 2, and any other
     * value does nothing. In that case it reports failure, then clears activities when isUiSelect
     * is false, shows the login UI when backModel is empty, or asks the activity to handle a back
     * press.
     */
    @Deprecated
    public void showTips(final SdkActivity activity, final String backModel, final boolean isUiSelect, String notice, String leftButton, Intent intent) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(10)) {
            director.invocationDispatch(10, this, new Object[]{activity, backModel, Boolean.valueOf(isUiSelect), notice, leftButton, intent});
        } else {
            new TwoBottomBtnDialog(activity, new TwoBottomBtnDialog.OnClick() {
                public static RuntimeDirector m__m;

                @Override
                public void onClick(int which) {
                    if (m__m != null) {
                        RuntimeDirector director = m__m;
                        if (director.isRedirect(0)) {
                            director.invocationDispatch(0, this, new Object[]{Integer.valueOf(which)});
                            return;
                        }
                    }
                    if (which == 2) {
                        RealNameManager.getInstance().callback(false);
                        if (!isUiSelect) {
                            ActivityManager.getInstance().clear();
                        } else if (TextUtils.isEmpty(backModel)) {
                            LoginManager.getInstance().showLoginUI();
                        } else {
                            activity.onCodeBackPressed(true);
                        }
                    }
                }
            }, notice, leftButton, MDKTools.getString("realname_continue")).show();
        }
    }

    /**
     * Maps the class name in backModel to a login flow. For example,
     * "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity" leads to phoneLogin(null),
     * the guest phone-bind class shows Login.PhoneBind, and an empty or unrecognised value shows
     * the general login UI.
     */
    private void backLoginView(String backModel) {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(13)) {
                director.invocationDispatch(13, this, new Object[]{backModel});
                return;
            }
        }
        if (TextUtils.isEmpty(backModel)) {
            LoginManager.getInstance().showLoginUI();
        } else if (TextUtils.equals("com.landaRen.sdk.platform.module.login.NewAccountLoginActivity", backModel)) {
            LoginManager.getInstance().accountLogin((LoginCallback) null);
        } else if (TextUtils.equals("com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity", backModel)) {
            LoginManager.getInstance().phoneLogin((LoginCallback) null);
        } else if (TextUtils.equals("com.landaRen.sdk.platform.module.bind.NewGuestBindPhoneActivity", backModel)) {
            ReplaceableUIManager.INSTANCE.showUserInterface("Login.PhoneBind");
        } else {
            LoginManager.getInstance().showLoginUI();
        }
    }

    /**
     * Builds the same Login.RealName screen as the full open but reports through listener. It does
     * not set mCallback or mRealType, so callback(...) does not reach this caller.
     */
    public void passportOpenRealName(@Nullable LoginType loginType, final String closeNotice, final boolean isLoginCallback, final IPorteRealNameEventListener listener) {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(7)) {
                director.invocationDispatch(7, this, new Object[]{loginType, closeNotice, Boolean.valueOf(isLoginCallback), listener});
                return;
            }
        }
        final BaseActivityComboUIEvent<NewRealNamePresenter> realNameEvent = new BaseActivityComboUIEvent<NewRealNamePresenter>("Login.RealName") {
            public static RuntimeDirector m__m;

            @Override
            public void closeActivity(@NonNull Activity activity) {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(2)) {
                        director.invocationDispatch(2, this, new Object[]{activity});
                        return;
                    }
                }
                activity.finish();
            }

            @Override
            @NonNull
            public NewRealNamePresenter getLifecyclePresenter() {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(0)) {
                        return (NewRealNamePresenter) director.invocationDispatch(0, this, new Object[0]);
                    }
                }
                // The presenter gets an empty back model, so nothing here depends on an earlier
                // screen.
                return new NewRealNamePresenter(getInterfaceId(), isLoginCallback, "");
            }

            @Override
            public void show() {
                if (m__m != null) {
                    RuntimeDirector director = m__m;
                    if (director.isRedirect(1)) {
                        director.invocationDispatch(1, this, new Object[0]);
                        return;
                    }
                }
                Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
                intent.putExtra("model", "com.landaRen.sdk.platform.module.realname.NewRealNameActivity");
                // This intent always carries is_login_callback as true and never a back model,
                // close notice or left-button label. The isLoginCallback argument is read only by
                // the presenter, the back-button handler and the scene report.
                intent.putExtra("is_login_callback", true);
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
                intent.setFlags(335544320);
                MDKConfig.getInstance().getActivity().startActivity(intent);
            }
        };
        ReplaceableUIManager manager = ReplaceableUIManager.INSTANCE;
        IElementsManager elementsManager = manager.registerDefaultInterfaceImpl(realNameEvent);
        ComboElementFactory factory = ComboElementFactory.INSTANCE;
        // Verification goes through passportVerify with the listener, without the uid and token
        // that the open path reads from backData.
        elementsManager.registerElement(factory.baseElement("Login.RealName.ConfirmButton", (json, callback) -> {
            try {
                realNameEvent.getLifecyclePresenter().passportVerify(json.optString("name"), json.optString("identity"), listener);
            } catch (Exception e) {
                ComboLog.e("realname verify param err:", e);
            }
            return null;
        }, MDKTools.getString("realname_button_finish"), true, null));
        elementsManager.registerElement(factory.baseElement("Login.RealName.BackButton", (json, callback) -> {
            // The left label is passed as empty, so showRealNameConfirm falls back to the cancel
            // string.
            RealNameManager.this.showRealNameConfirm(TextUtils.isEmpty(closeNotice) ? StringUtils.safeFormat(MDKTools.getString("realname_close_notice"), MDKTools.getString("login")) : closeNotice, "", new CommonUIManager.IConfirmAction() {
                public static RuntimeDirector m__m;

                @Override
                public void onBackPressed() {
                    if (m__m != null) {
                        RuntimeDirector director = m__m;
                        if (director.isRedirect(0)) {
                            director.invocationDispatch(0, this, new Object[0]);
                            return;
                        }
                    }
                    ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                }

                @Override
                public void onLeftButtonClick(JSONObject json, INormalCallback callback) {
                    if (m__m != null) {
                        RuntimeDirector director = m__m;
                        if (director.isRedirect(1)) {
                            director.invocationDispatch(1, this, new Object[]{json, callback});
                            return;
                        }
                    }
                    // Unlike the open path, giving up here neither calls callback(false) nor
                    // writes login_status; it calls listener.onCancel instead.
                    ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                    if (!isLoginCallback) {
                        ActivityManager.getInstance().clear();
                    }
                    listener.onCancel();
                    ReplaceableUIManager.INSTANCE.closeUserInterface("Login.RealName");
                }

                @Override
                public void onRightButtonClick(JSONObject json, INormalCallback callback) {
                    if (m__m != null) {
                        RuntimeDirector director = m__m;
                        if (director.isRedirect(2)) {
                            director.invocationDispatch(2, this, new Object[]{json, callback});
                            return;
                        }
                    }
                    ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                }
            });
            return null;
        }, "", true, null));
        elementsManager.registerElement(factory.baseElement("Login.RealName.HelpButton", (json, callback) -> {
            WebManager.getInstance().load(MdkDomain.webRealNameQuestion, null, null, 1, "", false);
            return null;
        }, "", true, null));
        // Same texts and inputs as in open, written as lambdas; these have no hotfix check of
        // their own.
        elementsManager.registerElement(factory.baseElement("Login.RealName.Title", (json, callback) -> null, MDKTools.getString("title_realname"), true, null));
        elementsManager.registerElement(factory.baseElement("Login.RealName.Notice", (json, callback) -> null, MDKTools.getString("realname_notice"), true, null));
        elementsManager.registerElement(factory.baseElement("Login.RealName.NameTip", (json, callback) -> null, MDKTools.getString("realname_account_notice"), true, null));
        elementsManager.registerElement(factory.baseElement("Login.RealName.IDTip", (json, callback) -> null, MDKTools.getString("realname_number_notice"), true, null));
        elementsManager.registerElement(factory.baseElement("Login.RealName.NameInput", (json, callback) -> null, "", true, MDKTools.getString("realname_account")));
        elementsManager.registerElement(factory.baseElement("Login.RealName.IDInput", (json, callback) -> null, "", true, MDKTools.getString("realname_number")));
        manager.showUserInterface("Login.RealName");
        MDKInternalTracker.traceRealName(1, 1);
        reportRealNameScene(Boolean.valueOf(isLoginCallback));
    }

    /**
     * Shows the shared confirm dialog and routes its buttons to confirmAction.
     */
    private void showRealNameConfirm(String notice, String leftButton, CommonUIManager.IConfirmAction confirmAction) {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(9)) {
                director.invocationDispatch(9, this, new Object[]{notice, leftButton, confirmAction});
                return;
            }
        }
        // Empty texts get defaults: the notice becomes delete_account_notice and the left label
        // becomes cancel.
        if (TextUtils.isEmpty(notice)) {
            notice = MDKTools.getString("delete_account_notice");
        }
        if (TextUtils.isEmpty(leftButton)) {
            leftButton = MDKTools.getString("cancel");
        }
        // The right label is realname_continue, unless that string resolves to empty, in which
        // case delete_ensure is used instead.
        CommonUIManager.INSTANCE.showDefaultConfirm(notice, leftButton, MDKTools.getString(TextUtils.isEmpty(MDKTools.getString("realname_continue")) ? "delete_ensure" : "realname_continue"), confirmAction);
    }

    /**
     * Reports the result to the callback stored by the last full open call. Success is reported
     * through reportSuccess first, even when no callback is stored.
     */
    public void callback(boolean success) {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(11)) {
                director.invocationDispatch(11, this, new Object[]{Boolean.valueOf(success)});
                return;
            }
        }
        if (success) {
            reportSuccess();
        }
        if (this.mCallback != null) {
            if (success) {
                this.mCallback.onSuccess();
            } else {
                this.mCallback.onFailed();
            }
            // Cleared after one notification, so a second call does nothing to the callback until
            // open stores a new one.
            this.mCallback = null;
        }
    }

    private void reportSuccess() {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(12)) {
                director.invocationDispatch(12, this, new Object[0]);
            }
        }
    }

    /**
     * Sends one map entry to the data report. isLogin is unboxed here, and every caller shown here
     * passes Boolean.valueOf, which is never null.
     */
    private void reportRealNameScene(Boolean isLogin) {
        if (m__m != null) {
            RuntimeDirector director = m__m;
            if (director.isRedirect(8)) {
                director.invocationDispatch(8, this, new Object[]{isLogin});
                return;
            }
        }
        HashMap hashMap = new HashMap();
        // true gives "login" and false gives "pay"; there is no value for the bind, register or
        // other realType codes.
        hashMap.put("realname_scene", !isLogin.booleanValue() ? "pay" : "login");
        KibanaDataReport.Companion.getInstance().report(hashMap);
    }
}
