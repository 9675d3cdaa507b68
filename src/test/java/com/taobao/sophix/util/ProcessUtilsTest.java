/*
 * Checks that isMainProcess reports true for the Application that Robolectric creates for the
 * test, whose process counts as the app's main one.
 */
package com.taobao.sophix.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilsTest {
    @Test
    public void theAppsOwnProcessIsTheMainProcess() {
        assertTrue(ProcessUtils.isMainProcess(RuntimeEnvironment.getApplication()));
    }
}
