/*
 * Checks that HttpDeleteEntity sends a DELETE request that carries a body. A JDK HttpServer on a
 * loopback port records the method and body it receives. The request goes out through Apache's
 * DefaultHttpClient, and both values are compared after the server has stopped.
 */
package com.zenmebex.android.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;

public class HttpDeleteEntityTest {

    @Test
    public void sendsADeleteThatCarriesABody() throws Exception {
        // An array lets the handler lambda store values that the test reads afterwards.
        final String[] received = new String[2];
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestMethod();
            received[1] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            // Status 204 with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            HttpDeleteEntity delete = new HttpDeleteEntity("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/notes/7");
            delete.setEntity(new StringEntity("{\"path\":\"a/b\"}", ContentType.APPLICATION_JSON));
            new DefaultHttpClient().execute(delete);
        } finally {
            // Stopping in finally frees the port even when the request fails.
            server.stop(0);
        }
        assertEquals("DELETE {\"path\":\"a/b\"}", received[0] + " " + received[1]);
    }
}
