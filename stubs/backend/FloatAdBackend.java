package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the game backend's float-ad service, which can't be had here: an HTTP server on
 * 127.0.0.1 (a free port) answering GET /float/ads?count=N from the data file float_ads.json beside
 * it (image paths made absolute) and serving the ads' images from /images/. Point the SDK at it
 * with the debug property debug&lt;package&gt;.host = baseUrl(). A test's own calls can turn the ads
 * off (code 2) or make the images fail.
 */
public final class FloatAdBackend implements Closeable {
    private final HttpServer server;
    private volatile boolean adsEnabled = true;
    private volatile boolean imagesAvailable = true;

    public FloatAdBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/float/ads", this::ads);
        server.createContext("/images/", this::image);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void setImagesAvailable(boolean imagesAvailable) {
        this.imagesAvailable = imagesAvailable;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = FloatAdBackend.class.getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void ads(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int count = query != null && query.startsWith("count=") ? Integer.parseInt(query.substring(6)) : 1;
        try {
            JSONArray all = new JSONArray(new String(resource("float_ads.json"), StandardCharsets.UTF_8));
            JSONArray data = new JSONArray();
            for (int i = 0; adsEnabled && i < all.length() && i < count; i++) {
                JSONObject ad = all.getJSONObject(i);
                ad.put("imageUrl", baseUrl() + ad.getString("imageUrl"));
                data.put(ad);
            }
            JSONObject body = new JSONObject().put("code", adsEnabled ? 0 : 2).put("data", data);
            send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        byte[] image = imagesAvailable && !name.contains("/") ? resource(name) : null;
        if (image == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", image);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
