package com.taobao.sophix.config;

public class SophixConfig {
    /**
     * Skips the check for JIT on API 23 in SupportUtils.
     */
    public static boolean skipJitCheck = false;
}
