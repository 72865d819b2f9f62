/*
 * Checks whether a string parses as an Int and logs any parse failure; the m__m hook can redirect
 * the call.
 */
package com.torvinor.support.base.utils

import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object Utility {
    @JvmField
    var m__m: RuntimeDirector? = null

    @JvmStatic
    fun numberValid(number:String?):Boolean{
        m__m?.let {
            if (it.isRedirect(0)){
                return it.invocationDispatch(0,null, arrayOf(number)) as Boolean
            }
        }
        var ret = true
        try {
            // A null input skips parsing and counts as valid; "12a" or "3000000000", which
            // overflows Int, returns false.
            number?.let {
                it.toInt()
            }
        } catch (numberException: NumberFormatException) {
            LogUtils.d( "Not the string of a number",numberException)
            ret = false
        }
        return ret
    }
}
