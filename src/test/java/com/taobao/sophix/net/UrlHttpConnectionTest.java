/*
 * Checks UrlHttpConnection against a running HTTPS server: one request for a static JSON file, its
 * status code, the status line in the header map and the body byte for byte.
 */
package com.taobao.sophix.net;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UrlHttpConnectionTest {
    // The stand-in server is started by the build; wait until its port answers.
    @BeforeClass
    public static void waitForStandIn() throws Exception {
        // Polls for at most 60 seconds; each try allows 1 second to connect, and a failed try
        // waits 200 ms before the next.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket socket = new Socket()) {
                // The host comes from the stub.ip system property, with a loopback default; 443 is
                // the HTTPS port.
                socket.connect(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 1000);
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    // Past the deadline the last connect error is rethrown, which fails the whole
                    // class before any test runs.
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void fetchesAStaticFileFromTheServer() throws Exception {
        UrlHttpConnection connection = new UrlHttpConnection();
        // The calls follow the order open, addHeader, connect, and only then is anything read.
        connection.open("https://forum.example/ggxy/bkgg.json");
        connection.addHeader("Accept", "application/json");
        connection.connect();

        assertEquals(200, connection.getResponseCode());
        // The status line is the field without a name.
        assertTrue(connection.getHeaderFields().get(null).get(0).endsWith("200 OK"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        connection.disconnect();
        // The body must equal the local file under stubs/static byte for byte, so any change of
        // encoding fails the test.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/static/ggxy/bkgg.json")), body.toByteArray());
    }
}
