/*
 * Stand-in for the promo list server, which can't be had here: a small static file host on
 * 127.0.0.1 that serves the promo list and its icons from stubs/promo-site, and a JVM-wide route
 * that sends the app's promo address (https://promo-apps.example/...) to it. The app keeps its
 * own URL, fetch and parsing.
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public final class PromoServer {

    public static final String PROMO_HOST = "promo-apps.example";
    private static final String PORT_PROPERTY = "promo.server.port";

    private PromoServer() {
    }

    /**
     * Starts the server once per JVM, with its files from the folder named by the system property
     * promo.root (default stubs/promo-site), routes the promo address to it and returns its port.
     */
    public static synchronized int start() throws IOException {
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null) {
            return Integer.parseInt(running);
        }
        final File root = new File(System.getProperty("promo.root", "stubs/promo-site")).getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> serve(root, exchange));
        server.start();
        int port = server.getAddress().getPort();
        route(port);
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        return port;
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                && file.getPath().startsWith(root.getPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        if (found) {
            exchange.getResponseHeaders().set("Content-Type",
                    file.getName().endsWith(".json") ? "application/json" : "image/png");
        }
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** https URLs on the promo host go to the local server; every other https URL as before. */
    private static void route(final int port) throws IOException {
        // made before the factory is set, so it keeps the JVM's own https handler
        final URL jvmHttps = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (PROMO_HOST.equals(url.getHost())) {
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
                return new URL(jvmHttps, url.toExternalForm()).openConnection();
            }
        });
    }
}
