/*
 * Stand-in server: a plain stand-in for the Stripe billing API (v1, the shapes stripe-java 5.36.0
 * reads), mounted at /stripe/. It does what StripeHandler calls, kept in memory per process:
 * customers with card sources, the product list with SKUs and coupons from stubs/data/stripe.json,
 * and orders priced from those SKUs that stay unpaid. Requests need the secret key of the seed
 * (_config/stripe/apiKey in stubs/data/seed.json) as a Bearer token. Not part of the app.
 */
package com.evtenix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StripeStandIn implements HttpHandler {

    private static final Map<String, JsonObject> customers = new LinkedHashMap<>();
    private static final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private static final Random random = new Random();
    private static JsonObject catalogue;
    private static String apiKey;

    /** A Stripe error answer. */
    private static final class StripeError extends Exception {
        final int status;
        final String type;
        final String code;
        final String param;

        StripeError(int status, String type, String code, String param, String message) {
            super(message);
            this.status = status;
            this.type = type;
            this.code = code;
            this.param = param;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        synchronized (StripeStandIn.class) {
            try {
                authorize(exchange.getRequestHeaders().getFirst("Authorization"));
                String path = exchange.getRequestURI().getPath();
                String[] parts = path.substring(path.indexOf("/v1/") + 4).split("/");
                String method = exchange.getRequestMethod();
                Map<String, Object> params = decode("GET".equals(method) || "DELETE".equals(method)
                        ? exchange.getRequestURI().getRawQuery() : Exchanges.body(exchange));
                Exchanges.sendJson(exchange, 200, route(method, parts, params).toString());
            } catch (StripeError e) {
                JsonObject error = new JsonObject();
                error.addProperty("type", e.type);
                error.addProperty("message", e.getMessage());
                if (e.code != null) {
                    error.addProperty("code", e.code);
                }
                if (e.param != null) {
                    error.addProperty("param", e.param);
                }
                JsonObject answer = new JsonObject();
                answer.add("error", error);
                Exchanges.sendJson(exchange, e.status, answer.toString());
            }
        }
    }

    private static JsonElement route(String method, String[] p, Map<String, Object> params) throws StripeError, IOException {
        String resource = p[0];
        int n = p.length;
        if (resource.equals("customers")) {
            if (n == 1 && method.equals("POST")) {
                return createCustomer(params);
            }
            JsonObject customer = n >= 2 ? customers.get(p[1]) : null;
            if (customer == null) {
                throw missing("customer", n >= 2 ? p[1] : "", "id");
            }
            if (n == 2 && method.equals("GET")) {
                return customer;
            }
            if (n == 2 && method.equals("POST")) {
                return updateCustomer(customer, params);
            }
            if (n == 3 && p[2].equals("sources") && method.equals("POST")) {
                return createCard(customer, params);
            }
            if (n == 4 && p[2].equals("sources")) {
                JsonObject card = findCard(customer, p[3]);
                if (method.equals("GET")) {
                    return card;
                }
                if (method.equals("DELETE")) {
                    return deleteCard(customer, card);
                }
            }
        } else if (resource.equals("products") && n == 1 && method.equals("GET")) {
            return listProducts(params);
        } else if (resource.equals("coupons") && n == 2 && method.equals("GET")) {
            return findCoupon(p[1], "id");
        } else if (resource.equals("orders")) {
            if (n == 1 && method.equals("POST")) {
                return createOrder(params);
            }
            JsonObject order = n == 2 ? orders.get(p[1]) : null;
            if (order == null) {
                throw missing("order", n >= 2 ? p[1] : "", "id");
            }
            if (method.equals("GET")) {
                return order;
            }
            if (method.equals("POST")) {
                return updateOrder(order, params);
            }
        }
        throw new StripeError(404, "invalid_request_error", null, null,
                "Unrecognized request URL (" + method + ": /v1/" + String.join("/", p) + ").");
    }

    // ---- Customers and cards

    private static JsonObject createCustomer(Map<String, Object> params) {
        String id = newId("cus_", 14);
        JsonObject customer = new JsonObject();
        customer.addProperty("id", id);
        customer.addProperty("object", "customer");
        customer.addProperty("account_balance", 0);
        customer.addProperty("created", now());
        customer.add("default_source", null);
        customer.addProperty("delinquent", false);
        customer.addProperty("description", (String) params.get("description"));
        customer.addProperty("email", (String) params.get("email"));
        customer.addProperty("livemode", false);
        customer.add("metadata", metadata(params));
        customer.add("sources", list("/v1/customers/" + id + "/sources", new JsonArray()));
        customer.add("subscriptions", list("/v1/customers/" + id + "/subscriptions", new JsonArray()));
        customers.put(id, customer);
        return customer;
    }

    private static JsonObject updateCustomer(JsonObject customer, Map<String, Object> params) throws StripeError {
        if (params.containsKey("default_source")) {
            String source = (String) params.get("default_source");
            findCard(customer, source);
            customer.addProperty("default_source", source);
        }
        if (params.containsKey("email")) {
            customer.addProperty("email", (String) params.get("email"));
        }
        if (params.containsKey("description")) {
            customer.addProperty("description", (String) params.get("description"));
        }
        if (params.get("metadata") instanceof Map) {
            for (Map.Entry<String, JsonElement> entry : metadata(params).entrySet()) {
                customer.getAsJsonObject("metadata").add(entry.getKey(), entry.getValue());
            }
        }
        return customer;
    }

    private static JsonArray cards(JsonObject customer) {
        return customer.getAsJsonObject("sources").getAsJsonArray("data");
    }

    private static JsonObject findCard(JsonObject customer, String id) throws StripeError {
        for (JsonElement card : cards(customer)) {
            if (card.getAsJsonObject().get("id").getAsString().equals(id)) {
                return card.getAsJsonObject();
            }
        }
        throw missing("source", id, "id");
    }

    @SuppressWarnings("unchecked")
    private static JsonObject createCard(JsonObject customer, Map<String, Object> params) throws StripeError {
        if (!(params.get("source") instanceof Map)) {
            throw new StripeError(400, "invalid_request_error", "parameter_missing", "source", "Missing required param: source.");
        }
        Map<String, Object> source = (Map<String, Object>) params.get("source");
        String number = String.valueOf(source.get("number")).replaceAll("[ -]", "");
        // Any number of 12 to 19 digits that passes the Luhn check is accepted in this stub,
        // whereas Stripe in test mode declines real card numbers and takes only its test cards.
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            throw new StripeError(402, "card_error", "incorrect_number", "number", "Your card number is incorrect.");
        }
        int expMonth = integer(source.get("exp_month"), "exp_month");
        int expYear = integer(source.get("exp_year"), "exp_year");
        if (expMonth < 1 || expMonth > 12) {
            throw new StripeError(402, "card_error", "invalid_expiry_month", "exp_month", "Your card's expiration month is invalid.");
        }
        // Two-digit years are read as 20xx, as Stripe does
        if (expYear < 100) {
            expYear += 2000;
        }

        String customerId = customer.get("id").getAsString();
        JsonObject card = new JsonObject();
        card.addProperty("id", newId("card_", 24));
        card.addProperty("object", "card");
        card.addProperty("address_zip", blankToNull(source.get("address_zip")));
        card.addProperty("address_zip_check", source.get("address_zip") == null || "".equals(source.get("address_zip")) ? null : "unchecked");
        card.addProperty("brand", brand(number));
        // Country is always US, funding always credit and cvc_check always null in this stub,
        // whatever number is given, unlike Stripe, which fills these from the card's issuer and
        // from checking the CVC.
        card.addProperty("country", "US");
        card.addProperty("customer", customerId);
        card.addProperty("cvc_check", (String) null);
        card.addProperty("exp_month", expMonth);
        card.addProperty("exp_year", expYear);
        card.addProperty("fingerprint", Integer.toHexString(number.hashCode()));
        card.addProperty("funding", "credit");
        card.addProperty("last4", number.substring(number.length() - 4));
        card.add("metadata", metadata(params));
        card.addProperty("name", blankToNull(source.get("name")));

        // Newest first; the first card becomes the default source
        JsonArray updated = new JsonArray();
        updated.add(card);
        updated.addAll(cards(customer));
        customer.getAsJsonObject("sources").add("data", updated);
        customer.getAsJsonObject("sources").addProperty("total_count", updated.size());
        if (customer.get("default_source").isJsonNull()) {
            customer.addProperty("default_source", card.get("id").getAsString());
        }
        return card;
    }

    private static JsonObject deleteCard(JsonObject customer, JsonObject card) {
        JsonArray data = cards(customer);
        data.remove(card);
        customer.getAsJsonObject("sources").addProperty("total_count", data.size());
        String id = card.get("id").getAsString();
        // Deleting the default card makes the most recently added one the default
        if (id.equals(customer.get("default_source").isJsonNull() ? null : customer.get("default_source").getAsString())) {
            customer.addProperty("default_source", data.size() > 0 ? data.get(0).getAsJsonObject().get("id").getAsString() : null);
        }
        JsonObject deleted = new JsonObject();
        deleted.addProperty("id", id);
        deleted.addProperty("object", "card");
        deleted.addProperty("deleted", true);
        return deleted;
    }

    private static String brand(String number) {
        int two = Integer.parseInt(number.substring(0, 2));
        int four = Integer.parseInt(number.substring(0, 4));
        if (number.startsWith("4")) {
            return "Visa";
        }
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MasterCard";
        }
        if (two == 34 || two == 37) {
            return "American Express";
        }
        if (number.startsWith("6011") || number.startsWith("65") || (four >= 6440 && four <= 6499)) {
            return "Discover";
        }
        if (two == 35) {
            return "JCB";
        }
        if ((four >= 3000 && four <= 3059) || two == 36 || two == 38) {
            return "Diners Club";
        }
        if (two == 62) {
            return "UnionPay";
        }
        return "Unknown";
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    // ---- Catalogue

    private static JsonObject catalogue() throws IOException {
        if (catalogue == null) {
            catalogue = JsonParser.parseString(Exchanges.data("stripe.json")).getAsJsonObject();
        }
        return catalogue;
    }

    private static JsonObject product(JsonObject source) {
        String id = source.get("id").getAsString();
        boolean active = !source.has("active") || source.get("active").getAsBoolean();
        JsonObject product = new JsonObject();
        product.addProperty("id", id);
        product.addProperty("object", "product");
        product.addProperty("active", active);
        // This stub gives every product, and every SKU and coupon below, the same fixed created
        // value, unlike Stripe, which records the time each object was made.
        product.addProperty("created", 1500000000L);
        product.addProperty("description", source.get("description").getAsString());
        product.addProperty("livemode", false);
        product.add("metadata", source.get("metadata").deepCopy());
        product.addProperty("name", source.get("name").getAsString());
        product.addProperty("shippable", false);
        product.addProperty("type", "good");
        JsonArray attributes = new JsonArray();
        JsonArray skus = new JsonArray();
        for (JsonElement element : source.getAsJsonArray("skus")) {
            JsonObject sku = element.getAsJsonObject().deepCopy();
            sku.addProperty("object", "sku");
            sku.addProperty("active", active);
            sku.addProperty("created", 1500000000L);
            // Currency is always usd and inventory always infinite in this stub, whatever the data
            // file holds for the SKU, unlike Stripe, which keeps each SKU's own currency and
            // inventory settings.
            sku.addProperty("currency", "usd");
            JsonObject inventory = new JsonObject();
            inventory.addProperty("type", "infinite");
            sku.add("inventory", inventory);
            sku.addProperty("livemode", false);
            sku.add("metadata", new JsonObject());
            sku.addProperty("product", id);
            for (String name : sku.getAsJsonObject("attributes").keySet()) {
                if (!attributes.contains(new JsonPrimitive(name))) {
                    attributes.add(name);
                }
            }
            skus.add(sku);
        }
        product.add("attributes", attributes);
        product.add("skus", list("/v1/skus?product=" + id + "&active=true", skus));
        return product;
    }

    private static JsonObject listProducts(Map<String, Object> params) throws StripeError, IOException {
        // Only limit and active are read in this stub, so starting_after and ending_before are
        // ignored and every call returns the first page, unlike Stripe, which pages through the
        // list with them.
        int limit = params.containsKey("limit") ? integer(params.get("limit"), "limit") : 10;
        if (limit < 1 || limit > 100) {
            throw new StripeError(400, "invalid_request_error", "parameter_invalid_integer", "limit", "Invalid integer: " + limit);
        }
        Object active = params.get("active");
        JsonArray data = new JsonArray();
        boolean more = false;
        for (JsonElement element : catalogue().getAsJsonArray("products")) {
            JsonObject product = product(element.getAsJsonObject());
            if (active != null && product.get("active").getAsBoolean() != Boolean.parseBoolean((String) active)) {
                continue;
            }
            if (data.size() == limit) {
                more = true;
                break;
            }
            data.add(product);
        }
        JsonObject list = list("/v1/products", data);
        list.addProperty("has_more", more);
        list.remove("total_count");
        return list;
    }

    private static JsonObject findSku(String id, String param) throws StripeError, IOException {
        for (JsonElement element : catalogue().getAsJsonArray("products")) {
            JsonObject product = product(element.getAsJsonObject());
            for (JsonElement sku : product.getAsJsonObject("skus").getAsJsonArray("data")) {
                if (sku.getAsJsonObject().get("id").getAsString().equals(id)) {
                    JsonObject found = sku.getAsJsonObject();
                    found.addProperty("_name", product.get("name").getAsString());
                    return found;
                }
            }
        }
        throw missing("sku", id, param);
    }

    private static JsonObject findCoupon(String id, String param) throws StripeError, IOException {
        for (JsonElement element : catalogue().getAsJsonArray("coupons")) {
            JsonObject source = element.getAsJsonObject();
            if (source.get("id").getAsString().equals(id)) {
                JsonObject coupon = source.deepCopy();
                coupon.addProperty("object", "coupon");
                coupon.addProperty("created", 1500000000L);
                coupon.addProperty("livemode", false);
                coupon.add("metadata", new JsonObject());
                // times_redeemed is fixed at 0 in this stub however often an order uses the
                // coupon, unlike Stripe, which counts redemptions.
                coupon.addProperty("times_redeemed", 0);
                return coupon;
            }
        }
        throw missing("coupon", id, param);
    }

    // ---- Orders

    @SuppressWarnings("unchecked")
    private static JsonObject createOrder(Map<String, Object> params) throws StripeError, IOException {
        String currency = (String) params.get("currency");
        // Only usd is accepted in this stub, unlike Stripe, which takes orders in other
        // currencies.
        if (!"usd".equals(currency)) {
            throw new StripeError(400, "invalid_request_error", "parameter_invalid", "currency", "Invalid currency: " + currency);
        }
        if (!(params.get("items") instanceof List)) {
            throw new StripeError(400, "invalid_request_error", "parameter_missing", "items", "Missing required param: items.");
        }

        // SKU lines at the SKU's price times the quantity; tax lines as sent
        JsonArray items = new JsonArray();
        JsonArray taxes = new JsonArray();
        long skuTotal = 0;
        List<Object> sent = (List<Object>) params.get("items");
        for (int i = 0; i < sent.size(); i++) {
            Map<String, Object> line = (Map<String, Object>) sent.get(i);
            String type = line.containsKey("type") ? (String) line.get("type") : "sku";
            JsonObject item = new JsonObject();
            item.addProperty("object", "order_item");
            item.addProperty("currency", "usd");
            if (type.equals("sku")) {
                JsonObject sku = findSku((String) line.get("parent"), "items[" + i + "][parent]");
                int quantity = line.containsKey("quantity") ? integer(line.get("quantity"), "items[" + i + "][quantity]") : 1;
                if (quantity < 1) {
                    throw new StripeError(400, "invalid_request_error", "parameter_invalid_integer", "items[" + i + "][quantity]",
                            "This value must be greater than or equal to 1.");
                }
                long amount = (long) sku.get("price").getAsInt() * quantity;
                skuTotal += amount;
                item.addProperty("amount", amount);
                item.addProperty("description", sku.get("_name").getAsString());
                item.addProperty("parent", sku.get("id").getAsString());
                item.addProperty("quantity", quantity);
                item.addProperty("type", "sku");
                items.add(item);
            } else if (type.equals("tax")) {
                item.addProperty("amount", integer(line.get("amount"), "items[" + i + "][amount]"));
                item.addProperty("description", line.containsKey("description") ? (String) line.get("description") : "Taxes");
                item.add("parent", null);
                item.add("quantity", null);
                item.addProperty("type", "tax");
                taxes.add(item);
            } else {
                throw new StripeError(400, "invalid_request_error", "parameter_invalid", "items[" + i + "][type]",
                        "Invalid items[" + i + "][type]: must be one of sku or tax");
            }
        }

        // The coupon's discount on the SKU lines
        long discount = 0;
        if (params.containsKey("coupon")) {
            JsonObject coupon = findCoupon((String) params.get("coupon"), "coupon");
            // Only the data file's valid flag decides here, and nothing of max_redemptions,
            // redeem_by or duration is checked, unlike Stripe, which derives valid from those
            // limits.
            if (!coupon.get("valid").getAsBoolean()) {
                throw new StripeError(400, "invalid_request_error", "coupon_expired", "coupon", "Coupon expired: " + coupon.get("id").getAsString());
            }
            if (coupon.has("percent_off")) {
                discount = Math.round(skuTotal * coupon.get("percent_off").getAsDouble() / 100.0);
            } else {
                discount = Math.min(skuTotal, coupon.get("amount_off").getAsLong());
            }
            JsonObject item = new JsonObject();
            item.addProperty("object", "order_item");
            item.addProperty("amount", -discount);
            item.addProperty("currency", "usd");
            item.addProperty("description", coupon.has("name") ? coupon.get("name").getAsString() : coupon.get("id").getAsString());
            item.addProperty("parent", coupon.get("id").getAsString());
            item.add("quantity", null);
            item.addProperty("type", "discount");
            items.add(item);
        }
        items.addAll(taxes);
        long amount = 0;
        for (JsonElement item : items) {
            amount += item.getAsJsonObject().get("amount").getAsLong();
        }

        String id = newId("or_", 24);
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("object", "order");
        order.addProperty("amount", amount);
        order.addProperty("amount_returned", (Number) null);
        order.add("charge", null);
        order.addProperty("created", now());
        order.addProperty("currency", "usd");
        // The customer id is stored as sent and never looked up in the customers map, unlike
        // Stripe, which answers an unknown customer with a resource_missing error.
        order.addProperty("customer", (String) params.get("customer"));
        order.addProperty("email", (String) params.get("email"));
        order.add("items", items);
        order.addProperty("livemode", false);
        order.add("metadata", metadata(params));
        order.add("returns", list("/v1/order_returns?order=" + id, new JsonArray()));
        if (params.get("shipping") instanceof Map) {
            order.add("shipping", new Gson().toJsonTree(params.get("shipping")));
        }
        // Every order starts as created, and no route in this stub pays one, so charge stays null
        // and status reaches paid only if it already was, unlike Stripe's orders, which had a pay
        // call that charged them.
        order.addProperty("status", "created");
        order.add("status_transitions", new JsonObject());
        order.addProperty("updated", now());
        orders.put(id, order);
        return order;
    }

    private static JsonObject updateOrder(JsonObject order, Map<String, Object> params) throws StripeError {
        if (params.containsKey("status")) {
            String status = (String) params.get("status");
            String current = order.get("status").getAsString();
            boolean allowed = status.equals(current)
                    || (status.equals("canceled") && (current.equals("created") || current.equals("paid")))
                    || (status.equals("fulfilled") && current.equals("paid"));
            if (!allowed) {
                throw new StripeError(400, "invalid_request_error", null, "status",
                        "You cannot update an order with status " + current + " to " + status + ".");
            }
            order.addProperty("status", status);
            order.getAsJsonObject("status_transitions").addProperty(status, now());
        }
        if (params.get("metadata") instanceof Map) {
            for (Map.Entry<String, JsonElement> entry : metadata(params).entrySet()) {
                order.getAsJsonObject("metadata").add(entry.getKey(), entry.getValue());
            }
        }
        order.addProperty("updated", now());
        return order;
    }

    // ---- Helpers

    private static void authorize(String header) throws StripeError, IOException {
        if (apiKey == null) {
            apiKey = (String) StandInServer.config("stripe").get("apiKey");
        }
        if (header == null || !header.startsWith("Bearer ") || header.length() == 7) {
            throw new StripeError(401, "invalid_request_error", null, null,
                    "You did not provide an API key. You need to provide your API key in the Authorization header, using Bearer auth (e.g. 'Authorization: Bearer YOUR_SECRET_KEY').");
        }
        String key = header.substring(7);
        if (!key.equals(apiKey)) {
            String tail = key.length() > 4 ? key.substring(key.length() - 4) : key;
            throw new StripeError(401, "invalid_request_error", "api_key_invalid", null, "Invalid API Key provided: " + "*".repeat(Math.max(0, key.length() - 4)) + tail);
        }
    }

    private static StripeError missing(String what, String id, String param) {
        return new StripeError(404, "invalid_request_error", "resource_missing", param, "No such " + what + ": " + id);
    }

    private static JsonObject list(String url, JsonArray data) {
        JsonObject list = new JsonObject();
        list.addProperty("object", "list");
        list.add("data", data);
        list.addProperty("has_more", false);
        list.addProperty("total_count", data.size());
        list.addProperty("url", url);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static JsonObject metadata(Map<String, Object> params) {
        JsonObject metadata = new JsonObject();
        if (params.get("metadata") instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) params.get("metadata")).entrySet()) {
                metadata.addProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return metadata;
    }

    private static int integer(Object value, String param) throws StripeError {
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new StripeError(400, "invalid_request_error", "parameter_invalid_integer", param, "Invalid integer: " + value);
        }
    }

    private static String blankToNull(Object value) {
        return value == null || "".equals(value) ? null : value.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String newId(String prefix, int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder(prefix);
        for (int i = 0; i < length; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    /**
     * Decodes Stripe's form encoding into maps and lists: a[b]=1 is a map, a[][b]=1&a[][c]=2 is a
     * list of maps (a repeated key starts the next element), a[]=1&a[]=2 a list of values.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> decode(String encoded) {
        Map<String, Object> root = new LinkedHashMap<>();
        for (String[] pair : Exchanges.pairs(encoded)) {
            String name = pair[0];
            String value = pair[1];
            List<String> keys = new ArrayList<>();
            int bracket = name.indexOf('[');
            keys.add(bracket < 0 ? name : name.substring(0, bracket));
            while (bracket >= 0) {
                int close = name.indexOf(']', bracket);
                keys.add(name.substring(bracket + 1, close));
                bracket = name.indexOf('[', close);
            }

            Object container = root;
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                boolean last = i == keys.size() - 1;
                String next = last ? null : keys.get(i + 1);
                Object child;
                if (container instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) container;
                    if (last) {
                        map.put(key, value);
                        break;
                    }
                    child = map.get(key);
                    if (child == null) {
                        child = next.isEmpty() ? new ArrayList<>() : new LinkedHashMap<String, Object>();
                        map.put(key, child);
                    }
                } else {
                    List<Object> list = (List<Object>) container;
                    if (last) {
                        list.add(value);
                        break;
                    }
                    Object tail = list.isEmpty() ? null : list.get(list.size() - 1);
                    if (!(tail instanceof Map) || ((Map<String, Object>) tail).containsKey(next)) {
                        tail = new LinkedHashMap<String, Object>();
                        list.add(tail);
                    }
                    child = tail;
                }
                container = child;
            }
        }
        return root;
    }
}
