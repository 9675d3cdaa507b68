/*
 * Checks that the three HmacUtils entry points, for a String, a byte array and a file, give the
 * same lowercase hex HMAC-SHA1 for the same bytes and key, and that an empty key gives null.
 */
package com.taobao.sophix.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HmacUtilsTest {
    // RFC 2202, HMAC-SHA1 test case 2.
    private static final String DATA = "what do ya want for nothing?";
    /**
     * Expected MAC for DATA under the key Jefe, as 40 lowercase hex digits.
     */
    private static final String MAC = "effcdf6ae5eb2fa2d27416d5f184df9c259a7c79";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stringBytesAndFileGiveTheLowercaseHexMac() throws Exception {
        File file = tmp.newFile("patch.jar");
        Files.write(file.toPath(), DATA.getBytes(StandardCharsets.UTF_8));

        assertEquals(MAC, HmacUtils.hmacSha1(DATA, "Jefe"));
        assertEquals(MAC, HmacUtils.hmacSha1Hex(DATA.getBytes(StandardCharsets.UTF_8), "Jefe"));
        assertEquals(MAC, HmacUtils.fileHmacSha1(file, "Jefe"));
    }

    @Test
    public void anEmptyKeyGivesNull() throws Exception {
        // The file is left empty; null is expected for the empty key in both the string and the
        // file form.
        File file = tmp.newFile("patch.jar");

        assertNull(HmacUtils.hmacSha1(DATA, ""));
        assertNull(HmacUtils.fileHmacSha1(file, ""));
    }
}
