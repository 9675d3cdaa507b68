package com.taobao.sophix.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    /**
     * Lowercase, so every digest string these methods produce is lowercase hex.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String hmacSha1(String value, String keyString) {
        String result = null;
        try {
            // Failures, including a null value, give null instead of throwing, the same as an
            // empty key.
            result = hmacSha1Hex(value.getBytes("utf-8"), keyString);
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    /**
     * hmacsha1运算，返回的是小写的16进制字符串。
     */
    public static String hmacSha1Hex(byte[] value, String key) {
        if (null == value || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("utf-8"), "HmacSHA1");
            mac.init(secretKey);
            // SHA-1 yields 20 bytes, so a successful call returns a 40-character string.
            char[] hexBytes = toHexChars(mac.doFinal(value));
            if (null == hexBytes) {
                return null;
            } else {
                return new String(hexBytes);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 计算文件生成hmacsha1字符串
     *
     * @param file 文件
     * @param key  hmac key
     * @return hex result
     */
    public static String fileHmacSha1(File file, String key) {
        // Null, a missing file or an empty key give null before the file is opened; read and MAC
        // errors are printed and also give null.
        if (file == null || !file.exists() || TextUtils.isEmpty(key)) {
            return null;
        }

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("utf-8"), "HmacSHA1"));
            byte[] buffer = new byte[8192];
            int len;
            // The file is streamed through the MAC in 8 KB chunks, so its size does not affect
            // memory use.
            while ((len = bis.read(buffer)) > -1) {
                mac.update(buffer, 0, len);
            }


            byte[] hashBytes = mac.doFinal();
            char[] hexBytes = toHexChars(hashBytes);
            if (hexBytes != null && hexBytes.length > 0) {
                return new String(hexBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(bis);
        }
        return null;
    }


    private static char[] toHexChars(byte[] hash) {
        int len = hash.length;
        char[] buf = new char[len << 1];
        int j = 0;
        for (int i = 0; i < len; i++) {
            // Masking drops the sign extension of negative bytes: 0xA5 gives 0xA0 >>> 4 = 10,
            // which is 'a', and then 5, so the output is "a5".
            buf[j++] = HEX_DIGITS[(0xF0 & hash[i]) >>> 4];
            buf[j++] = HEX_DIGITS[0x0F & hash[i]];
        }
        return buf;
    }
}
