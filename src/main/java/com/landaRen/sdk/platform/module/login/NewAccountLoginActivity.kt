/*
 * Builds the account login page's view once, in the constructor: one ElementPageLayout under the
 * interface id "Login.AccountLogin" that lists each control as a named row with its kind. The page
 * has no other state or methods.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Kind
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Row

/** The account login page ("Login.AccountLogin"), hosted by SdkActivity. */
class NewAccountLoginActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity("Login.AccountLogin", sdkActivity, intent) {

    init {
        // Row names are the element names that the presenter looks up. updateCheck fetches
        // "<interface id>.UserAgreementCheckBox", and the "account" and "password" on the input
        // rows are the keys NewAccountLoginPresenter.login reads, so a rename on one side breaks
        // the other.
        sdkActivity.setContentView(
            ElementPageLayout(
                sdkActivity, "Login.AccountLogin", listOf(
                    Row("BackButton", Kind.BUTTON),
                    Row("CloseButton", Kind.BUTTON),
                    Row("AccountInput", Kind.INPUT, "account"),
                    Row("PasswordInput", Kind.PASSWORD, "password"),
                    Row("UserAgreementCheckBox", Kind.CHECKBOX),
                    Row("UserAgreementTip", Kind.TEXT),
                    Row("UserAgreement", Kind.TEXT),
                    Row("UserPrivacy", Kind.TEXT),
                    Row("EnterGameButton", Kind.BUTTON),
                    Row("ForgetPasswordButton", Kind.TEXT),
                    Row("RegisterButton", Kind.TEXT),
                    Row("NoAccountTip", Kind.TEXT),
                    Row("PhoneLoginButton", Kind.BUTTON),
                    Row("GuestLoginButton", Kind.BUTTON),
                    Row("TapTapLoginButton", Kind.BUTTON),
                    Row("AuthLoginButton", Kind.BUTTON)
                )
            )
        )
    }
}
