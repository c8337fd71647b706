// Stand-in for the school's REST server (not part of the app): a small program on the JDK's
// com.sun.net.httpserver that answers the URL shapes the app builds under
// /Mycp_Restdemo/Service1.svc/ from the records in school-data.json, and serves photos and
// documents on port 8082 under /mycampuz/ and /docs/. Changes that are POSTed are kept in memory.
// Run: java schoolserver.SchoolServer <port>
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class SchoolServer {
    public static final String SERVICE = "/Mycp_Restdemo/Service1.svc/";
    public static final int FILE_PORT = 8082;

    /** One request as the routes see it: the path segments after the route name, the query and the body. */
    public static class Call {
        public final String method;
        public final List<String> args;
        public final Map<String, String> query;
        public final String body;

        Call(String method, List<String> args, Map<String, String> query, String body) {
            this.method = method;
            this.args = args;
            this.query = query;
            this.body = body;
        }

        public String arg(int i) {
            return i < args.size() ? args.get(i) : "";
        }

        /** The body as JSON, or its form fields (a=1&b=2) as a JSON object. */
        public JsonObject json() {
            String b = body.trim();
            if (b.startsWith("{")) return JsonParser.parseString(b).getAsJsonObject();
            JsonObject o = new JsonObject();
            parseForm(b).forEach(o::addProperty);
            return o;
        }
    }

    public interface Route {
        /** Returns a JsonElement, a String or a byte[] to send, or null for 404. */
        Object answer(Call call) throws Exception;
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Route> pages = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    public JsonObject data;

    public SchoolServer() {
        reset();
        LoginRoutes.register(this);
        LibraryRoutes.register(this);
        MyClassRoutes.register(this);
        ShellRoutes.register(this);
        ProfileRoutes.register(this);
        TransportRoutes.register(this);
        NoticeRoutes.register(this);
        GuestRoutes.register(this);
        FeeRoutes.register(this);
        DiaryRoutes.register(this);
        SchedulesRoutes.register(this);
    }

    /** Reloads the records from school-data.json, dropping every change made since. */
    public synchronized void reset() {
        try (InputStream in = SchoolServer.class.getResourceAsStream("school-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.clear();
    }

    /** A route of the REST service: the first path segment after Service1.svc/, any case. */
    public void route(String name, Route r) {
        routes.put(name.toLowerCase(), r);
    }

    /** A page outside the REST service, by its path prefix on the REST port (or a fixed host's). */
    public void page(String prefix, Route r) {
        pages.put(prefix, r);
    }

    /** Stores a file under a path of the file server (e.g. an uploaded photo). */
    public void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public SchoolServer start(int port) throws IOException {
        listen(port, this::serve);
        listen(FILE_PORT, this::serveFile);
        return this;
    }

    /** The host names fixed in the app's code; a hosts file points them at 127.0.0.1. */
    public static final String[] FIXED_HOSTS = {"campus-api.example", "school-portal.example", "school.example",
            "payments.example", "secure.ccavenue.com"};

    /**
     * Answers the fixed hosts as the REST port does (pages by "host/path"): http on port 80 and
     * https on 443 with a self-signed certificate for those names, which this JVM then trusts.
     */
    public SchoolServer listenFixedHosts() throws Exception {
        listen(80, this::serve);
        javax.net.ssl.SSLContext ssl = SelfSigned.context(FIXED_HOSTS);
        com.sun.net.httpserver.HttpsServer s = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        s.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl));
        s.createContext("/", this::serve);
        s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        s.start();
        servers.add(s);
        javax.net.ssl.SSLContext.setDefault(ssl);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return this;
    }

    public void listen(int port, com.sun.net.httpserver.HttpHandler h) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        s.createContext("/", h);
        s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        s.start();
        servers.add(s);
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    public void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            Object out = null;
            if (path.startsWith(SERVICE)) {
                List<String> segs = new ArrayList<>();
                for (String s : path.substring(SERVICE.length()).split("/")) {
                    segs.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
                }
                Route r = routes.get(segs.get(0).toLowerCase());
                if (r != null) {
                    synchronized (this) {
                        out = r.answer(new Call(ex.getRequestMethod(), segs.subList(1, segs.size()), query, body));
                    }
                }
            } else {
                String host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceAll(":\\d+$", "");
                // The longest matching prefix answers (e.g. a receipt page under the library's path).
                Map.Entry<String, Route> best = null;
                for (Map.Entry<String, Route> p : pages.entrySet()) {
                    String key = p.getKey();
                    String target = key.startsWith("/") ? path : host + path;
                    if (target.startsWith(key) && (best == null || key.length() > best.getKey().length())) best = p;
                }
                if (best != null) {
                    String key = best.getKey();
                    String target = key.startsWith("/") ? path : host + path;
                    List<String> rest = new ArrayList<>();
                    for (String s : target.substring(key.length()).split("/")) {
                        if (!s.isEmpty()) rest.add(URLDecoder.decode(s, "UTF-8"));
                    }
                    synchronized (this) {
                        out = best.getValue().answer(new Call(ex.getRequestMethod(), rest, query, body));
                    }
                }
            }
            send(ex, out);
        } catch (Exception e) {
            e.printStackTrace();
            byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").replaceAll("/+", "/");
        byte[] b = files.get(path);
        if (b == null && (path.startsWith("/mycampuz/") || path.startsWith("/docs/"))) {
            String lower = path.toLowerCase();
            if (lower.endsWith(".pdf")) b = pdf(path.substring(path.lastIndexOf('/') + 1));
            else if (lower.matches(".*\\.(png|jpe?g|gif|bmp)$") || !lower.contains(".")) b = png(path);
            else b = ("Document " + path).getBytes(StandardCharsets.UTF_8);
        }
        send(ex, b);
    }

    private static void send(HttpExchange ex, Object out) throws IOException {
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] b;
        if (out instanceof byte[]) {
            b = (byte[]) out;
        } else {
            b = (out instanceof JsonElement ? new Gson().toJson((JsonElement) out) : out.toString())
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", out instanceof JsonElement ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        }
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    public static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    // ---- lookups shared by the routes ----

    public JsonArray list(String key) {
        return data.getAsJsonArray(key);
    }

    /** The records of a list whose field equals the value (as text). */
    public JsonArray where(String key, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(key)) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && f.getAsString().equals(value)) out.add(e);
        }
        return out;
    }

    public JsonObject first(String key, String field, String value) {
        JsonArray a = where(key, field, value);
        return a.size() == 0 ? null : a.get(0).getAsJsonObject();
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The school whose database string (per year) is the one the app sent, as the app encodes it. */
    public JsonObject schoolByDb(String db) {
        for (JsonElement e : list("schools")) {
            for (Map.Entry<String, JsonElement> y : e.getAsJsonObject().getAsJsonObject("dbs").entrySet()) {
                String s = y.getValue().getAsString();
                if (s.equals(db) || s.replace("/", "-").equals(db)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject student(String stuid) {
        return first("students", "stuid", stuid);
    }

    // ---- generated files: a solid-colour PNG per picture, a one-page PDF per document ----

    static byte[] png(String name) {
        int w = 64, h = 64;
        int c = name.hashCode();
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            raw[y * (1 + w * 3)] = 0;
            for (int x = 0; x < w; x++) {
                int p = y * (1 + w * 3) + 1 + x * 3;
                raw[p] = (byte) (0x40 | (c >> 16)); raw[p + 1] = (byte) (0x40 | (c >> 8)); raw[p + 2] = (byte) (0x40 | c);
            }
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(o, "IHDR", ihdr.array());
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            byte[] buf = new byte[raw.length + 64];
            chunk(o, "IDAT", java.util.Arrays.copyOf(buf, d.deflate(buf)));
            chunk(o, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return o.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream o, String type, byte[] d) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(java.nio.ByteBuffer.allocate(4).putInt(d.length).array());
        o.write(t);
        o.write(d);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(d);
        o.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    public static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 40 780 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            at[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) sb.append(String.format("%010d 00000 n \n", a));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new SchoolServer().start(port);
        System.out.println("School server on http://127.0.0.1:" + port + SERVICE + " and files on :" + FILE_PORT);
    }
}
