/*
 * Opens real-name verification for a passport flow when called as a three-argument function:
 * invoke passes the login type and event listener to RealNameManager's passportOpenRealName,
 * together with the notice text and isLogin flag fixed at construction.
 */
package com.landaRen.sdk.platform.module.passport

import android.app.Activity
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener

public class RegisterRealNameViewHandler(private val notice: String, private val isLogin: Boolean) :
  Function3<Activity, LoginType?, IPorteRealNameEventListener, Unit> {
  override fun invoke(
    activity: Activity,
    loginType: LoginType?,
    eventListener: IPorteRealNameEventListener,
  ) {
    val runtimeDirector = m__m
    // If m__m holds a RuntimeDirector reporting isRedirect(0), the three arguments go to
    // invocationDispatch instead and the normal call is skipped.
    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
      runtimeDirector.invocationDispatch(0, this, arrayOf(activity, loginType, eventListener))
      return
    }
    RealNameManager.getInstance()
      .passportOpenRealName(loginType, notice, isLogin, eventListener)
  }

  companion object {
    @JvmField
    var m__m: RuntimeDirector? = null
  }
}
