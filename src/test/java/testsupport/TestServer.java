/*
 * Starts an HTTP server on the loopback address as soon as it is constructed. Every path under "/"
 * gets one fixed status and UTF-8 body, and each request body is appended to the caller's list.
 * url builds addresses that point at the server, and close stops it at once.
 */
package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A test's own HTTP server on loopback: every request gets the same status and body, and the
 * request bodies are kept in order.
 */
public final class TestServer implements AutoCloseable {
    private final HttpServer server;

    public TestServer(int port, int status, String body, List<String> received) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] answer = body.getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // An empty body gives a length of 0, which HttpServer sends as a chunked response with
            // no data.
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url(String path) {
        // Reads the port the server is bound to, not the port it was asked for, so a requested
        // port of 0 yields the one the system picked.
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
