/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, deriving both key and IV
 * from one passphrase. The passphrase is hashed by Md5Util.md5Of. The 32 lowercase hex characters
 * are split into a 16-character IV and a 16-character key, each used as its 16 ASCII bytes, which
 * gives AES-128. Ciphertext travels as URL-safe Base64, and the salted variants fold the salt into
 * defaultKey. Failures, including checked ones, surface unchecked through sneakyThrow.
 */
package app.plugin.support;

import android.text.TextUtils;
import android.util.Base64;

import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    /**
     * 默认key
     */
    public static String defaultKey = "YOUR_AES_KEY";
    public static RSAPublicKey publicKey;

    /**
     * AES解密
     *
     * @param content 解密内容
     * @param key     密钥
     * @return 解密后的值
     */
    public static String decryptAes(String content, String key) {
        String result = null;
        try {
            //解密key
            String md5Key = Md5Util.md5Of(key);
            //MD5的小写表示
            String ivStr = md5Key.substring(0, 16);
            // For a 32-character hash this is characters 16 to 31, so the IV and the key never
            // overlap.
            String keyStr = md5Key.substring(16, md5Key.length());

            //通过解密字符串生成密钥，生成AES密钥
            SecretKeySpec skeySpec = new SecretKeySpec(keyStr.getBytes(), "AES");
            //将密文解密成字节数组
            byte[] bytesResult = Base64.decode(content.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
            //CBC 模式 需要一个向量 iv， 可增加加密算法的强度
            IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            //获取解密原文
            byte[] original = cipher.doFinal(bytesResult);
            result = new String(original);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
        return result;
    }

    /**
     * 带盐解密信息
     *
     * @param content 待解密内容
     * @param salt    盐，为空时使用默认key
     * @return 解密结果
     */
    public static String decryptWithSalt(String content, String salt) {
        // An empty or null salt uses defaultKey directly; otherwise the passphrase is md5(salt +
        // defaultKey), which decryptAes hashes once more. encryptWithSalt makes the same choice,
        // so a value decrypts only with the salt it was encrypted with.
        return TextUtils.isEmpty(salt) ? decryptAes(content, defaultKey) : decryptAes(content, Md5Util.md5Concat(salt, defaultKey));
    }

    /**
     * 使用默认密钥解密信息
     */
    public static String decryptWithDefault(String content) {
        String result = null;
        result = decryptAes(content, defaultKey);
        return result;
    }

    public static String encryptAes(String content, String key) {
        String result = null;
        try {
            //AES加密key
            String md5Key = Md5Util.md5Of(key);
            //MD5的小写表示
            String ivStr = md5Key.substring(0, 16);
            String keyStr = md5Key.substring(16, md5Key.length());

            //通过解密字符串生成密钥，生成AES密钥
            SecretKeySpec skeySpec = new SecretKeySpec(keyStr.getBytes(), "AES");
            //将字符串转成字节数组,获取原始信息
            byte[] bytesContent = content.getBytes();
            //CBC 模式 需要一个向量 iv， 可增加加密算法的强度
            IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            //获取加密结果
            byte[] encryptBytes = cipher.doFinal(bytesContent);
            // URL_SAFE swaps '+' and '/' for '-' and '_', and NO_WRAP keeps the output on one
            // line; decryptAes reverses the swap.
            result =  Base64.encodeToString(encryptBytes, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
        return result;
    }

    /**
     * 带盐加密信息
     *
     * @param content 加密内容
     * @param salt 盐，为空时为默认
     * @return 加密结果
     */
    public static String encryptWithSalt(String content, String salt){
        String algorithm = TextUtils.isEmpty(salt) ? AesCipher.defaultKey : Md5Util.md5Concat(salt, AesCipher.defaultKey);
        return AesCipher.encryptAes(content,  algorithm);
    }

    // 不声明受检异常直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased, so the original Throwable is rethrown unchanged; callers write
        // throw sneakyThrow(t) only so the compiler sees the method end.
        throw (T) t;
    }
}
