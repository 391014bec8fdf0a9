/*
 * Runs a small HTTP server on a free loopback port and serves the recommendation list with every
 * RECOMMEND_BASE in it replaced by the server's own base address, so the list's links and icon
 * addresses lead back to it. The app is pointed at the server through the recommend.url system
 * property, which the constructor sets once the server is running and stop clears, so each
 * constructed server must be stopped before another test runs.
 */
package tw.melvono.transmoman;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Serves the stand-in recommendation list, stubs/recommend.xml, on a loopback port, with its
 * addresses pointed at this server; /icon.png is the app's icon.
 */
public class RecommendServer {
    private final HttpServer server;

    public RecommendServer(String xmlPath) throws IOException {
        // Port 0 lets the system choose a free port, and the chosen port is read back on the next
        // line to build the base address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The XML and the icon are read once and kept in memory, so every request gets the same
        // bytes.
        byte[] xml = new String(Files.readAllBytes(Paths.get(xmlPath)), StandardCharsets.UTF_8)
                .replace("RECOMMEND_BASE", base).getBytes(StandardCharsets.UTF_8);
        byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
        server.createContext("/", exchange -> {
            // Any path other than /icon.png gets the XML, so the list's own path does not need to
            // match.
            byte[] body = exchange.getRequestURI().getPath().equals("/icon.png") ? icon : xml;
            // The body length is sent up front, so the response is sent with a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The property is set only after start, so the app never gets an address that is not yet
        // serving.
        System.setProperty("recommend.url", base + "/recommend.xml");
    }

    public void stop() {
        // 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
        System.clearProperty("recommend.url");
    }
}
