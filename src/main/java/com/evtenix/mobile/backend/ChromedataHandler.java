/*
 * Looks up a vehicle description by VIN from a SOAP service and copies one gallery image URL onto
 * vehicles. getVehicleImage builds the SOAP envelope from the account id and key in
 * BackendHandler's remote config and returns an Observable of the raw XML reply; the base URL
 * comes from the chromedata.url system property or a built-in default. parseImageFromChromedata
 * reads the response status and picks one image from that XML, then applyVehicleImage writes the
 * URL to every vehicle in the list.
 */
package com.evtenix.mobile.backend;

import android.text.TextUtils;

import com.evtenix.core.rest.ServiceGenerator;
import com.evtenix.core.util.Log;
import com.evtenix.mobile.model.database.Vehicle;

import io.reactivex.Observable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class ChromedataHandler {

    public interface ChromedataApiInterface {
        @Headers("Content-Type: text/xml; charset=utf-8")
        @POST("Description/7b")
        Observable<String> getChromedataObservable(@Header("Content-Length") int contentLength, @Body RequestBody body);
    }

    private ChromedataApiInterface apiInterface = null;

    public ChromedataHandler() {
        apiInterface = ServiceGenerator.createServiceRxString(ChromedataApiInterface.class, System.getProperty("chromedata.url", "https://services.chromedata.com/"));
    }

    /**
     * Returns null when either the key or the account id is missing from the config, so callers
     * must check. The Content-Length argument passed is the envelope String's length.
     */
    public Observable<String> getVehicleImage(String vin) {
        String chromedataAPIKey = BackendHandler.getInstance().getFirebaseHandler().getConfig().getChromedataAPIKey();
        if (TextUtils.isEmpty(chromedataAPIKey)) {
            return null;
        }
        String chromedataAccountId = BackendHandler.getInstance().getFirebaseHandler().getConfig().getChromedataAccountId();
        if (TextUtils.isEmpty(chromedataAccountId)) {
            return null;
        }

        // The placeholders receive, in order, the account id, the key as the secret attribute, and
        // the VIN.
        String requestBody = String.format("<x:Envelope xmlns:x='http://schemas.xmlsoap.org/soap/envelope/' xmlns:urn='urn:description7b.services.chrome.com'><x:Header/><x:Body><urn:VehicleDescriptionRequest><urn:accountInfo number='%s' secret='%s' country='US' language='en'/><urn:vin>%s</urn:vin><urn:includeMediaGallery>Both</urn:includeMediaGallery></urn:VehicleDescriptionRequest></x:Body></x:Envelope>", chromedataAccountId, chromedataAPIKey, vin);

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), requestBody);

        return apiInterface.getChromedataObservable(requestBody.length(), body);
    }

    public void parseImageFromChromedata(ArrayList<Vehicle> vehicles, String data) {
        try {
            // Replies that do not start with '<' are ignored, with nothing logged and no vehicle
            // changed.
            if (!data.startsWith("<")) {
                return;
            }

            InputStream is = new ByteArrayInputStream(data.getBytes("utf-8"));

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Forbidding DOCTYPE declarations stops the parser from expanding entities or
                // loading external DTDs. Parsers that lack the feature simply keep their defaults.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // parser does not support this feature
            }
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(is));

            XPath xPath = XPathFactory.newInstance().newXPath();

            // The name() comparisons match the reply's prefixed S:Envelope and S:Body elements
            // literally, without a namespace context. The inner elements are matched by their
            // unprefixed names.
            Node statusNode = (Node) xPath.evaluate(
                    "/*[name()='S:Envelope']/*[name()='S:Body']/VehicleDescription/responseStatus",
                    doc, XPathConstants.NODE);
            String responseStatus = statusNode.getAttributes().getNamedItem("responseCode").getNodeValue();
            // Any other responseCode is only logged. A missing status node or attribute throws,
            // and the catch logs it.
            if (responseStatus.equalsIgnoreCase("Successful")) {
                NodeList nodeList = (NodeList) xPath.evaluate(
                        "/*[name()='S:Envelope']/*[name()='S:Body']/VehicleDescription/style/mediaGallery/view[contains(@shotCode,'03') and contains(@backgroundDescription,'Transparent')]",
                        doc, XPathConstants.NODESET);

                // Only the first view matching the shotCode and transparent-background filter is
                // used. If none matches, item(0) is null, the resulting exception is caught, and
                // the vehicles stay unchanged.
                Node node = nodeList.item(0);
                Node attribute = node.getAttributes().getNamedItem("url");
                String url = attribute.getNodeValue();

                applyVehicleImage(vehicles, url);
            } else {
                Log.e("Unable to find vehicle");
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Every vehicle in the list receives the same URL. A null list or an empty URL changes
     * nothing.
     */
    private void applyVehicleImage(ArrayList<Vehicle> vehicles, String url) {
        try {
            if (vehicles != null && !TextUtils.isEmpty(url)) {
                for (Vehicle vehicle : vehicles) {
                    vehicle.setImage(url);
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }
}
