/*
 * Checks that setEnvironment picks a host only while none is set, and that setHost sets the host
 * and the scheme together.
 */
package com.taobao.sophix.net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectConfigTest {
    @Test
    public void setEnvironmentPicksAHostAndAHostOnceSetStays() {
        // Clears the static host first, because it is shared and setEnvironment leaves a host that
        // is already set alone.
        ConnectConfig.host = null;

        // Environment 1 without HTTPS gives the pre host over http.
        ConnectConfig.setEnvironment(1, false);
        assertEquals("pre-api.example", ConnectConfig.host);
        assertEquals("http://", ConnectConfig.urlPrefix);
        assertFalse(ConnectConfig.useHttps);

        ConnectConfig.setHost("patch.example", true);
        assertEquals("patch.example", ConnectConfig.host);
        assertEquals("https://", ConnectConfig.urlPrefix);
        assertTrue(ConnectConfig.useHttps);

        // A host is already set, so environment 0 changes neither the host nor the prefix.
        ConnectConfig.setEnvironment(0, false);
        assertEquals("patch.example", ConnectConfig.host);
        assertEquals("https://", ConnectConfig.urlPrefix);
    }
}
