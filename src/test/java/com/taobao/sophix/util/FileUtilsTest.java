/*
 * Exercises FileUtils on real files under a per-test TemporaryFolder: copying a file, copying a
 * stream, emptying a folder that holds a nested folder, and deleting every file in a folder except
 * those named. Each test writes its input, makes one call, then reads the disk or buffer back.
 */
package com.taobao.sophix.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private static final byte[] DATA = "patch data".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copyFileCopiesTheContent() throws Exception {
        File src = tmp.newFile("a.jar");
        Files.write(src.toPath(), DATA);
        // The target is not created beforehand, so copyFile itself must create it.
        File dst = new File(tmp.getRoot(), "b.jar");

        FileUtils.copyFile(src, dst);

        assertArrayEquals(DATA, Files.readAllBytes(dst.toPath()));
    }

    @Test
    public void copyStreamCopiesEveryByte() {
        byte[] big = new byte[10000];
        // The array is all zeros except its last byte, so a copy that stops short or zeroes the
        // tail fails the comparison.
        big[9999] = 7;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        FileUtils.copyStream(new ByteArrayInputStream(big), out);

        assertArrayEquals(big, out.toByteArray());
    }

    @Test
    public void clearDirectoryEmptiesTheFolderAndKeepsIt() throws Exception {
        File dir = tmp.newFolder("patch");
        // A nested folder with a file in it means clearDirectory must also remove a non-empty
        // subfolder, while the folder passed in must remain.
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "sub/a.dex").toPath(), DATA);
        Files.write(new File(dir, "b.dex").toPath(), DATA);

        FileUtils.clearDirectory(dir);

        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void deleteFilesExceptKeepsOnlyTheNamedFiles() throws Exception {
        File dir = tmp.newFolder("patch");
        File kept = new File(dir, "kept.jar");
        File gone = new File(dir, "old.jar");
        Files.write(kept.toPath(), DATA);
        Files.write(gone.toPath(), DATA);

        // Files are matched against the kept array, so old.jar, absent from it, is deleted.
        FileUtils.deleteFilesExcept(dir, new File[]{kept});

        assertTrue(kept.exists());
        assertFalse(gone.exists());
    }
}
