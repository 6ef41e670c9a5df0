/*
 * Stand-in for the TaxJar API v2 rates call (GET v2/rates?zip=...): checks the
 * "Token token=<key>" header against the seed's _config/taxjar, then answers the ZIP's rates from
 * stubs/data/taxrates.json, with the combined rate summed from its parts. A ZIP the table does not
 * list gets the rate of its state (found from the ZIP's first three digits) with no local parts;
 * a ZIP of no state in the table is not found. Not part of the app.
 */
package com.evtenix.standin;

import static com.evtenix.standin.StandInServer.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaxjarStandIn implements HttpHandler {

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String route = exchange.getRequestMethod() + " " + path.substring("/taxjar".length());
        if (!route.equals("GET /v2/rates")) {
            Exchanges.sendJson(exchange, 404, error(404, "Not Found", "Resource can not be found"));
            return;
        }
        String key = (String) StandInServer.config("taxjar").get("apiKey");
        if (!("Token token=" + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            Exchanges.sendJson(exchange, 401, error(401, "Unauthorized", "Not authorized for route '" + route + "'"));
            return;
        }

        String zip = Exchanges.query(exchange).get("zip");
        Map<String, Object> table = StandInServer.data("taxrates.json");
        Map<String, Object> rates = (Map<String, Object>) table.get(zip);
        String state = state(zip);
        if (rates == null && state != null) {
            for (Object value : table.values()) {
                Map<String, Object> listed = (Map<String, Object>) value;
                if (state.equals(listed.get("state"))) {
                    rates = obj("state", state, "state_rate", listed.get("state_rate"),
                            "county_rate", "0.0", "city_rate", "0.0", "combined_district_rate", "0.0");
                    break;
                }
            }
        }
        if (rates == null) {
            Exchanges.sendJson(exchange, 404, error(404, "Not Found", "No tax rate for zip " + zip));
            return;
        }
        BigDecimal combined = BigDecimal.ZERO;
        for (String part : new String[] {"state_rate", "county_rate", "city_rate", "combined_district_rate"}) {
            combined = combined.add(new BigDecimal((String) rates.get(part)));
        }
        Map<String, Object> rate = new LinkedHashMap<>();
        rate.put("zip", zip);
        rate.putAll(rates);
        rate.put("combined_rate", combined.stripTrailingZeros().toPlainString());
        rate.put("freight_taxable", false);
        Exchanges.sendJson(exchange, 200, StandInServer.GSON.toJson(obj("rate", rate)));
    }

    /** The state of a ZIP code from its first three digits, for the states the table lists. */
    private static String state(String zip) {
        if (zip == null || !zip.matches("\\d{5}")) {
            return null;
        }
        int prefix = Integer.parseInt(zip.substring(0, 3));
        if (prefix >= 206 && prefix <= 219) {
            return "MD";
        } else if (prefix == 200 || (prefix >= 202 && prefix <= 205)) {
            return "DC";
        } else if (prefix == 201 || (prefix >= 220 && prefix <= 246)) {
            return "VA";
        }
        return null;
    }

    private String error(int status, String error, String detail) {
        return StandInServer.GSON.toJson(obj("error", error, "detail", detail, "status", status));
    }
}
