package com.taobao.sophix.util;

import com.taobao.sophix.core.SophixContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EnhanceUtilsTest {
    @Test
    public void forceEnhanceMarksAPlainAppAsEnhanced() {
        SophixContext.context = RuntimeEnvironment.getApplication();
        // The application start already forced it; go back to what the plain app's detection gives.
        EnhanceUtils.enhanced = false;
        assertFalse(EnhanceUtils.isEnhanced());

        EnhanceUtils.forceEnhance();

        assertTrue(EnhanceUtils.isEnhanced());
    }
}
