/*
 * Stand-in servers: one HTTP server on 127.0.0.1 that answers for every outside service the app
 * calls (MOTOR, Chromedata, Carfax, TaxJar, Bookeo, Stripe and the app's own web back end), the
 * settings that point the app at it, and the seed of the stand-in database. Not part of the app.
 */
package com.evtenix.standin;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.stripe.Stripe;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StandInServer {

    /** Numbers read as Long when whole, as Firebase does; no HTML escaping ("&" stays "&"). */
    static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();

    private static StandInServer running;

    private final HttpServer server;
    private final String url;

    /** Starts the server once per JVM (class loader) and points the app's settings at it. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
        }
        return running;
    }

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/v1/", new MotorStandIn());
        server.createContext("/chromedata/", new ChromedataStandIn());
        server.createContext("/carfax/", new CarfaxStandIn());
        server.createContext("/taxjar/", new TaxjarStandIn());
        server.createContext("/bookeo/", new BookeoStandIn());
        server.createContext("/stripe/", new StripeStandIn());
        server.createContext("/web/", new WebStandIn());
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();

        System.setProperty("motor.url", url + "/");
        System.setProperty("chromedata.url", url + "/chromedata/");
        System.setProperty("carfax.url", url + "/carfax/");
        System.setProperty("taxjar.url", url + "/taxjar/v2/");
        System.setProperty("bookeo.url", url + "/bookeo/");
        System.setProperty("staticmap.url", url + "/web/staticmap");
        Stripe.overrideApiBase(url + "/stripe");
    }

    /** The server's base URL, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String url() {
        return url;
    }

    static String baseUrl() {
        return running.url;
    }

    /** Writes each top-level node of stubs/data/seed.json into the database, with {server} set. */
    public void seed() throws IOException {
        Map<String, Object> seed = GSON.fromJson(Exchanges.data("seed.json").replace("{server}", url),
                new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
        for (Map.Entry<String, Object> node : seed.entrySet()) {
            FirebaseDatabase.getInstance().getReference().child(node.getKey()).setValue(node.getValue());
        }
    }

    /** The bodies posted to the web back end under name (schedule, cancel, quote, feedback), oldest first. */
    public static List<String> received(String name) {
        return WebStandIn.received(name);
    }

    // region helpers for the handlers

    /** A JSON data file of stubs/data as maps, lists, strings, Longs and Doubles. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> data(String name) throws IOException {
        return GSON.fromJson(Exchanges.data(name), LinkedHashMap.class);
    }

    /** One service's keys from the seed's _config (the same file the database is seeded from). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> config(String service) throws IOException {
        return (Map<String, Object>) ((Map<String, Object>) data("seed.json").get("_config")).get(service);
    }

    /** An ordered JSON object from name, value pairs. */
    static Map<String, Object> obj(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    /** A PNG of one colour (0xRRGGBB), width by height pixels. */
    static byte[] png(int rgb, int width, int height) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            pixels.write(0); // filter: none
            for (int x = 0; x < width; x++) {
                pixels.write(rgb >> 16);
                pixels.write(rgb >> 8);
                pixels.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(pixels.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB, no interlace

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // endregion
}
