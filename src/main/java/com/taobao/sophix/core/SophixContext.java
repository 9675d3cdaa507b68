package com.taobao.sophix.core;

import android.content.Context;

public class SophixContext {
    /**
     * The application, set by SophixManager.setContext before anything reads it.
     */
    public static Context context;
}
