// Stand-in for the promoted-apps server, which is not served here: it answers the app's list request
// from stubs/promoted/apps.json and serves the images in stubs/promoted/img/. The data folder is
// taken relative to the working directory, which is the project root both for Maven's tests and
// for a java run started there.
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /apps with the form app_id=..&category=.. (or the same in the query) answers the JSON array
 * (app_name, url, app_img) of the apps in apps.json whose app_id and category match; GET
 * /img/NAME serves stubs/promoted/img/NAME.
 */
public class PromotedAppsServer {
    static final File DIR = new File("stubs/promoted");
    // apps.json is an array of flat objects whose values are strings or numbers.
    static final Pattern OBJECT = Pattern.compile("\\{[^}]*\\}");
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

    private final HttpServer server;

    private PromotedAppsServer(HttpServer server) {
        this.server = server;
    }

    public static PromotedAppsServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apps", PromotedAppsServer::apps);
        server.createContext("/img/", exchange -> {
            File file = new File(DIR, "img/" + new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return new PromotedAppsServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    static void apps(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> request = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                request.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String data = new String(Files.readAllBytes(new File(DIR, "apps.json").toPath()),
                StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder("[");
        Matcher object = OBJECT.matcher(data);
        while (object.find()) {
            Map<String, String> app = new HashMap<>();
            Matcher field = FIELD.matcher(object.group());
            while (field.find()) {
                app.put(field.group(1), field.group(2));
            }
            if (unquote(app.get("app_id")).equals(request.get("app_id"))
                    && unquote(app.get("category")).equals(request.get("category"))) {
                out.append(out.length() > 1 ? "," : "").append("{\"app_name\":").append(app.get("app_name"))
                        .append(",\"url\":").append(app.get("url"))
                        .append(",\"app_img\":").append(app.get("app_img")).append('}');
            }
        }
        send(exchange, 200, "application/json", out.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    static String unquote(String value) {
        return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
