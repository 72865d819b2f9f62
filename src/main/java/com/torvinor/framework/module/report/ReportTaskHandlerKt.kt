/*
 * Helper functions for the report handler: a bounded list slice, an HMAC-SHA1 signer and a
 * lowercase hex encoder that together build the Authorization value.
 */
@file:JvmName("ReportTaskHandlerKt")

package com.torvinor.framework.module.report

import com.torvinor.framework.utils.ComboLog
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Returns a new list of indices from until end, with end clamped to size; for size 150, copy(0,
 * 100) yields indices 0 to 99.
 */
fun <A> List<A>.copy(from: Int, end: Int): List<A> {
    if (from > end) return ArrayList();

    var endIndex = end;

    if (endIndex > size) {
        endIndex = size;
    }

    val list = ArrayList<A>();

    for (i in from until endIndex) {
        list.add(get(i));
    }

    return list;
}

/**
 * Returns an empty string if the algorithm or key is rejected, since both exceptions are caught
 * here.
 */
fun sha1(data: String, key: String):String {
    ComboLog.d("sha1 :\n${data}")
    var result: String = ""
    try {
        //根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        val signinKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")
        //生成一个指定 Mac 算法 的 Mac 对象
        val mac = Mac.getInstance("HmacSHA1")
        //用给定密钥初始化 Mac 对象
        mac.init(signinKey)
        //完成 Mac 操作
        val rawHmac = mac.doFinal(data.toByteArray())

        result = byte2hex(rawHmac)
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    } catch (e: InvalidKeyException) {
        e.printStackTrace()
    }
    return result
}

fun byte2hex(b: ByteArray?): String {
    val sb = StringBuilder()
    var tmp: String
    var n: Int
    var i = 0
    while (b!=null && i < b.size) {
        // Masking with 0xff turns a negative byte such as -1 into 255, which prints as ff. A
        // single-digit result such as a gets a leading zero and becomes 0a.
        n = b[i].toInt() and 0xff //读取b[i]对应的十进制整数
        tmp = Integer.toHexString(n) //将十进制整数转为十六进制数，是String型。
        if (tmp.length == 1) {
            sb.append("0")
        }
        sb.append(tmp)
        i++
    }
    return sb.toString().lowercase()
}
