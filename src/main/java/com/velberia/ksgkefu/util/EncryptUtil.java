/*
 * Computes the MD5 digest of a string's bytes and returns it as lowercase hexadecimal, either all
 * 32 characters or the middle 16.
 */
package com.velberia.ksgkefu.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncryptUtil {

    /**
     * MD5加密字符串
     * 
     * @param s
     * @param is16
     *        为true时返回16位结果
     * @return
     */
    public static String md5(String s, boolean is16) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The platform default charset turns the string into bytes, so non-ASCII input can
            // hash differently where that charset differs.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // OR-ing in 0x100 gives each byte three hex digits, and substring drops the
                // leading 1: 0x0a becomes "10a", then "0a".
                hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100)
                                                                                     .substring(1, 3));
            }
            if (is16) {
                // Characters 8 through 23, the middle half of the 32-character hex string.
                return hexString.toString().substring(8, 24);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only if MD5 is unavailable; the input comes back unhashed.
        return s;
    }
}
