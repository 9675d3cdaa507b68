/*
 * Gathers the file and stream helpers the patch code relies on: creating directories, copying
 * files and streams, deleting a directory's contents recursively, and closing resources without
 * failing. Copy failures are rethrown unchanged through sneakyThrow, so checked IOExceptions reach
 * callers without being declared, while the close helpers swallow IOException.
 */
package com.taobao.sophix.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.zip.ZipFile;

public class FileUtils {

    public static File ensureDirCreated(File dir, String childName) {
        File file = new File(dir, childName);
        // A failed mkdirs is only logged, so callers get the File back either way and must not
        // assume it exists.
        if (!file.exists() && !file.mkdirs()) {
            Logger.warn("FileUtils", "ensureDirCreated", "fail to mkdirs", file.getAbsolutePath());
        }
        return file;
    }

    public static void copyFile(File src, File dst) {
        try {
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                if (!dst.exists()) {
                    // The output streams are opened only after the destination exists, and this
                    // makes sure a new destination file is created first.
                    dst.createNewFile();
                }
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dst).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                closeQuietly(inChannel);
                closeQuietly(outChannel);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static void copyStream(InputStream in, OutputStream out) {
        try {
            // The streams are not closed here; the caller still owns both.
            byte[] bytes = new byte[4092];
            int count;
            while ((count = in.read(bytes)) != -1) {
                out.write(bytes, 0, count);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static void clearDirectory(File directory) {
        deleteFilesExcept(directory, null);
    }

    /**
     * The given directory itself is kept; only its contents go. Children are emptied before being
     * deleted, because a directory must be empty to delete.
     */
    public static void deleteFilesExcept(File directory, File[] exceptedFiles) {
        if (directory == null || !directory.exists() || !directory.isDirectory()) return;
        File[] files = directory.listFiles();
        if (files == null) return;
        for (File file : files) {
            // The match relies on File.equals, which compares paths, so an excepted entry must use
            // the same path form as listFiles produces; an excepted directory keeps all of its
            // contents.
            if (exceptedFiles != null && Arrays.asList(exceptedFiles).contains(file)) continue;
            if (file.isDirectory()) {
                deleteFilesExcept(file, exceptedFiles);
            }
            file.delete();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a runtime exception from close still propagates.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void closeZipFile(ZipFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
