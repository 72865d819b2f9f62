/*
 * Open base class holding a toast string, empty by default, for payload types.
 */
package com.landaren.sora.web.core.bean

open class PayloadCore {

    var toast: String = ""

}
