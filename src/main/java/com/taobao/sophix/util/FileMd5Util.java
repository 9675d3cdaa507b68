/*
 * Computes a file's MD5 as a lowercase hex string by streaming the file through a reusable 100 KB
 * buffer. It returns an empty string when the file is missing, unreadable or empty, or when
 * reading fails.
 */
package com.taobao.sophix.util;

import java.io.File;
import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileMd5Util {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String computeFileMd5(File file) {
        // An empty file yields "" rather than the digest of zero bytes, so callers cannot tell it
        // apart from a read error.
        if (file == null || !file.exists() || !file.canRead() || file.length() == 0) {
            return "";
        }

        MessageDigest digest;
        FileInputStream in = null;
        FileChannel channel = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            channel = in.getChannel();
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 100);
            int len;
            // After each read the buffer is rewound to position 0, so the next read fills it from
            // the start; only the first len bytes go into the digest.
            while ((len = channel.read(byteBuffer)) != -1) {
                digest.update(byteBuffer.array(), 0, len);
                // Called through Buffer so the binary does not depend on ByteBuffer's covariant override
                ((Buffer) byteBuffer).position(0);
            }
            return toHexString(digest.digest());
        } catch (Exception e) {
            Logger.e("Md5Util", "getFileMD5", e);
        } finally {
            // Both are closed whether hashing succeeded or threw.
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(channel);
        }
        return "";
    }

    private static String toHexString(byte[] b) {
        char[] resultChars = new char[32];
        int k = 0;
        // MD5 output is 16 bytes, which gives exactly 32 hex characters; for example, byte 0xA7
        // becomes 'a' then '7'.
        for (int i = 0; i < 16; i++) {
            byte value = b[i];
            // A negative byte widens to an int with high one-bits, so the mask after the shift
            // keeps only the upper nibble: -89 (0xA7) gives 0x0FFFFFFA, and the mask leaves 0xA.
            resultChars[k++] = HEX_DIGITS[value >>> 4 & 0xf];
            resultChars[k++] = HEX_DIGITS[value & 0xf];
        }
        return new String(resultChars);
    }
}
