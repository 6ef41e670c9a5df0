/*
 * Stand-in for the app's own web back end (the _config/slickV2 URLs): pop-up shop events near a
 * point (stubs/data/events.json, dates counted from today), the web schedule and cancel notices,
 * quote requests and feedback (kept in memory in arrival order, see received), inspection report
 * pages by VIN (stubs/data/reports.json), the terms, privacy and about pages and the map marker.
 * The static map picture of a place is not served: the app's static-map URL (the staticmap.url
 * setting, which keeps the request on this machine) carries a raw '|' in its query, which the JDK
 * HTTP server refuses with 400 before any handler runs, so the layout's placeholder shows.
 * Not part of the app.
 */
package com.evtenix.standin;

import static com.evtenix.standin.StandInServer.list;
import static com.evtenix.standin.StandInServer.obj;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebStandIn implements HttpHandler {

    private static final Map<String, List<String>> RECEIVED = new HashMap<>();

    private static final Map<String, String> PAGES = Map.of(
            "terms", page("Terms of Service", "<p>Services are booked through the app and paid by card when booked. "
                    + "A booking can be cancelled from the app before its time slot starts.</p>"),
            "privacy", page("Privacy Policy", "<p>We keep your name, e-mail address, phone number, ZIP code and your "
                    + "vehicles' details to book and carry out services. We do not sell them.</p>"),
            "about", page("About Us", "<p>Mobile vehicle care: oil changes, detailing, tires and brakes, done where "
                    + "your car is parked or at a pop-up shop near you.</p>"));

    /** The bodies posted under name (schedule, cancel, quote, feedback), oldest first. */
    static List<String> received(String name) {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED.getOrDefault(name, List.of()));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/web/".length()).split("/");
        String name = parts[0];
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && name.equals("events")) {
            events(exchange);
        } else if (method.equals("POST") && List.of("schedule", "cancel", "quote", "feedback").contains(name)) {
            receive(exchange, name);
        } else if (method.equals("GET") && name.equals("report") && parts.length == 2) {
            report(exchange, parts[1].toUpperCase());
        } else if (method.equals("GET") && PAGES.containsKey(name)) {
            Exchanges.send(exchange, 200, "text/html; charset=utf-8", PAGES.get(name));
        } else if (method.equals("GET") && name.equals("marker.png")) {
            Exchanges.send(exchange, 200, "image/png", StandInServer.png(0xD32F2F, 24, 24));
        } else {
            Exchanges.send(exchange, 404, "text/html; charset=utf-8", page("Not Found", "<p>No such page.</p>"));
        }
    }

    /**
     * The events within radius miles of (lat, lon), as the app's SlickEvent list; radius 0 sets no
     * limit (the app's first request, sent when the config loads and before any place is known,
     * is from (0, 0) with radius 0, and it never sends another radius).
     */
    @SuppressWarnings("unchecked")
    private void events(HttpExchange exchange) throws IOException {
        String key = (String) StandInServer.config("slickV2").get("eventsAPIKey");
        if (!("Token token=" + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            Exchanges.sendJson(exchange, 401, "{\"status\":401,\"error\":\"Unauthorized\"}");
            return;
        }
        Map<String, String> query = Exchanges.query(exchange);
        double lat;
        double lon;
        double radius;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
            radius = Double.parseDouble(query.get("radius"));
        } catch (RuntimeException e) {
            Exchanges.sendJson(exchange, 400, "{\"status\":400,\"error\":\"lat, lon and radius are required numbers\"}");
            return;
        }

        List<Object> found = list();
        List<Object> events = StandInServer.GSON.fromJson(Exchanges.data("events.json"), List.class);
        for (Object item : events) {
            Map<String, Object> event = (Map<String, Object>) item;
            double miles = miles(lat, lon, ((Number) event.get("latitude")).doubleValue(), ((Number) event.get("longitude")).doubleValue());
            if (radius == 0 || miles <= radius) {
                String day = LocalDate.now().plusDays(((Number) event.get("daysFromToday")).longValue()).toString();
                found.add(obj("title", event.get("title"), "locationName", event.get("locationName"),
                        "address", event.get("address"), "city", event.get("city"), "state", event.get("state"), "zip", event.get("zip"),
                        "startDate", day + "T" + event.get("start"), "endDate", day + "T" + event.get("end"),
                        "locationId", event.get("locationId"), "packageLevel", event.get("packageLevel")));
            }
        }
        Exchanges.sendJson(exchange, 200, StandInServer.GSON.toJson(found));
    }

    /** Great-circle distance in miles. */
    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Keeps a JSON notice; the app reads "status" 201 in the answer as accepted. */
    private void receive(HttpExchange exchange, String name) throws IOException {
        String body = Exchanges.body(exchange);
        try {
            JsonParser.parseString(body).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            Exchanges.sendJson(exchange, 400, "{\"status\":400,\"error\":\"The body must be a JSON object\"}");
            return;
        }
        int id;
        synchronized (RECEIVED) {
            List<String> bodies = RECEIVED.computeIfAbsent(name, k -> new ArrayList<>());
            bodies.add(body);
            id = bodies.size();
        }
        Exchanges.sendJson(exchange, 201, StandInServer.GSON.toJson(obj("status", 201, "id", id)));
    }

    @SuppressWarnings("unchecked")
    private void report(HttpExchange exchange, String vin) throws IOException {
        Map<String, Object> report = (Map<String, Object>) StandInServer.data("reports.json").get(vin);
        if (report == null) {
            Exchanges.send(exchange, 404, "text/html; charset=utf-8", page("Not Found", "<p>No report for VIN " + vin + ".</p>"));
            return;
        }
        StringBuilder rows = new StringBuilder();
        for (Object item : (List<Object>) report.get("items")) {
            Map<String, Object> row = (Map<String, Object>) item;
            rows.append("<tr><td>").append(row.get("name")).append("</td><td>").append(row.get("status"))
                    .append("</td><td>").append(row.get("note")).append("</td></tr>");
        }
        Exchanges.send(exchange, 200, "text/html; charset=utf-8", page("Inspection Report",
                "<p>VIN " + vin + ", inspected " + report.get("date") + " at " + report.get("odometer") + " miles by "
                        + report.get("technician") + ".</p><table><tr><th>Item</th><th>Status</th><th>Note</th></tr>"
                        + rows + "</table>"));
    }

    private static String page(String title, String html) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>" + html + "</body></html>";
    }
}
