/*
 * Decides once, when the class is first used, whether the app runs under a protection wrapper, and
 * caches the answer in the enhanced flag. The static initializer runs a set of probes, each
 * looking for a marker class, a marker file under the app data directory or a native library, and
 * ORs their results together. SophixContext.context must be set before this class is touched,
 * because the initializer and several probes read it. forceEnhance can later set the flag to true,
 * and nothing in this class sets it back to false.
 */
package com.taobao.sophix.util;

import android.content.pm.ApplicationInfo;

import com.taobao.sophix.core.SophixContext;

import java.io.File;

public class EnhanceUtils {

    static boolean enhanced = false;

    static {
        // The files directory's parent is the app data directory, and most markers are looked up
        // relative to it.
        File filesDir = SophixContext.context.getFilesDir();
        boolean jiagu = hasJiagu(filesDir.getParentFile());
        boolean secShell = hasSecShell(filesDir.getParentFile());
        boolean txShell = new File(filesDir.getParentFile(), "tx_shell").exists();
        boolean libexec = new File(filesDir, "libexec.so").exists();
        boolean cacheMarker = new File(filesDir.getParentFile(), ".cache/d3d3Lm5hZ2Fpbi5jb20=").exists();
        boolean testinGuard = new File(filesDir.getParent(), ".TestinGuard").exists();
        boolean netease = hasNeteaseShell(filesDir.getParentFile());

        // The result is an OR, so a single positive probe is enough to mark the app as enhanced.
        enhanced = enhanced | jiagu | secShell | txShell | libexec | cacheMarker | testinGuard | netease;
        if (enhanced) {
            Logger.debug("EnhanceUtils", "init", "36", jiagu,
                    "bb", secShell, "le", txShell, "ae", libexec,
                    "nj", cacheMarker, "yc", testinGuard, "yd", netease);
        } else {
            Logger.verbose("EnhanceUtils", "init", "plain app");
        }
    }

    public static void forceEnhance() {
        Logger.info("EnhanceUtils", "setUsingEnhance", "force to treat as enhanced app");
        // Touching this class first runs the static initializer, so the probes still run before
        // the flag is forced on.
        enhanced = true;
    }

    public static boolean isEnhanced() {
        return enhanced;
    }

    /**
     * Checks stop at the first hit: a wrapper class on the classpath, then a library under the
     * data directory's lib folder, then the same library in nativeLibraryDir.
     */
    public static boolean hasNeteaseShell(File dataDir) {
        boolean netease = false;
        try {
            Class.forName("com.netease.nis.wrapper.MyApplication");
            netease = true;
        } catch (ClassNotFoundException ignored) {
        }
        if (!netease) {
            File nesecLib = new File(dataDir, "lib/libnesec.so");
            if (nesecLib.exists()) {
                netease = true;
            }
        }
        if (!netease) {
            try {
                ApplicationInfo applicationInfo = SophixContext.context.getApplicationInfo();
                File file = new File(applicationInfo.nativeLibraryDir, "libnesec.so");
                if (file.exists()) {
                    netease = true;
                }
            } catch (Exception ignored) {
            }
        }
        return netease;
    }

    /**
     * Same pattern as the other probes, trying two wrapper class names and then two library names,
     * first under the data directory's lib folder and then in nativeLibraryDir.
     */
    public static boolean hasSecShell(File dataDir) {
        boolean secShell = false;
        try {
            Class.forName("com.SecShell.SecShell.ApplicationWrapper");
            secShell = true;
        } catch (ClassNotFoundException ignored) {
        }
        if (!secShell) {
            try {
                Class.forName("com.secneo.apkwrapper.ApplicationWrapper");
                secShell = true;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (!secShell) {
            File dexHelperLib = new File(dataDir, "lib/libDexHelper.so");
            if (dexHelperLib.exists()) {
                secShell = true;
            }
        }
        if (!secShell) {
            File libSecShell = new File(dataDir, "lib/libSecShell.so");
            if (libSecShell.exists()) {
                secShell = true;
            }
        }
        if (!secShell) {
            try {
                ApplicationInfo applicationInfo = SophixContext.context.getApplicationInfo();
                File file = new File(applicationInfo.nativeLibraryDir, "libDexHelper.so");
                if (file.exists()) {
                    secShell = true;
                }
            } catch (Exception ignored) {
            }
        }
        if (!secShell) {
            try {
                ApplicationInfo applicationInfo = SophixContext.context.getApplicationInfo();
                File file = new File(applicationInfo.nativeLibraryDir, "libSecShell.so");
                if (file.exists()) {
                    secShell = true;
                }
            } catch (Exception ignored) {
            }
        }
        return secShell;
    }

    /**
     * A hidden marker file in the data directory is checked first, then the library under the data
     * directory's lib folder and in nativeLibraryDir.
     */
    public static boolean hasJiagu(File dataDir) {
        boolean jiagu = new File(dataDir, ".jiagu").exists();
        if (!jiagu) {
            File file = new File(dataDir, "lib/libjiagu.so");
            if (file.exists()) {
                jiagu = true;
            }
        }
        if (!jiagu) {
            try {
                ApplicationInfo applicationInfo = SophixContext.context.getApplicationInfo();
                File file = new File(applicationInfo.nativeLibraryDir, "libjiagu.so");
                if (file.exists()) {
                    jiagu = true;
                }
            } catch (Exception ignored) {
            }
        }
        return jiagu;
    }
}
