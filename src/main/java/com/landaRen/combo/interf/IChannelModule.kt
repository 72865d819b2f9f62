/*
 * Channel contract built on the internal account contract. It exposes account name, binding and
 * real-name queries, and entry points for the user center, forum, customer service and scan login.
 * Its bind and verify flows report through result callbacks, and two enums select exit and logout
 * behaviour. Each has-query sits beside a matching open call, so availability can be checked
 * before opening.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IComboTraceEvent
import java.util.HashMap

interface IChannelModule : IAccountModuleInternal {

    fun getAsteriskAccountName(): String

    fun openPersonalInfo()

    fun getAccountName(): String

    fun isAccountBindMobile(): Boolean

    fun isAccountRealName(): Boolean

    fun openUserCenter(callback: IAccountModule.IUserCenterCallback)

    fun closeUserCenter()

    fun openForum()

    fun openCustomerService()

    fun getBindState(): String

    fun bindMobile(callback: IAccountModule.IResultCallback)

    fun bindEmail(callback: IAccountModule.IResultCallback)

    fun verifyEmail(callback: IAccountModule.IResultCallback)

    fun bindRealName(callback: IAccountModule.IResultCallback)

    fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback)

    /**
     * The default body is empty, so implementers may ignore it. When params is omitted, each call
     * gets a fresh empty HashMap.
     */
    fun trackMDKEvent(event: IComboTraceEvent, params: HashMap<String, Any>? = HashMap()) {}

    /**
     * Returns a nullable map of extra order-creation params, with values of any type.
     */
    fun extensionCreateOrderParams(): Map<String, Any>?

    fun hasForum(): Boolean

    fun hasCustomerService(): Boolean

    fun hasUserCenter(): Boolean

    fun hasScanLogin(): Boolean

    fun openScanCode(code: String)

    /**
     * The default body is empty, so nothing happens unless an implementer overrides it.
     */
    fun showConsentPrivacyAgreementWeb() {}

    /** True when the app itself runs inside a cloud game session. */
    fun isRunningCloud(): Boolean

    fun exitType(): ExitType

    fun logoutType(): LogoutType

    /**
     * Three exit modes: not implemented, with a dialog, or without one.
     */
    enum class ExitType {
        EXIT_TYPE_NO_IMPLEMENT, EXIT_TYPE_OPEN_DIALOG, EXIT_TYPE_NOT_DIALOG
    }

    /**
     * Besides the dialog choice, logout adds two cases: not logged in, and opening login.
     */
    enum class LogoutType {
        LOGOUT_TYPE_NO_IMPLEMENT, LOGOUT_TYPE_OPEN_DIALOG, LOGOUT_TYPE_NOT_DIALOG, LOGOUT_NOT_LOGIN, LOGOUT_OPEN_LOGIN
    }
}
