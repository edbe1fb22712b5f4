// A small working replacement of the GPS tracking server's REST API (stubs/server, see README): it
// serves the six calls that the app's WebService makes and computes each reply from a JSON file of
// devices and positions.
package tracking;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a JSON file whose devices array gives id and name and whose positions array is then sorted
 * by fixTime, and serves it over HTTP on the loopback address at a port the system picks, which
 * url() reports until stop(). Each request under /api/ has its query decoded into lists of values
 * per name and goes to reply: /api/positions returns the positions matching both the id and the
 * deviceId parameter, and any other path keeps each known device's positions between from and to
 * and builds a route, events, stops, trips or summary report from them. The events report takes
 * every deviceId value given, the others only the first. An unknown path reaching report throws,
 * which handle sends as 404. Any other runtime error, such as a missing or malformed parameter, is
 * sent as 400 with its message as plain text.
 */
public class TrackingServer {
    private final Gson gson = new Gson();
    private final Map<Long, String> devices = new HashMap<>();
    private final List<JsonObject> positions = new ArrayList<>();
    private final HttpServer http;

    /** Reads the data file and starts serving on a free port of this machine. */
    public TrackingServer(Path data) throws IOException {
        try (Reader reader = Files.newBufferedReader(data)) {
            JsonObject root = gson.fromJson(reader, JsonObject.class);
            for (JsonElement device : root.getAsJsonArray("devices")) {
                devices.put(device.getAsJsonObject().get("id").getAsLong(), device.getAsJsonObject().get("name").getAsString());
            }
            for (JsonElement position : root.getAsJsonArray("positions")) {
                positions.add(position.getAsJsonObject());
            }
        }
        positions.sort(Comparator.comparingLong(TrackingServer::time));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, List<String>> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.computeIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
            body = gson.toJson(reply(exchange.getRequestURI().getPath(), query));
        } catch (RuntimeException e) {
            status = e instanceof UnsupportedOperationException ? 404 : 400;
            body = e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private List<Map<String, Object>> reply(String path, Map<String, List<String>> query) {
        List<Map<String, Object>> reply = new ArrayList<>();
        List<String> ids = query.getOrDefault("deviceId", List.of(""));
        if (path.equals("/api/positions")) {
            long positionId = number(query, "id");
            long deviceId = number(query, "deviceId");
            for (JsonObject p : positions) {
                if (p.get("id").getAsLong() == positionId && p.get("deviceId").getAsLong() == deviceId) {
                    reply.add(position(p));
                }
            }
            return reply;
        }
        long from = instant(query, "from");
        long to = instant(query, "to");
        for (String id : path.equals("/api/reports/events") ? ids : ids.subList(0, 1)) {
            long deviceId = number(Map.of("deviceId", List.of(id)), "deviceId");
            if (!devices.containsKey(deviceId)) {
                continue;
            }
            List<JsonObject> range = new ArrayList<>();
            for (JsonObject p : positions) {
                if (p.get("deviceId").getAsLong() == deviceId && time(p) >= from && time(p) <= to) {
                    range.add(p);
                }
            }
            report(path, deviceId, range, reply);
        }
        return reply;
    }

    private void report(String path, long deviceId, List<JsonObject> range, List<Map<String, Object>> reply) {
        switch (path) {
            case "/api/reports/route":
                range.forEach(p -> reply.add(position(p)));
                break;
            case "/api/reports/events":
                JsonElement ignition = null;
                for (JsonObject p : range) {
                    JsonElement now = attribute(p, "ignition");
                    if (now != null && ignition != null && !now.equals(ignition)) {
                        reply.add(entry("deviceId", deviceId, "positionId", p.get("id").getAsLong(),
                                "type", now.getAsBoolean() ? "ignitionOn" : "ignitionOff"));
                    }
                    ignition = now != null ? now : ignition;
                    if (attribute(p, "alarm") != null) {
                        reply.add(entry("deviceId", deviceId, "positionId", p.get("id").getAsLong(), "type", "alarm"));
                    }
                }
                break;
            case "/api/reports/stops":
            case "/api/reports/trips":
                boolean trips = path.endsWith("trips");
                for (int first = 0; first < range.size(); ) {
                    int last = first;
                    while (last + 1 < range.size() && moving(range.get(last + 1)) == moving(range.get(first))) {
                        last++;
                    }
                    if (trips && moving(range.get(first))) {
                        // Widened by the stationary position just before and just after, where there is one.
                        List<JsonObject> trip = range.subList(Math.max(first - 1, 0), Math.min(last + 2, range.size()));
                        JsonObject start = trip.get(0);
                        JsonObject end = trip.get(trip.size() - 1);
                        reply.add(entry("startTime", text(start, "fixTime"), "endTime", text(end, "fixTime"),
                                "startAddress", text(start, "address"), "endAddress", text(end, "address"),
                                "distance", distance(trip), "averageSpeed", averageSpeed(trip), "maxSpeed", maxSpeed(trip),
                                "duration", time(end) - time(start)));
                    } else if (!trips && !moving(range.get(first)) && last > first) {
                        reply.add(entry("positionId", range.get(first).get("id").getAsLong(),
                                "duration", time(range.get(last)) - time(range.get(first))));
                    }
                    first = last + 1;
                }
                break;
            case "/api/reports/summary":
                long engineHours = 0;
                for (int i = 0; i + 1 < range.size(); i++) {
                    JsonElement ignition1 = attribute(range.get(i), "ignition");
                    if (ignition1 != null && ignition1.getAsBoolean()) {
                        engineHours += time(range.get(i + 1)) - time(range.get(i));
                    }
                }
                reply.add(entry("deviceName", devices.get(deviceId), "distance", distance(range),
                        "averageSpeed", averageSpeed(range), "maxSpeed", maxSpeed(range), "engineHours", engineHours));
                break;
            default:
                throw new UnsupportedOperationException("No such call: " + path);
        }
    }

    /** A position as the route and positions calls send it: speed in knots, the data file's fixTime. */
    private static Map<String, Object> position(JsonObject p) {
        return entry("latitude", p.get("latitude").getAsDouble(), "longitude", p.get("longitude").getAsDouble(),
                "speed", p.get("speed").getAsLong(), "course", p.has("course") ? p.get("course").getAsDouble() : 0,
                "fixTime", text(p, "fixTime"), "address", text(p, "address"),
                "attributes", p.has("attributes") ? p.get("attributes") : new JsonObject());
    }

    private static Map<String, Object> entry(Object... keysAndValues) {
        Map<String, Object> entry = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            entry.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return entry;
    }

    /** Metres along the positions, by great-circle distance between each and the next. */
    private static long distance(List<JsonObject> path) {
        double metres = 0;
        for (int i = 0; i + 1 < path.size(); i++) {
            double lat1 = Math.toRadians(path.get(i).get("latitude").getAsDouble());
            double lat2 = Math.toRadians(path.get(i + 1).get("latitude").getAsDouble());
            double dLng = Math.toRadians(path.get(i + 1).get("longitude").getAsDouble() - path.get(i).get("longitude").getAsDouble());
            double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            metres += 2 * 6371000 * Math.asin(Math.sqrt(a));
        }
        return Math.round(metres);
    }

    private static long averageSpeed(List<JsonObject> path) {
        return Math.round(path.stream().mapToLong(p -> p.get("speed").getAsLong()).average().orElse(0));
    }

    private static long maxSpeed(List<JsonObject> path) {
        return path.stream().mapToLong(p -> p.get("speed").getAsLong()).max().orElse(0);
    }

    private static boolean moving(JsonObject p) {
        return p.get("speed").getAsLong() > 0;
    }

    private static JsonElement attribute(JsonObject p, String name) {
        return p.has("attributes") ? p.getAsJsonObject("attributes").get(name) : null;
    }

    private static String text(JsonObject p, String name) {
        return p.has(name) ? p.get(name).getAsString() : null;
    }

    private static long time(JsonObject p) {
        return OffsetDateTime.parse(text(p, "fixTime")).toInstant().toEpochMilli();
    }

    private static long number(Map<String, List<String>> query, String name) {
        try {
            return Long.parseLong(query.get(name).get(0));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(name + " is missing or not a number");
        }
    }

    private static long instant(Map<String, List<String>> query, String name) {
        try {
            return OffsetDateTime.parse(query.get(name).get(0)).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(name + " is missing or not an ISO-8601 time");
        }
    }
}
