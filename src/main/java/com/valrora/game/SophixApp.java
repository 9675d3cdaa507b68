/*
 * Application that asks the Sophix manager to check for and load a new patch before the normal
 * onCreate runs.
 */
package com.valrora.game;

import android.app.Application;

import com.taobao.sophix.SophixManager;

public class SophixApp extends Application
{
    public SophixApp()
    {

    }

    @Override
    public void onCreate()
    {
        SophixManager.getInstance().queryAndLoadNewPatch();
        super.onCreate();
    }
}
