/*
 * Stand-in for the external KairosDB time-series database that the metric server writes to and
 * queries (JNDI metric/kairosdb/url). It keeps the points it is sent in memory and answers the two
 * REST calls the project makes:
 *   POST /api/v1/datapoints        a JSON array of {name, timestamp, value, tags}; answers 204
 *   POST /api/v1/datapoints/query  {metrics:[{name, tags, aggregators, exclude_tags}], start_absolute |
 *                                  start_relative, end_absolute | end_relative}; answers
 *                                  {queries:[{sample_size, results:[{name, tags, values}]}]}
 * with the sum and gaps aggregators (sampling, align_sampling, align_start_time) and tag filters.
 * Run: java -cp <classpath> stubs.tsdb.TimeSeriesDatabase [port]   (default 8089)
 */
package stubs.tsdb;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimeSeriesDatabase {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** One stored point. */
    record Point(String name, long timestamp, double value, Map<String, String> tags) {
    }

    private final List<Point> points = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public TimeSeriesDatabase(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/v1/datapoints", this::handle);
    }

    public static void main(String[] args) throws IOException {
        TimeSeriesDatabase db = new TimeSeriesDatabase(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        db.start();
        System.out.println("Time-series database stand-in on http://localhost:" + db.getPort() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            // Every request other than POST gets 405, but the real query endpoint also answers GET
            // with the query JSON in a request parameter.
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            JsonNode body;
            try {
                body = JSON.readTree(exchange.getRequestBody());
            } catch (IOException e) {
                error(exchange, e.getMessage());
                return;
            }
            if (path.equals("/api/v1/datapoints")) {
                for (JsonNode p : body.isArray() ? body : JSON.createArrayNode().add(body)) {
                    Map<String, String> tags = new TreeMap<>();
                    p.path("tags").fields().forEachRemaining(t -> tags.put(t.getKey(), t.getValue().asText()));
                    points.add(new Point(p.path("name").asText(), p.path("timestamp").asLong(), p.path("value").asDouble(), tags));
                }
                exchange.sendResponseHeaders(204, -1);
            } else if (path.equals("/api/v1/datapoints/query")) {
                byte[] answer = JSON.writeValueAsBytes(query(body, System.currentTimeMillis()));
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        }
    }

    private static void error(HttpExchange exchange, String message) throws IOException {
        byte[] answer = JSON.writeValueAsBytes(JSON.createObjectNode().set("errors", JSON.createArrayNode().add(message)));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(400, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    ObjectNode query(JsonNode q, long now) {
        long start = q.has("start_absolute") ? q.get("start_absolute").asLong() : now - millis(q.path("start_relative"));
        long end = q.has("end_absolute") ? q.get("end_absolute").asLong()
                : q.has("end_relative") ? now - millis(q.get("end_relative")) : now;
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode queries = answer.putArray("queries");
        for (JsonNode m : q.path("metrics")) {
            List<Point> found = new ArrayList<>();
            for (Point p : points) {
                if (p.name.equals(m.path("name").asText()) && p.timestamp >= start && p.timestamp <= end && matches(p, m.path("tags"))) {
                    found.add(p);
                }
            }
            found.sort((a, b) -> Long.compare(a.timestamp, b.timestamp));
            TreeMap<Long, Double> values = new TreeMap<>();
            for (Point p : found) {
                values.merge(p.timestamp, p.value, Double::sum);
            }
            for (JsonNode aggregator : m.path("aggregators")) {
                values = aggregate(aggregator, values, start, end);
            }
            ObjectNode query = queries.addObject();
            query.put("sample_size", found.size());
            ObjectNode result = query.putArray("results").addObject();
            result.put("name", m.path("name").asText());
            if (!m.path("exclude_tags").asBoolean(false)) {
                Map<String, Set<String>> tags = new TreeMap<>();
                for (Point p : found) {
                    p.tags.forEach((k, v) -> tags.computeIfAbsent(k, x -> new TreeSet<>()).add(v));
                }
                ObjectNode tagsNode = result.putObject("tags");
                tags.forEach((k, v) -> v.forEach(tagsNode.withArray(k)::add));
            }
            ArrayNode valuesNode = result.putArray("values");
            values.forEach((t, v) -> {
                ArrayNode pair = valuesNode.addArray().add(t);
                if (v == null) {
                    pair.addNull();
                } else if (v == Math.rint(v) && !Double.isInfinite(v)) {
                    pair.add(v.longValue());
                } else {
                    pair.add(v);
                }
            });
        }
        return answer;
    }

    /** A point matches when, for every filter tag, its value is one of the listed values. */
    private static boolean matches(Point p, JsonNode filter) {
        for (Iterator<Map.Entry<String, JsonNode>> it = filter.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> tag = it.next();
            boolean any = false;
            for (JsonNode v : tag.getValue().isArray() ? tag.getValue() : JSON.createArrayNode().add(tag.getValue())) {
                any |= v.asText().equals(p.tags.get(tag.getKey()));
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /**
     * sum: the values of each sampling range added up, stamped with the range start. gaps: a null
     * for every range from the query start to its end that holds no value. Ranges start at the query
     * start (align_start_time), at multiples of the sampling (align_sampling) or at the first value.
     */
    private static TreeMap<Long, Double> aggregate(JsonNode aggregator, TreeMap<Long, Double> values, long start, long end) {
        long size = Math.max(1, millis(aggregator.path("sampling")));
        long origin = aggregator.path("align_start_time").asBoolean(false) ? start
                : aggregator.path("align_sampling").asBoolean(false) ? 0 : values.isEmpty() ? start : values.firstKey();
        TreeMap<Long, Double> out = new TreeMap<>();
        switch (aggregator.path("name").asText()) {
        case "sum":
            values.forEach((t, v) -> out.merge(origin + Math.floorDiv(t - origin, size) * size, v == null ? 0 : v,
                    Double::sum));
            return out;
        case "gaps":
            out.putAll(values);
            long first = origin + Math.floorDiv(start - origin, size) * size;
            for (long t = first; t <= end && (t - first) / size < 100_000; t += size) {
                if (t >= start && out.subMap(t, t + size).isEmpty()) {
                    out.put(t, null);
                }
            }
            return out;
        default:
            // Any other aggregator the real database offers, such as avg, min or max, throws here
            // instead of being applied.
            throw new IllegalArgumentException("Unsupported aggregator " + aggregator.path("name").asText());
        }
    }

    /** {value, unit} as milliseconds; value may be a number or a numeric string. */
    private static long millis(JsonNode duration) {
        long value = duration.path("value").asLong();
        switch (duration.path("unit").asText("milliseconds")) {
        case "seconds": return value * 1000L;
        case "minutes": return value * 60_000L;
        case "hours": return value * 3_600_000L;
        case "days": return value * 86_400_000L;
        case "weeks": return value * 7 * 86_400_000L;
        case "months": return value * 30 * 86_400_000L;
        case "years": return value * 365 * 86_400_000L;
        default: return value;
        }
    }
}
