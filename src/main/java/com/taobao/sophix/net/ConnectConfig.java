/*
 * Holds the request host and URL scheme for network calls in static fields that every caller
 * reads. A host comes either from a fixed table chosen by index through setEnvironment or from an
 * explicit value through setHost, and both also set the scheme through applyScheme.
 */
package com.taobao.sophix.net;

import android.text.TextUtils;

import com.taobao.sophix.util.Logger;

public class ConnectConfig {
    /**
     * Indexed by setEnvironment: 0, 1 and 2 pick these entries, and any other index is ignored.
     */
    private static final String[] hosts = new String[]{"api.example", "pre-api.example", "10.101.84.136"};

    /**
     * Kept in step with urlPrefix by applyScheme; both default to HTTPS.
     */
    public static boolean useHttps = true;
    public static String urlPrefix = "https://";

    /**
     * Starts null, and setEnvironment refuses to run once it has a non-empty value.
     */
    public static String host;

    /**
     * @param index    环境索引值
     * @param useHttps 是否使用https
     */
    public static void setEnvironment(int index, boolean useHttps) {
        // Only the first environment selection wins, and setHost can still replace the host
        // afterwards because it has no such check.
        if (!TextUtils.isEmpty(host)) {
            Logger.warn("ConnectConfig", "fail to set env because host is already set");
            return;
        }
        // An out-of-range index leaves both the host and the scheme unchanged.
        if (index >= 0 && index < hosts.length) {
            host = hosts[index];
            applyScheme(useHttps);
        }
    }

    public static void setHost(String serverHost, boolean useHttps) {
        // An empty or null host is ignored, and the scheme is then left as it was.
        if (!TextUtils.isEmpty(serverHost)) {
            host = serverHost;
            applyScheme(useHttps);
            Logger.debug("ConnectConfig", "setHost", "host", serverHost, "https", useHttps);
        }
    }

    private static void applyScheme(boolean useHttps) {
        ConnectConfig.useHttps = useHttps;
        urlPrefix = useHttps ? "https://" : "http://";
    }
}
