/*
 * Decides whether the current device can use the library. A device counts as unsupported when its
 * SDK is below ICS, when it matches an entry in a blacklist built at run time, when it is a YunOS
 * build below Lollipop, or when it runs Android 6.0 with JIT enabled, unless
 * SophixConfig.skipJitCheck is set. Entries are added through addToBlackList before isSupported is
 * asked. System properties are read by reflection through android.os.SystemProperties.get.
 */
package com.taobao.sophix.util;

import android.os.Build;
import android.text.TextUtils;

import com.taobao.sophix.config.SophixConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SupportUtils {
    private static List<BlackListEntry> blackList;
    /**
     * When true, isSupported returns true without running any blacklist check.
     */
    private static boolean forceSupported;

    static {
        blackList = new ArrayList<>();
        forceSupported = false;
    }

    public static void addToBlackList(String model, int sdk) {
        Logger.e("SupportUtils", "addModelToBlackList", "modelName", model, "sdkVersion", sdk);
        BlackListEntry entry = new BlackListEntry(model, sdk);
        blackList.add(entry);
    }

    public static boolean isSupported() {
        return forceSupported || !isInBlackList();
    }

    private static boolean isInBlackList() {
        String model = Build.MODEL;
        int sdk = Build.VERSION.SDK_INT;
        // ICE_CREAM_SANDWICH is API 14, so anything lower is rejected before the list is
        // consulted.
        if (sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Logger.w("SupportUtils", "isInBlackList", "don't support sdk " + sdk);
            return true;
        }
        for (BlackListEntry entry : blackList) {
            // An entry with sdkVersion 0 matches its model on every SDK. For example, ("X", 0)
            // blocks X on both 23 and 28, while ("X", 23) blocks it only on 23. Model names are
            // compared case-sensitively.
            if ((sdk == entry.sdkVersion || entry.sdkVersion == 0)
                    && model.equals(entry.modelName)) {
                return true;
            }
        }
        try {
            Class<?> systemPropClass = Class.forName("android.os.SystemProperties");
            Method getMethod = ReflectUtils.getMethod(systemPropClass, "get", String.class);

            // 检测YunOS. 追加rom版本检测
            String romVersion = (String) getMethod.invoke(null, "ro.yunos.version");
            // A non-empty ro.yunos.version marks a YunOS ROM.
            if (!TextUtils.isEmpty(romVersion)) {
                Logger.d("SupportUtils", "isInBlackList", "yun os version", romVersion);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Logger.w("SupportUtils", "isInBlackList", "don't support this yun os device");
                    return true;
                }
            }
            // 检测JIT是否开启
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && !SophixConfig.skipJitCheck) {
                String jitMode = (String) getMethod.invoke(null, "dalvik.vm.usejit");
                // The property must be exactly "true"; an empty or other value lets the device
                // pass this check.
                if (!TextUtils.isEmpty(jitMode) && jitMode.equals("true")) {
                    Logger.w("SupportUtils", "isInBlackList", "don't support art device with jit enabled of low version");
                    return true;
                }
            }
        } catch (Exception e) {
            // Reflection failures are logged, and the device then counts as not blacklisted.
            Logger.e("SupportUtils", "isInBlackList", e);
        }
        return false;
    }

    private static class BlackListEntry {
        String modelName;
        int sdkVersion;

        BlackListEntry(String name, int sdk) {
            this.modelName = name;
            this.sdkVersion = sdk;
        }
    }
}
