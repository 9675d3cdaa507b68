/*
 * Checks FileMd5Util.computeFileMd5 against a written file whose lowercase hex digest is known. It
 * also checks that a missing file and an empty file both give an empty string rather than a digest
 * or an exception.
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

@RunWith(RobolectricTestRunner.class)
public class FileMd5UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void computeFileMd5GivesTheHexDigest() throws Exception {
        File file = tmp.newFile("patch.jar");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));

        // The three bytes written as UTF-8 must give exactly this 32-character lowercase hex
        // string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileMd5Util.computeFileMd5(file));
    }

    @Test
    public void aMissingOrEmptyFileGivesAnEmptyString() throws Exception {
        assertEquals("", FileMd5Util.computeFileMd5(new File(tmp.getRoot(), "none.jar")));
        assertEquals("", FileMd5Util.computeFileMd5(tmp.newFile("empty.jar")));
    }
}
