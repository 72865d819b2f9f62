/*
 * Static helpers used by the storage classes: closing streams without throwing, building log tags,
 * AES and MD5 wrappers over the plugin support library, reading the SIM operator, turning a
 * Throwable's stack trace into text, and building a time-stamped request signature.
 */
package com.eldanex.storage;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.plugin.support.AesCipher;
import app.plugin.support.Md5Util;

import java.io.Closeable;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;

/**
 * @ClassName StorageUtils
 */
public class StorageUtils {

    private static final String TAG = "WL_Storage";

    /**
     * Null is ignored, and any exception from close is printed and swallowed, so cleanup code
     * calling this never throws.
     */
    public static void closeIO(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: buildLogTAG("DecodeUtils") gives WL_Storage[DecodeUtils]; other classes build their
     * TAG this way.
     */
    public static final String buildLogTAG(String name) {
        return TAG + "[" + name + "]";
    }

    /**
     * AES解密
     *
     * @param ciphertext
     * @param sKey
     * @return 解密后的明文
     */
    public static String decodeByAes(String ciphertext, String sKey) {
        return AesCipher.decryptAes(ciphertext, sKey);
    }

    /**
     * A non-empty sKey is first passed through Md5Util.md5Concat and that result is used as the
     * AES key; a null or empty sKey skips that step.
     */
    public static String decodeByAesWithMd5Key(String ciphertext, String sKey) {
        String result = "";
        if (!TextUtils.isEmpty(sKey)) {
            result = AesCipher.decryptAes(ciphertext, Md5Util.md5Concat(sKey, ""));
        } else {
            result = AesCipher.decryptAes(ciphertext, "");
        }
        return result;
    }

    /**
     * AES加密
     *
     * @param content
     * @param sKey
     * @return 加密后的密文
     */
    public static String encodeByAes(String content, String sKey) {
        return AesCipher.encryptAes(content, sKey);
    }

    /**
     * str转成md5
     * @param str
     * @return
     */
    public static String getMD5FromString(String str) {
        // Null or empty input logs an error and yields an empty string, and a failure in the
        // digest step is printed and also leaves the result empty.
        if (TextUtils.isEmpty(str)) {
            Log.e(TAG, "gen md5 error:str is empty!!!");
            return "";
        }
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] digest = md.digest(str.getBytes());
            md5 = Md5Util.toHexString(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * 获取运营商信息
     *
     * @param context
     * @return
     */
    public static String getOperator(Context context) {
        // providerName falls back to UNKNOW whenever it is still empty after the prefix checks,
        // including when the service lookup throws or the operator code is empty.
        String providerName = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the SIM's MCC+MNC digit string, which the prefixes below are
            // compared against, and an empty string when no SIM operator is available.
            String IMSI = telephonyManager.getSimOperator();
            Log.d(TAG, "getOperator: " + IMSI);
            if (!TextUtils.isEmpty(IMSI)) {
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46004") || IMSI.startsWith("46007") || IMSI.startsWith("46008")) {
                    //中国移动
                    providerName = "";
                } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006") || IMSI.startsWith("46009")) {
                    //中国联通
                    providerName = "";
                } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011")) {
                    //中国电信
                    providerName = "";
                } else if (IMSI.startsWith("46015")) {
                    //中国广电
                    providerName = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getOperator：" + e);
        }
        if (TextUtils.isEmpty(providerName)) {
            providerName = "UNKNOW";
        }
        return providerName;
    }

    /**
     * Null input gets a fixed message; otherwise printStackTrace writes the full trace, causes
     * included, into the StringWriter, and the finally block closes both writers even if printing
     * fails.
     */
    public static final String getStackFromException(Throwable throwable) {
        if (throwable == null) {
            return "exception is null";
        }
        String stackResult = null;
        StringWriter stringWriter = new StringWriter();
        PrintWriter pw = new PrintWriter(stringWriter);
        try {
            throwable.printStackTrace(pw);
            stackResult = stringWriter.toString();
        } finally {
            pw.close();
            closeIO(stringWriter);
        }
        return stackResult;
    }

    /**
     * 使用动态加密机制进行请求
     *
     * @param key 加密因子
     * @return
     */
    public static String signRequest(String key) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String rand = null;
        try {
            rand = AesCipher.encryptAes(key + timeStamp + "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature is the MD5 of the encrypted key-plus-timestamp string followed by the raw
        // millisecond timestamp, so the timestamp can be read off the end; if encryption throws,
        // rand stays null and the string "null" is hashed instead.
        return Md5Util.md5Of(rand + "") + timeStamp;
    }
}
