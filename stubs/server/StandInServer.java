// Stand-in for the app's back ends, which can't be had here: one local HTTP server for the app's
// API (/api, see Api), the realtime database's tree (/tree/, see Tree) and RapidPro (/rapidpro/, see
// RapidPro).
// Alone: mvn -q compile exec:java -Dexec.mainClass=server.StandInServer
// In-process (tests): start(port), stop(), lastCode(number), setStepDelay(millis), records(kind).
package server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** The port of the app's api_url setting, where the app looks for its back ends. */
    public static final int PORT = URI.create(setting("api_url")).getPort();

    static final ObjectMapper JSON = new ObjectMapper();

    // The data lives as long as the JVM: stop() and start() again keep users and calls.
    static final Tree tree = new Tree();
    static final Api api = new Api(tree);
    static final RapidPro rapidPro = new RapidPro();

    private static HttpServer httpServer;
    private static ExecutorService executor;

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("Stand-in server on http://localhost:" + PORT + "/");
    }

    /**
     * Starts listening on the port. Under Robolectric each sandbox has its own copy of this class,
     * so a server another sandbox already runs on the port is taken as started.
     */
    public static synchronized void start(int port) throws IOException {
        if (httpServer != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.createContext("/api/", api);
            server.createContext("/tree/", tree);
            server.createContext("/rapidpro/", rapidPro);
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.start();
            httpServer = server;
        } catch (BindException e) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port
                    + "/tree/.info/connected").openConnection();
            if (connection.getResponseCode() != 200) {
                throw e;
            }
        }
    }

    public static synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            executor.shutdownNow();
            httpServer = null;
        }
    }

    /** The last sign-up code sent by "SMS" to the E.164 number (digits), or null. */
    public static String lastCode(String e164) {
        return codes().get(e164);
    }

    /** Time between a call's states (default 3000 ms, or the system property standin.stepDelay). */
    public static void setStepDelay(long millis) {
        System.setProperty("standin.stepDelay", String.valueOf(millis));
    }

    /**
     * What the server stored of one kind: "rating", "user", "geodata", "claim_prod", "claim_subs",
     * "app_install"; each a map of the request's fields plus "user" (the caller's number).
     */
    public static List<Map<String, String>> records(String kind) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : allRecords()) {
            if (kind.equals(record.get("kind"))) {
                found.add(record);
            }
        }
        return found;
    }

    /** A string of the app's server settings, src/main/res/values/server.xml; null when absent. */
    static String setting(String name) {
        try {
            String settings = new String(Files.readAllBytes(Paths.get("src/main/res/values/server.xml")),
                    StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile("name=\"" + name + "\"[^>]*>([^<]*)<").matcher(settings);
            return matcher.find() ? matcher.group(1) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static long stepDelay() {
        return Long.parseLong(System.getProperty("standin.stepDelay", "3000"));
    }

    static void sendSms(String e164, String code) {
        codes().put(e164, code);
        System.out.println("SMS to +" + e164 + ": your verification code is " + code);
    }

    static void record(Map<String, String> record) {
        allRecords().add(record);
    }

    // Codes and records are kept in JDK types in the system properties, which every Robolectric
    // sandbox shares, so a test sees them whichever sandbox runs the server.
    @SuppressWarnings("unchecked")
    private static Map<String, String> codes() {
        synchronized (System.getProperties()) {
            Object codes = System.getProperties().get("standin.codes");
            if (codes == null) {
                codes = new ConcurrentHashMap<String, String>();
                System.getProperties().put("standin.codes", codes);
            }
            return (Map<String, String>) codes;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> allRecords() {
        synchronized (System.getProperties()) {
            Object records = System.getProperties().get("standin.records");
            if (records == null) {
                records = new CopyOnWriteArrayList<Map<String, String>>();
                System.getProperties().put("standin.records", records);
            }
            return (List<Map<String, String>>) records;
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The request's form fields (application/x-www-form-urlencoded body). */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        return fields(body(exchange));
    }

    /** The fields of a form body or a query string (name=value pairs joined by '&'); none for null. */
    static Map<String, String> fields(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
