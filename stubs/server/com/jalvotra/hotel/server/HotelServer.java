/*
 * Stand-in for the hotel's server: a small HTTP server on a free loopback port that answers the app's
 * form POSTs at <url_service><endpoint>, computing each answer from the request, its store (members,
 * bookings, orders, messages... kept in memory) and the hotel's content in the data files
 * (stubs/server/data/*.json). It speaks the app's DataEncryption scheme, and it serves every image
 * that its data names as a placeholder picture, and each uploaded picture as it was uploaded.
 */
package com.jalvotra.hotel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class HotelServer {
    public static final String SERVICE_PATH = "/app/api/";
    public static final String IMAGE_PATH = "/lib/img/";
    public static final String PAYMENT_PATH = "/bookingengine/paymentprocess/";
    public static final String PAYMENT_API_PATH = "/paymentapi";

    /** An endpoint: answers one request with the reply's JSON. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final Map<String, JSONArray> store = new HashMap<String, JSONArray>();
    private final JSONObject data = new JSONObject();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private HttpServer http;
    private int port;
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastActivity;

    public HotelServer() {
        this(new File(System.getProperty("hotel.data", "stubs/server/data")));
    }

    public HotelServer(File dataDir) {
        try {
            File[] files = dataDir.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (!file.getName().endsWith(".json")) continue;
                    JSONObject part = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
                    for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        data.put(key, part.get(key));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the server's data in " + dataDir, e);
        }
        endpoint("gethotelconfig", new Endpoint() {
            public Object handle(Request request) {
                return success(data.optJSONArray("config"));
            }
        });
        MemberApi.register(this);
        BookingApi.register(this);
        PaymentApi.register(this);
        InHotelApi.register(this);
        InfoApi.register(this);
        ServiceApi.register(this);
    }

    public void endpoint(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** The hotel's content, as the data files hold it. */
    public JSONObject data() {
        return data;
    }

    /** A table of the store; on first use it holds the data files' rows of that name, if any. */
    public synchronized JSONArray table(String name) {
        JSONArray table = store.get(name);
        if (table == null) {
            try {
                table = new JSONArray(data.optJSONArray(name) == null ? "[]" : data.getJSONArray(name).toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            store.put(name, table);
        }
        return table;
    }

    /** Keeps an uploaded picture, served from then on at its path. */
    public void upload(String path, byte[] image) {
        uploads.put(path, image);
    }

    public String keyid() {
        return data.optString("keyid");
    }

    public HotelServer start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        port = http.getAddress().getPort();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The settings that point the app at this server, by preference key. */
    public Map<String, String> settings() {
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("url_service", baseUrl() + SERVICE_PATH);
        settings.put("url_image", baseUrl() + IMAGE_PATH + "kamar/");
        settings.put("url_payment", baseUrl() + PAYMENT_PATH);
        settings.put("url_logo", baseUrl() + IMAGE_PATH + "logo/");
        settings.put("payment_api_url", baseUrl() + PAYMENT_API_PATH);
        return settings;
    }

    public static JSONObject success(Object msg) {
        return reply("success", msg);
    }

    public static JSONObject failed(String msg) {
        return reply("failed", msg);
    }

    public static JSONObject reply(String status, Object msg) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", status);
            reply.put("msg", msg == null ? JSONObject.NULL : msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    /** When the last request ended, and whether one is being answered: the host waits on these. */
    public long lastActivity() {
        return lastActivity;
    }

    public boolean busy() {
        return inFlight.get() > 0;
    }

    private void serve(HttpExchange exchange) {
        inFlight.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(IMAGE_PATH)) {
                byte[] upload = uploads.get(path);
                if (upload == null) send(exchange, 200, "image/png", Placeholder.png(path));
                else send(exchange, 200, "image/" + path.substring(path.lastIndexOf('.') + 1), upload);
                return;
            }
            Request request = new Request(this, path, form(exchange));
            Endpoint endpoint = null;
            if (path.startsWith(SERVICE_PATH)) {
                String name = path.substring(SERVICE_PATH.length());
                endpoint = endpoints.get(name);
                for (int cut = name.lastIndexOf('/'); endpoint == null && cut > 0; cut = name.lastIndexOf('/', cut - 1)) {
                    endpoint = endpoints.get(name.substring(0, cut) + "/*");
                }
            } else if (path.startsWith(PAYMENT_PATH)) {
                endpoint = endpoints.get("payment");
            } else if (path.startsWith(PAYMENT_API_PATH + "/")) {
                endpoint = endpoints.get("paymentapi");
            }
            if (endpoint == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes("UTF-8"));
                return;
            }
            Object reply;
            if (!request.path().startsWith(PAYMENT_PATH) && !request.path().startsWith(PAYMENT_API_PATH + "/") && !keyid().equals(request.param("keyid"))) {
                reply = failed("Unknown hotel key");
            } else {
                reply = endpoint.handle(request);
            }
            send(exchange, 200, reply instanceof JSONObject ? "application/json" : "text/html", reply.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        } finally {
            lastActivity = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String text = body.toString("UTF-8") + (query == null ? "" : "&" + query);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
