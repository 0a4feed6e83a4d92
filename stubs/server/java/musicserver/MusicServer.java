/*
 * Stand-in for the app's real music server, which cannot be had. A small working replacement on
 * the JDK's com.sun.net.httpserver: it routes each API path to its handler (Api), keeps its data
 * in memory (Store, seeded from stubs/server/data/seed.json), takes multipart uploads and serves
 * the files it hands out with Range support. Every API call answers HTTP 200 with the app's own
 * codes in the body. The protocol is written down in stubs/server/PROTOCOL.md. Clients connect to
 * a plain socket that hands each request on to the HTTP server (see relay).
 *
 * The chat host stand-in (ChatHost) starts with it.
 *
 * Tests and the start runner call MusicServer.ensureStarted(); standalone:
 *   java -cp <classes> musicserver.MusicServer   (-Dmusicserver.port=8637 -Dmusicserver.chatPort=5222 -Dmusicserver.data=<seed.json>)
 */
package musicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MusicServer {

    /** A handler answers a request with a JSON value (sent as JSON) or a Reply. */
    interface Route {
        Object handle(Req req) throws IOException;
    }

    /** A raw answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** One request: method, decoded path, parameters (query, then form or multipart fields) and file parts. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final List<Multipart.Part> parts = new ArrayList<Multipart.Part>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = decode(ex.getRequestURI().getRawPath());
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String lower = type == null ? "" : type.toLowerCase();
            if (lower.startsWith("multipart/")) {
                for (Multipart.Part part : Multipart.parse(type, body)) {
                    if (part.filename == null) params.put(part.name, part.text());
                    else parts.add(part);
                }
            } else if (lower.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.ISO_8859_1));
            }
        }

        private void form(String text) {
            if (text == null) return;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                params.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        /** A parameter, "" when absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int i(String name, int otherwise) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        boolean flag(String name) {
            String v = p(name);
            return v.equals("1") || v.equalsIgnoreCase("true");
        }
    }

    private static MusicServer instance;

    private final ServerSocket front;
    private final HttpServer http;
    private final ExecutorService threads;
    final Store store;
    final Map<String, Route> routes = new HashMap<String, Route>();

    private MusicServer(int port, Path seed) throws IOException {
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store = new Store(seed, "http://127.0.0.1:" + front.getLocalPort());
        Api.register(this);
        http.createContext("/", this::exchange);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "musicserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(threads);
        http.start();
        new ChatHost(store, threads);
        threads.execute(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    threads.execute(() -> relay(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /**
     * One client connection: its request head is read here, bytes of 0x80 and above in the request
     * line are percent-encoded (the JDK server answers 400 to them before any handler runs, and the
     * older Interactive sends some values unencoded) and "Connection: close" is set, so that each
     * connection carries one request; then the bytes go on to the HTTP server and its answer back.
     */
    private void relay(Socket client) {
        try (Socket c = client; Socket inner = new Socket("127.0.0.1", http.getAddress().getPort())) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            int b, tail = 0;
            while (tail != 0x0D0A0D0A && (b = in.read()) >= 0) {
                raw.write(b);
                tail = tail << 8 | b;
            }
            String head = new String(raw.toByteArray(), StandardCharsets.ISO_8859_1);
            int eol = head.indexOf("\r\n");
            if (eol < 0) return;
            StringBuilder sb = new StringBuilder();
            for (char ch : head.substring(0, eol).toCharArray()) {
                sb.append(ch >= 0x80 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
            }
            for (String line : head.substring(eol + 2).split("\r\n")) {
                if (!line.isEmpty() && !line.toLowerCase().startsWith("connection:")) sb.append("\r\n").append(line);
            }
            inner.getOutputStream().write((sb + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            threads.execute(() -> {
                try {
                    in.transferTo(inner.getOutputStream());
                } catch (IOException e) {
                    // either side has closed
                }
            });
            inner.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // the client or the server has gone
        }
    }

    /** Starts the one server of this JVM (port: system property musicserver.port, default 8637). */
    public static synchronized MusicServer ensureStarted() {
        if (instance == null) {
            try {
                instance = new MusicServer(Integer.getInteger("musicserver.port", 8637), seedFile());
            } catch (IOException e) {
                throw new IllegalStateException("music server stand-in did not start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        System.out.println("Music server stand-in listening at " + ensureStarted().baseUrl());
    }

    public String baseUrl() {
        return store.base;
    }

    /** The seed: system property musicserver.data, else stubs/server/data/seed.json in this or a parent folder. */
    private static Path seedFile() {
        String given = System.getProperty("musicserver.data");
        if (given != null) return Paths.get(given);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path seed = dir.resolve("stubs/server/data/seed.json");
            if (Files.isRegularFile(seed)) return seed;
        }
        throw new IllegalStateException("stubs/server/data/seed.json not found; set -Dmusicserver.data");
    }

    private void exchange(HttpExchange ex) {
        try {
            Req req = new Req(ex);
            Route route = routes.get(req.path);
            if (route == null) {
                serveFile(ex, req.path);
                return;
            }
            Object result;
            synchronized (store) {
                result = route.handle(req);
            }
            Reply reply = result instanceof Reply ? (Reply) result
                    : new Reply(200, "application/json; charset=utf-8", Json.write(result));
            send(ex, reply.status, reply.type, reply.body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    /** Serves a stored file; "Range: bytes=N-" (or N-M) gives 206 with exactly those bytes. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        Store.Blob blob = store.file(path);
        if (blob == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = blob.bytes();
        int from = 0, to = data.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.trim().toLowerCase().startsWith("bytes=")) {
            String[] ends = range.trim().substring(6).split("-", -1);
            try {
                from = Integer.parseInt(ends[0].trim());
                if (ends.length > 1 && !ends[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(ends[1].trim()));
                status = 206;
            } catch (NumberFormatException e) {
                from = 0; // a suffix or malformed range: send the whole file
            }
            if (status == 206 && from >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, blob.type, new byte[0]);
                return;
            }
            if (status == 206) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        part.write(data, from, to - from + 1);
        send(ex, status, blob.type, part.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Percent-decoding that tolerates what the app sends: "+" is a space, a "%" not followed by
     * two hex digits stays, and raw bytes (the request line arrives as ISO-8859-1) are UTF-8.
     */
    static String decode(String s) {
        if (s == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else if (c < 0x100) {
                out.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
