/*
 * Implements the HttpConnection interface on top of the JDK HttpURLConnection. open() must run
 * first, because it creates the single connection every other method works on and sets its
 * timeouts and flags. Checked exceptions from the JDK calls are rethrown unchanged through
 * sneakyThrow, so callers see the original IOException types even though the interface methods
 * declare none.
 */
package com.taobao.sophix.net;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class UrlHttpConnection implements HttpConnection {
    /**
     * Assigned only by open; connect, getResponseCode, getHeaderFields and getInputStream
     * dereference it without a null check.
     */
    private HttpURLConnection connection;

    @Override
    public void open(String url) {
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            // Each timeout is 5000 ms, for connecting and for each read, so a stalled server fails
            // within seconds.
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Redirects are not followed, so a 3xx status and its Location header reach the
            // caller.
            connection.setInstanceFollowRedirects(false);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void addHeader(String field, String newValue) {
        // Headers added before open() are dropped silently.
        if (connection != null) {
            connection.addRequestProperty(field, newValue);
        }
    }

    @Override
    public void connect() {
        try {
            connection.connect();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public int getResponseCode() {
        try {
            return connection.getResponseCode();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public InputStream getInputStream() {
        try {
            return connection.getInputStream();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void disconnect() {
        // Safe to call before open() or more than once.
        if (connection != null) {
            connection.disconnect();
        }

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The generic cast is unchecked and erased, so the original exception leaves as is;
        // callers write "throw sneakyThrow(...)" so the compiler sees the method end there.
        throw (T) throwable;
    }
}
