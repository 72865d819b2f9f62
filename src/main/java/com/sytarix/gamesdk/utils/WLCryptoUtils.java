/*
 * Encrypts strings with AES-CBC, whose key and IV both come from the MD5 hex of a key string, and
 * with RSA using one embedded public key. The AES entry points build that key string from the
 * shared aeskey, optionally joined with a user id, then go to AESKEY to encrypt or deAES(data,
 * aesKey) to decrypt. The RSA methods share the static key field, which encrypt and decrypt fill
 * on first use through loadPublicKey. Ciphertext travels as Base64, with hex helpers for byte
 * conversion.
 */
package com.sytarix.gamesdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public class WLCryptoUtils {


    // 密钥算法
    public static final String KEY_ALGORITHM = "RSA";
    /**
     * Shared by encrypt and decrypt; stays null until loadPublicKey assigns it.
     */
    public static RSAPublicKey key;//设置默认使用的公钥
    // 加解密算法/工作模式/填充方式
    public static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding"; //算法/模式/补码方式
    // AES加密模式 CBC
    public static final String AES_ALGORITHM = "AES/CBC/PKCS5Padding";

    public static final String IV = "1111111111111111";//偏移量
    public static final String ENC = "ENC";

    //公钥
    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2gXZ8azhH3+3BOfvA9sp\n" +
            "r61vSDtaLnXm2/TL6gLT4o2kyNMEFsZA6hmixbuqF4TeEITk8O8RYu7fIFWICaBE\n" +
            "JWEbpcwAz6GLG1RhWUFSAxX35ANVVvnWnnv2i2gJZHkceQW32fMBtBRJIuu95Yly\n" +
            "mLsuZ/hSY2HIl2oCheAij5xbVhuH7g8T72TScUbEFQaUWynmaPG+t1a6Il4w6rWP\n" +
            "ceJWayDHUemMsu2r6RHzEy5yXnsyPoFaXjD785usIXOV/Wqg+MDiTIoZXNbQbWOH\n" +
            "6KwEh0YrpfJiPZ4ydpgMk8GM5RITY+GZNtS3KE1erY43O4yuw3+nFx+bpRFAzOa8\n" +
            "UQIDAQAB";


    /**
     * Mutable and shared by every AES method; getAESKey replaces it only when it is null.
     */
    public static String aeskey = "AES_KEY_PLACEHOLDER";

    // AES加密
    public static String AES(String data, String userId) {

        // A non-empty userId is appended to aeskey, so each user gets a different derived key; a
        // null or empty userId falls back to aeskey alone.
        return AESKEY(data, !TextUtils.isEmpty(userId) ? (aeskey + userId) : aeskey);

    }

    /**
     * AES加密
     *
     * @param data
     * @param aesKey
     * @return
     */
    @SneakyThrows
    public static String AESKEY(String data, String aesKey) {

        // encode yields 32 hex chars: chars 0..15 become the 16-byte IV and chars 16..31 the key,
        // whose 16 ASCII bytes make a 128-bit AES key.
        String key = WLCryptoMD5Utils.encode(aesKey);
        //进行偏移量
        String ivValue = key.substring(0, 16);
        //进行key值
        String keyValue = key.substring(16, key.length());
        SecretKeySpec skSpec = new SecretKeySpec(keyValue.getBytes(),"AES");

        // getBytes() uses the platform default charset, UTF-8 on Android, and deAES rebuilds the
        // string with the same default.
        byte[] encoding = data.getBytes();

        Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
        //使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.ENCRYPT_MODE, skSpec, new IvParameterSpec(ivValue.getBytes()));
        byte[] result = cipher.doFinal(encoding);

        // Flags 10 are URL_SAFE | NO_WRAP: '-' and '_' stand in for '+' and '/', and no line
        // breaks are added.
        return Base64.encodeToString(result, 10);
    }

    /**
     * 对内容使用AES解密,data不为空时以data拼接默认的密码key作为密码
     *
     * @param data
     * @return 返回解密后的字符串
     */
    public static String deAESForKey(String data, String aesKey) {
        // A non-empty first argument is put before aeskey to form the key string, and the second
        // argument is the text that is decoded and decrypted.
        if (!TextUtils.isEmpty(data)) {
            return deAES(aesKey, data + aeskey);
        } else {
            return deAES(aesKey, aeskey);
        }
    }

    /**
     * 对内容使用AES解密,使用原始密码
     *
     * @param data
     * @return 返回解密后的字符串
     */
    public static String deAES(String data) {
        return deAES(data, aeskey);
    }

    /**
     * 对内容使用AES解密,使用用户 md5加密后的密码
     *
     * @param data
     * @param userId
     * @return
     */
    public static String deAESForMd5(String data, String userId) {

        // The key string passed on is the MD5 hex of userId+aeskey, which deAES hashes again to
        // get the IV and key.
        if (!TextUtils.isEmpty(userId)) {
            return deAES(data, WLCryptoMD5Utils.md5(userId, aeskey));
        } else {

            return deAES(data, aeskey);
        }
    }


    @SneakyThrows
    public static String deAES(String data, String aesKey) {
        // Derives IV and key exactly as AESKEY does, so decryption succeeds only with the same key
        // string used to encrypt.
        String key = WLCryptoMD5Utils.encode(aesKey);
        //进行偏移量
        String ivValue = key.substring(0, 16);
        //进行key值
        String keyValue = key.substring(16, key.length());
        SecretKeySpec skSpec = new SecretKeySpec(keyValue.getBytes(),"AES");
        Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
        //使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.DECRYPT_MODE, skSpec, new IvParameterSpec(ivValue.getBytes()));
        // Decodes with Base64.DEFAULT flags before decrypting; padding or key mismatches throw
        // unchecked via @SneakyThrows.
        byte[] result = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));

        return new String(result);
    }


    public static String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length * 2);
        String tmp = "";
        for (int n = 0; n < b.length; n++) {
            // & 0XFF maps a negative byte to 0..255 and single digits get a leading zero: 10 gives
            // "a" then "0a", -1 gives "ff", all uppercased at the end.
            tmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 公钥加密
     */
    @SneakyThrows
    public static String encrypt(String text) {

        // Loads the embedded public key lazily on the first call.
        if (key == null) {

            loadPublicKey();

        }

        byte[] data = text.getBytes();

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

        cipher.init(Cipher.ENCRYPT_MODE, key);

        // PKCS#1 padding caps the plaintext at the key's byte length minus 11; longer text makes
        // doFinal throw, rethrown unchecked by @SneakyThrows.
        data = cipher.doFinal(data);

        String encodedText = Base64.encodeToString(data, 10);

        return encodedText;

    }

    /**
     * Swaps '+', '=' and '/' for '-', '~' and '_'; e.g. "a+b/c==" becomes "a-b_c~~".
     */
    public static String replaceStr(String baseString) {
        return baseString.replace("+", "-")
                .replace("=", "~")
                .replace("/", "_");
    }


    /**
     * 公钥解密
     */
    @SneakyThrows
    public static String decrypt(String encoderString) {

        if (key == null) {

            loadPublicKey();

        }

        // Decodes with the same URL_SAFE | NO_WRAP flags encrypt emits, then runs RSA PKCS#1 with
        // the loaded public key.
        byte[] data = Base64.decode(encoderString, 10);

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

        cipher.init(Cipher.DECRYPT_MODE, key);

        byte[] plainData = cipher.doFinal(data);

        String plainString = new String(plainData);

        return plainString;

    }


    @SneakyThrows
    public static void loadPublicKey() {

        // The decoder skips the '\n' breaks inside PUBLIC_KEY; the bytes are an X.509
        // SubjectPublicKeyInfo, the form X509EncodedKeySpec expects.
        byte[] keyBytes = Base64.decode(WLCryptoUtils.PUBLIC_KEY, Base64.CRLF);

        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);

        // The cast holds because an RSA KeyFactory yields RSA public keys; a malformed key throws
        // before the static field is set, leaving it null.
        RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);

        WLCryptoUtils.key = key;

    }

    /**
     * <p>
     * 16进制字符串转换为byte数组
     * </p>
     *
     * @param hexstring String
     * @return byte array
     */
    public static byte[] hex2byte(final String hexstring) {
        // Null or a single character yields an empty array rather than an exception.
        if (hexstring == null || hexstring.length() < 2) {
            return new byte[]{};
        }
        final String str = hexstring.toLowerCase();

        // Odd-length input drops the last char: "abc" gives one byte from "ab", 0xab, stored as
        // -85; a non-hex pair throws NumberFormatException.
        final byte b[] = new byte[str.length() / 2];
        for (int i = 0; i < b.length; i++) {
            final int index = i * 2;
            final int v = Integer.parseInt(str.substring(index, index + 2), 16);
            b[i] = (byte) (v & 0xFF);
        }
        return b;
    }


    public static AlgorithmParameterSpec getIV() {
        // Sixteen bytes matches the AES block size; each byte is set to 1.
        byte[] iv = new byte[16]; //自定义偏移向量
        iv[0] = 1;
        iv[1] = 1;
        iv[2] = 1;
        iv[3] = 1;
        iv[4] = 1;
        iv[5] = 1;
        iv[6] = 1;
        iv[7] = 1;
        iv[8] = 1;
        iv[9] = 1;
        iv[10] = 1;
        iv[11] = 1;
        iv[12] = 1;
        iv[13] = 1;
        iv[14] = 1;
        iv[15] = 1;//偏向量16个值
        return new IvParameterSpec(iv);
    }

    public static String getAESKey() {
        String val = "";
        // Generates a key only when aeskey is null and stores it, so later calls and every AES
        // method see the same value.
        if (aeskey == null) {
            // 需要生成的AES秘钥长度
            // AES秘钥的长度只支持这三种 分别是 128、192、256个比特位，也就是说AES秘钥只可能由 16 byte 、24 byte、32 byte组成；
            // 默认长度
            int KEY_SIZE = 16;
            char[] ch = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',};
            int ll = ch.length;
            StringBuffer sb = new StringBuffer("");
            SecureRandom r = new SecureRandom();
            int count = 0;
            while (count < KEY_SIZE) {
                //生成随机数，取绝对值，防止生成负数，
                int i = Math.abs(r.nextInt(ll));
                if ((i >= 0) && (i < ch.length)) {
                    sb.append(ch[i]);
                    count++;
                }
            }
            aeskey = sb.toString();
        }
        return aeskey;
    }


}
