/*
 * Stand-in for the Chromedata vehicle description service (SOAP, Description/7b): checks the
 * account in the request against the seed's _config/chrome, describes the VIN from
 * stubs/data/vehicles.json with a media gallery whose pictures this handler also serves, as
 * plain one-colour PNGs in the vehicle's colour (GET media/<VIN>.png). Not part of the app.
 */
package com.evtenix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Describes a VIN from the local vehicles.json file rather than from a live catalogue. Both
 * gallery views point to the same picture, a one-colour PNG that this handler draws in the
 * vehicle's colour, and an unknown VIN gets an UnableToDecodeVin status inside an HTTP 200 answer.
 */
public class ChromedataStandIn implements HttpHandler {

    private static final String DESCRIPTION = "/chromedata/Description/7b";
    private static final String MEDIA = "/chromedata/media/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(DESCRIPTION) && "POST".equals(exchange.getRequestMethod())) {
            describe(exchange);
        } else if (path.startsWith(MEDIA) && path.endsWith(".png") && "GET".equals(exchange.getRequestMethod())) {
            picture(exchange, path.substring(MEDIA.length(), path.length() - 4));
        } else {
            Exchanges.send(exchange, 404, "text/plain", "Not Found");
        }
    }

    private void describe(HttpExchange exchange) throws IOException {
        Element request;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(
                    new ByteArrayInputStream(Exchanges.body(exchange).getBytes(StandardCharsets.UTF_8)));
            request = doc.getDocumentElement();
        } catch (Exception e) {
            Exchanges.send(exchange, 500, "text/xml; charset=utf-8", envelope(
                    "<S:Fault><faultcode>S:Client</faultcode><faultstring>Malformed request</faultstring></S:Fault>"));
            return;
        }
        Element account = (Element) request.getElementsByTagNameNS("*", "accountInfo").item(0);
        String vin = text(request, "vin").toUpperCase();
        Map<String, Object> keys = StandInServer.config("chrome");
        Map<String, Object> vehicle = cast(StandInServer.data("vehicles.json").get(vin));

        String description;
        if (account == null || !account.getAttribute("number").equals(keys.get("accountId"))
                || !account.getAttribute("secret").equals(keys.get("apiKey"))) {
            description = "<responseStatus responseCode=\"Unsuccessful\" description=\"Unsuccessful\">"
                    + "<status code=\"AuthenticationFailure\">The account number or secret is not valid.</status></responseStatus>";
        } else if (vehicle == null) {
            description = "<responseStatus responseCode=\"Unsuccessful\" description=\"Unsuccessful\">"
                    + "<status code=\"UnableToDecodeVin\">No vehicle is known for VIN " + vin + ".</status></responseStatus>";
        } else {
            String picture = StandInServer.baseUrl() + MEDIA + vin + ".png";
            description = "<responseStatus responseCode=\"Successful\" description=\"Successful\"/>"
                    + "<vinDescription vin=\"" + vin + "\" modelYear=\"" + vehicle.get("year") + "\" division=\"" + vehicle.get("make")
                    + "\" modelName=\"" + vehicle.get("model") + "\" styleName=\"" + vehicle.get("trim") + "\"/>"
                    + "<style id=\"" + vehicle.get("subModelId") + "\" modelYear=\"" + vehicle.get("year") + "\" name=\"" + vehicle.get("trim") + "\">"
                    + "<division>" + vehicle.get("make") + "</division><model>" + vehicle.get("model") + "</model>"
                    + "<mediaGallery styleId=\"" + vehicle.get("subModelId") + "\">"
                    + "<view url=\"" + picture + "\" shotCode=\"01\" width=\"640\" height=\"480\" backgroundDescription=\"White\"/>"
                    + "<view url=\"" + picture + "\" shotCode=\"03\" width=\"640\" height=\"480\" backgroundDescription=\"Transparent\"/>"
                    + "</mediaGallery></style>";
        }
        Exchanges.send(exchange, 200, "text/xml; charset=utf-8", envelope(
                "<VehicleDescription xmlns=\"urn:description7b.services.chrome.com\" country=\"US\" language=\"en\">"
                        + description + "</VehicleDescription>"));
    }

    private void picture(HttpExchange exchange, String vin) throws IOException {
        Map<String, Object> vehicle = cast(StandInServer.data("vehicles.json").get(vin.toUpperCase()));
        if (vehicle == null) {
            Exchanges.send(exchange, 404, "text/plain", "Not Found");
            return;
        }
        Exchanges.send(exchange, 200, "image/png", StandInServer.png(Integer.parseInt(((String) vehicle.get("color")).substring(1), 16), 320, 200));
    }

    private String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                + body + "</S:Body></S:Envelope>";
    }

    private String text(Element parent, String localName) {
        org.w3c.dom.Node node = parent.getElementsByTagNameNS("*", localName).item(0);
        return node == null ? "" : node.getTextContent().trim();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object value) {
        return (Map<String, Object>) value;
    }
}
