/*
 * Stand-in for the game's servers: the asset-bundle API and its file host (RemoteAssets), the
 * gameplay-recorder upload (recorder.php) and the backend (BackendManager). It listens on this
 * machine only and answers from its folders: the bundle archives it serves (stubs/server/bundles)
 * and the folder where it stores uploads. Every answer is worked out from the request and those
 * files.
 *
 *   java -cp target/classes server.GameServer [port] [bundle folder] [upload folder]
 *
 * (defaults 8080, stubs/server/bundles, target/server-uploads; port 0 takes a free port).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameServer {
    private final HttpServer http;
    private final File bundles;
    private final File uploads;

    public GameServer(int port, File bundles, File uploads) throws IOException {
        this.bundles = bundles;
        this.uploads = uploads;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/bundles"),
                new File(args.length > 2 ? args[2] : "target/server-uploads"));
        server.start();
        System.out.println("game server on " + server.url());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " (" + body.length + " bytes)");
            if (path.endsWith("/getAssetBundle.php")) {
                bundleInfo(exchange, form(new String(body, StandardCharsets.UTF_8)));
            } else if (path.startsWith("/RemoteAssets/") && path.endsWith(".zip")) {
                bundleFile(exchange, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.endsWith("/recorder.php")) {
                upload(exchange, body);
            } else {
                backend(exchange, exchange.getRequestURI().getRawQuery(), body);
            }
        } catch (Exception e) {
            send(exchange, 500, "{\"error\": \"" + e + "\"}");
        }
    }

    /** The bundle named by the request: where to fetch it, its MD5 and size. */
    private void bundleInfo(HttpExchange exchange, Map<String, String> params) throws Exception {
        String name = params.getOrDefault("bundleName", "");
        File file = new File(bundles, new File(name).getName());
        if (name.isEmpty() || !file.isFile()) {
            send(exchange, 404, "{\"error\": \"no bundle " + name + "\"}");
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String url = "http://" + host + "/RemoteAssets/" + params.getOrDefault("packageName", "game") + "/" + file.getName();
        send(exchange, 200, "{\"url\": \"" + url + "\", \"checksum\": \"" + md5(file) + "\", \"filesize\": " + file.length() + "}");
    }

    private void bundleFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(bundles, name);
        if (!file.isFile()) {
            send(exchange, 404, "{\"error\": \"no bundle " + name + "\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /**
     * Stores what the recorder sends: the form's fields and file parts, or the raw body, in a
     * file named after the device and the time it came.
     */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = form(query == null ? "" : query);
        if (type.startsWith("application/x-www-form-urlencoded")) params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        String device = params.getOrDefault("deviceUID", "unknown").replaceAll("[^A-Za-z0-9_.-]", "_");
        uploads.mkdirs();
        File stored = new File(uploads, device + "-" + System.currentTimeMillis() + ".txt");
        Files.write(stored.toPath(), body);
        send(exchange, 200, "{\"stored\": \"" + stored.getName() + "\", \"bytes\": " + body.length + "}");
    }

    /**
     * The backend's answer: the device is no test device, and for each bundle the request names
     * (or, with none named, each one served) the checksum of the archive here.
     */
    private void backend(HttpExchange exchange, String query, byte[] body) throws Exception {
        Map<String, String> params = form(query == null ? "" : query);
        params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        StringBuilder assets = new StringBuilder();
        File[] files = bundles.listFiles();
        String wanted = params.get("bundleName");
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (wanted != null && !("|" + wanted + "|").contains("|" + name + "|")) continue;
                if (assets.length() > 0) assets.append(", ");
                assets.append("\"").append(name).append("\": \"").append(md5(file)).append("\"");
            }
        }
        send(exchange, 200, "{\"isTestDevice\": false, \"remote_asset\": {" + assets + "}}");
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String md5(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            md.update(in.readAllBytes());
        }
        return String.format("%032x", new BigInteger(1, md.digest()));
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
