/*
 * Stand-in server: the parts of the Bookeo API (v2) that BookeoHandler calls, mounted at /bookeo/.
 * Products and opening hours come from stubs/data/bookeo.json; the accounts (apiKey, secretKey and
 * their productId per location) from _config/bookeo in stubs/data/seed.json. Free slots are the
 * opening hours less active holds and bookings; holds expire; a booking needs its hold or a free
 * slot; deleting a booking frees its slot. State is kept in memory per process. Not part of the app.
 */
package com.evtenix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class BookeoStandIn implements HttpHandler {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final DateTimeFormatter EVENT = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private static final Map<String, JsonObject> holds = new LinkedHashMap<>();
    private static final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    private static final Random random = new Random();
    private static JsonObject settings;
    private static Map<String, Object> accounts;

    /** A Bookeo error answer. */
    private static final class BookeoError extends Exception {
        final int status;

        BookeoError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One slot of a product's opening hours. */
    private static final class Slot {
        final String eventId;
        final ZonedDateTime start;
        final ZonedDateTime end;

        Slot(String productId, ZonedDateTime start, ZonedDateTime end) {
            this.eventId = productId + "_" + EVENT.format(start);
            this.start = start;
            this.end = end;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        synchronized (BookeoStandIn.class) {
            try {
                String path = exchange.getRequestURI().getPath();
                String[] parts = path.substring(path.indexOf("/bookeo/") + 8).split("/");
                String method = exchange.getRequestMethod();
                Map<String, String> query = Exchanges.query(exchange);
                Set<String> products = authorize(query);
                String route = method + " " + String.join("/", parts);
                if (route.equals("GET settings/products")) {
                    Exchanges.sendJson(exchange, 200, listProducts(products).toString());
                } else if (route.equals("GET availability/slots")) {
                    Exchanges.sendJson(exchange, 200, listSlots(products, query).toString());
                } else if (route.equals("POST holds")) {
                    JsonObject hold = createHold(products, query, body(exchange));
                    exchange.getResponseHeaders().set("Location", "/v2/holds/" + hold.get("id").getAsString());
                    Exchanges.sendJson(exchange, 201, hold.toString());
                } else if (route.equals("POST bookings")) {
                    JsonObject booking = createBooking(products, query, body(exchange));
                    exchange.getResponseHeaders().set("Location", "/v2/bookings/" + booking.get("bookingNumber").getAsString());
                    Exchanges.sendJson(exchange, 201, booking.toString());
                } else if (method.equals("DELETE") && parts.length == 2 && parts[0].equals("bookings")) {
                    cancelBooking(products, parts[1]);
                    Exchanges.send(exchange, 200, "application/json; charset=utf-8", "");
                } else {
                    throw new BookeoError(404, "Resource not found: " + method + " " + path);
                }
            } catch (BookeoError e) {
                JsonObject error = new JsonObject();
                error.addProperty("httpStatus", e.status);
                error.addProperty("message", e.getMessage());
                error.addProperty("errorId", newId("ERR", 10));
                Exchanges.sendJson(exchange, e.status, error.toString());
            }
        }
    }

    // The product ids of the accounts whose apiKey and secretKey match
    @SuppressWarnings("unchecked")
    private static Set<String> authorize(Map<String, String> query) throws BookeoError, IOException {
        if (accounts == null) {
            accounts = StandInServer.config("bookeo");
        }
        Set<String> products = new HashSet<>();
        for (Object location : accounts.values()) {
            Map<String, Object> account = (Map<String, Object>) location;
            if (account.get("apiKey").equals(query.get("apiKey"))
                    && account.get("secretKey").equals(query.get("secretKey"))) {
                products.add((String) account.get("productId"));
            }
        }
        if (products.isEmpty()) {
            throw new BookeoError(401, "Invalid apiKey or secretKey");
        }
        return products;
    }

    private static JsonObject settings() throws IOException {
        if (settings == null) {
            settings = JsonParser.parseString(Exchanges.data("bookeo.json")).getAsJsonObject();
        }
        return settings;
    }

    private static JsonObject product(Set<String> products, String productId) throws BookeoError, IOException {
        JsonObject product = productId == null ? null : settings().getAsJsonObject("products").getAsJsonObject(productId);
        if (product == null || !products.contains(productId)) {
            throw new BookeoError(404, "Product not found: " + productId);
        }
        return product;
    }

    private static JsonObject body(HttpExchange exchange) throws BookeoError, IOException {
        try {
            return JsonParser.parseString(Exchanges.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new BookeoError(400, "The request body is not a JSON object");
        }
    }

    private static JsonObject page(JsonArray data, int total, int perPage) {
        JsonObject info = new JsonObject();
        info.addProperty("totalItems", total);
        info.addProperty("totalPages", Math.max(1, (total + perPage - 1) / perPage));
        // The answer is always page one and carries no pageNavigationToken, so items beyond
        // itemsPerPage cannot be fetched here. Bookeo's paged answers carry a token for asking for
        // later pages.
        info.addProperty("currentPage", 1);
        JsonObject answer = new JsonObject();
        answer.add("info", info);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject listProducts(Set<String> products) throws IOException {
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : settings().getAsJsonObject("products").entrySet()) {
            if (products.contains(entry.getKey())) {
                JsonObject product = new JsonObject();
                product.addProperty("productId", entry.getKey());
                product.addProperty("name", entry.getValue().getAsJsonObject().get("name").getAsString());
                // Every product is reported with the type fixed, whatever bookeo.json holds.
                // Bookeo gives each product its own type.
                product.addProperty("type", "fixed");
                data.add(product);
            }
        }
        return page(data, data.size(), Math.max(1, data.size()));
    }

    // The opening-hours slots of a product on one day
    private static List<Slot> slotsOn(String productId, JsonObject product, LocalDate day) {
        List<Slot> slots = new ArrayList<>();
        Duration length = Duration.ofMinutes(product.get("slotMinutes").getAsInt());
        JsonArray hours = product.getAsJsonObject("hours").getAsJsonArray(day.getDayOfWeek().name());
        if (hours == null) {
            return slots;
        }
        for (JsonElement range : hours) {
            String[] times = range.getAsString().split("-");
            ZonedDateTime start = day.atTime(LocalTime.parse(times[0])).atZone(ZoneId.systemDefault());
            ZonedDateTime close = day.atTime(LocalTime.parse(times[1])).atZone(ZoneId.systemDefault());
            while (!start.plus(length).isAfter(close)) {
                slots.add(new Slot(productId, start, start.plus(length)));
                start = start.plus(length);
            }
        }
        return slots;
    }

    // The slot of an event id, if the product's hours have it
    private static Slot slotOf(String productId, JsonObject product, String eventId) throws BookeoError {
        try {
            LocalDateTime start = LocalDateTime.parse(eventId.substring(eventId.lastIndexOf('_') + 1), EVENT);
            for (Slot slot : slotsOn(productId, product, start.toLocalDate())) {
                if (slot.eventId.equals(eventId)) {
                    return slot;
                }
            }
        } catch (RuntimeException e) {
            // falls through to the error below
        }
        throw new BookeoError(404, "Event not found: " + eventId);
    }

    // Free: in the future, not booked, not held (a hold that is being used does not count)
    private static boolean isFree(Slot slot, String ownHoldId) {
        if (!slot.start.toInstant().isAfter(Instant.now())) {
            return false;
        }
        for (JsonObject booking : bookings.values()) {
            if (!booking.get("canceled").getAsBoolean() && booking.get("eventId").getAsString().equals(slot.eventId)) {
                return false;
            }
        }
        for (Map.Entry<String, JsonObject> hold : holds.entrySet()) {
            if (!hold.getKey().equals(ownHoldId) && hold.getValue().get("eventId").getAsString().equals(slot.eventId)
                    && hold.getValue().get("expiresAt").getAsLong() > System.currentTimeMillis()) {
                return false;
            }
        }
        return true;
    }

    private static ZonedDateTime time(Map<String, String> query, String name) throws BookeoError {
        try {
            return OffsetDateTime.parse(query.get(name), TIME).atZoneSameInstant(ZoneId.systemDefault());
        } catch (DateTimeParseException | NullPointerException e) {
            throw new BookeoError(400, "Invalid or missing " + name + ": " + query.get(name));
        }
    }

    private static JsonObject listSlots(Set<String> products, Map<String, String> query) throws BookeoError, IOException {
        String productId = query.get("productId");
        JsonObject product = product(products, productId);
        ZonedDateTime start = time(query, "startTime");
        ZonedDateTime end = time(query, "endTime");
        if (!end.isAfter(start) || Duration.between(start, end).toDays() > 31) {
            throw new BookeoError(400, "endTime must be after startTime and at most 31 days later");
        }
        int perPage = query.containsKey("itemsPerPage") ? Integer.parseInt(query.get("itemsPerPage")) : 50;
        if (perPage < 1 || perPage > 300) {
            throw new BookeoError(400, "itemsPerPage must be between 1 and 300");
        }

        JsonArray data = new JsonArray();
        int total = 0;
        for (LocalDate day = start.toLocalDate(); !day.isAfter(end.toLocalDate()); day = day.plusDays(1)) {
            for (Slot slot : slotsOn(productId, product, day)) {
                if (slot.start.isBefore(start) || !slot.start.isBefore(end) || !isFree(slot, null)) {
                    continue;
                }
                total++;
                if (data.size() < perPage) {
                    JsonObject json = new JsonObject();
                    json.addProperty("eventId", slot.eventId);
                    json.addProperty("productId", productId);
                    json.addProperty("startTime", TIME.format(slot.start));
                    json.addProperty("endTime", TIME.format(slot.end));
                    // Every free slot offers exactly one seat, so a single booking fills it.
                    // Bookeo reports the seats actually left for the event.
                    json.addProperty("numSeatsAvailable", 1);
                    data.add(json);
                }
            }
        }
        return page(data, total, perPage);
    }

    private static JsonObject createHold(Set<String> products, Map<String, String> query, JsonObject request) throws BookeoError, IOException {
        String productId = request.has("productId") ? request.get("productId").getAsString() : null;
        JsonObject product = product(products, productId);
        if (!request.has("eventId")) {
            throw new BookeoError(400, "eventId is required");
        }
        Slot slot = slotOf(productId, product, request.get("eventId").getAsString());
        // A new hold replaces the caller's previous one
        if (query.containsKey("previousHoldId")) {
            holds.remove(query.get("previousHoldId"));
        }
        if (!isFree(slot, null)) {
            throw new BookeoError(409, "The slot " + slot.eventId + " is no longer available");
        }

        long expiresAt = System.currentTimeMillis() + settings().get("holdSeconds").getAsLong() * 1000;
        JsonObject hold = new JsonObject();
        hold.addProperty("id", newId("HLD", 16));
        hold.addProperty("productId", productId);
        hold.addProperty("eventId", slot.eventId);
        hold.addProperty("expiration", TIME.format(Instant.ofEpochMilli(expiresAt).atZone(ZoneId.systemDefault())));
        JsonObject stored = hold.deepCopy();
        stored.addProperty("expiresAt", expiresAt);
        holds.put(hold.get("id").getAsString(), stored);
        return hold;
    }

    private static JsonObject createBooking(Set<String> products, Map<String, String> query, JsonObject request) throws BookeoError, IOException {
        String productId = request.has("productId") ? request.get("productId").getAsString() : null;
        JsonObject product = product(products, productId);
        if (!request.has("eventId") || !request.has("customer")) {
            throw new BookeoError(400, "eventId and customer are required");
        }
        Slot slot = slotOf(productId, product, request.get("eventId").getAsString());

        // The caller's own hold on this slot lets it book; otherwise the slot must be free
        String holdId = query.get("previousHoldId");
        JsonObject hold = holdId == null ? null : holds.get(holdId);
        boolean held = hold != null && hold.get("eventId").getAsString().equals(slot.eventId)
                && hold.get("expiresAt").getAsLong() > System.currentTimeMillis();
        if (!held && !isFree(slot, holdId)) {
            throw new BookeoError(409, "The slot " + slot.eventId + " is no longer available");
        }
        if (holdId != null) {
            holds.remove(holdId);
        }

        JsonObject booking = new JsonObject();
        booking.addProperty("bookingNumber", newDigits(15));
        booking.addProperty("eventId", slot.eventId);
        booking.addProperty("productId", productId);
        booking.addProperty("productName", product.get("name").getAsString());
        booking.addProperty("startTime", TIME.format(slot.start));
        booking.addProperty("endTime", TIME.format(slot.end));
        booking.add("customer", request.get("customer"));
        if (request.has("participants")) {
            booking.add("participants", request.get("participants"));
        }
        booking.addProperty("canceled", false);
        booking.addProperty("creationTime", TIME.format(ZonedDateTime.now()));
        bookings.put(booking.get("bookingNumber").getAsString(), booking);
        return booking;
    }

    private static void cancelBooking(Set<String> products, String bookingNumber) throws BookeoError {
        JsonObject booking = bookings.get(bookingNumber);
        if (booking == null || !products.contains(booking.get("productId").getAsString())) {
            throw new BookeoError(404, "Booking not found: " + bookingNumber);
        }
        if (booking.get("canceled").getAsBoolean()) {
            throw new BookeoError(400, "Booking " + bookingNumber + " is already canceled");
        }
        booking.addProperty("canceled", true);
        booking.addProperty("cancelationTime", TIME.format(ZonedDateTime.now()));
    }

    private static String newId(String prefix, int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder id = new StringBuilder(prefix);
        for (int i = 0; i < length; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    private static String newDigits(int length) {
        StringBuilder digits = new StringBuilder();
        digits.append(1 + random.nextInt(9));
        while (digits.length() < length) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }
}
