/*
 * Stand-in for the closed hot-fix SDK (Sophix), which is not served here: the callback that
 * SophixManager tells how a patch query or load went.
 */
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
