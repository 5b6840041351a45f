package com.orange.P458;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * Test helper: an HTTP server on this machine's loopback that serves the given paths and answers
 * 404 to anything else. It is set as the JVM's HTTP proxy, so the app's fixed URLs reach it.
 */
class LocalHttpServer {
    /** When set, the link drops after each body is sent, before the response ends. */
    static boolean dropLink;

    static HttpServer serve(Map<String, byte[]> files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : dropLink ? 0 : body.length);
            if (body != null && dropLink) {
                exchange.getResponseBody().write(body);
                exchange.getResponseBody().flush();
                throw new IOException("link dropped");
            }
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
