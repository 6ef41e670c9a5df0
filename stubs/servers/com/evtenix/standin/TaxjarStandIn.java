/*
 * Stand-in for the TaxJar API v2 rates call (GET v2/rates?zip=...): checks the
 * "Token token=<key>" header against the seed's _config/taxjar, then answers the ZIP's rates from
 * stubs/data/taxrates.json, with the combined rate summed from its parts. Not part of the app.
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
        Map<String, Object> rates = (Map<String, Object>) StandInServer.data("taxrates.json").get(zip);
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

    private String error(int status, String error, String detail) {
        return StandInServer.GSON.toJson(obj("error", error, "detail", detail, "status", status));
    }
}
