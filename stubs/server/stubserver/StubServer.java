/*
 * Stand-in for the app's remote servers: a loopback-only HTTP server that does the real work of
 * the app's remote API (it stores the feedback it receives and answers the update check from a
 * data file it ships), of the speed-test server (ping, download, upload) and of the agreement
 * pages. JDK only (com.sun.net.httpserver), one file; run it with
 *   java stubs/server/stubserver/StubServer.java --port 8787 --data stubs/server/data
 * Tests start it in-process with StubServer.start(0, dataDir, storeDir).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each request by path and method in one handler, which turns any RuntimeException into a
 * 500 reply and closes the exchange afterwards. Feedback posts need non-blank content and
 * contactInformation fields, read by a regex over flat JSON; a missing or blank one gets code 400
 * inside an HTTP 200, while an accepted body is flattened to one line, appended to feedback.jsonl
 * in the store directory and kept in a list that feedback() copies under the same lock. The config
 * endpoint answers with data/update/<configKey>.json, with ${BASE_URL} replaced by this server's
 * own address; an unknown key gives status 0 and a null configValue. Download sends zero bytes, 8
 * MiB by default or the bytes= query value clamped to 0..64 MiB, and upload counts the body up to
 * the same cap. Requests run on four daemon threads of a loopback-bound server, which stop() shuts
 * down.
 */
public final class StubServer {

    private static final long MAX_BYTES = 64L * 1024 * 1024;
    private static final long DEFAULT_DOWNLOAD = 8L * 1024 * 1024;
    private static final int CHUNK = 64 * 1024;
    private static final Pattern CONFIG_KEY = Pattern.compile("[A-Za-z0-9_]+");
    private static final Pattern AGREEMENT_KEY = Pattern.compile("[a-z_]+");
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_][A-Za-z0-9._-]*");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final Path storeDir;
    private final String baseUrl;
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port, Path dataDir, Path storeDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath();
        this.storeDir = storeDir.toAbsolutePath();
        Files.createDirectories(this.storeDir);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        String host = loopback.getHostAddress();
        if (loopback instanceof Inet6Address) {
            host = "[" + host + "]";
        }
        baseUrl = "http://" + host + ":" + server.getAddress().getPort() + "/";
    }

    public static StubServer start(int port, Path dataDir, Path storeDir) {
        try {
            StubServer stub = new StubServer(port, dataDir, storeDir);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start: " + e.getMessage(), e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public List<String> feedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = 8787;
        Path data = Paths.get("stubs/server/data");
        Path store = Paths.get(System.getProperty("java.io.tmpdir"), "wifi-privinor-stub");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--data": data = Paths.get(args[i + 1]); break;
                case "--store": store = Paths.get(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StubServer stub = start(port, data, store);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("stub server at " + stub.baseUrl() + " (data " + stub.dataDir
                + ", store " + stub.storeDir + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/app/feedback") && method.equals("POST")) {
                feedback(exchange);
            } else if (path.equals("/app/config") && method.equals("POST")) {
                config(exchange);
            } else if (path.equals("/speed/ping") && method.equals("GET")) {
                exchange.getResponseHeaders().set("Cache-Control", "no-store");
                send(exchange, 200, "text/plain; charset=utf-8", "pong");
            } else if (path.equals("/speed/download") && method.equals("GET")) {
                download(exchange);
            } else if (path.equals("/speed/upload") && method.equals("POST")) {
                long bytes = drain(exchange.getRequestBody());
                send(exchange, 200, "application/json; charset=utf-8", "{\"bytes\":" + bytes + "}");
            } else if (path.startsWith("/agreement/") && method.equals("GET")) {
                String key = path.substring("/agreement/".length());
                Path file = dataDir.resolve("agreement").resolve(key + ".html");
                if (AGREEMENT_KEY.matcher(key).matches() && Files.isRegularFile(file)) {
                    sendBytes(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found");
                }
            } else if (path.startsWith("/app/download/") && method.equals("GET")) {
                String name = path.substring("/app/download/".length());
                Path file = dataDir.resolve("download").resolve(name);
                if (FILE_NAME.matcher(name).matches() && Files.isRegularFile(file)) {
                    sendBytes(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found");
                }
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", "error");
        } finally {
            exchange.close();
        }
    }

    private void feedback(HttpExchange exchange) throws IOException {
        String body = readBody(exchange.getRequestBody());
        String content = jsonString(body, "content");
        String contact = jsonString(body, "contactInformation");
        if (content == null || content.trim().isEmpty() || contact == null || contact.trim().isEmpty()) {
            send(exchange, 200, "application/json; charset=utf-8",
                    "{\"code\":400,\"message\":\"反馈内容或联系方式为空\",\"data\":null}");
            return;
        }
        String line = body.replace("\r", " ").replace("\n", " ");
        synchronized (feedback) {
            Files.write(storeDir.resolve("feedback.jsonl"),
                    (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            feedback.add(line);
        }
        send(exchange, 200, "application/json; charset=utf-8",
                "{\"code\":200,\"message\":\"ok\",\"data\":\"提交成功\"}");
    }

    private void config(HttpExchange exchange) throws IOException {
        String key = jsonString(readBody(exchange.getRequestBody()), "configKey");
        String data = "{\"status\":0,\"configValue\":null}";
        if (key != null && CONFIG_KEY.matcher(key).matches()) {
            Path file = dataDir.resolve("update").resolve(key + ".json");
            if (Files.isRegularFile(file)) {
                data = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim()
                        .replace("${BASE_URL}", baseUrl);
            }
        }
        send(exchange, 200, "application/json; charset=utf-8",
                "{\"code\":200,\"message\":\"ok\",\"data\":" + data + "}");
    }

    private void download(HttpExchange exchange) throws IOException {
        long bytes = DEFAULT_DOWNLOAD;
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String part : query.split("&")) {
                if (part.startsWith("bytes=")) {
                    try {
                        bytes = Long.parseLong(part.substring("bytes=".length()));
                    } catch (NumberFormatException e) {
                        bytes = DEFAULT_DOWNLOAD;
                    }
                }
            }
        }
        bytes = Math.max(0, Math.min(bytes, MAX_BYTES));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(200, bytes == 0 ? -1 : bytes);
        byte[] zeros = new byte[CHUNK];
        try (OutputStream out = exchange.getResponseBody()) {
            long left = bytes;
            while (left > 0) {
                int n = (int) Math.min(CHUNK, left);
                out.write(zeros, 0, n);
                left -= n;
            }
        }
    }

    private static long drain(InputStream in) throws IOException {
        byte[] buffer = new byte[CHUNK];
        long total = 0;
        int n;
        while (total < MAX_BYTES
                && (n = in.read(buffer, 0, (int) Math.min(buffer.length, MAX_BYTES - total))) != -1) {
            total += n;
        }
        return total;
    }

    private static String readBody(InputStream in) throws IOException {
        byte[] buffer = new byte[CHUNK];
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int n;
        while (out.size() < MAX_BYTES && (n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Value of a top-level string field of a flat JSON object, unescaped; null when absent. */
    private static String jsonString(String json, String field) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(field) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(json);
        if (!m.find()) {
            return null;
        }
        String raw = m.group(1);
        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c != '\\' || i + 1 >= raw.length()) {
                sb.append(c);
                continue;
            }
            char e = raw.charAt(++i);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (i + 4 < raw.length()) {
                        sb.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
                        i += 4;
                    }
                    break;
                default: sb.append(e);
            }
        }
        return sb.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        sendBytes(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
