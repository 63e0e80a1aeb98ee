// Stand-in for the portal's servers, which can't be had here: the API of net.UrlService
// (Config.HOUTAI_BASE_URL) and the site www.portal.example, from the folder site/, over plain HTTP.
// The app reaches the API through it as an HTTP proxy (http.proxyHost / http.proxyPort), so
// Config's hosts stay; the app asks for the site over https, which this stand-in does not serve.
// Run: java stubs/portal/PortalServer.java [port] [site folder]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PortalServer {

    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static Path site;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        site = Paths.get(args.length > 1 ? args[1] : "stubs/portal/site").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PortalServer::handle);
        server.start();
        System.out.println("portal stand-in on 127.0.0.1:" + port + ", site " + site);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/web/weChat/wxlogin")) {
            String code = query.get("code");
            if (code == null || code.isEmpty()) {
                json(exchange, "{\"code\":1,\"msg\":\"缺少微信授权code\"}");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                json(exchange, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"accessToken\":\"" + token + "\"}}");
            }
        } else if (path.equals("/web/weChat/valildateToken")) {
            json(exchange, tokens.contains(query.get("accessToken"))
                    ? "{\"code\":0,\"msg\":\"ok\",\"data\":null}"
                    : "{\"code\":99,\"msg\":\"登录已失效,请重新登录\"}");
        } else if (path.startsWith("/zip/")) {
            if (path.equals("/zip/" + siteVersion() + ".zip")) {
                send(exchange, 200, "application/zip", zipSite());
            } else {
                send(exchange, 404, "text/plain", "no such version".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            Path file = site.resolve(path.substring(1)).normalize();
            if (path.equals("/")) {
                file = site.resolve("index.html");
            }
            if (file.startsWith(site) && Files.isRegularFile(file)) {
                String type = Files.probeContentType(file);
                send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The version in the site folder's package.json. */
    private static String siteVersion() throws IOException {
        String content = new String(Files.readAllBytes(site.resolve("package.json")), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]+)\"").matcher(content);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** The site folder zipped as it is served, its files at the zip's root. */
    private static byte[] zipSite() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(site)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(site.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }
}
