/*
 * Stand-in servers: small helpers shared by the HTTP handlers in this folder (request body,
 * query and form parameters, answers). Not part of the app.
 */
package com.evtenix.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Exchanges {
    private Exchanges() {}

    /** The request body as UTF-8 text. */
    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The query string's parameters, decoded, in order; a repeated name keeps its last value. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String[] pair : pairs(exchange.getRequestURI().getRawQuery())) {
            values.put(pair[0], pair[1]);
        }
        return values;
    }

    /** The decoded name and value of each pair of "a=1&b=2" (a query string or a form body), in order. */
    public static List<String[]> pairs(String encoded) {
        List<String[]> pairs = new ArrayList<>();
        if (encoded == null || encoded.isEmpty()) {
            return pairs;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            pairs.add(new String[] {URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8)});
        }
        return pairs;
    }

    /** Sends a whole answer and closes the exchange. */
    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json);
    }

    /** A data file of stubs/data (the tests and the start run from the project's root). */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "data", name)), StandardCharsets.UTF_8);
    }
}
