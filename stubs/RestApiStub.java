// Stand-in for the statistics REST API for local runs and tests: `java stubs/RestApiStub.java [port] [data file]` (JDK 17, no dependencies).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers GET /v2/countries/{C}/indicators/{I}?source=&per_page=&page=&format=json&footnote=y&date=S:E|Y&MRNEV=n
 * from a CSV file (indicator,country,year,value,footnote; empty value = null) in the shape
 * [ {paging header}, [ {indicator:{id}, country:{id}, date:"yyyy", value, footnote?}, ... ] ].
 * {C} is "ALL" or ';'-joined country ids, {I} ';'-joined indicator codes. Point the app at it with
 * -Dedstats.api=http://127.0.0.1:PORT/v2.
 */
public class RestApiStub {

    /** The one source the data file holds (config.json "source"). */
    static final String SOURCE = "2";

    record Row(String indicator, String country, int year, String value, String footnote) {}

    static final List<Row> ROWS = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/data.csv");
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(",", 5);
            if (!f[3].isEmpty()) Double.parseDouble(f[3]);
            ROWS.add(new Row(f[0], f[1], Integer.parseInt(f[2]), f[3], f.length > 4 ? f[4] : ""));
        }
        // API order: by indicator, then country, newest year first (MRNEV relies on it).
        ROWS.sort(Comparator.comparing(Row::indicator).thenComparing(Row::country).thenComparing(Row::year, Comparator.reverseOrder()));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/", RestApiStub::handle);
        server.start();
        System.out.println("REST API stand-in: " + ROWS.size() + " rows from " + data
                + ", listening on http://127.0.0.1:" + server.getAddress().getPort() + "/v2");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            // /v2/countries/{C}/indicators/{I}
            String[] p = ex.getRequestURI().getPath().split("/");
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) q.put(kv.substring(0, i).toLowerCase(), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            if (p.length != 6 || !p[2].equalsIgnoreCase("countries") || !p[4].equalsIgnoreCase("indicators")) {
                send(ex, 404, "text/plain", "not found: expected /v2/countries/{C}/indicators/{I}");
                return;
            }
            // Any format other than json gets a 400 here, whereas the real API also answers in XML
            // and uses XML when no format is given.
            if (!"json".equalsIgnoreCase(q.get("format"))) {
                send(ex, 400, "text/plain", "only format=json is served");
                return;
            }
            if (!SOURCE.equals(q.getOrDefault("source", SOURCE))) {
                send(ex, 400, "application/json", "[{\"message\":[{\"id\":\"120\",\"key\":\"Invalid value\",\"value\":\"The provided parameter value is not valid\"}]}]");
                return;
            }
            boolean all = p[3].equalsIgnoreCase("all");
            Set<String> countries = new HashSet<>(Arrays.asList(p[3].toUpperCase().split(";")));
            Set<String> indicators = new HashSet<>(Arrays.asList(p[5].toUpperCase().split(";")));
            int from = Integer.MIN_VALUE, to = Integer.MAX_VALUE;
            String date = q.get("date");
            if (date != null) {
                String[] d = date.split(":");
                from = Integer.parseInt(d[0].trim());
                to = Integer.parseInt(d[d.length - 1].trim());
            }
            int mrnev = Integer.parseInt(q.getOrDefault("mrnev", "0"));
            boolean footnote = "y".equalsIgnoreCase(q.get("footnote"));
            List<Row> hits = new ArrayList<>();
            Map<String, Integer> taken = new HashMap<>();
            for (Row r : ROWS) {
                if (!indicators.contains(r.indicator().toUpperCase()) || !(all || countries.contains(r.country().toUpperCase()))
                        || r.year() < from || r.year() > to) continue;
                if (mrnev > 0) {
                    if (r.value().isEmpty()) continue;
                    if (taken.merge(r.indicator() + "|" + r.country(), 1, Integer::sum) > mrnev) continue;
                }
                hits.add(r);
            }
            int perPage = Math.max(1, Integer.parseInt(q.getOrDefault("per_page", "50")));
            int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
            int pages = Math.max(1, (hits.size() + perPage - 1) / perPage);
            StringBuilder sb = new StringBuilder();
            sb.append("[{\"page\":").append(page).append(",\"pages\":").append(pages).append(",\"per_page\":").append(perPage)
                    .append(",\"total\":").append(hits.size()).append(",\"sourceid\":\"").append(SOURCE).append("\"},[");
            List<Row> slice = hits.subList(Math.min(hits.size(), (page - 1) * perPage), Math.min(hits.size(), page * perPage));
            for (int i = 0; i < slice.size(); i++) {
                Row r = slice.get(i);
                sb.append(i == 0 ? "" : ",").append("{\"indicator\":{\"id\":\"").append(r.indicator())
                        .append("\"},\"country\":{\"id\":\"").append(r.country())
                        .append("\"},\"date\":\"").append(r.year())
                        .append("\",\"value\":").append(r.value().isEmpty() ? "null" : r.value());
                if (footnote) sb.append(",\"footnote\":\"").append(r.footnote().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                sb.append('}');
            }
            sb.append("]]");
            System.out.println(ex.getRequestURI() + " -> " + slice.size() + " rows");
            send(ex, 200, "application/json;charset=utf-8", sb.toString());
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "bad request: " + e);
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
