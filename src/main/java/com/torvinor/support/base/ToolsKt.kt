/*
 * Top-level extension helpers: an MD5 hex digest of a file, and two validators that report through
 * a SimpleCallback whether a URI's query or a map's values are all non-empty. Each function first
 * checks this file's own m__m, which is separate from the one in Tools. When index 0, 1 or 2 is
 * redirected, the receiver and arguments go to invocationDispatch with no instance, and the local
 * body is skipped.
 */
package com.torvinor.support.base

import android.net.Uri
import android.text.TextUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

@JvmField
var m__m: RuntimeDirector? = null

/**
 * Uppercase digit table indexed by a 4-bit value. getMd5 lowercases its output afterwards.
 */
@JvmField
val hexCode: CharArray = "0123456789ABCDEF".toCharArray()

public fun File.getMd5(): String {
    val ats = m__m
    if (ats != null && ats.isRedirect(0)) {
        return ats.invocationDispatch(
            0, null, arrayOf<Any>(
                this
            )
        ) as String
    }
    return try {
        val fin = FileInputStream(this)
        fin.use { fin ->
            val md = MessageDigest.getInstance("MD5")
            // Reads in 8192-byte chunks so the whole file is never held in memory. The loop ends
            // when read returns -1 at end of file.
            val buffer = ByteArray(8192)
            var len: Int
            while (fin.read(buffer).also { len = it } > 0) {
                md.update(buffer, 0, len)
            }
            val digest = md.digest()
            val result = StringBuilder(2 * digest.size)
            for (b in digest) {
                // Masking maps the signed byte to 0..255. For example, byte -1 becomes 255, whose
                // high and low nibbles both index F, giving "ff" after lowercasing. A 16-byte
                // digest yields 32 characters.
                val b12 = 0xFF and b.toInt()
                result.append(hexCode[b12 shr 4])
                result.append(hexCode[b12 and 0x0F])
            }
            result.toString().lowercase(Locale.getDefault())
        }
    } catch (e: IOException) {
        // A read failure or missing MD5 support returns an empty string instead of throwing.
        e.printStackTrace()
        ""
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        ""
    }
}

/**
 * 校验query参数都不为空，且包含所有必须的参数
 */
public fun Uri.queryIsNotNull(
    excludeKeys: List<String?>? = null,
    mustContainKeys: MutableList<String?>? = null,
    simpleCallback: SimpleCallback<String?, String?>?
) {
    val ats = m__m
    if (ats != null && ats.isRedirect(2)) {
        ats.invocationDispatch(
            2, null, arrayOf<Any?>(
                this, excludeKeys, mustContainKeys, simpleCallback
            )
        )
        return
    }
    val keys = queryParameterNames
    for (key in keys) {
        // Each present key is removed from the caller's list, excluded ones included, so this call
        // changes mustContainKeys and leaves only the absent keys in it.
        if (mustContainKeys != null && mustContainKeys.contains(key)) {
            mustContainKeys.remove(key)
        }
        if (excludeKeys != null && excludeKeys.contains(key)) {
            continue
        }
        // The first non-excluded key with an empty value fails and returns at once, before the
        // required-key check.
        if (TextUtils.isEmpty(getQueryParameter(key))) {
            simpleCallback?.onFailed("$key 的query是空")
            return
        }
    }
    // For example, query a=1&b= with excludeKeys [b] and mustContainKeys [a, c] removes a, skips b
    // and fails listing [c].
    if (mustContainKeys != null && mustContainKeys.isNotEmpty()) {
        simpleCallback?.onFailed("必须包含的参数没有$mustContainKeys")
        return
    }
    simpleCallback?.onSuccess("")
}

/**
 * 校验map中的value都不为null，String类型的value不为空
 */
public fun Map<String?, Any?>.valueIsNotNull(
    excludeKeys: List<String?>? = null,
    simpleCallback: SimpleCallback<String?, String?>?
) {
    val ats = m__m
    if (ats != null && ats.isRedirect(1)) {
        ats.invocationDispatch(
            1, null, arrayOf<Any?>(
                this, excludeKeys, simpleCallback
            )
        )
        return
    }
    for (key in this.keys) {
        if (excludeKeys != null && excludeKeys.contains(key)) {
            continue
        }
        // Only the first offending key is reported. Null values and empty strings fail, while
        // other types such as empty lists pass.
        if (this[key] == null) {
            simpleCallback?.onFailed("${key}的value是null")
            return
        }
        if (this[key] is String && TextUtils.isEmpty(this[key] as String)) {
            simpleCallback?.onFailed("${key}的value是空string")
            return
        }
    }
    // With a null callback the checks still run, but nothing is reported.
    simpleCallback?.onSuccess("")
}
