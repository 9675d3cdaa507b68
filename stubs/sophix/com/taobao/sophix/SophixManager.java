/*
 * Stand-in for the closed hot-fix SDK (Sophix), which is not served here. It keeps the settings
 * it is given, and reaches no patch server: a query for a new patch always answers that there is
 * none.
 */
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.core.SophixContext;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.taobao.sophix.util.EnhanceUtils;

public class SophixManager {
    /**
     * The code told to the listener when there is no new patch. A plain value picked for this
     * stand-in; it does not claim to be the closed SDK's number.
     */
    public static final int CODE_NO_NEW_PATCH = 6;

    private static final SophixManager INSTANCE = new SophixManager();

    private String appVersion;
    private String idSecret;
    private String appSecret;
    private String rsaSecret;
    private boolean enableDebug;
    private boolean enableFullLog;
    private PatchLoadStatusListener patchLoadStatusListener;
    private boolean initialized;
    // The listener last told and what it was told, kept so a test can see the answer arrived.
    private PatchLoadStatusListener answeredListener;
    private int answeredCode = -1;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application application) {
        SophixContext.context = application;
        return this;
    }

    public SophixManager setUsingEnhance() {
        EnhanceUtils.forceEnhance();
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setSecretMetaData(String idSecret, String appSecret, String rsaSecret) {
        this.idSecret = idSecret;
        this.appSecret = appSecret;
        this.rsaSecret = rsaSecret;
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
        return this;
    }

    public SophixManager setEnableFullLog() {
        this.enableFullLog = true;
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.patchLoadStatusListener = listener;
        return this;
    }

    public void initialize() {
        initialized = true;
    }

    /**
     * No patch server is reached: the listener is told at once that there is no new patch.
     */
    public void queryAndLoadNewPatch() {
        if (patchLoadStatusListener != null) {
            answeredListener = patchLoadStatusListener;
            answeredCode = CODE_NO_NEW_PATCH;
            patchLoadStatusListener.onLoad(0, CODE_NO_NEW_PATCH, "no new patch", 0);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public PatchLoadStatusListener getPatchLoadStatusStub() {
        return patchLoadStatusListener;
    }

    public PatchLoadStatusListener getAnsweredListener() {
        return answeredListener;
    }

    public int getAnsweredCode() {
        return answeredCode;
    }
}
