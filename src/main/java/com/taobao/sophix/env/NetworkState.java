/*
 * Tracks the device's current connection as a numeric type plus a network name, held in one
 * process-wide instance. refresh() is the only path that updates the state: updateState first
 * classifies the link through readNetworkType, then fills ssid and bssid from the Wi-Fi connection
 * info or ssid from the SIM operator, depending on that type. The getters return the last
 * refreshed values, so until refresh() runs they report type 0 and "UNKNOWN". Every system lookup
 * swallows its own failures and falls back to a default instead of throwing.
 */
package com.taobao.sophix.env;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.taobao.sophix.core.SophixContext;

public class NetworkState {
    //0:unknown
    //1:wifi
    //2:2g
    //3:3g
    //4:4g
    //255:notconnect
    private int networkType = 0;
    /**
     * Never left null or empty by updateState, which replaces both with "UNKNOWN"; outside Wi-Fi
     * it holds the SIM operator code instead of a Wi-Fi name.
     */
    private String ssid = "UNKNOWN";
    private String bssid = "UNKNOWN";

    /**
     * Holder idiom: INSTANCE is built the first time getInstance() touches this class, and JVM
     * class initialisation makes that creation happen once even under concurrent calls.
     */
    private static final class InstanceHolder {
        private static final NetworkState INSTANCE = new NetworkState();
    }

    private NetworkState() {
    }

    public static NetworkState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getSsid() {
        return ssid;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void refresh(Context context) {
        // Queries the system services on every call, so callers decide how fresh the cached values
        // are.
        updateState(context);
    }

    public String getNetworkTypeName() {
        String typeName;
        switch (networkType) {
            case 1:
                typeName = "WIFI";
                break;
            case 2:
                typeName = "2G";
                break;
            case 3:
                typeName = "3G";
                break;
            case 4:
                typeName = "4G";
                break;
            // Not connected (255) and unrecognised (0) share one label, so the name alone cannot
            // tell them apart.
            case 255:
            case 0:
            default:
                typeName = "UNKNOWN";
                break;
        }
        return typeName;
    }

    private void updateState(Context context) {
        // The type must be read first because it decides which source fills ssid below.
        networkType = readNetworkType(context);
        switch (networkType) {
            case 1:
                ssid = readSsid(context);
                bssid = readBssid(context);
                break;
            case 2:
            case 3:
            case 4:
                // Mobile links have no SSID, so the operator code, or "0" when it is unavailable,
                // takes its place; bssid is not touched on this path.
                ssid = readOperator(context);
                break;
            default:
                ssid = "UNKNOWN";
                bssid = "UNKNOWN";
                break;
        }
        // readSsid and readBssid can return null, and this check turns a null or empty ssid into
        // "UNKNOWN".
        if (TextUtils.isEmpty(ssid)) {
            ssid = "UNKNOWN";
        }

    }

    private String readOperator(Context context) {
        String result;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = telephonyManager.getSimOperator();
            // An empty operator string counts as a failure and drops through to the same fallback
            // as an exception.
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            // do fallback
        } catch (Throwable e) {
            // do fallback
        }
        result = "0";
        return result;
    }

    private String readSsid(Context context) {
        String ssid = null;
        try {
            // The lookup goes through the shared SophixContext.context rather than the context
            // argument, so that static must already be set.
            WifiManager mWifiManager = (WifiManager) SophixContext.context.getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager != null) {
                WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
                if (mWifiInfo != null) {
                    ssid = mWifiInfo.getSSID();
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        return ssid;
    }

    private String readBssid(Context context) {
        String bssid = null;
        try {
            WifiManager mWifiManager = (WifiManager) SophixContext.context.getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager != null) {
                WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
                if (mWifiInfo != null) {
                    bssid = mWifiInfo.getBSSID();
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        return bssid;
    }

    /**
     * Reports 255 when there is no active network or it is not both available and connected, 1 for
     * Wi-Fi, 2 to 4 for mobile generations and 0 for any other transport or mobile subtype.
     */
    private int readNetworkType(Context context) {
        //0:unknown
        //1:wifi
        //2:2g
        //3:3g
        //4:4g
        //255:notconnect
        int netType = 255;
        // An exception keeps whatever netType held when it was thrown, 255 if it happened before
        // any assignment.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                // A missing connectivity service means the state cannot be determined, hence
                // unknown rather than not connected.
                netType = 0;
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    netType = 255;
                } else {
                    if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            //wifi
                            netType = 1;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            // Example: a mobile link whose subtype is LTE ends as 4, one reporting
                            // HSPA as 3, and a subtype outside these lists as 0.
                            int subType = networkInfo.getSubtype();
                            switch (subType) {
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    netType = 2;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    netType = 4;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    netType = 3;
                                    break;
                                default:
                                    netType = 0;
                                    break;
                            }
                        } else {
                            netType = 0;
                        }
                    } else {
                        netType = 255;
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return netType;
    }
}
