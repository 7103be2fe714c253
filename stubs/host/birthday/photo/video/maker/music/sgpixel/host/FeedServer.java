/*
 * Stand-in for the app's feeds server, which can't be had here: a small HTTP server on this
 * machine that serves the files under stubs/feed (the promotions and data feeds, and every file
 * they name). The app's two feed links (res/values/strings.xml) point at its port.
 * Run alone: java -cp target/test-classes birthday.photo.video.maker.music.sgpixel.host.FeedServer
 */
package birthday.photo.video.maker.music.sgpixel.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class FeedServer {
    public static final int PORT = 18473;
    public static final Path ROOT = Paths.get("stubs", "feed").toAbsolutePath();
    private static HttpServer server;
    /** Files served with other contents, by path, e.g. a broken feed a test asks for; "" for none. */
    public static final Map<String, String> replacements = new ConcurrentHashMap<>();

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> {
            String replaced = replacements.get(exchange.getRequestURI().getPath().substring(1));
            if ("".equals(replaced)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (replaced != null) {
                byte[] body = replaced.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                return;
            }
            Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String name = file.getFileName().toString();
            String type = name.endsWith(".json") ? "application/json" : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".mp3") ? "audio/mpeg" : "text/html";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream body = exchange.getResponseBody()) {
                Files.copy(file, body);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static String url(String path) {
        return "http://localhost:" + PORT + "/" + path;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Serving " + ROOT + " at " + url(""));
    }
}
