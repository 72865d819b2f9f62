/*
 * Opens the account registration screens. Email registration and its code-sending step start
 * SdkActivity with the target screen's class name in the "model" extra. Phone registration is
 * built as a replaceable combo UI: its named elements are registered with handlers before the
 * interface is shown. Every public and inner method first asks the static runtimeDirector whether
 * its index is redirected; if so, it hands its arguments to invocationDispatch and skips its own
 * body. Within one phoneRegister call, the handlers share one NewPhoneRegisterPresenter and one
 * element manager, reading the agreement checkbox state and passing the phone and captcha fields
 * to the presenter.
 */
package com.landaRen.sdk.platform.module.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvinor.openapi.ComboApplication;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.AbstractComboUIEvent;
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.ComboElementFactory;
import com.landaren.combo.plugin.ui.IActivityLikeListener;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.IUILifecycle;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;

public class RegisterManager {
    /**
     * While this is null or not redirecting an index, each method runs its own body. Indices here
     * are 0 getInstance, 1 phoneRegister(Context), 2 phoneRegister(Context, boolean), 3
     * emailRegister and 4 emailRegisterSendCode.
     */
    public static RuntimeDirector runtimeDirector;

    public static RegisterManager getInstance() {
        RuntimeDirector runtimeDirector2 = runtimeDirector;
        // Returns the holder singleton unless index 0 is redirected, in which case the dispatched
        // result is cast to RegisterManager.
        return (RegisterManager) (runtimeDirector2 != null && runtimeDirector2.isRedirect(0) ? runtimeDirector2.invocationDispatch(0, null, new Object[0]) : RegisterHolder.INSTANCE);
    }

    /**
     * Launches the email registration screen; rootActivity travels as the "root" extra for the
     * hosted screen to read.
     */
    public void emailRegister(Context context, boolean rootActivity) {
        RuntimeDirector runtimeDirector2 = runtimeDirector;
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(3)) {
            runtimeDirector2.invocationDispatch(3, this, new Object[]{context, Boolean.valueOf(rootActivity)});
            return;
        }
        // The intent's component is built against the configured activity but started from the
        // given context; the new-task flag below lets a non-activity context start it.
        Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.landaRen.sdk.platform.module.register.EmailRegisterActivity");
        intent.putExtra("root", rootActivity);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
        intent.setFlags(335544320);
        context.startActivity(intent);
    }

    /**
     * Same launch pattern as emailRegister, plus the entered email and password as string extras
     * for the hosted screen.
     */
    public void emailRegisterSendCode(Context context, String registerEmail, String password, boolean rootActivity) {
        RuntimeDirector runtimeDirector2 = runtimeDirector;
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(4)) {
            runtimeDirector2.invocationDispatch(4, this, new Object[]{context, registerEmail, password, Boolean.valueOf(rootActivity)});
            return;
        }
        Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.landaRen.sdk.platform.module.register.EmailSendActivity");
        intent.putExtra("root", rootActivity);
        intent.putExtra("register_email", registerEmail);
        intent.putExtra("password", password);
        // Same new-task and clear-top flags as in emailRegister.
        intent.setFlags(335544320);
        context.startActivity(intent);
    }

    /**
     * Without a redirect, this overload always opens the phone screen with rootActivity set to
     * true.
     */
    public void phoneRegister(Context context) {
        RuntimeDirector runtimeDirector2 = runtimeDirector;
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(1)) {
            runtimeDirector2.invocationDispatch(1, this, new Object[]{context});
        } else {
            phoneRegister(context, true);
        }
    }

    /**
     * Holder idiom: INSTANCE is created when RegisterHolder is first initialized, and the JVM's
     * class initialization runs that only once.
     */
    public static class RegisterHolder {
        public static final RegisterManager INSTANCE = new RegisterManager();

        private RegisterHolder() {
        }
    }

    /**
     * Private, so code outside this class gets instances only through RegisterHolder.
     */
    private RegisterManager() {
    }

    /**
     * Each call creates a fresh presenter and event and registers them as the default
     * implementation of "Login.PhoneRegister". It then attaches every element with its handler,
     * shows the interface, records the reveal trace and closes the login UI.
     */
    public void phoneRegister(Context context, boolean rootActivity) {
        RuntimeDirector runtimeDirector2 = runtimeDirector;
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(2)) {
            runtimeDirector2.invocationDispatch(2, this, new Object[]{context, Boolean.valueOf(rootActivity)});
            return;
        }
        // The event returns this presenter from getLifecyclePresenter, which is how the captcha
        // and register handlers reach it.
        NewPhoneRegisterPresenter presenter = new NewPhoneRegisterPresenter("Login.PhoneRegister");
        BaseActivityComboUIEvent<NewPhoneRegisterPresenter> event = new BaseActivityComboUIEvent<NewPhoneRegisterPresenter>("Login.PhoneRegister") {
            // This anonymous event has its own director: index 0 getLifecyclePresenter, 1 show, 2
            // closeActivity.
            public static RuntimeDirector runtimeDirector;

            @Override
            public void show() {
                RuntimeDirector runtimeDirector2 = runtimeDirector;
                if (runtimeDirector2 != null && runtimeDirector2.isRedirect(1)) {
                    runtimeDirector2.invocationDispatch(1, this, new Object[0]);
                    return;
                }
                // Starts from the activity current at show time, not from the context passed to
                // phoneRegister; rootActivity is the captured parameter.
                Intent intent = new Intent(ComboApplication.getCurrentActivity(), SdkActivity.class);
                intent.putExtra("model", "com.landaRen.sdk.platform.module.register.NewPhoneRegisterActivity");
                intent.putExtra("root", rootActivity);
                intent.setFlags(335544320);
                ComboApplication.getCurrentActivity().startActivity(intent);
            }

            @Override
            @NonNull
            public NewPhoneRegisterPresenter getLifecyclePresenter() {
                RuntimeDirector runtimeDirector2 = runtimeDirector;
                return (NewPhoneRegisterPresenter) (runtimeDirector2 != null && runtimeDirector2.isRedirect(0) ? runtimeDirector2.invocationDispatch(0, this, new Object[0]) : presenter);
            }

            @Override
            public void closeActivity(@NonNull Activity activity) {
                RuntimeDirector runtimeDirector2 = runtimeDirector;
                if (runtimeDirector2 != null && runtimeDirector2.isRedirect(2)) {
                    runtimeDirector2.invocationDispatch(2, this, new Object[]{activity});
                    return;
                }
                // Without a redirect, closing just finishes the hosting activity.
                activity.finish();
            }
        };
        event.registerActivityLikeListener(new IActivityLikeListener() {
            // Indices for this listener are 0 onActivityResult, 1 onDestroyed and 2 onBackPressed.
            public static RuntimeDirector runtimeDirector;

            @Override
            public void onDestroyed() {
                // This acts only through a redirect; with no director it does nothing, and
                // onActivityResult likewise.
                RuntimeDirector runtimeDirector2 = runtimeDirector;
                if (runtimeDirector2 != null && runtimeDirector2.isRedirect(1)) {
                    runtimeDirector2.invocationDispatch(1, this, new Object[0]);
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
                RuntimeDirector runtimeDirector2 = runtimeDirector;
                if (runtimeDirector2 != null && runtimeDirector2.isRedirect(0)) {
                    runtimeDirector2.invocationDispatch(0, this, new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), intent});
                }
            }

            @Override
            public void onBackPressed() {
                RuntimeDirector runtimeDirector2 = runtimeDirector;
                if (runtimeDirector2 != null && runtimeDirector2.isRedirect(2)) {
                    runtimeDirector2.invocationDispatch(2, this, new Object[0]);
                    return;
                }
                // Back reopens account login first, passing a null argument, then closes the
                // register interface.
                LoginManager.getInstance().accountLogin(null);
                ReplaceableUIManager.INSTANCE.closeUserInterface("Login.PhoneRegister");
            }
        });
        // The returned manager holds this interface's elements; the checkbox and register handlers
        // capture it to read and write the agreement state.
        IElementsManager elementsManager = ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(event);
        ComboElementFactory componentFactory = ComboElementFactory.INSTANCE;
        // Elements whose handler only returns null do nothing when triggered here; the two inputs
        // receive localized strings as their last argument.
        elementsManager.registerElement(componentFactory.baseElement("Login.PhoneRegister.CloseButton", (nativeData, callback) -> onCloseButton(nativeData, callback), "", true, null));
        elementsManager.registerElement(componentFactory.baseElement("Login.PhoneRegister.BackButton", (nativeData, callback) -> onBackButton(event, nativeData, callback), "", true, null));
        // The zone tip text is fixed to "+86", and nothing in this class changes it.
        elementsManager.registerElement(componentFactory.baseElement("Login.PhoneRegister.ZoneTip", (nativeData, callback) -> null, "+86", true, null));
        elementsManager.registerElement(componentFactory.baseElement("Login.PhoneRegister.PhoneNumberInput", (nativeData, callback) -> null, "", true, MDKTools.getString("input_phone_number")));
        elementsManager.registerElement(componentFactory.baseElement("Login.PhoneRegister.CaptchaInput", (nativeData, callback) -> null, "", true, MDKTools.getString("input_code_number")));
        elementsManager.registerElement(componentFactory.baseElement("Login.PhoneRegister.GetCaptchaButton", (nativeData, callback) -> onGetCaptchaButton(event, nativeData, callback), MDKTools.getString("input_get_code"), true, ""));
        // Only this element gets the extra 0L argument. Its checked state is written by
        // onUserAgreementCheckBox and read by the captcha and register handlers.
        elementsManager.registerElement(componentFactory.baseElement("Login.PhoneRegister.UserAgreementCheckBox", (nativeData, callback) -> onUserAgreementCheckBox(elementsManager, nativeData, callback), "", true, null, 0L));
        elementsManager.registerElement(componentFactory.baseElement("Login.PhoneRegister.UserAgreementTip", (nativeData, callback) -> null, MDKTools.getString("user_agreement_notice"), true, null));
        elementsManager.registerElement(componentFactory.baseElement("Login.PhoneRegister.UserAgreement", (nativeData, callback) -> onUserAgreement(nativeData, callback), MDKTools.getString("user_agreement_notice_ua"), true, null));
        elementsManager.registerElement(componentFactory.baseElement("Login.PhoneRegister.UserPrivacy", (nativeData, callback) -> onUserPrivacy(nativeData, callback), MDKTools.getString("user_agreement_notice_privacy"), true, null));
        elementsManager.registerElement(componentFactory.baseElement("Login.PhoneRegister.RegisterAndLoginButton", (nativeData, callback) -> onRegisterAndLoginButton(elementsManager, event, nativeData, callback), MDKTools.getString("register_login"), true, null));
        // Shown only after every element has been registered.
        ReplaceableUIManager.INSTANCE.showUserInterface("Login.PhoneRegister");
        MDKInternalTracker.trace(MDKInternalTracker.REGISTER_REVEAL);
        LoginManager.getInstance().closeLoginUI();
    }

    /**
     * Closes both the register interface and the login UI, ignoring nativeData and callback. As
     * with every handler here, the Unit result is null.
     */
    private static Unit onCloseButton(JSONObject nativeData, INormalCallback callback) {
        ReplaceableUIManager.INSTANCE.closeUserInterface("Login.PhoneRegister");
        LoginManager.getInstance().closeLoginUI();
        return null;
    }

    /**
     * Delegates to the event's onBackPressed, so the button follows the event's own back handling.
     */
    private static Unit onBackButton(BaseActivityComboUIEvent event, JSONObject nativeData, INormalCallback callback) {
        event.onBackPressed();
        return null;
    }

    /**
     * Requests a captcha for the "phone" field, which optString turns into "" when absent. The
     * agreement state is looked up through the interface registered under "Login.PhoneRegister"
     * rather than a captured manager. Failure reports code -1 with a message-less exception;
     * success reports an empty result and relabels the captcha button.
     */
    private Unit onGetCaptchaButton(BaseActivityComboUIEvent event, JSONObject nativeData, INormalCallback callback) {
        ((NewPhoneRegisterPresenter) event.getLifecyclePresenter()).getCaptcha(nativeData.optString("phone"), ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.PhoneRegister").elementsManager().getElement("Login.PhoneRegister.UserAgreementCheckBox").isChecked(), new NewPhoneRegisterPresenter.IPhoneCaptchaCallback() {
            // Indices for this callback are 0 onSuccess and 1 onFailed.
            public static RuntimeDirector runtimeDirector;

            @Override
            public void onFailed() {
                RuntimeDirector runtimeDirector2 = runtimeDirector;
                if (runtimeDirector2 != null && runtimeDirector2.isRedirect(1)) {
                    runtimeDirector2.invocationDispatch(1, this, new Object[0]);
                    return;
                }
                callback.onFailed(-1, new Exception());
            }

            @Override
            public void onSuccess() {
                List<ComboElement> elements;
                RuntimeDirector runtimeDirector2 = runtimeDirector;
                if (runtimeDirector2 != null && runtimeDirector2.isRedirect(0)) {
                    runtimeDirector2.invocationDispatch(0, this, new Object[0]);
                    return;
                }
                // The element callback is answered before the button text changes, and only the
                // changed button is passed to updateUI.
                callback.onSuccess("");
                AbstractComboUIEvent<? extends IUILifecycle> registerDefaultInterfaceImpl = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.PhoneRegister");
                ComboElement element = registerDefaultInterfaceImpl.elementsManager().getElement("Login.PhoneRegister.GetCaptchaButton");
                element.setText(MDKTools.getString("input_re_get_code"));
                elements = new ArrayList<>();
                elements.add(element);
                registerDefaultInterfaceImpl.updateUI(elements);
            }
        });
        return null;
    }

    /**
     * Mirrors the native checkbox into the element. A missing or non-boolean "checked" value
     * throws JSONException, which is swallowed, so the stored state stays unchanged.
     */
    private static Unit onUserAgreementCheckBox(IElementsManager elementsManager, JSONObject nativeData, INormalCallback callback) {
        try {
            elementsManager.getElement("Login.PhoneRegister.UserAgreementCheckBox").setChecked(nativeData.getBoolean("checked"));
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Opens the user agreement page in WebManager with a localized title; the remaining arguments
     * match onUserPrivacy.
     */
    private static Unit onUserAgreement(JSONObject nativeData, INormalCallback callback) {
        WebManager.getInstance().load(MdkDomain.userAgreement, "", null, 2, MDKTools.getString("user_agreement"), false);
        return null;
    }

    private static Unit onUserPrivacy(JSONObject nativeData, INormalCallback callback) {
        WebManager.getInstance().load(MdkDomain.privacyAgreement, "", null, 2, MDKTools.getString("privacy"), false);
        return null;
    }

    /**
     * Reads the checkbox from the captured element manager. It then hands the "phone" and
     * "captcha" fields, each "" if missing, to the presenter's login along with true and that
     * flag.
     */
    private static Unit onRegisterAndLoginButton(IElementsManager elementsManager, BaseActivityComboUIEvent event, JSONObject nativeData, INormalCallback callback) {
        boolean checked = elementsManager.getElement("Login.PhoneRegister.UserAgreementCheckBox").isChecked();
        ((NewPhoneRegisterPresenter) event.getLifecyclePresenter()).login(nativeData.optString("phone"), nativeData.optString("captcha"), true, checked);
        return null;
    }
}
