// Stand-in for the API of the passport plug-in (the combo "passport" module, an outside sign-in SDK this app does not hold); only the members the account SDK calls.
package com.landaren.platform.account.sdk.login.realperson

enum class RealPersonType {
    GAME_MINOR
}
