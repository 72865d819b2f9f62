/*
 * Turns text and files into lowercase hex MD5 digests: strings are hashed over their UTF-8 bytes,
 * optionally with a salt joined before or after, and files are streamed through the digest in 8 KB
 * chunks. Every digest is rendered by byteArrayToHexString at two hex digits per byte, so an MD5
 * result is always 32 characters.
 */
package com.sytarix.gamesdk.utils;

import app.plugin.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class WLCryptoMD5Utils {

    /**
     * Mutable and read by encode(String) on each call, so changing it changes every string digest,
     * while getFileMD5 always uses MD5.
     */
    public static String algorithm = "MD5";

    public static final String[] hexDigits = {  "0", "1", "2", "3", "4", "5",  "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};


    public static String byteArrayToHexString(byte[] b) {

        StringBuffer resultSb = new StringBuffer();

        for (int i = 0; i < b.length; i++){

            resultSb.append(byteToHexString(b[i]));

        }

        return resultSb.toString();

    }

    /**
     * Adds 256 to negative bytes to get 0..255, then splits into high and low nibble; e.g. -1
     * becomes 255, giving 15 and 15, so "ff".
     */
    public static String byteToHexString(byte b) {

        int n = b;

        if (n < 0)

            n = 256 + n;

        int d1 = n / 16;

        int d2 = n % 16;

        return hexDigits[d1] + hexDigits[d2];

    }

    // 盐值在前，密码在后
    public static String encode(String password, String salt) {

        return encode(salt + password);

    }


    /**
     * Compares case-insensitively so an uppercase stored hash still matches the lowercase output
     * of encode; the salt goes first, and a null trueEncodePass throws.
     */
    public boolean isPasswordValid(String trueEncodePass,String oldTruePass,String defSalt) {

        String testEncodePass = encode(oldTruePass, defSalt);

        if (trueEncodePass.toUpperCase().equals(testEncodePass.toUpperCase())) {

            return true;

        }

        return false;

    }

    /**
     * Puts the salt after the password, unlike encode(password, salt), so the two give different
     * hashes for the same inputs.
     */
    public static String md5(String password, String salt) {

        return encode(password + salt);

    }

    /**
     * Any failure, including a null password throwing inside the try, prints the stack trace and
     * yields null instead of a hash.
     */
    public static String encode(String password) {

        String resultString = null;

        try{

            resultString = password;

            //md5加密

            MessageDigest md = MessageDigest.getInstance(algorithm);

            resultString= byteArrayToHexString(md.digest(resultString.getBytes("utf-8")));

        }catch (Exception e){

            e.printStackTrace();

            resultString = null;

        }

        return resultString;

    }

    public static final String defSalt = "SALT_PLACEHOLDER";

    /**
     * Same as md5(value, defSalt): the fixed salt is appended after the value.
     */
    public static String md5(String sfzhm) {

        return encode(sfzhm + defSalt);

    }

    /**
     * Feeds only the len bytes actually read each time; on any failure it returns the empty string
     * rather than null, and finally closes the stream either way.
     */
    public static String getFileMD5(File file) {

        FileInputStream fis = null;

        String md5 = "";

        try {

            byte[] buffer = new byte[8192];

            int len;

            MessageDigest md5Digest = MessageDigest.getInstance("MD5");

            fis = new FileInputStream(file);

            while ((len = fis.read(buffer)) != -1) {

                md5Digest.update(buffer, 0, len);

            }

            md5 = byteArrayToHexString(md5Digest.digest());

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            IoUtils.closeQuietly(fis);

        }

        return md5;

    }

}
