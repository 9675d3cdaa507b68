/*
 * Stand-in for the closed hot-fix SDK (Sophix), which is not served here. It creates the
 * application class named by @SophixEntry on a nested class of the subclass, and forwards
 * attachBaseContext and onCreate to it.
 */
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;

public class SophixApplication extends Application {
    private Application realApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            realApplication = findEntry().getDeclaredConstructor().newInstance();
            // attachBaseContext is protected, so it is reached by reflection.
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(realApplication, base);
        } catch (Exception e) {
            throw new RuntimeException("cannot create the @SophixEntry application", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        realApplication.onCreate();
    }

    // The first nested class carrying @SophixEntry names the real application.
    private Class<? extends Application> findEntry() {
        for (Class<?> nested : getClass().getDeclaredClasses()) {
            SophixEntry entry = nested.getAnnotation(SophixEntry.class);
            if (entry != null) {
                return entry.value();
            }
        }
        throw new IllegalStateException("no nested class with @SophixEntry in " + getClass().getName());
    }
}
