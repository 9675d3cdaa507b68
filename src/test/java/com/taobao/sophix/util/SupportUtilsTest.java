/*
 * Checks SupportUtils.isSupported against the model set through ShadowBuild and entries added with
 * addToBlackList.
 */
package com.taobao.sophix.util;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SupportUtilsTest {
    // The black list only grows, so each case uses a model of its own.
    @Test
    public void aBlackListedModelIsUnsupportedOnItsSdkOrOnEverySdkForZero() {
        ShadowBuild.setModel("Model-A");
        assertTrue(SupportUtils.isSupported());
        SupportUtils.addToBlackList("Model-A", Build.VERSION.SDK_INT - 1);
        // An entry for the SDK one below the running one leaves the model supported; only the
        // matching SDK blocks it.
        assertTrue(SupportUtils.isSupported());
        SupportUtils.addToBlackList("Model-A", Build.VERSION.SDK_INT);
        assertFalse(SupportUtils.isSupported());

        ShadowBuild.setModel("Model-B");
        assertTrue(SupportUtils.isSupported());
        // An SDK of 0 blocks the model whatever SDK is running.
        SupportUtils.addToBlackList("Model-B", 0);
        assertFalse(SupportUtils.isSupported());
    }
}
