/*
 * Computes digests of strings and files and renders them as lowercase hex, two characters per
 * byte, so an MD5 digest gives 32 characters. md5Of uses the configurable digestAlgorithm, while
 * md5OfFile always uses MD5. Both catch errors: md5Of then returns null and md5OfFile returns "".
 */
package app.plugin.support;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * @description 用于MD5 操作
 */
public final class Md5Util {

    public final static String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
    /**
     * Only md5Of reads this field, so changing it changes every passphrase hash AesCipher derives
     * key and IV from.
     */
    public static String digestAlgorithm = "MD5";

    /**
     * 将byte数组转成16进制字符串
     */
    public static String toHexString(byte[] bytes) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            resultSb.append(toHexPair(bytes[i]));
        }
        return resultSb.toString();
    }

    /**
     * 计算MD5码
     *
     * @param file 待计算MD5的文件
     * @return 32位的MD5字符串
     */
    public static String md5OfFile(File file) {
        String result = "";
        FileInputStream fs = null;
        try {
            byte[] buffer = new byte[1024 * 8];
            int length = 0;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fs = new FileInputStream(file);
            // Streams the file in 8 KiB chunks, so memory use does not grow with the file's size.
            while ((length = fs.read(buffer)) != -1) {
                md5.update(buffer, 0, length);
            }
            return toHexString(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DeviceUtils2.closeQuietly(fs);
        }
        return result;
    }

    /**
     * 计算字符串的MD5
     */
    public static String md5Of(String value) {

        String code = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            // Hashes the UTF-8 bytes; a null value throws inside the try, and the method then
            // returns null.
            byte[] bytes = value.getBytes("utf-8");
            byte[] digest = messageDigest.digest(bytes);
            code = toHexString(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * md5(value1+value2)
     */
    public static String md5Concat(String value1, String value2) {
        return md5Of(value1 + value2);
    }

    public static String toHexPair(byte b) {
        int value = b;
        // Converts the signed byte to 0–255: -1 becomes 255, giving "ff", and 10 gives high 0 and
        // low 10, giving "0a".
        if (value < 0) {
            value += 256;
        }
        int high = value / 16;
        int low = value % 16;
        return hexDigits[high] + hexDigits[low];
    }
}
