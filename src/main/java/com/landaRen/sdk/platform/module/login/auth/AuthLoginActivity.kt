package com.landaRen.sdk.platform.module.login.auth

import android.content.Intent
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.NewAccountLoginPresenter

/**
 * The companion-app login page: one button asks the companion app to authorise the login, the
 * other goes on to the other login pages (and lets them come back here).
 */
class AuthLoginActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    init {
        val column = LinearLayout(sdkActivity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        column.addView(Button(sdkActivity).apply {
            text = MDKTools.getString("login_mys")
            setOnClickListener { NewAccountLoginPresenter("Login.AuthLogin").authLogin(true) }
        })
        column.addView(Button(sdkActivity).apply {
            text = MDKTools.getString("other_login")
            setOnClickListener {
                AuthLoginManager.needBack = true
                LoginManager.getInstance().showLoginUI()
                finish()
            }
        })
        sdkActivity.setContentView(column)
    }
}
