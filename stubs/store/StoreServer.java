/*
 * Stand-in for the app store's web pages, which can't be reached here. A small HTTP server on
 * 127.0.0.1 that builds, from the catalogue file on each request, the pages that MainActivity reads:
 * an app's details, a category's top free list, a search, and the logo image (stubs/logo.png).
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StoreServer {
    static final String CARD = "<div class=\"card no-rationale square-cover apps small\" data-docid=\"%s\"><a href=\"/store/apps/details?id=%1$s\">%s</a></div>\n";
    static final String[] STARS = {"five", "four", "three", "two", "one"};

    /** One line of the catalogue: package, name, category, downloads, five to one star counts, words. */
    static class App {
        String pkg, name, category;
        List<String> words;
        long downloads;
        long[] stars = new long[5];

        App(String[] f) {
            pkg = f[0];
            name = f[1];
            category = f[2];
            downloads = Long.parseLong(f[3]);
            for (int i = 0; i < 5; i++) stars[i] = Long.parseLong(f[4 + i]);
            words = Arrays.asList((name + " " + f[9]).toLowerCase(Locale.ROOT).split("\\W+"));
        }
    }

    final Path catalogue;
    final HttpServer server;

    public StoreServer(Path catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    List<App> apps() throws IOException {
        List<App> apps = new ArrayList<>();
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) apps.add(new App(line.split("\t")));
        }
        return apps;
    }

    static String number(long n) {
        return String.format(Locale.ROOT, "%,d", n).replace(',', ' ');
    }

    static String query(HttpExchange exchange, String key) {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return "";
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<App> apps = apps();
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        if (path.equals("/logo.png")) {
            // Every logo request gets this same image whatever its id, while the real store serves
            // each app's own icon.
            body = Files.readAllBytes(Paths.get("stubs", "logo.png"));
            type = "image/png";
        } else if (path.equals("/store/apps/details")) {
            String id = query(exchange, "id");
            for (App app : apps) {
                if (app.pkg.equals(id)) body = details(app).getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.startsWith("/store/apps/category/") && path.endsWith("/collection/topselling_free")) {
            String category = path.split("/")[4];
            apps.removeIf(app -> !app.category.equals(category));
            apps.sort(Comparator.comparingLong((App app) -> app.downloads).reversed());
            body = cards(apps);
        } else if (path.equals("/store/search")) {
            List<String> terms = Arrays.asList(query(exchange, "q").toLowerCase(Locale.ROOT).split("\\W+"));
            apps.removeIf(app -> score(app, terms) == 0);
            // Results are ordered only by how many query words occur in the app's name and words,
            // then by downloads. The real store's search uses its own relevance ranking, so ranks
            // here need not match it.
            apps.sort(Comparator.comparingLong((App app) -> score(app, terms)).thenComparingLong(app -> app.downloads).reversed());
            body = cards(apps);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        int status = 200;
        if (body == null) {
            status = 404;
            body = "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** How many of the query's terms are among the app's words. */
    static long score(App app, List<String> terms) {
        return terms.stream().filter(term -> !term.isEmpty() && app.words.contains(term)).count();
    }

    static byte[] cards(List<App> apps) {
        StringBuilder html = new StringBuilder("<html><body>\n");
        for (App app : apps) html.append(String.format(CARD, app.pkg, app.name));
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    static String details(App app) {
        StringBuilder html = new StringBuilder("<html><body>\n");
        html.append("<img class=\"cover-image\" src=\"/logo.png?id=").append(app.pkg).append("\">\n");
        html.append("<h1 class=\"id-app-title\">").append(app.name).append("</h1>\n");
        html.append("<a class=\"document-subtitle category\" href=\"/store/apps/category/").append(app.category)
                .append("\"><span itemprop=\"genre\">").append(app.category).append("</span></a>\n");
        html.append("<div itemprop=\"numDownloads\">").append(number(app.downloads)).append("+</div>\n");
        html.append("<span class=\"rating-count\">").append(number(Arrays.stream(app.stars).sum())).append("</span>\n");
        for (int i = 0; i < 5; i++) {
            html.append("<div class=\"rating-bar-container ").append(STARS[i]).append("\"><span class=\"bar-label\">")
                    .append(5 - i).append("</span><span class=\"bar-number\">").append(number(app.stars[i])).append("</span></div>\n");
        }
        return html.append("</body></html>").toString();
    }
}
