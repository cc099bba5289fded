package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the sounds server (https://sounds.example/api/v1/sounds/): serves on 127.0.0.1 the
 * catalog of the sound files one folder holds (`<id>_v<version>.wav`) and the files themselves,
 * to requests with its X-API-Key. Point the app at baseUrl() through -Dsounds.server.url.
 */
public final class SoundsServer implements AutoCloseable {
    private static final Pattern FILE = Pattern.compile("(.+)_v(\\d+)\\.wav");
    private final HttpServer server;
    private final File folder;
    private final String apiKey;

    public SoundsServer(File folder, String apiKey) throws IOException {
        this.folder = folder;
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/sounds/", this::handle);
        server.start();
    }

    /** Arguments: the folder and the key. Prints the base URL and serves until stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println(new SoundsServer(new File(args[0]), args[1]).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/sounds/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/v1/sounds/".length());
        File file = new File(folder, name);
        byte[] body;
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))) {
            body = null;
            exchange.sendResponseHeaders(401, -1);
        } else if (name.isEmpty()) {
            StringBuilder json = new StringBuilder("{\"sounds\":[");
            File[] files = folder.listFiles();
            for (File each : files == null ? new File[0] : files) {
                Matcher m = FILE.matcher(each.getName());
                if (m.matches()) {
                    json.append(json.length() > 11 ? "," : "").append("{\"id\":\"").append(m.group(1))
                            .append("\",\"version\":").append(m.group(2)).append('}');
                }
            }
            body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        } else if (!name.contains("/") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            body = null;
            exchange.sendResponseHeaders(404, -1);
        }
        if (body != null) {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
