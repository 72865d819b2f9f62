/*
 * Parses a raw key/value result map into three string fields and sorts resultStatus into cases
 * through boolean getters. The constructor copies only the resultStatus, result and memo entries.
 * Each getter and toString first lets a RuntimeDirector in the companion's m__m take the call
 * under its own index; otherwise it compares resultStatus with fixed codes.
 */
package com.landaRen.sdk.platform.module.pay

import android.text.TextUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * 支付宝支付返回结果
 */
class AliPayResult(rawResult: Map<String, String>) {

  public companion object {
    @JvmField
    var m__m: RuntimeDirector? = null
    }

    var resultStatus: String? = null
    var result: String? = null
    var memo: String? = null

    val isSuccess: Boolean
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                runtimeDirector.invocationDispatch(6, this, EmptyArgs.EMPTY) as Boolean
            } else TextUtils.equals(resultStatus, "9000")
        }


    val isCancel: Boolean
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                runtimeDirector.invocationDispatch(7, this, EmptyArgs.EMPTY) as Boolean
            } else TextUtils.equals(resultStatus, "6001")
        }

    /**
     * True for either of two codes, 6002 or 5000; any other value, including an empty one, gives
     * false.
     */
    val isRepay: Boolean
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
                runtimeDirector.invocationDispatch(8, this, EmptyArgs.EMPTY) as Boolean
            } else TextUtils.equals(resultStatus, "6002")
                    || TextUtils.equals(resultStatus, "5000")
        }

    val isPaying: Boolean
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
                runtimeDirector.invocationDispatch(9, this, EmptyArgs.EMPTY) as Boolean
            } else TextUtils.equals(resultStatus, "8000")
        }

    /**
     * All three fields start as empty strings, so a key missing from the map leaves an empty
     * string rather than null; for example, an empty map gives resultStatus "" and every status
     * getter false.
     */
    init {
        resultStatus = ""
        result = ""
        memo = ""

        try {

            // Keys other than the three known names are ignored; since map keys are unique, each
            // field is assigned at most once.
            for (s in rawResult.keys) {
                if (TextUtils.equals(s, "resultStatus")) {
                    resultStatus = rawResult[s]
                } else if (TextUtils.equals(s, "result")) {
                    result = rawResult[s]
                } else if (TextUtils.equals(s, "memo")) {
                    memo = rawResult[s]
                }
            }

        } catch (e: Exception) {
            // A failure while copying is only logged, and fields already assigned keep their
            // values.
            e.printStackTrace()
        }

    }

    /**
     * Returns the text between "key={" and the last "}" of [content].
     */
    private fun gatValue(content: String, key: String): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            return runtimeDirector.invocationDispatch(10, this, arrayOf<Any>(content, key)) as String
        }
        // Example: content "a={x}" with key "a" gives prefix "a={" at index 0, so the substring
        // runs from 3 to the "}" at 4 and returns "x". If the prefix is missing, the start becomes
        // prefix.length - 1, and substring throws when that lies past the last "}" or when there
        // is no "}".
        val prefix = "$key={"

        return content.substring(
            content.indexOf(prefix) + prefix.length,
            content.lastIndexOf("}")
        )
    }

    override fun toString(): String {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, EmptyArgs.EMPTY) as String
        } else "AliPayResult(resultStatus=$resultStatus, result=$result, memo=$memo)"
    }
}
