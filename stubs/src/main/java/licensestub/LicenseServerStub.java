/* Stand-in for the licence servers (the token server on localhost:8000 and the licence server on localhost:8080): it always refuses. */
package licensestub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Listens on localhost:8000 and localhost:8080, the addresses the code names, and answers every
 * request with HTTP 403 and a short JSON refusal. No setting changes that.
 */
public final class LicenseServerStub {
    private static final byte[] REFUSAL = "{\"error\":\"licence refused\"}".getBytes(StandardCharsets.UTF_8);

    private LicenseServerStub() {
    }

    public static void main(String[] args) throws IOException {
        for (int port : new int[]{8000, 8080}) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", exchange -> {
                exchange.getRequestBody().readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(403, REFUSAL.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(REFUSAL);
                }
            });
            server.start();
            System.out.println("refusing every request on localhost:" + port);
        }
    }
}
