package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the servers the app calls and that can't be had here: the Kugou lyric search and
 * download API, the update JSON and the artist portrait CDN. It answers their paths on this
 * machine from the files of one folder:
 * <ul>
 * <li>/search?keyword=K&amp;duration=D: every lyrics/*.lrc whose name holds K (case ignored), as
 * Kugou's JSON list of candidates (id, accesskey; the id is URL-encoded, since the app puts it in the
 * download address as it is, as Kugou's ids need no encoding);</li>
 * <li>/download?id=I&amp;accesskey=A: that .lrc, as Kugou's JSON with the text in Base64 "content";</li>
 * <li>any other path: the file at that path under the folder (update/*.json, portrail/NAME/1.jpg).</li>
 * </ul>
 * Run: {@code java stubs.ReplacementServer PORT FOLDER}; tests start it in process.
 */
public final class ReplacementServer {
    private final File root;
    private HttpServer server;

    public ReplacementServer(File root) {
        this.root = root;
    }

    /** Starts on a free port (or the given one) of the loopback address; returns "http://host:port". */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/search")) {
                send(exchange, 200, "application/json", search(query.getOrDefault("keyword", "")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/download")) {
                File lrc = new File(new File(root, "lyrics"), query.getOrDefault("id", "") + ".lrc");
                if (!lrc.isFile() || !accessKey(lrc.getName()).equals(query.get("accesskey"))) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                String content = Base64.getEncoder().encodeToString(Files.readAllBytes(lrc.toPath()));
                String json = "{\"status\":200,\"fmt\":\"lrc\",\"charset\":\"utf8\",\"content\":\"" + content + "\"}";
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(root, path).getCanonicalFile();
                if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                String type = path.endsWith(".json") ? "application/json" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
                send(exchange, 200, type, Files.readAllBytes(file.toPath()));
            }
        } finally {
            exchange.close();
        }
    }

    private String search(String keyword) {
        StringBuilder json = new StringBuilder("{\"status\":200,\"keyword\":\"").append(keyword.replace("\"", "")).append("\",\"candidates\":[");
        File[] files = new File(root, "lyrics").listFiles();
        boolean first = true;
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".lrc") && !keyword.isEmpty() && name.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                    String id = name.substring(0, name.length() - 4);
                    json.append(first ? "" : ",").append("{\"id\":\"").append(URLEncoder.encode(id, StandardCharsets.UTF_8))
                            .append("\",\"accesskey\":\"").append(accessKey(name)).append("\",\"song\":\"").append(id.replace("\"", "")).append("\"}");
                    first = false;
                }
            }
        }
        return json.append("]}").toString();
    }

    private static String accessKey(String fileName) {
        return Integer.toHexString(fileName.hashCode()).toUpperCase(Locale.ROOT);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(new File(args[1]));
        System.out.println("serving " + args[1] + " at " + server.start(Integer.parseInt(args[0])));
    }
}
