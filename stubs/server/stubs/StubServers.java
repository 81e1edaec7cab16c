// Stand-in for the app's servers: the frames server (frame list and frame images) and the
// ad-portal service (ad app lists, download counter, ad unit codes over HTTPS), which can't be
// had here. A plain stand-in that builds every answer from the data files in stubs/data.
package stubs;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
    private static final Path DATA = Paths.get("stubs", "data");
    private static final String SERVICE = "http://service.example/prank_adservice/";
    private static final String ADSERVICE = "http://adservice.example/prank_adservice/";
    private static final Pattern FRAME = Pattern.compile("(\\d+)\\.png");
    private static final String STARTED = "stubs.started";
    private static final String COUNTS = "stubs.downloadCounts";

    private StubServers() {
    }

    /** Starts the HTTP (port 80) and HTTPS (port 443) servers on 127.0.0.1, once per JVM. */
    public static synchronized void start() {
        Properties props = System.getProperties();
        synchronized (props) { // shared by every classloader, unlike this class's monitor
            if (props.get(STARTED) != null) return;
            HttpServer http = null;
            HttpsServer https = null;
            try {
                InetAddress lo = InetAddress.getByName("127.0.0.1");
                ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                });
                http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
                http.createContext("/", ex -> handle(ex, false));
                http.setExecutor(pool);
                https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", ex -> handle(ex, true));
                https.setExecutor(pool);
                // The dispatcher threads inherit daemon status from the thread that starts them.
                HttpServer h = http, s = https;
                Thread starter = new Thread(() -> { h.start(); s.start(); }, "stub-server-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
                counts();
                props.put(STARTED, Boolean.TRUE);
            } catch (Exception e) {
                if (http != null) http.stop(0);
                if (https != null) https.stop(0);
                throw new IllegalStateException("stub servers failed to start", e);
            }
        }
    }

    /** How many posts to updatedownloadcount.php the given package made in this JVM. */
    public static int downloadCount(String packageName) {
        return counts().getOrDefault(packageName, 0);
    }

    @SuppressWarnings("unchecked")
    private static ConcurrentMap<String, Integer> counts() {
        return (ConcurrentMap<String, Integer>) System.getProperties()
                .computeIfAbsent(COUNTS, k -> new ConcurrentHashMap<String, Integer>());
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "adcodes.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex, boolean secure) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            boolean get = "GET".equals(ex.getRequestMethod());
            Map<String, String> form = post ? form(new String(body, StandardCharsets.UTF_8)) : Map.of();
            String p = "/prank_adservice/";
            if (secure) {
                if (post && path.equals("/android_data/getadcode.php")) {
                    json(ex, "[" + adCodes() + "]");
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else if (get && path.startsWith(p + "frames/")) {
                image(ex, "frames", path.substring((p + "frames/").length()));
            } else if (get && path.startsWith(p + "icons/")) {
                image(ex, "icons", path.substring((p + "icons/").length()));
            } else if (post && path.equals(p + "get_all_gif_frames.php")) {
                json(ex, frames());
            } else if (post && (path.equals(p + "getad.php") || path.equals(p + "getadexit.php"))) {
                json(ex, apps(form.getOrDefault("packagename", "")));
            } else if (post && path.equals(p + "updatedownloadcount.php")) {
                int n = counts().merge(form.getOrDefault("packagename", ""), 1, Integer::sum);
                send(ex, 200, "text/plain; charset=utf-8", String.valueOf(n).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    /** One entry per frame id whose <id>.png and <id>_hover.png both exist, by numeric id. */
    private static String frames() throws IOException {
        TreeSet<Long> ids = new TreeSet<>();
        try (Stream<Path> files = Files.list(DATA.resolve("frames"))) {
            files.forEach(f -> {
                Matcher m = FRAME.matcher(f.getFileName().toString());
                if (m.matches() && Files.isRegularFile(f.resolveSibling(m.group(1) + "_hover.png"))) {
                    ids.add(Long.parseLong(m.group(1)));
                }
            });
        }
        List<String> out = new ArrayList<>();
        for (long id : ids) {
            out.add("{\"frame_id\":" + id + ",\"image_url\":" + q(SERVICE + "frames/" + id + ".png")
                    + ",\"hover_url\":" + q(SERVICE + "frames/" + id + "_hover.png") + "}");
        }
        return "[" + String.join(",", out) + "]";
    }

    /** Apps from apps.tsv (name, package, icon file), leaving out the asking package. */
    private static String apps(String asker) throws IOException {
        List<String> out = new ArrayList<>();
        for (String[] c : tsv("apps.tsv", 3)) {
            if (c[1].equals(asker)) continue;
            out.add("{\"app_name\":" + q(c[0]) + ",\"package_name\":" + q(c[1])
                    + ",\"app_icon\":" + q(ADSERVICE + "icons/" + c[2]) + "}");
        }
        return "[" + String.join(",", out) + "]";
    }

    private static String adCodes() throws IOException {
        List<String> out = new ArrayList<>();
        for (String[] c : tsv("adcodes.tsv", 2)) out.add(q(c[0]) + ":" + q(c[1]));
        return "{" + String.join(",", out) + "}";
    }

    private static List<String[]> tsv(String name, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8)) {
            String[] c = line.split("\t");
            if (c.length >= columns && !c[0].isBlank()) rows.add(c);
        }
        return rows;
    }

    private static void image(HttpExchange ex, String dir, String name) throws IOException {
        boolean safe = !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..");
        Path f = DATA.resolve(dir).resolve(safe ? name : ".");
        if (safe && Files.isRegularFile(f)) {
            send(ex, 200, "image/png", Files.readAllBytes(f));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange ex, String data) throws IOException {
        String s = "{\"success\":1,\"data\":" + data + "}";
        send(ex, 200, "application/json", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** A JSON string literal, escaping quotes, backslashes and control characters. */
    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }
}
