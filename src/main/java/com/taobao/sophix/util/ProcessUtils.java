/*
 * Decides whether the app runs in its main process by comparing the current process name with the
 * process name declared for the application in its package info. Both names are cached in static
 * fields once found. The current name is looked up through the platform API, then through
 * reflection on ActivityThread, then by scanning running processes, stopping at the first source
 * that gives a non-empty value.
 */
package com.taobao.sophix.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ProcessUtils {
    /**
     * Process name from the application's package info, fetched once and then reused.
     */
    private static String appProcessName;
    /**
     * Name of the process this code runs in, filled by the first lookup that succeeds.
     */
    private static String processName;

    public static boolean isMainProcess(Application application) {
        try {
            ensureProcessName(application);
            if (TextUtils.isEmpty(appProcessName)) {
                appProcessName = application.getPackageManager().getPackageInfo(application.getBaseContext().getPackageName(),
                        0).applicationInfo.processName;
            }
        } catch (Throwable throwable) {
        }
        // Any failure above is swallowed, so an empty declared name or an unknown current name
        // makes this return false.
        return !TextUtils.isEmpty(appProcessName) && appProcessName.equals(processName);
    }

    private static void ensureProcessName(Application application) {
        if (TextUtils.isEmpty(processName)) {
            loadProcessNameFromApi();
            if (TextUtils.isEmpty(processName)) {
                loadProcessNameFromReflection();
                if (TextUtils.isEmpty(processName)) {
                    loadProcessNameFromActivityManager(application);
                }
            }
        }
    }

    private static void loadProcessNameFromApi() {
        // Application.getProcessName exists only from API 28 (P), so older devices fall through to
        // the other lookups.
        if (TextUtils.isEmpty(processName)
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
            processName = Application.getProcessName();
            Logger.i("ProcessUtils", "process name ap", processName);
        }
    }

    private static void loadProcessNameFromReflection() {
        if (TextUtils.isEmpty(processName)) {
            try {
                // The class is loaded without initialization through the framework class loader;
                // currentProcessName is a hidden static method, hence setAccessible and invoke
                // with a null receiver.
                Class<?> clazz = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
                final Method currentProcessName = clazz.getDeclaredMethod("currentProcessName");
                currentProcessName.setAccessible(true);
                final Object name = currentProcessName.invoke(null);
                // A null or non-String result leaves processName empty, so the caller moves on to
                // the activity manager scan.
                if (name instanceof String) {
                    processName = (String) name;
                    Logger.i("ProcessUtils", "process name at", processName);
                }
            } catch (Throwable e) {
            }
        }
    }

    private static void loadProcessNameFromActivityManager(Application application) {
        if (TextUtils.isEmpty(processName)) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    // The loop does not stop at the first match, so if several entries share this
                    // pid the last one wins.
                    for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                        if (process.pid == pid) {
                            processName = process.processName;
                            Logger.i("ProcessUtils", "process name am", processName);
                        }
                    }
                }
            } catch (Throwable thr) {
            }
        }
    }
}
