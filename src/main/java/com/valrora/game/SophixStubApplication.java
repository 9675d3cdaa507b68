/*
 * Configures and starts the Sophix hot-patch manager while the app's base context is attached, and
 * names SophixApp as the application it loads afterwards.
 */
package com.valrora.game;

import android.content.Context;
import android.support.annotation.Keep;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixStubApplication extends SophixApplication
{
    private final String TAG = "SophixStubApplication";

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so that the package manager and package name used
        // inside are available.
        initSophix();
    }

    private void initSophix()
    {
        // Stays an empty string if the package info lookup throws, since the exception is
        // swallowed.
        String appVersion = new String();
        try
        {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e)
        {
        }
        final SophixManager instance = SophixManager.getInstance();
        instance.setContext(this)
                .setUsingEnhance()
                .setAppVersion(appVersion)
                .setSecretMetaData("YOUR_APP_ID", "YOUR_APP_SECRET","YOUR_RSA_SECRET")
                .setEnableDebug(true)
                .setEnableFullLog()
                .setPatchLoadStatusStub(new PatchLoadListener())
                .initialize();
    }

    @Keep
    @SophixEntry(SophixApp.class)
    static class RealApplicationStub
    {

    }


    class PatchLoadListener implements PatchLoadStatusListener
    {
        /**
         * Load results are received but ignored.
         */
        @Override
        public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion)
        {
        }
    }
}
