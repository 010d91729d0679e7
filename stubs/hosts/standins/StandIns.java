/*
 * Stand-in servers (the hosts the app talks to cannot be had here): small JDK HTTP(S) servers on
 * this machine. A stand-in registers a handler for a host of the code's URLs; the server of that
 * URL's scheme and port (443, 80, or the URL's own) hands each request to the handler of its Host.
 * The JVM resolves the code's host names to 127.0.0.1 (-Djdk.net.hosts.file) and trusts the
 * stand-ins' certificate (-Djavax.net.ssl.trustStore); make-hosts.sh makes both.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    private static final char[] PASSWORD = "stand-ins".toCharArray();

    private StandIns() {
    }

    /**
     * Host handlers and running servers. They are kept in the system properties, so that the
     * sandboxes of the test runner, each with its own copy of these classes, share one server per
     * port; a later registration of a host replaces the earlier.
     */
    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> shared() {
        Object map = System.getProperties().get("standins.shared");
        if (map == null) {
            map = new ConcurrentHashMap<String, Object>();
            System.getProperties().put("standins.shared", map);
        }
        return (Map<String, Object>) map;
    }

    /** Serves base (e.g. "https://api.roster.example" or "http://host:9091") with the handler. */
    public static synchronized void serve(String base, HttpHandler handler) {
        URI uri = URI.create(base);
        boolean https = "https".equals(uri.getScheme());
        int port = uri.getPort() != -1 ? uri.getPort() : https ? 443 : 80;
        Map<String, Object> shared = shared();
        shared.put("host:" + uri.getHost() + ":" + port, handler);
        if (!shared.containsKey("server:" + port)) {
            shared.put("server:" + port, start(port, https));
        }
    }

    /** The loopback address that the hosts file gives the code's host names. */
    private static String address() throws IOException {
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(System.getProperty("jdk.net.hosts.file")))) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length > 1 && !"localhost".equals(fields[1])) {
                return fields[0];
            }
        }
        throw new IOException("no stand-in address in the hosts file");
    }

    private static Object start(final int port, boolean https) {
        try {
            HttpServer server;
            if (https) {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("standins.keystore"))) {
                    keys.load(in, PASSWORD);
                }
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory.init(keys, PASSWORD);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(factory.getKeyManagers(), null, null);
                HttpsServer secure = HttpsServer.create(new InetSocketAddress(address(), port), 50);
                secure.setHttpsConfigurator(new HttpsConfigurator(tls));
                server = secure;
            } else {
                server = HttpServer.create(new InetSocketAddress(address(), port), 50);
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
                    HttpHandler handler = (HttpHandler) shared().get("host:" + host + ":" + port);
                    try {
                        if (handler == null) {
                            reply(exchange, 404, "text/plain", "no stand-in for " + host);
                        } else {
                            handler.handle(exchange);
                        }
                    } catch (RuntimeException e) {
                        reply(exchange, 500, "text/plain", String.valueOf(e));
                    } finally {
                        exchange.close();
                    }
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server on port " + port, e);
        }
    }

    /** The request's form (POST body) or query parameters. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        String text = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    /** The value of the request's cookie of that name, "" when it has none. */
    public static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
            for (String pair : header.split(";\\s*")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    public static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        reply(exchange, 302, "text/html", "");
    }

    /** An HTML page with that body. */
    public static void page(HttpExchange exchange, String body) throws IOException {
        reply(exchange, 200, "text/html", "<html><body>" + body + "</body></html>");
    }

    public static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
