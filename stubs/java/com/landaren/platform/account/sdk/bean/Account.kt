// Stand-in for the API of the passport plug-in (the combo "passport" module, an outside sign-in SDK this app does not hold); only the members the account SDK calls.
package com.landaren.platform.account.sdk.bean

/** A passport account as the plug-in hands it back. */
class Account {
    var aid: String? = null
    var mid: String? = null
    var tokenStr: String? = null
    var needRealPerson: Boolean = false
}
