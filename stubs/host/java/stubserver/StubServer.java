/*
 * Stand-in for the remote services this app calls (the AI service, the chat check and the wslib
 * backend), none of which can be reached here. One small HTTP server on 127.0.0.1 that computes
 * every answer from the request. Started by the README's start command and by the tests.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class StubServer {
    /** JVM-wide: the port of the running server, so tests in any sandbox start it only once. */
    public static final String PORT_PROPERTY = "stubserver.port";

    private StubServer() {}

    /** Starts the server once per JVM (port 0: any free port) and returns its base URL. */
    public static synchronized String ensureStarted(int port) throws IOException {
        String running = System.getProperty(PORT_PROPERTY);
        if (running == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            AiService.register(server, base);
            BackendService.register(server, base);
            server.start();
            running = String.valueOf(server.getAddress().getPort());
            System.setProperty(PORT_PROPERTY, running);
        }
        return "http://127.0.0.1:" + running;
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        System.out.println("stub server: " + ensureStarted(port));
        Thread.currentThread().join();
    }
}
