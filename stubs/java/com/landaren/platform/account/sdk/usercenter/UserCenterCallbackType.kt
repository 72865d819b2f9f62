// Stand-in for the API of the passport plug-in (the combo "passport" module, an outside sign-in SDK this app does not hold); only the members the account SDK calls.
package com.landaren.platform.account.sdk.usercenter

enum class UserCenterCallbackType {
    SWITCH_ACCOUNT,
    USER_CLOSE,
    FAILED,
    ACCOUNT_INVALID,
    UNREGISTER,
    CHANGE_PWD
}
