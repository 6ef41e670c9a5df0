/*
 * Stand-in for the MOTOR vehicle information API (Shared scheme). Checks each request's signature
 * against the keys in the seed's _config/motor, answers the VIN search from stubs/data/vehicles.json,
 * and serves the resources its links lead to: the base vehicle, its attributes (body styles),
 * maintenance schedules, parts, fluids and specifications. Not part of the app.
 */
package com.evtenix.standin;

import static com.evtenix.standin.StandInServer.list;
import static com.evtenix.standin.StandInServer.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MotorStandIn implements HttpHandler {

    private static final String SEARCH = "/v1/Information/Vehicles/Search/ByVIN";
    /** A vehicle's resources: BASE + baseVehicleId + "/Engine/" + engineId [+ "/" + section [+ "/" + item]]. */
    private static final String BASE = "/v1/Information/Vehicles/BaseVehicle/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = Exchanges.query(exchange);
        if (!"GET".equals(exchange.getRequestMethod())) {
            Exchanges.sendJson(exchange, 405, answer(405, "Method Not Allowed", null));
            return;
        }
        if (!signed(path, query, StandInServer.config("motor"))) {
            Exchanges.sendJson(exchange, 401, answer(401, "Unauthorized", null));
            return;
        }

        Map<String, Object> vehicles = StandInServer.data("vehicles.json");
        Object body = null;
        if (path.equals(SEARCH)) {
            String vin = String.valueOf(query.get("VIN")).toUpperCase();
            Map<String, Object> vehicle = section(vehicles, vin);
            body = obj("Vehicles", vehicle == null ? list() : list(searchEntry(vin, vehicle)));
        } else if (path.startsWith(BASE)) {
            String[] parts = path.substring(BASE.length()).split("/");
            for (Object vehicle : vehicles.values()) {
                Map<String, Object> v = cast(vehicle);
                if (parts.length >= 3 && parts[0].equals(v.get("baseVehicleId")) && parts[2].equals(v.get("engineId"))) {
                    body = resource(root(v), v, parts.length > 3 ? parts[3] : "", parts.length > 4 ? parts[4] : "");
                }
            }
        }

        if (body == null) {
            Exchanges.sendJson(exchange, 404, answer(404, "Not Found", null));
        } else {
            Exchanges.sendJson(exchange, 200, answer(200, "OK", body));
        }
    }

    /** ApiKey is the configured one and Sig is Base64(HMAC-SHA256(private key, public key \n GET \n Xdate \n path)). */
    private boolean signed(String path, Map<String, String> query, Map<String, Object> keys) {
        String sig = query.get("Sig");
        String xdate = query.get("Xdate");
        if (sig == null || xdate == null || !String.valueOf(keys.get("apiKey")).equals(query.get("ApiKey"))) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(((String) keys.get("privateKey")).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String message = keys.get("publicKey") + "\nGET\n" + xdate + "\n" + path;
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
            // a "+" sent unencoded arrives as a space; a wrapped Base64 ends in a newline
            return expected.equals(sig.trim().replace(' ', '+'));
        } catch (Exception e) {
            return false;
        }
    }

    private String answer(int status, String text, Object body) {
        return StandInServer.GSON.toJson(obj(
                "Header", obj("Status", text, "StatusCode", status),
                "Body", body));
    }

    private Map<String, Object> searchEntry(String vin, Map<String, Object> v) {
        return obj("VIN", vin,
                "Year", v.get("year"),
                "MakeName", v.get("make"),
                "ModelName", v.get("model"),
                "SubModelName", v.get("trim"),
                "BaseVehicleID", v.get("baseVehicleId"),
                "SubModelID", v.get("subModelId"),
                "EngineID", v.get("engineId"),
                "EngineDescription", v.get("engine"),
                "Links", list(link("BaseVehicleDetails", root(v))));
    }

    private String root(Map<String, Object> v) {
        return BASE + v.get("baseVehicleId") + "/Engine/" + v.get("engineId");
    }

    /** The body of one resource of a vehicle, or null when there is no such resource. */
    private Object resource(String root, Map<String, Object> v, String section, String item) {
        Map<String, Object> oil = section(v, "oil");
        Map<String, Object> tires = section(v, "tires");
        Map<String, Object> wipers = section(v, "wipers");
        Map<String, Object> bodyStyle = section(v, "body");
        switch (section + "/" + item) {
            case "/":
                return obj("BaseVehicleID", v.get("baseVehicleId"), "Year", v.get("year"),
                        "MakeName", v.get("make"), "ModelName", v.get("model"),
                        "Links", list(
                                link("BaseVehicleAttributes", root + "/Attributes"),
                                link("MaintenanceSchedulesSummary", root + "/Maintenance"),
                                link("PartsSummary", root + "/Parts"),
                                link("FluidsSummary", root + "/Fluids"),
                                link("SpecificationsSummary", root + "/Specifications")));
            case "Attributes/":
                // a vehicle whose data has no body style has no attributes resource
                return bodyStyle == null ? null : obj("BodyStyles", list(obj("BodyStyleID", bodyStyle.get("id"),
                        "Type", bodyStyle.get("type"), "DoorCount", bodyStyle.get("doors"))));
            case "Maintenance/":
                return obj("Applications", list(
                        application(root, "Maintenance", "oil-drain-refill", "Engine Oil Drain & Refill", null),
                        application(root, "Maintenance", "oil-filter-rr", "Engine Oil Filter R&R", null)));
            case "Maintenance/oil-drain-refill":
            case "Maintenance/oil-filter-rr":
                return obj("MaintenanceSchedules", list(obj("ApplicationID", item,
                        "Links", list(link("PartsSummary", root + "/Parts"), link("FluidsSummary", root + "/Fluids")),
                        "Items", list(
                                obj("IntervalMile", oil.get("intervalMiles"), "IntervalMonth", oil.get("intervalMonths"), "SevereServiceDescription", "No"),
                                obj("IntervalMile", oil.get("severeMiles"), "IntervalMonth", oil.get("severeMonths"), "SevereServiceDescription", "Yes")))));
            case "Parts/":
                return obj("Applications", list(
                        application(root, "Parts", "oil-filter", "Engine Oil Filter", null),
                        application(root, "Parts", "wiper-left", "Windshield Wiper Blade", "Left"),
                        application(root, "Parts", "wiper-right", "Windshield Wiper Blade", "Right")));
            case "Parts/oil-filter":
                return part(oil.get("filter"));
            case "Parts/wiper-left":
                return part(wipers.get("left"));
            case "Parts/wiper-right":
                return part(wipers.get("right"));
            case "Fluids/":
                return obj("Applications", list(application(root, "Fluids", "engine-oil", "Engine Oil Fluid Type", null)));
            case "Fluids/engine-oil": {
                double quarts = ((Number) oil.get("quarts")).doubleValue();
                return obj("Fluids", list(obj(
                        "Capacities", list(obj("Items", list(
                                obj("UnitOfMeasure", "Quart", "Value", quarts),
                                obj("UnitOfMeasure", "Liter", "Value", Math.round(quarts * 94.6353) / 100.0)))),
                        "Items", list(obj("Viscosity", oil.get("viscosity"), "TradeName", oil.get("name"), "Notes", oil.get("notes"))))));
            }
            case "Specifications/":
                return obj("Applications", list(
                        application(root, "Specifications", "tire-size", "Standard Tire Size", null),
                        application(root, "Specifications", "tire-pressure-front", "Tire Pressure", "Front"),
                        application(root, "Specifications", "tire-pressure-rear", "Tire Pressure", "Rear"),
                        application(root, "Specifications", "oil-life-reset", "Engine Oil Life Indicator Reset", null),
                        application(root, "Specifications", "drain-plug-torque", "Engine Oil Drain Plug Tightening Torque", null)));
            case "Specifications/tire-size":
                return specification(list(obj("Value", tires.get("size"))), list());
            case "Specifications/tire-pressure-front":
                return pressure(tires.get("front"));
            case "Specifications/tire-pressure-rear":
                return pressure(tires.get("rear"));
            case "Specifications/oil-life-reset":
                return specification(list(), list(obj("Data", oil.get("reset"))));
            case "Specifications/drain-plug-torque": {
                double footPounds = Double.parseDouble((String) oil.get("plugTorque"));
                return specification(list(
                        obj("Value", oil.get("plugTorque"), "UnitOfMeasure", "Foot-pound"),
                        obj("Value", String.valueOf(Math.round(footPounds * 1.35582)), "UnitOfMeasure", "Newton meter")), list());
            }
            default:
                return null;
        }
    }

    private Map<String, Object> application(String root, String section, String id, String name, String position) {
        Map<String, Object> application = obj("ApplicationID", id, "DisplayName", name,
                "Links", list(link("Self", root + "/" + section + "/" + id)));
        if (position != null) {
            application.put("Position", obj("Name", position));
        }
        return application;
    }

    private Map<String, Object> part(Object partNumber) {
        return obj("Parts", list(obj("Items", list(obj("PartNumber", partNumber)))));
    }

    private Map<String, Object> pressure(Object psi) {
        double value = Double.parseDouble((String) psi);
        return specification(list(
                obj("Value", psi, "UnitOfMeasure", "Pound per square inch"),
                obj("Value", String.valueOf(Math.round(value * 6.89476)), "UnitOfMeasure", "Kilopascal")), list());
    }

    private Map<String, Object> specification(List<Object> items, List<Object> procedures) {
        return obj("Specifications", list(obj("Items", items, "ServiceProcedures", procedures)));
    }

    private Map<String, Object> link(String rel, String href) {
        return obj("Rel", rel, "Href", href);
    }

    private static Map<String, Object> section(Map<String, Object> map, String key) {
        return cast(map.get(key));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object value) {
        return (Map<String, Object>) value;
    }
}
