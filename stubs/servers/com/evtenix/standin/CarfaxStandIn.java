/*
 * Stand-in for the Carfax service-history socket (POST data/1): checks productDataId against the
 * seed's _config/carfax, then answers the VIN's records from stubs/data/histories.json, with the
 * last service of each category worked out from them. An unknown VIN has an empty history.
 * Not part of the app.
 */
package com.evtenix.standin;

import static com.evtenix.standin.StandInServer.list;
import static com.evtenix.standin.StandInServer.obj;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers a POST to data/1 from the VIN's records in the local histories.json file rather than
 * from a live history. Each category keeps the values of the last record that names it, and an
 * unknown VIN gets an empty history with no error.
 */
public class CarfaxStandIn implements HttpHandler {

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/carfax/data/1") || !"POST".equals(exchange.getRequestMethod())) {
            Exchanges.send(exchange, 404, "text/plain", "Not Found");
            return;
        }
        Map<String, Object> request;
        try {
            request = StandInServer.GSON.fromJson(Exchanges.body(exchange), LinkedHashMap.class);
        } catch (JsonParseException e) {
            request = null;
        }
        if (request == null) {
            Exchanges.sendJson(exchange, 200, errors("The request is not valid JSON."));
            return;
        }
        if (!StandInServer.config("carfax").get("apiKey").equals(request.get("productDataId"))) {
            Exchanges.sendJson(exchange, 200, errors("Invalid productDataId."));
            return;
        }

        String vin = String.valueOf(request.get("vin")).toUpperCase();
        List<Object> records = (List<Object>) StandInServer.data("histories.json").get(vin);
        List<Object> displayRecords = list();
        // category name -> the latest service in it (records are oldest first)
        Map<String, Map<String, Object>> categories = new LinkedHashMap<>();
        if (records != null) {
            for (Object item : records) {
                Map<String, Object> record = (Map<String, Object>) item;
                displayRecords.add(obj("type", record.get("type"), "displayDate", record.get("date"),
                        "odometer", record.get("odometer"), "text", record.get("text")));
                List<Object> names = (List<Object>) record.get("categories");
                for (Object name : names == null ? list() : names) {
                    categories.put((String) name, obj("serviceName", name,
                            "dateOfLastService", record.get("date"), "odometerOfLastService", record.get("odometer")));
                }
            }
        }
        Exchanges.sendJson(exchange, 200, StandInServer.GSON.toJson(obj(
                "errorMessages", obj("errors", list()),
                "serviceHistory", obj("vin", vin,
                        "serviceCategories", list(categories.values().toArray()),
                        "displayRecords", displayRecords))));
    }

    private String errors(String message) {
        return StandInServer.GSON.toJson(obj("errorMessages", obj("errors", list(message))));
    }
}
