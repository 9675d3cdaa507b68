/*
 * Checks how NetworkState.refresh classifies the active connection reported by a shadowed
 * ConnectivityManager. connect installs a connected NetworkInfo of the given type and subtype and
 * refreshes the shared singleton, so each assertion reads the state left by the latest connect.
 */
package com.taobao.sophix.env;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.taobao.sophix.core.SophixContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
    /**
     * The test application, used for the connectivity service and passed to refresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void connect(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Always available and CONNECTED, so only the type and subtype differ between cases.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subType, true, NetworkInfo.State.CONNECTED));
        NetworkState.getInstance().refresh(app);
    }

    @Test
    public void refreshReadsWifiAndTheMobileGenerations() {
        // Sets the shared context before the singleton is used in this test.
        SophixContext.context = app;
        NetworkState state = NetworkState.getInstance();

        // Wi-Fi gives type code 1 and the name WIFI.
        connect(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(1, state.getNetworkType());
        assertEquals("WIFI", state.getNetworkTypeName());

        // The EDGE, UMTS and LTE subtypes map to 2G, 3G and 4G; LTE also gives type code 4.
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", state.getNetworkTypeName());
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals("3G", state.getNetworkTypeName());
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(4, state.getNetworkType());
        assertEquals("4G", state.getNetworkTypeName());
    }

    @Test
    public void noActiveNetworkIsNotConnected() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all, rather than a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(null);

        NetworkState.getInstance().refresh(app);

        // With no network the test expects type 255 and the name UNKNOWN.
        assertEquals(255, NetworkState.getInstance().getNetworkType());
        assertEquals("UNKNOWN", NetworkState.getInstance().getNetworkTypeName());
    }
}
