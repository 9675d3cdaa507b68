/*
 * One HTTP exchange behind an interface: a caller opens a URL, adds headers, connects, reads the
 * status, headers and body stream, then disconnects.
 */
package com.taobao.sophix.net;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HttpConnection {
    void open(String url);

    void addHeader(String field, String newValue);

    void connect();

    int getResponseCode();

    Map<String, List<String>> getHeaderFields();

    InputStream getInputStream();

    void disconnect();
}
